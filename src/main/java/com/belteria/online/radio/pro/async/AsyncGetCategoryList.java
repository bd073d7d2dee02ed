/*
 * Loads the full category list for CategoryActivity from the URL given as the first argument,
 * sorted by station count, and shows it in the activity's RecyclerView. Unlike the main-screen
 * category task it keeps every category and adds no trailing entry. Both paths leave a new
 * CategoryActivityAdapter in adapterCat, which onPostExecute attaches, and the refresh path also
 * diffs the new items against the activity's current arrayList. The activity is reached through
 * its static categoryActivity field, so that field must be set before the task runs.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.support.v7.util.DiffUtil;
import android.view.View;

import com.belteria.online.radio.pro.activity.CategoryActivity;
import com.belteria.online.radio.pro.adapters.CategoryActivityAdapter;
import com.belteria.online.radio.pro.callbacks.CallbackCategoryActivityList;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetCategoryList extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
        CategoryActivity.categoryActivity.mSwipyRefreshLayout.setRefreshing(true);
        // Makes the list visible again at the start of each load.
        CategoryActivity.categoryActivity.recyclerView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            String response = JsonUtils.getJSONString(args[0]);
            JSONArray mainArray = new JSONArray(response);

            // Categories with the most stations come first
            JSONArray jsonArray = JsonUtils.sort(mainArray, (a, b) -> Integer.compare(((JSONObject) b).optInt("totalStations"), ((JSONObject) a).optInt("totalStations")));

            // A non-empty current list without a pending back press means a refresh; otherwise the
            // list is rebuilt from scratch.
            if (!CategoryActivity.categoryActivity.arrayList.isEmpty() && CategoryActivity.onBackPressed == false) {
                ArrayList<ItemCategory> refreshArrayListCategory = new ArrayList<>();
                CategoryActivity.onBackPressed = false;
                // No cap here: with 15 categories in the answer all 15 are added.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String image = object.getString("image");
                    String status = object.getString("status");
                    String totalStations = JsonUtils.choosePluralMerge(object.optLong("totalStations"), "станция", "станции", "станций");
                    refreshArrayListCategory.add(new ItemCategory(id, name, "http://station-host.example" + image, status, totalStations));
                }

                // The diff compares the activity's current arrayList with the new items; arrayList
                // itself is left unchanged on this path, and only the new adapter holds the
                // refreshed items.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CallbackCategoryActivityList(CategoryActivity.categoryActivity.arrayList, refreshArrayListCategory));
                CategoryActivity.categoryActivity.adapterCat = new CategoryActivityAdapter(CategoryActivity.categoryActivity.context, refreshArrayListCategory);
                // The updates go to the adapter created on the line above, before onPostExecute
                // attaches it to the list.
                diffResult.dispatchUpdatesTo(CategoryActivity.categoryActivity.adapterCat);
                return "refreshDataOk";

            } else {
                // A new list object replaces the old one, and the adapter below is built over it.
                CategoryActivity.categoryActivity.arrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String image = object.getString("image");
                    String status = object.getString("status");
                    String totalStations = JsonUtils.choosePluralMerge(object.optLong("totalStations"), "станция", "станции", "станций");
                    CategoryActivity.categoryActivity.arrayList.add(new ItemCategory(id, name, "http://station-host.example" + image, status, totalStations));
                }
                CategoryActivity.categoryActivity.adapterCat = new CategoryActivityAdapter(CategoryActivity.categoryActivity.context, CategoryActivity.categoryActivity.arrayList);
                return "newDataOk";
            }
        } catch (JSONException e) {
            // Any failure returns "0"; onPostExecute then sets no adapter and only stops the
            // spinner, so the list keeps whatever adapter it had.
            e.printStackTrace();
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Both success results attach adapterCat the same way, since doInBackground already built
        // it on either path.
        if (s.equals("refreshDataOk")) {
            CategoryActivity.categoryActivity.recyclerView.setAdapter(CategoryActivity.categoryActivity.adapterCat);
        }
        if (s.equals("newDataOk")) {
            CategoryActivity.categoryActivity.recyclerView.setAdapter(CategoryActivity.categoryActivity.adapterCat);
        }
        if (CategoryActivity.categoryActivity.mSwipyRefreshLayout.isRefreshing()) {
            CategoryActivity.categoryActivity.mSwipyRefreshLayout.setRefreshing(false);
        }
        super.onPostExecute(s);
    }
}
