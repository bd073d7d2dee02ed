package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AsyncGetTaskCount extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            String json = JsonUtils.getJSONString("http://radio-app.example/api/stations");
            JSONArray sortedJsonArray_name = new JSONArray(json);

            return "Всего: " + String.valueOf(sortedJsonArray_name.length()) + " радиостанций";

        } catch (JSONException e) {
            e.printStackTrace();
            return "Всего: {} радиостанций";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        FragmentTabsSearch.errr_msg = result;
        FragmentTabsSearch.setEmpty();
        super.onPostExecute(result);
    }
}
