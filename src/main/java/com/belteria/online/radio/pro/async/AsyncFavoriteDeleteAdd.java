/*
 * Sends a favorite add or remove request and reports the outcome on MainActivity. Afterwards it
 * reloads the favorites list through AsyncFavorite whether or not the request succeeded.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.utils.JsonUtils;

/**
 * Добавляет станцию в избранное (?add=) или удаляет из него (?del=), затем обновляет раздел
 * избранного на главной вкладке.
 */
public class AsyncFavoriteDeleteAdd extends AsyncTask<String, String, String> {

    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes that background write
     * visible on the main thread.
     */
    private boolean add;

    @Override
    protected String doInBackground(String... params) {
        // The kind of request is read from the address: one containing "?add=" counts as adding,
        // and anything else counts as removing.
        add = params[0].contains("?add=");
        return JsonUtils.isSuccess(params[0]) ? "ok" : "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a live MainActivity, neither a toast nor a reload happens.
        if (MainActivity.thisA != null) {
            if (result.equals("ok")) {
                Toast.makeText(MainActivity.thisA, add ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.thisA, "Произошла ошибка", Toast.LENGTH_SHORT).show();
            }
            // The list is reloaded after both success and failure, so it matches the server either
            // way.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                new AsyncFavorite().execute("https://radio-api.example/api/favorite?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            }
        }
        super.onPostExecute(result);
    }
}
