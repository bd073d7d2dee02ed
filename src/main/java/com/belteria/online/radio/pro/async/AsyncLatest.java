/*
 * Loads the latest-stations section of the main screen from a JSON array and either fills it for
 * the first time or refreshes it in place. onPreExecute turns on the swipe refresh indicator and
 * shows a shimmer skeleton over FragmentMain.rv_latest. doInBackground turns the array into
 * ItemStation objects. onPostExecute hides the skeleton and stops the indicator. All state sits in
 * static fields of FragmentMain, MainActivity and Constants, so this task reads and replaces lists
 * and adapters that other code also uses.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.support.v7.util.DiffUtil;

import com.ethanhua.skeleton.Skeleton;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterLatest;
import com.belteria.online.radio.pro.callbacks.CallbackSectionLatest;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLatest extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        FragmentMain.mSwipyRefreshLayout.setRefreshing(true);
        // The skeleton is bound to the current adapter on the UI thread before the background work
        // starts, and it is kept in skeletonScreen_l so onPostExecute can hide it.
        FragmentMain.skeletonScreen_l = Skeleton.bind(FragmentMain.rv_latest)
                .adapter(FragmentMain.recyclerViewAdapterLatest)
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

        // Only three values leave this method: "newDataOk", "refreshDataOk" and "0". onPostExecute
        // matches them exactly.
        String result = null;

            try {

                // params[0] is handed to JsonUtils.getJSONString, and the text it returns must
                // parse as a JSON array; anything else throws and ends as "0".
                String returnedResult = JsonUtils.getJSONString(params[0]);
                JSONArray mainObject = new JSONArray(returnedResult);

                // The refresh path runs only when the section already holds stations and
                // Constants.onBackPressed is false; an empty list or a set flag falls through to a
                // full first load.
                if (!FragmentMain.latestArrayList.isEmpty() && !Constants.onBackPressed) {//Если обновление плэйлиста вызвано свайпом вниз - user pull to refresh
                    ArrayList<ItemStation> stations = new ArrayList<ItemStation>();

                    for (int i = 0; i < mainObject.length(); i++) {

                        String track;
                        // Every key is read with getString, so one missing key in any element
                        // throws before the UI-thread block is posted, and the stations on screen
                        // stay unchanged.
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

                        track = Tools.checkStationTrack(stTrack,id);
                        stations.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, track, isOnline, lastUpdate));
                    }
                    //DiffUtil.DiffResult calculate the item difference between two datasets.
                    //This utility can be used to calculate updates for a RecyclerView Adapter.
                    DiffUtil.DiffResult result_ret = DiffUtil.calculateDiff(new CallbackSectionLatest(FragmentMain.itemLatestSection.getAllItemsInSection(), stations));
                    //The shown section changes on the main thread only.
                    MainActivity.thisA.runOnUiThread(() -> {
                        FragmentMain.itemLatestSection.setAllItemsInSection(stations);
                        // The items are swapped before the diff is dispatched, so the adapter's
                        // change notifications match the data it then reads.
                        result_ret.dispatchUpdatesTo(FragmentMain.recyclerViewAdapterLatest);
                    });
                    Constants.onBackPressed = false;
                    // This path returns directly and never sets result; for this value
                    // onPostExecute only hides the skeleton.
                    return "refreshDataOk";
                } else {//else - first load of the section

                    // A new list replaces latestArrayList, so a parse failure partway leaves it
                    // holding only the stations read so far, while the section keeps its earlier
                    // items.
                    FragmentMain.latestArrayList = new ArrayList<>();
                    for (int i = 0; i < mainObject.length(); i++) {
                        String track;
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

                        track = Tools.checkStationTrack(stTrack,id);
                        FragmentMain.latestArrayList.add(new ItemStation(id, name, description, streams, "http://radio-api.example".concat(iconUrl), totalViews, rateAvg, totalRate, cats, catsId, track, isOnline, lastUpdate));

                    }

                    // On a first load the section's items are set here, before onPostExecute
                    // builds the adapter that reads them.
                    FragmentMain.itemLatestSection.setAllItemsInSection(FragmentMain.latestArrayList);
                    result = "newDataOk";

                    // The contains check stops the section from being added twice when a first
                    // load runs again, for example when Constants.onBackPressed forced this
                    // branch.
                    if (!FragmentMain.sectionLatests.contains(FragmentMain.itemLatestSection)) {
                        FragmentMain.sectionLatests.add(FragmentMain.itemLatestSection);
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
            FragmentMain.skeletonScreen_l.hide();
            // A new AdapterLatest over sectionLatests replaces the adapter the skeleton was bound
            // to and is attached to rv_latest.
            FragmentMain.recyclerViewAdapterLatest = new AdapterLatest(MainActivity.thisA, FragmentMain.sectionLatests);
            FragmentMain.rv_latest.setAdapter(FragmentMain.recyclerViewAdapterLatest);
        }
        // Every value doInBackground can return hides the skeleton: "newDataOk" in the block
        // above, the other two here.
        if (result.equals("refreshDataOk") || result.equals("0")) {
            FragmentMain.skeletonScreen_l.hide();
        }
        if (FragmentMain.mSwipyRefreshLayout.isRefreshing())
            FragmentMain.mSwipyRefreshLayout.setRefreshing(false);

        super.onPostExecute(result);
    }
}
