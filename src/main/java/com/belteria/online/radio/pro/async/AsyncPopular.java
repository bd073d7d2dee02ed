/*
 * Loads the popular-stations section of the main screen from a JSON array. It fills the section on
 * the first load and, on a pull to refresh, updates it through a diff. onPreExecute starts the
 * refresh indicator and a shimmer skeleton over FragmentMain.rv_popular. doInBackground builds
 * ItemStation objects and settles each station's track text with fixed rules. onPostExecute hides
 * the skeleton, builds the adapter on a first load and stops the indicator. The lists, section,
 * adapter and skeleton are static fields of FragmentMain, and the same flag in Constants chooses
 * between refresh and first load.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.support.v7.util.DiffUtil;

import com.ethanhua.skeleton.Skeleton;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterPopular;
import com.belteria.online.radio.pro.callbacks.CallbackSectionPopular;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPopular extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        FragmentMain.mSwipyRefreshLayout.setRefreshing(true);
        // The skeleton is created on the UI thread before the background work and stored in
        // skeletonScreen_p so onPostExecute can hide it whatever the outcome.
        FragmentMain.skeletonScreen_p = Skeleton.bind(FragmentMain.rv_popular)
                .adapter(FragmentMain.recyclerViewAdapterPopular)
                .shimmer(true)
                .angle(20)
                .color(R.color.teal_050)
                .frozen(false)
                .duration(1000)
                .count(1)
                .load(R.layout.skeleton_pattern_sections)
                .show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

            try {

                // params[0] goes to JsonUtils.getJSONString, and the text returned must be a JSON
                // array; a fetch or parse failure is caught below and becomes "0".
                String returnedResult = JsonUtils.getJSONString(params[0]);
                JSONArray mainObject = new JSONArray(returnedResult);

                // Refresh only when popularArrayList already has stations and
                // Constants.onBackPressed is false; otherwise the whole section is rebuilt.
                if (!FragmentMain.popularArrayList.isEmpty() && !Constants.onBackPressed) {//Если обновление плэйлиста вызвано свайпом вниз - user pull to refresh
                    ArrayList<ItemStation> stations = new ArrayList<ItemStation>();

                    for (int i = 0; i < mainObject.length(); i++) {
                        JSONObject object = mainObject.getJSONObject(i);
                        // Each key is read with getString, so one missing field in any element
                        // aborts the refresh before anything is posted to the UI thread.
                        String id = object.getString("id");
                        String name = object.getString("name");
                        String description = object.getString("description");
                        String streams = object.getString("streams");
                        String iconUrl = object.getString("iconUrl");
                        String totalViews = object.getString("totalViews");
                        String rateAvg = object.getString("rateAvg");
                        String totalRate = object.getString("totalRate");
                        String cats = object.getString("cats");
                        String catsId = object.getString("catsId");
                        String stTrack = object.getString("track");
                        String isOnline = object.getString("isOnline");
                        String lastUpdate = object.getString("lastUpdate");

                        // An empty track gets the fixed placeholder text in the else branch. A
                        // non-empty one goes through two exact-match switches.
                        if (!stTrack.isEmpty()) {
                            // For the six listed ids the track is always replaced by
                            // Constants.STATE_NON_CURRENT_TRACK, whatever text the server sent.
                            switch (id) {
                                case "761":
                                case "299":
                                case "195":
                                case "58":
                                case "409":
                                case "604":
                                    stTrack = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                                default:
                                    break;
                            }


                            switch (stTrack) {
                                case " - ":
                                case "empty stream title":
                                case "\\u":
                                case "-":
                                    stTrack = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                                default:
                                    break;
                            }


                            stations.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, stTrack, isOnline, lastUpdate));
                        }else {
                            stations.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, "Эфир радиостанции", isOnline, lastUpdate));
                        }

                    }

                    //DiffUtil.DiffResult calculate the item difference between two datasets.
                    //This utility can be used to calculate updates for a RecyclerView Adapter.
                    DiffUtil.DiffResult popular_result = DiffUtil.calculateDiff(new CallbackSectionPopular(FragmentMain.itemPopularSection.getAllItemsInSection(), stations));
                    //The shown section changes on the main thread only.
                    MainActivity.thisA.runOnUiThread(() -> {
                        FragmentMain.itemPopularSection.setAllItemsInSection(stations);
                        // The section must hold the new list before the diff is dispatched, so the
                        // notifications match what the adapter then binds.
                        popular_result.dispatchUpdatesTo(FragmentMain.recyclerViewAdapterPopular);
                    });
                    Constants.onBackPressed = false;
                    // Returns at once; onPostExecute only hides the skeleton and stops the
                    // indicator for this value.
                    return "refreshDataOk";
                } else { //else - first load of the section

                    // popularArrayList is replaced before parsing, so a failure partway leaves it
                    // partly filled while itemPopularSection keeps its previous items.
                    FragmentMain.popularArrayList = new ArrayList<ItemStation>();
                    for (int i = 0; i < mainObject.length(); i++) {
                        JSONObject object = mainObject.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("name");
                        String description = object.getString("description");
                        String streams = object.getString("streams");
                        String iconUrl = object.getString("iconUrl");
                        String totalViews = object.getString("totalViews");
                        String rateAvg = object.getString("rateAvg");
                        String totalRate = object.getString("totalRate");
                        String cats = object.getString("cats");
                        String catsId = object.getString("catsId");
                        String stTrack = object.getString("track");
                        String isOnline = object.getString("isOnline");
                        String lastUpdate = object.getString("lastUpdate");

                        // The same track rules as the refresh loop: empty gives the placeholder,
                        // the six ids and the four filler strings give STATE_NON_CURRENT_TRACK.
                        if (!stTrack.isEmpty()) {
                            switch (id) {
                                case "761":
                                case "299":
                                case "195":
                                case "58":
                                case "409":
                                case "604":
                                    stTrack = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                                default:
                                    break;
                            }

                            switch (stTrack) {
                                case " - ":
                                case "empty stream title":
                                case "\\u":
                                case "-":
                                    stTrack = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                                default:
                                    break;
                            }
                            FragmentMain.popularArrayList.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, stTrack, isOnline, lastUpdate));
                        }else {
                            FragmentMain.popularArrayList.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, "Эфир радиостанции", isOnline, lastUpdate));
                        }
                    }

                    // The section is filled here, before onPostExecute creates the adapter that
                    // reads sectionPopulars.
                    FragmentMain.itemPopularSection.setAllItemsInSection(FragmentMain.popularArrayList);
                    result = "newDataOk";

                    // Prevents a duplicate entry in sectionPopulars when a first load runs again
                    // on an already built list.
                    if (!FragmentMain.sectionPopulars.contains(FragmentMain.itemPopularSection)) {
                        FragmentMain.sectionPopulars.add(FragmentMain.itemPopularSection);
                    }
                }

            } catch (JSONException e) {
                // JSON Parsing error
                e.printStackTrace();
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        /*Update UI, when all information is ready*/
        if (result.equals("newDataOk")) {
            FragmentMain.skeletonScreen_p.hide();
            // A fresh AdapterPopular over sectionPopulars replaces the adapter the skeleton was
            // bound to.
            FragmentMain.recyclerViewAdapterPopular = new AdapterPopular(MainActivity.thisA, FragmentMain.sectionPopulars);
            FragmentMain.rv_popular.setAdapter(FragmentMain.recyclerViewAdapterPopular);
        }
        // "refreshDataOk" and "0" only need the skeleton hidden; together with the branch above,
        // every possible result hides it.
        if (result.equals("refreshDataOk") || result.equals("0")) {
            FragmentMain.skeletonScreen_p.hide();
        }
        if (FragmentMain.mSwipyRefreshLayout.isRefreshing())
            FragmentMain.mSwipyRefreshLayout.setRefreshing(false);

        super.onPostExecute(result);

    }
}
