/*
 * Shows an about screen whose background follows the user's saved choice and whose buttons open
 * outside pages. onCreate reads the background name from the settingsMain preferences, maps it to
 * an index and then to a drawable. It then wires the store, forum, social and back buttons and
 * shows a fixed version string. The preferences handle is stored in a static field of
 * SettingsActivity, so it is shared with that class rather than held here.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteria.online.radio.pro.R;

public class AboutActivity extends AppCompatActivity {

    RelativeLayout backgroundLayout;
    Button checkVersionButton;
    Button forumButton;
    Button vkButton;
    Button backButton;
    TextView versionTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        backgroundLayout = findViewById(R.id.about_activity_main);

        int flagBG;

        // Reassigns the shared static field every time this screen is created, and MODE_PRIVATE
        // keeps the file private to this app.
        SettingsActivity.preferences = getSharedPreferences("settingsMain", Context.MODE_PRIVATE);
        // An unset key yields the empty string, which matches no case below.
        String defBackground =  SettingsActivity.preferences.getString(SettingsActivity.backgroundKey, "");

        // Map the saved background name to an index for the drawable switch below
        switch (defBackground) {
            case "black":
                flagBG = 5;
                break;
            //metall
            case "metall":
                flagBG = 4;
                break;
            case "blur":
                flagBG = 0;
                break;
            case "blur2":
                flagBG = 1;
                break;
            case "blur3":
                flagBG = 2;
                break;
            case "sky":
                flagBG = 3;
                break;
            case "whitewall":
                flagBG = 6;
                break;
            case "gray":
                flagBG = 7;
                break;
            case "guitar":
                flagBG = 8;
                break;
            // Any unknown name, including the empty default, gives -1.
            default:
                flagBG = -1;
                break;
        }

        // The index picks the drawable: a saved "blur3" becomes 2 and shows background_green, and
        // "black" becomes 5 and shows square. The -1 index falls to the default case, which uses
        // the same music_background as "sky".
        switch (flagBG) {
            case 5:

                backgroundLayout.setBackgroundResource(R.drawable.square);
                break;

            case 4:

                backgroundLayout.setBackgroundResource(R.drawable.metall);
                break;
            case 0:

                backgroundLayout.setBackgroundResource(R.drawable.blur);
                break;
            case 1:

                backgroundLayout.setBackgroundResource(R.drawable.blur2);
                break;

            case 2:

                backgroundLayout.setBackgroundResource(R.drawable.background_green);
                break;

            case 3:

                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;

            case 6:

                backgroundLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;

            case 7:

                backgroundLayout.setBackgroundResource(R.drawable.background_grays);
                break;

            case 8:
                backgroundLayout.setBackgroundResource(R.drawable.placeholder);
                break;

            default:
                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;
        }

        checkVersionButton = findViewById(R.id.button_check_version);
        checkVersionButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme is handled by an installed store app, and getPackageName
                // points the link at this app's own listing.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app handles market: links, so the button does nothing.
                }


            }
        });

        forumButton = findViewById(R.id.btn);
        forumButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/index.php?showtopic=100000"));
                startActivity(i);

            }
        });

        vkButton = findViewById(R.id.button_vk);
        vkButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/page"));
                startActivity(browser);

            }
        });

        backButton = findViewById(R.id.button_nazad);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Closes only this screen, so the user returns to the activity below it in the
                // back stack.
                finish();
            }
        });

        versionTextView = findViewById(R.id.TextView_version);
        // The version text is a literal, so it does not follow the installed package's version and
        // must be edited by hand.
        versionTextView.setText("1.6.3 (Build ver. 56)");
    }

    @Override
    public void onBackPressed() {

        // finish runs before the default back handling in super, so the screen closes on back
        // either way.
        finish();
        super.onBackPressed();
    }
}
