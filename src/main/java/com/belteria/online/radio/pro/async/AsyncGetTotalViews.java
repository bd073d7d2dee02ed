/*
 * Fetches a station's total view count off the UI thread and, back on the UI thread, writes it
 * into the matching entry of the shared play list and refreshes the player text. doInBackground
 * stores the station id in a field so that onPostExecute can check whether the result still
 * belongs to the station at playPos. "0" is the failure result, and a result of "0" is never
 * applied.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Отмечает прослушивание станции с id params[0] на сервере и показывает новое число
 * прослушиваний на панели плеера.
 */
public class AsyncGetTotalViews extends AsyncTask<String, String, String> {

    private String stationId;

    @Override
    protected String doInBackground(String... params) {
        stationId = params[0];
        try {
            String json = JsonUtils.getJSONString(Constants.URL_STATION_VIEW_ID + stationId);
            // Any failure falls through to "0": no network, a body that isn't JSON, or a missing
            // "totalViews" key.
            return new JSONObject(json).getString("totalViews");
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String totalViews) {
        // The size check stops playPos from indexing past a list that has shrunk. The id check
        // below drops the result if the user switched stations while the request ran: a request
        // for id "5" is discarded once "7" is playing.
        if (!totalViews.equals("0") && Constants.playPos < Constants.arrayList_play.size()) {
            ItemStation station = Constants.arrayList_play.get(Constants.playPos);
            if (station.getId().equals(stationId)) {
                station.setTotalViews(totalViews);
                if (PlayerService.playerService != null) {
                    PlayerService.playerService.changeText();
                }
            }
        }
        super.onPostExecute(totalViews);
    }
}
