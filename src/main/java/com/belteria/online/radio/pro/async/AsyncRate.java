/*
 * Sends the user's rating for the station now playing to the API and reports the outcome in a
 * toast on ExtraStation.context. doInBackground encodes the outcome in the returned string, and
 * onPostExecute reads it back.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.activity.ExtraStation;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRate extends AsyncTask<String, String, String>{

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "0";
            try {
                // The station is Constants.arrayList_play at Constants.playPos, and params[0] is
                // appended as is. Station 12 with rate 4 gives "...rate?id=12&rate=4".
                String url = "http://radio-api.example/api/rate?id="+Constants.arrayList_play.get(Constants.playPos).getId()+"&rate=" + params[0];
                String returnedResult = JsonUtils.getJSONString(url);
                JSONObject mainObject = new JSONObject(returnedResult);
                result = mainObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                // Errors other than JSON errors, such as an index out of range, carry their
                // message after the "error: " prefix, which onPostExecute strips again.
                result = "error: " + e.getMessage();
            }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A plain response counts as success only if its text contains "true" anywhere; otherwise
        // no toast is shown.
        if(!result.equals("0")) {
            if (!result.contains("error: ")) {
                if (result.contains("true")) {
                    Toast.makeText(ExtraStation.context, "Ваша оценка засчитана, рейтинг станции будет обновлен.", Toast.LENGTH_LONG).show();
                }
            }
        }
        if(result.equals("0")){
            Toast.makeText(ExtraStation.context, "Возникла непредвиденная ошибка, повторите позже!", Toast.LENGTH_SHORT).show();
        }
        if(result.contains("error: ")){
            Toast.makeText(ExtraStation.context, "Возникла непредвиденная ошибка. "+result.replace("error: ",""), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

}
