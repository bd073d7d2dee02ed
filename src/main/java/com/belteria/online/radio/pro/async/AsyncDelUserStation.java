/*
 * Reads the server's success flag for a delete request in the background. On the main thread it
 * shows a toast through Constants.context and, when a user is signed in, reloads the favorites
 * tabs through AsyncGetFavoriteTabs.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.utils.JsonUtils;

/**
 * Удаляет станцию пользователя и обновляет вкладку "Избранное".
 */
public class AsyncDelUserStation extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        // JsonUtils.isSuccess on the request address decides between "ok" and "0".
        return JsonUtils.isSuccess(params[0]) ? "ok" : "0";
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("ok")) {
            Toast.makeText(Constants.context, "Станция удалена", Toast.LENGTH_SHORT).show();
            // The tabs are reloaded only on success and only with a signed-in user, whose uid is
            // sent as the token.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                new AsyncGetFavoriteTabs().execute("https://radio-app.example/api/favorite?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            }
        } else {
            Toast.makeText(Constants.context, "Произошла ошибка", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }
}
