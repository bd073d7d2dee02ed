/*
 * Runs a station search. onPreExecute empties the current results on the main thread, and
 * doInBackground parses the response from the URL in the first parameter into a new
 * FragmentTabsSearch.arrayList. onPostExecute then attaches a new SearchAdapter or shows an empty
 * panel. Server error text and bad JSON both give "error", shown as "nothing found" with the retry
 * button hidden. Any other failure gives "0", shown as a no-connection toast and message.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.SearchAdapter;
import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetSearch extends AsyncTask<String, String, String> {

    public AsyncGetSearch() {
    }

    @Override
    protected void onPreExecute() {
        // Stale rows vanish at once because the old list is cleared and the adapter notified here
        // on the main thread, before the search runs. The clear is skipped when the list is
        // already empty.
        FragmentTabsSearch.ll_empty.setVisibility(View.GONE);
        if (!FragmentTabsSearch.arrayList.isEmpty()) {
            FragmentTabsSearch.arrayList.clear();
            FragmentTabsSearch.adapterSongList.notifyDataSetChanged();
        }
        FragmentTabsSearch.recyclerView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The first parameter is the complete search URL, query included.
            String json = JsonUtils.getJSONString(params[0]);
            if (json.contains("\"error\":")) {
                return "error";
            } else {
                JSONArray mainJson = new JSONArray(json);
                // A new list, so the one the shown adapter holds is not changed off the main thread.
                FragmentTabsSearch.arrayList = new ArrayList<>();
                // Uses the same keys as the other station lists. A missing key ends the search
                // with "error", shown as "nothing found".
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

                    // The relative iconUrl gets the site-root prefix.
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

                    FragmentTabsSearch.arrayList.add(data);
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
            // Clicks go through showSearchInter, which forwards the position to the main activity.
            FragmentTabsSearch.adapterSongList = new SearchAdapter(FragmentTabsSearch.mainA, FragmentTabsSearch.arrayList, position -> AsyncGetSearch.showSearchInter(position), "online");
            // The progress bar is hidden in all three branches; this task never shows it.
            FragmentTabsSearch.progressBar.setVisibility(View.GONE);
            FragmentTabsSearch.recyclerView.setAdapter(FragmentTabsSearch.adapterSongList);
            // Called after the new adapter is attached, so it works from the new results.
            FragmentTabsSearch.setEmpty();

        }
        if (result.equals("0")) {
            Toast.makeText(FragmentTabsSearch.mainA, "Нет интернет соединения", Toast.LENGTH_SHORT).show();
            FragmentTabsSearch.progressBar.setVisibility(View.GONE);
            // Set before setEmpty runs, so that call sees the no-connection text.
            FragmentTabsSearch.emptyMessage = "Нет интернет соединения";
            FragmentTabsSearch.setEmpty();
        }
        if (result.equals("error")) {
            // Unlike the other branches, this one fills in the empty panel directly instead of
            // calling setEmpty, and it also hides the retry button.
            FragmentTabsSearch.progressBar.setVisibility(View.GONE);
            FragmentTabsSearch.emptyMessage = "Ничего не найдено";
            FragmentTabsSearch.textView_empty.setText(FragmentTabsSearch.emptyMessage);
            FragmentTabsSearch.recyclerView.setVisibility(View.GONE);
            FragmentTabsSearch.button_try.setVisibility(View.GONE);
            FragmentTabsSearch.ll_empty.setVisibility(View.VISIBLE);
        }
        super.onPostExecute(result);
    }

    /**
     * Forwards a clicked search-result position to MainActivity.thisA.showInter_search. The
     * adapter's click lambda calls it.
     */
    private static void showSearchInter(int position) {
        MainActivity.thisA.showInter_search(position);
    }
}
