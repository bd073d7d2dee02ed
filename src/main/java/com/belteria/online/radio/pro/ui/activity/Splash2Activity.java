/*
 * Start screen that calls ArrayListMain.loadStations, tests the network by requesting a known
 * audio resource, and on success starts ArrayListMain's HTTP station task. onCreate keeps its
 * views and the application context in static fields so AsyncInternetTask and the dialog buttons
 * can reach them. It runs the check and builds a non-cancelable dialog that offers Retry or Exit.
 * A "boost" preference selects the delay of a prepared thread that would open AllStationActivity.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.component.CacheManager;
import com.belteria.online.radio.pro.data.ArrayListMain;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

@Keep
public class Splash2Activity extends AppCompatActivity {

    /**
     * Shared handler that the navigation runnables below are posted to.
     */
    public static Handler handler = new Handler();

    public static TextView loading_station;
    public static TextView version_textview;
    public static ProgressBar progressBar_load;
    public static Thread thread;
    public static ProgressDialog noConnectionDialog;
    public static ProgressDialog dialog;
    /**
     * Application context, passed to loadStations here and again by the Retry button.
     */
    public static Context context;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash2);

        loading_station = findViewById(R.id.loading_station);
        progressBar_load = findViewById(R.id.progressBar_load);
        version_textview = findViewById(R.id.version_textview);

        context = getApplicationContext();

        ArrayListMain.loadStations(context);

        loading_station.setText("Проверка соединения..");
        // MessageFormat fills {1} with "1.6.3" and {0} with 56, so the text reads "Версия 1.6.3 ,
        // Сборка № 56" even though the arguments are in the other order.
        version_textview.setText(MessageFormat.format("Версия {1} , Сборка № {0}", 56, "1.6.3"));

        // Not cancelable, so Back and outside touches cannot dismiss it; only its two buttons
        // close it.
        noConnectionDialog = new ProgressDialog(Splash2Activity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        noConnectionDialog.setMessage("Отсутствует\nинтернет-соединение");
        noConnectionDialog.setCancelable(false);
        noConnectionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Повторить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task is built for each retry because an AsyncTask instance can execute
                // only once.
                Splash2Activity.AsyncInternetTask task = new Splash2Activity.AsyncInternetTask();
                task.execute();
                ArrayListMain.loadStations(context);

                loading_station.setText("Проверка соединения..");
            }
        });
        noConnectionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Выйти", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing before finish keeps the dialog from staying attached to a finishing
                // window.
                noConnectionDialog.dismiss();
                finish();
            }
        });

        // The check runs in the background while onCreate goes on; its result arrives later in
        // onPostExecute.
        Splash2Activity.AsyncInternetTask task = new Splash2Activity.AsyncInternetTask();
        task.execute();

        SettingsActivity.preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);

        // An unset preference returns the empty default and takes the default branch.
        String boost = SettingsActivity.preferences.getString(SettingsActivity.appBoostKey, "");

        // "0" and any other value give a 2600 ms delay, and "1" gives 100 ms. In each case the
        // thread's run only posts to the shared handler, so the navigation and finish run on the
        // handler's thread.
        switch (boost) {
            case "0":
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(Splash2Activity.this, AllStationActivity.class));
                                    finish();
                                }
                            }, 2600);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "1":
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(Splash2Activity.this, AllStationActivity.class));
                                    finish();
                                }
                            }, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(Splash2Activity.this, AllStationActivity.class));
                                    finish();
                                }
                            }, 2600);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }

        CacheManager.initialize(this);
    }

    @Override
    public void onBackPressed () {
        // Back simply closes the splash without opening any other screen.
        finish();
    }

    /**
     * A non-static inner class, so it holds the activity and can call isFinishing in
     * onPostExecute; the lint warning about this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    @Keep
    public class AsyncInternetTask extends AsyncTask<String, Void, Boolean> {
        @Override
        @Keep
        public Boolean doInBackground(String... params) {
            // Stays false unless the response is checked and matches, so every failure path
            // returns false.
            boolean inetTest = false;
            try {
                // Reaching the host is not enough: the response must report audio/mpeg, so a reply
                // of any other type, such as an HTML page, counts as offline.
                HttpURLConnection urlc = (HttpURLConnection) new URL("http://connectivity.example/inet.mp3").openConnection();
                urlc.setRequestMethod("GET");
                // Reading the content type opens the connection itself, so the connect call after
                // it has no further effect.
                urlc.getContentType();
                urlc.connect();
                if ("audio/mpeg".equals(urlc.getContentType())) {
                    inetTest = true;
                    System.out.println("TRUE: ПРОВЕРКА ИНТЕРНЕТ СОЕДИНЕНИЯ");
                    urlc.disconnect();
                } else if (!"audio/mpeg".equals(urlc.getContentType())) {
                    inetTest = false;
                    System.out.println("FALSE: ПРОВЕРКА ИНТЕРНЕТ СОЕДИНЕНИЯ");
                    urlc.disconnect();
                }
            } catch (IOException e) {
                inetTest = false;
                e.fillInStackTrace();
                System.out.println("Error: ПРОВЕРКА ИНТЕРНЕТ СОЕДИНЕНИЯ");
            }

            return inetTest;
        }

        @Override
        @Keep
        public void onPostExecute(Boolean result) {
            // On success, station loading starts. On failure, the non-cancelable dialog appears,
            // leaving only Retry or Exit, unless the splash has already finished.
            if(result) {
                loading_station.setText("Загрузка станций..");

                // A fresh station task is created on each successful check, including checks
                // started from Retry.
                ArrayListMain.AsyncHttpTaskStation asyncHttpTaskStation = new ArrayListMain.AsyncHttpTaskStation();
                asyncHttpTaskStation.execute();
            }

            if (!result && !isFinishing()) {
                noConnectionDialog.show();
            }
        }
    }

}
