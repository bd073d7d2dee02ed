/*
 * Downloads the user's favorite stations from the URL given as the first argument and shows them
 * in the main screen's favorites section. onPreExecute puts a shimmering skeleton over the list.
 * doInBackground parses each entry's nested stationId object into an ItemStation, cleaning up the
 * track title, and stores the result in FragmentMain.favoriteArrayList. onPostExecute then either
 * builds a new AdapterFavorite and mirrors the list into Constants.arrayList_favorite, or on
 * failure hides the list and empties both lists. State passes between the steps only through
 * static fields of FragmentMain, Constants and FragmentTabsMyRadio.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.view.View;

import com.ethanhua.skeleton.Skeleton;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterFavorite;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFavorite extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        // The skeleton is hidden only on "newDataOk", which also shows the list view. On "0" the
        // list view is hidden instead and the info view is shown.
        FragmentMain.skeletonScreen_p = Skeleton.bind(FragmentMain.rv_favorite)
                .adapter(FragmentMain.recyclerViewAdapterFavorite)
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
    protected String doInBackground(String... args) {
        try {
            String response = JsonUtils.getJSONString(args[0]);
            // A body containing an "error" key is treated as a failed request before any JSON
            // parsing, so an error object never reaches the JSONArray constructor.
            if (response.contains("\"error\":")) {
                return "0";
            } else {
                JSONArray jsonArray = new JSONArray(response);
                // A fresh list is assigned on each run, so entries from an earlier run are not
                // mixed in.
                FragmentMain.favoriteArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries whose stationId is null are skipped, so the list can be shorter than
                    // the answer; with five entries of which one has a null stationId, four
                    // stations are added.
                    if (!jsonArray.getJSONObject(i).isNull("stationId")) {

                        JSONObject object = jsonArray.getJSONObject(i).getJSONObject("stationId");

                        String id = object.getString("id");
                        String name_st = object.getString("name");
                        String description_st = object.getString("description");
                        String streamUrl = object.getString("streams");
                        String iconUrl = object.getString("iconUrl");
                        String totalViews = object.getString("totalViews");
                        String rating = object.getString("rateAvg");
                        String totalRate = object.getString("totalRate");
                        // The literal "catsId" is compared with an empty string, which is never
                        // equal, so this always reads the "cats" key.
                        String cats = object.getString("catsId".equals("") ? "" : "cats");
                        String catsId = object.getString("catsId");
                        String streamTitle = object.getString("track");
                        String isOnline = object.getString("isOnline");
                        String lastUpdate = object.getString("lastUpdate");

                        // A non-empty title goes through the two checks below before the item is
                        // built; an empty one gets a fixed placeholder title in the else branch
                        // instead.
                        if (!streamTitle.isEmpty()) {
                            // These stations never report a usable track title
                            switch (id) {
                                case "299":
                                case "761":
                                case "58":
                                case "195":
                                case "409":
                                case "604":
                                    streamTitle = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                            }
                            switch (streamTitle) {
                                case "\\u":
                                case "-":
                                case " - ":
                                case "empty stream title":
                                    streamTitle = Constants.STATE_NON_CURRENT_TRACK;
                                    break;
                            }

                            FragmentMain.favoriteArrayList.add(new ItemStation(
                                    id,
                                    name_st,
                                    description_st,
                                    streamUrl,
                                    "http://station-host.example" + iconUrl,
                                    totalViews,
                                    rating,
                                    totalRate,
                                    cats,
                                    catsId,
                                    streamTitle,
                                    isOnline,
                                    lastUpdate));
                        } else {
                            FragmentMain.favoriteArrayList.add(new ItemStation(
                                    id,
                                    name_st,
                                    description_st,
                                    streamUrl,
                                    "http://station-host.example" + iconUrl,
                                    totalViews,
                                    rating,
                                    totalRate,
                                    cats,
                                    catsId,
                                    "Эфир радиостанции",
                                    isOnline,
                                    lastUpdate));
                        }
                    }
                }
                // Copied to a local so the posted runnable uses this run's list even if a later
                // run reassigns the static field before the runnable executes.
                ArrayList<ItemStation> favorites = FragmentMain.favoriteArrayList;
                // The shown section changes on the main thread only.
                MainActivity.thisA.runOnUiThread(() -> FragmentMain.itemFavoriteSection.setAllItemsInSection(favorites));
                // Keeps the same section from being added twice across runs.
                if (!FragmentMain.sectionFavorite.contains(FragmentMain.itemFavoriteSection)) {
                    FragmentMain.sectionFavorite.add(FragmentMain.itemFavoriteSection);
                }
                return "newDataOk";
            }
        } catch (JSONException e) {
            // Any failure, including a missing key read with getString, returns "0", which hides
            // the list and clears both favorite lists.
            e.printStackTrace();
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("0")) {
            FragmentMain.rv_favorite.setVisibility(View.GONE);
            FragmentMain.showInfoFAV.setVisibility(View.VISIBLE);
            // Both the fragment's list and the copy in Constants are emptied, so neither keeps
            // stations from an earlier successful load.
            if (!FragmentMain.favoriteArrayList.isEmpty()) {
                FragmentMain.favoriteArrayList.clear();
            }
            if (!Constants.arrayList_favorite.isEmpty()) {
                Constants.arrayList_favorite.clear();
            }
        }
        if (result.equals("newDataOk")) {
            FragmentMain.showInfoFAV.setVisibility(View.GONE);
            FragmentMain.rv_favorite.setVisibility(View.VISIBLE);
            FragmentMain.skeletonScreen_p.hide();
            // A new adapter is built on each successful load rather than reusing the one the
            // skeleton was bound to.
            FragmentMain.recyclerViewAdapterFavorite = new AdapterFavorite(MainActivity.thisA, FragmentMain.sectionFavorite);
            FragmentMain.rv_favorite.setAdapter(FragmentMain.recyclerViewAdapterFavorite);
            if (!Constants.arrayList_favorite.isEmpty()) {
                Constants.arrayList_favorite.clear();
            }
            // Constants.arrayList_favorite is cleared and refilled rather than replaced, so any
            // other holder of that same list object sees the new contents.
            Constants.arrayList_favorite.addAll(FragmentMain.favoriteArrayList);
            // The label is a static view field that may be null, so it is updated only when set;
            // with 3 favorites choosePluralMerge gets 3 and the three word forms.
            if (FragmentTabsMyRadio.tv_profile_tab_fav_count != null) {
                FragmentTabsMyRadio.tv_profile_tab_fav_count.setText(JsonUtils.choosePluralMerge(FragmentMain.favoriteArrayList.size(), "станция", "станции", "станций"));
            }
            // checkFav on the activity runs only when the player service reports it has started.
            if (PlayerService.getOnStarted()) {
                MainActivity.thisA.checkFav();
            }
        }
        if (result.equals("refreshDataOk")) {
            FragmentMain.skeletonScreen_p.hide();
        }
        if (FragmentMain.mSwipyRefreshLayout.isRefreshing()) {
            FragmentMain.mSwipyRefreshLayout.setRefreshing(false);
        }
        super.onPostExecute(result);
    }
}
