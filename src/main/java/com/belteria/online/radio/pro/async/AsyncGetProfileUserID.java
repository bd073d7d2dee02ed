/*
 * Fetches the signed-in user's record in the background. It stores the numeric id in
 * Constants.profileUserID and, when the profile tab's views exist, shows the id and the message
 * count there.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Читает запись пользователя (/api/user?token=): его номер и число сообщений для профиля.
 */
public class AsyncGetProfileUserID extends AsyncTask<String, String, String> {

    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private int messages;

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject user = new JSONObject(JsonUtils.getJSONString(params[0]));
            // optInt returns 0 when "messages" is missing. getInt throws when "id" is missing,
            // which the catch turns into "0".
            messages = user.optInt("messages");
            return String.valueOf(user.getInt("id"));
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // "0" stands for both a failed request and a user id of 0. In either case, nothing is
        // stored or shown.
        if (!result.equals("0")) {
            Constants.profileUserID = Integer.parseInt(result);
            // Only the id view is checked. The messages view is updated alongside it.
            if (FragmentTabsMyRadio.tv_profile_tab_id_count != null) {
                FragmentTabsMyRadio.tv_profile_tab_id_count.setText(result);
                FragmentTabsMyRadio.tv_profile_tab_messages_count.setText(String.valueOf(messages));
            }
        }
        super.onPostExecute(result);
    }
}
