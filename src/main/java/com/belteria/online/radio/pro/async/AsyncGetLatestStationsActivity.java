/*
 * Loads a station list from the URL in the first parameter into StationActivity.intentActivity's
 * arrayList, in server order with no sorting, then attaches a new StationAdapter. The activity's
 * swipe spinner is on for the duration of the load. Results use the same three statuses:
 * "getStations" on success, "error" for server error text or bad JSON, and "0" for any other
 * failure, which shows a no-connection toast.
 */
package com.belteria.online.radio.pro.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.adapters.StationAdapter;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about static references to UI objects. The task reaches the screen
 * only through the static StationActivity.intentActivity, which must be set before execute().
 */
@SuppressLint("StaticFieldLeak")
public class AsyncGetLatestStationsActivity extends AsyncTask<String, String, String> {

    public AsyncGetLatestStationsActivity() {
    }

    @Override
    protected void onPreExecute() {
        StationActivity.intentActivity.mSwipyRefreshLayout.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A body containing an "error" key is treated as a server error before any parsing
            // happens.
            String json = JsonUtils.getJSONString(params[0]);
            if (json.contains("\"error\":")) {
                return "error";
            } else {
                // Replaced before parsing, so when the body is not a JSON array the task returns
                // "error" and the field is left holding an empty list.
                StationActivity.intentActivity.arrayList = new ArrayList<>();
                JSONArray mainJson = new JSONArray(json);
                // Each element is a station object. A missing key throws JSONException and turns
                // the whole load into "error".
                for (int i = 0; i < mainJson.length(); i++) {
                    JSONObject objJson = mainJson.getJSONObject(i);
                    String id = objJson.getString("id");
                    String title = objJson.getString("name");
                    String desc = objJson.getString("description");
                    String stream_url = objJson.getString("streams");
                    String cover_url = objJson.getString("iconUrl");
                    String total_views = objJson.getString("totalViews");
                    String rate_avg = objJson.getString("rateAvg");
                    String total_rate = objJson.getString("totalRate");
                    String category = objJson.getString("cats");
                    String category_id = objJson.getString("catsId");
                    String track = objJson.getString("track");
                    String is_online = objJson.getString("isOnline");
                    String last_update = objJson.getString("lastUpdate");

                    String checked_track = Tools.checkStationTrack(track, id);


                    // The relative iconUrl gets the site-root prefix; the checked track replaces
                    // the raw one.
                    ItemStation data = new ItemStation(
                            id
                            , title
                            , desc
                            , stream_url
                            , "http://radio-app.example" + cover_url
                            , total_views
                            , rate_avg
                            , total_rate
                            , category
                            , category_id
                            , checked_track
                            , is_online
                            , last_update);

                    StationActivity.intentActivity.arrayList.add(data);
                }
            }
            return "getStations";
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("getStations")) {

            // A new adapter is built on each load, and clicks forward the adapter position to the
            // activity's showInter.
            StationActivity.intentActivity.adapterSongList = new StationAdapter(StationActivity.intentActivity, StationActivity.intentActivity.arrayList, position -> StationActivity.intentActivity.showInter(position), "online");
            StationActivity.intentActivity.mSwipyRefreshLayout.setRefreshing(false);
            StationActivity.intentActivity.recyclerView.setAdapter(StationActivity.intentActivity.adapterSongList);
            // The shared loading flag is cleared only on success.
            StationActivity.isLoading = false;
        }
        if (result.equals("0")) {
            StationActivity.intentActivity.mSwipyRefreshLayout.setRefreshing(false);
            Toast.makeText(StationActivity.intentActivity, "Нет интернет соединения", Toast.LENGTH_SHORT).show();
        }
        if (result.equals("error")) {
            StationActivity.intentActivity.mSwipyRefreshLayout.setRefreshing(false);
            // The list is hidden, and no empty view is shown from this task.
            StationActivity.intentActivity.recyclerView.setVisibility(View.GONE);
        }
        super.onPostExecute(result);
    }
}
