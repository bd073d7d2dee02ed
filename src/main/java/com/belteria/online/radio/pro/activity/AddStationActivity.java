/*
 * Collects a station name, stream address and optional genre, checks them in saveStation, and
 * sends them as one encoded query to the server through the nested AsyncAddUserStation task. The
 * genre spinner is filled from the category list already held in FragmentMain.categoryArrayList,
 * so it has no genres when that list is empty. On a successful save the task reloads the favorites
 * tabs and closes the form. On failure the form stays open so the user can try again.
 */
package com.belteria.online.radio.pro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mirelio.customfieldviews.adaptors.NothingSelectedSpinnerAdapter;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.async.AsyncGetFavoriteTabs;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Форма своей радиостанции: название, адрес потока и жанр. Станция сохраняется на сервере и
 * появляется во вкладке "Избранное".
 */
public class AddStationActivity extends AppCompatActivity {

    public EditText et_station_name, et_stream_url;
    public Spinner spinner_genre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // take the dark or light style.
        if (SharedPref.checkSettings(getApplicationContext(), "pref_dark_theme"))
            setTheme(R.style.AppTheme_Dark);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station);
        ((TextView) findViewById(R.id.tv_title)).setText("Добавить радиостанцию");
        findViewById(R.id.extra_onback).setOnClickListener(v -> finish());

        et_station_name = findViewById(R.id.et_station_name);
        et_stream_url = findViewById(R.id.et_stream_url);
        spinner_genre = findViewById(R.id.spinner_genre);

        // Only categories with a non-empty id become genres. The spinner holds plain names, and
        // the chosen name itself is what gets sent.
        ArrayList<String> genres = new ArrayList<>();
        for (ItemCategory category : FragmentMain.categoryArrayList) {
            if (!category.getId().isEmpty()) {
                genres.add(category.getName());
            }
        }
        ArrayAdapter<String> genreAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genres);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The wrapping adapter shows the hint row until the user picks a genre, so the genre can
        // stay unset.
        spinner_genre.setAdapter(new NothingSelectedSpinnerAdapter(genreAdapter, android.R.layout.simple_spinner_item, this, "Жанр (необязательно)"));

        findViewById(R.id.button_save).setOnClickListener(v -> saveStation());
    }

    /**
     * The checks run in order: both text fields first, then sign-in. An empty form therefore
     * reports the missing fields even when no user is signed in.
     */
    private void saveStation() {
        String name = et_station_name.getText().toString().trim();
        String url = et_stream_url.getText().toString().trim();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (name.isEmpty() || url.isEmpty()) {
            Toast.makeText(this, "Укажите название и адрес потока", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user == null) {
            Toast.makeText(this, "Войдите, чтобы добавить станцию", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null selection, as with the hint row, is sent as "default".
        Object genre = spinner_genre.getSelectedItem();
        try {
            // Each value is URL-encoded as UTF-8 so spaces and ampersands in the name or address
            // cannot split the query. For example, the name "Rock FM" is sent as "Rock+FM". The
            // signed-in user's uid goes in the token parameter.
            new AsyncAddUserStation(this).execute("https://radio-app.example/api/userstation?add=true&token=" + user.getUid()
                    + "&name=" + URLEncoder.encode(name, "UTF-8")
                    + "&url=" + URLEncoder.encode(url, "UTF-8")
                    + "&genre=" + URLEncoder.encode(genre == null ? "default" : genre.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    /**
     * Сохраняет станцию; при успехе обновляет вкладку "Избранное" и закрывает форму.
     */
    static final class AsyncAddUserStation extends AsyncTask<String, String, String> {

        /**
         * The form to report to and close. The task is static and reaches the activity only
         * through this field.
         */
        private final AddStationActivity activity;

        AsyncAddUserStation(AddStationActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. JsonUtils.isSuccess on the request address decides between
            // "ok" and "0".
            return JsonUtils.isSuccess(params[0]) ? "ok" : "0";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the request. It reloads the favorites tabs for the
            // current user before closing the form, so the new station shows there.
            if (result.equals("ok")) {
                Toast.makeText(activity, "Станция добавлена", Toast.LENGTH_SHORT).show();
                new AsyncGetFavoriteTabs().execute("https://radio-app.example/api/favorite?get=true&token="
                        + FirebaseAuth.getInstance().getCurrentUser().getUid());
                activity.finish();
            } else {
                Toast.makeText(activity, "Произошла ошибка", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
