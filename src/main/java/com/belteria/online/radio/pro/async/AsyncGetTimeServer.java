package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Запрашивает время сервера в Constants.SERVER_DATE ("yyyy-MM-dd HH:mm:ss"), от которого
 * TimeAgo считает "N ... назад". Без ответа сервера берется время устройства.
 */
public class AsyncGetTimeServer extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            String json = JsonUtils.getJSONString("http://station-player.example/files/timestamp.php");
            Constants.SERVER_DATE = new JSONObject(json).getString("date");
        } catch (Exception e) {
            e.printStackTrace();
            Constants.SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
        return Constants.SERVER_DATE;
    }
}
