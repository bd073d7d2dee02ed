/*
 * Shows the splash image and build label, records whether the launch came from a notification,
 * then opens MainActivity either at once or after a short pause.
 */
package com.belteria.online.radio.pro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.utils.SharedPref;

public class SplashActivity extends AppCompatActivity {

    public ImageView screen_back;
    public TextView tv_version_package;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        screen_back = findViewById(R.id.screen_back);
        tv_version_package = findViewById(R.id.tv_version_package);
        tv_version_package.setText("Версия : 2.4"+" "+" Сборка: 107");

        Picasso.get().load(R.drawable.screen).centerCrop().fit().into(screen_back);

        // When the intent has no extras, getExtras returns null, getBoolean throws, and the catch
        // sets the shared flag to false.
        try {
            Bundle extras = getIntent().getExtras();
            Constants.isFromNoti = extras.getBoolean("isnoti", false);
        } catch (Exception e) {
            Constants.isFromNoti = false;
        }

        // Skips the wait if alternative_start is set or the launch came from a notification;
        // otherwise it waits 1300 ms.
        if (SharedPref.checkSettings(getApplicationContext(), "alternative_start") || Constants.isFromNoti) {
            launchMainActivity();
        } else {
            new Handler().postDelayed(() -> launchMainActivity(), 1300);
        }
    }

    /**
     * Finishing removes the splash from the back stack, so back from MainActivity does not return
     * here.
     */
    private void launchMainActivity(){
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
