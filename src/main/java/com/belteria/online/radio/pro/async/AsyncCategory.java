/*
 * Loads the category list from the URL given as the first argument, orders it by station count and
 * fills the main screen's category section with at most nine categories plus a trailing entry that
 * has only a name. All state is shared through static fields of FragmentMain, Constants and
 * AdapterCategory. On a first load, or when Constants.onBackPressed is true, doInBackground builds
 * a new list and onPostExecute attaches a fresh AdapterCategory. Otherwise the new items are
 * diffed against the shown ones and the changes go through the existing adapter. The refresh
 * spinner is started in onPreExecute and stopped in onPostExecute for every result.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.support.v7.util.DiffUtil;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterCategory;
import com.belteria.online.radio.pro.callbacks.CallbackSectionCategory;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncCategory extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the download, so the spinner shows for the whole request.
        FragmentMain.mSwipyRefreshLayout.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            String response = JsonUtils.getJSONString(args[0]);
            JSONArray mainArray = new JSONArray(response);
            // Counts every category in the answer, before sorting and the nine-item cap; with 15
            // categories in the answer this is "15" although only nine are shown.
            AdapterCategory.totalSize = String.valueOf(mainArray.length());
            // Categories with the most stations come first
            JSONArray jsonArray = JsonUtils.sort(mainArray, (a, b) -> Integer.compare(((JSONObject) b).optInt("totalStations"), ((JSONObject) a).optInt("totalStations")));

            // The refresh path needs an already filled list; an empty list or a pending back press
            // takes the full rebuild below.
            if (!FragmentMain.categoryArrayList.isEmpty() && Constants.onBackPressed == false) {
                ArrayList<ItemCategory> refreshArrayListCategory = new ArrayList<>();
                Constants.onBackPressed = false;
                // At most nine categories are taken; a shorter answer gives them all.
                for (int i = 0; i < Math.min(9, jsonArray.length()); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String image = object.getString("image");
                    String status = object.getString("status");
                    // optLong gives 0 when totalStations is absent, so such a category still gets
                    // a count label; choosePluralMerge gets the number and the three word forms.
                    String totalStations = JsonUtils.choosePluralMerge(object.optLong("totalStations"), "станция", "станции", "станций");
                    refreshArrayListCategory.add(new ItemCategory(id, name, "http://station-host.example" + image, status, totalStations));
                }
                // The last entry carries only a name; with 15 categories in the answer the list
                // holds 9 + 1 = 10 items, with 4 it holds 5.
                refreshArrayListCategory.add(new ItemCategory("", "Посмотреть всё", "", "", ""));
                // The diff is worked out here, off the main thread, comparing the items the
                // section shows now with the new list; only its result is applied on the main
                // thread.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CallbackSectionCategory(FragmentMain.itemCategorySection.getAllItemsInSection(), refreshArrayListCategory));
                // The items are replaced and the updates go to the adapter already attached on
                // the main thread, so onPostExecute has nothing to rebuild for "refreshDataOk".
                MainActivity.thisA.runOnUiThread(() -> {
                    FragmentMain.itemCategorySection.setAllItemsInSection(refreshArrayListCategory);
                    diffResult.dispatchUpdatesTo(FragmentMain.recyclerViewAdapterCategory);
                });
                return "refreshDataOk";
            } else {
                // A new list object replaces the shared one rather than clearing it, and the
                // section below is pointed at it.
                FragmentMain.categoryArrayList = new ArrayList<>();
                for (int i = 0; i < Math.min(9, jsonArray.length()); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String image = object.getString("image");
                    String status = object.getString("status");
                    String totalStations = JsonUtils.choosePluralMerge(object.optLong("totalStations"), "станция", "станции", "станций");
                    FragmentMain.categoryArrayList.add(new ItemCategory(id, name, "http://station-host.example" + image, status, totalStations));
                }
                FragmentMain.categoryArrayList.add(new ItemCategory("", "Посмотреть всё", "", "", ""));
                FragmentMain.itemCategorySection.setAllItemsInSection(FragmentMain.categoryArrayList);
                // Keeps the same section from being added twice when the task runs again.
                if (!FragmentMain.sectionCategories.contains(FragmentMain.itemCategorySection)) {
                    FragmentMain.sectionCategories.add(FragmentMain.itemCategorySection);
                }
                return "newDataOk";
            }
        } catch (JSONException e) {
            // Any failure, including a missing key read with getString, ends in "0", which
            // onPostExecute treats as nothing to attach and only stops the spinner.
            e.printStackTrace();
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (s.equals("newDataOk")) {
            // A new adapter over sectionCategories is built and set only after a full load.
            FragmentMain.recyclerViewAdapterCategory = new AdapterCategory(MainActivity.thisA, FragmentMain.sectionCategories);
            FragmentMain.rv_category.setAdapter(FragmentMain.recyclerViewAdapterCategory);

        }
        if (s.equals("refreshDataOk")) {
        }
        // Checked for every result, "0" included, so a failed load also turns the spinner off.
        if (FragmentMain.mSwipyRefreshLayout.isRefreshing()) {
            FragmentMain.mSwipyRefreshLayout.setRefreshing(false);
        }
        super.onPostExecute(s);
    }
}
