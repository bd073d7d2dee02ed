/*
 * Counts all stations by fetching the full list from a fixed endpoint, ignoring any parameters. It
 * stores the resulting message in FragmentTabsSearch.emptyMessage and refreshes the empty view
 * through setEmpty on the main thread.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONArray;

public class AsyncGetTaskCount extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            String json = JsonUtils.getJSONString("http://radio-app.example/api/stations");
            JSONArray stations = new JSONArray(json);

            // For example, an array of 250 entries gives a message with the count 250. Any
            // failure, including a body that is not a JSON array, returns the no-connection text
            // instead.
            return "Всего: " + stations.length() + " радиостанций";

        } catch (Exception e) {
            e.printStackTrace();
            return "Нет интернет соединения";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        FragmentTabsSearch.emptyMessage = result;
        FragmentTabsSearch.setEmpty();
        super.onPostExecute(result);
    }
}
