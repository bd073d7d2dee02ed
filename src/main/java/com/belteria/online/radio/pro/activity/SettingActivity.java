/*
 * Runs the settings screen. Each switch is loaded from SharedPref when the screen is created and
 * written back to SharedPref as soon as it is flipped, so there is no separate save step. onCreate
 * fills every switch before attaching the shared onCheckedChanged listener, which picks the
 * matching setter by view id. Three dialogs hang off the screen: a web page for the privacy
 * policy, a reset that writes fixed defaults to all eleven preferences and switches, and a restart
 * prompt opened by the back button, the home arrow and the restart row. Confirming the restart
 * closes the running MainActivity and starts a new one.
 */
package com.belteria.online.radio.pro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

/**
 * Acts as its own listener for both switch toggles and clicks, and each callback tells its sources
 * apart by view id, so a new control needs its id added to the matching switch statement.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView privacyText;
    TextView aboutText;
    SwitchButton checkUpdatesSwitch;
    /**
     * Some toggles are library SwitchButtons and others platform Switches; both are
     * CompoundButtons, so one onCheckedChanged handles them all.
     */
    Switch automobileProfileSwitch;
    SwitchButton alternativeStartSwitch;
    SwitchButton autoplayForCallSwitch;
    Switch autoplayForHeadsetSwitch;
    SwitchButton tracksForStationsSwitch;
    SwitchButton noTimeoutForDisplaySwitch;
    SwitchButton exitKeyButtonSwitch;
    SwitchButton activeEqualizerSwitch;
    SwitchButton albumCoverSwitch;
    SwitchButton darkThemeSwitch;

    JsonUtils jsonUtils;

    SharedPref sharedPref;
    LinearLayout automobileProfileLayout;
    LinearLayout defaultSettingsLayout;
    LinearLayout restartAppLayout;
    TextView moreAppText;
    LinearLayout ll_onback;

    /**
     * These initial values match the ones the reset dialog writes, but onCreate overwrites each
     * one from SharedPref, and they are only read while the switches are being filled.
     */
    Boolean checkUpdatesEnabled = true;
    Boolean automobileProfileEnabled = false;
    Boolean alternativeStartEnabled = false;
    Boolean autoplayForCallEnabled = false;
    Boolean autoplayForHeadsetEnabled = false;
    Boolean tracksForStationsEnabled = true;
    Boolean noTimeoutForDisplayEnabled = false;
    Boolean exitKeyButtonEnabled = false;
    Boolean activeEqualizerEnabled = false;
    Boolean albumCoverEnabled = true;
    Boolean darkThemeEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views inflate
        // with the previous theme. It reads the dark flag through the static checkSettings key,
        // not through the getIsDarkTheme getter used below.
        if (SharedPref.checkSettings(getApplicationContext(), "pref_dark_theme"))
            setTheme(R.style.AppTheme_Dark);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPref = new SharedPref(this);
        jsonUtils = new JsonUtils(this);

        ll_onback = findViewById(R.id.extra_onback);
        ll_onback.setOnClickListener(view -> onBackPressed());

        // Snapshot of the stored preferences, used only to set the switches' starting state.
        checkUpdatesEnabled = sharedPref.getIsCheckUpdates();
        automobileProfileEnabled = sharedPref.getIsAutomobileProfile();
        alternativeStartEnabled = sharedPref.getIsAlternativeStart();
        autoplayForCallEnabled = sharedPref.getIsAutoplayForCall();
        autoplayForHeadsetEnabled = sharedPref.getIsAutoplayForHeadset();
        tracksForStationsEnabled = sharedPref.getIsTracksForStations();
        noTimeoutForDisplayEnabled = sharedPref.getIsNoTimeoutForDisplay();
        exitKeyButtonEnabled = sharedPref.getIsExitKeyButton();
        activeEqualizerEnabled = sharedPref.getIsActiveEqualizer();
        albumCoverEnabled = sharedPref.getIsAlbumCover();
        darkThemeEnabled = sharedPref.getIsDarkTheme();

        moreAppText = findViewById(R.id.textView_moreapp);
        aboutText = findViewById(R.id.textView_about);
        privacyText = findViewById(R.id.textView_privacy);
        automobileProfileLayout = findViewById(R.id.ll_automobileProfile);
        defaultSettingsLayout = findViewById(R.id.ll_default_settings);
        restartAppLayout = findViewById(R.id.ll_restart_app);

        alternativeStartSwitch = findViewById(R.id.switch_alternativeStart);
        checkUpdatesSwitch = findViewById(R.id.switch_checkUpdates);
        automobileProfileSwitch = findViewById(R.id.switch_automobileProfile);
        autoplayForCallSwitch = findViewById(R.id.switch_autoplayForCall);
        autoplayForHeadsetSwitch = findViewById(R.id.switch_autoplayForHeadset);
        tracksForStationsSwitch = findViewById(R.id.switch_tracksForStations);
        noTimeoutForDisplaySwitch = findViewById(R.id.switch_noTimeOutforDisplay);
        exitKeyButtonSwitch = findViewById(R.id.switch_exitKeyButton);
        activeEqualizerSwitch = findViewById(R.id.switch_activeEqualizer);
        albumCoverSwitch = findViewById(R.id.switch_albumCover);
        darkThemeSwitch = findViewById(R.id.switch_darkTheme);

        // Switches are set before any listener is attached, so this initial fill cannot call
        // onCheckedChanged and write the stored values back.
        if (alternativeStartEnabled) alternativeStartSwitch.setChecked(true);
        else alternativeStartSwitch.setChecked(false);

        if (darkThemeEnabled) darkThemeSwitch.setChecked(true);
        else darkThemeSwitch.setChecked(false);

        if (checkUpdatesEnabled) checkUpdatesSwitch.setChecked(true);
        else checkUpdatesSwitch.setChecked(false);

        if (automobileProfileEnabled) automobileProfileSwitch.setChecked(true);
        else automobileProfileSwitch.setChecked(false);

        if (autoplayForCallEnabled) autoplayForCallSwitch.setChecked(true);
        else autoplayForCallSwitch.setChecked(false);

        if (autoplayForHeadsetEnabled) autoplayForHeadsetSwitch.setChecked(true);
        else autoplayForHeadsetSwitch.setChecked(false);

        if (tracksForStationsEnabled) tracksForStationsSwitch.setChecked(true);
        else tracksForStationsSwitch.setChecked(false);

        if (noTimeoutForDisplayEnabled) noTimeoutForDisplaySwitch.setChecked(true);
        else noTimeoutForDisplaySwitch.setChecked(false);

        if (exitKeyButtonEnabled) exitKeyButtonSwitch.setChecked(true);
        else exitKeyButtonSwitch.setChecked(false);

        if (activeEqualizerEnabled) activeEqualizerSwitch.setChecked(true);
        else activeEqualizerSwitch.setChecked(false);

        if (albumCoverEnabled) albumCoverSwitch.setChecked(true);
        else albumCoverSwitch.setChecked(false);

        // From here on, user toggles and later setChecked calls that change a switch can reach
        // onCheckedChanged.
        alternativeStartSwitch.setOnCheckedChangeListener(this);
        automobileProfileSwitch.setOnCheckedChangeListener(this);
        checkUpdatesSwitch.setOnCheckedChangeListener(this);
        autoplayForCallSwitch.setOnCheckedChangeListener(this);
        autoplayForHeadsetSwitch.setOnCheckedChangeListener(this);
        tracksForStationsSwitch.setOnCheckedChangeListener(this);
        noTimeoutForDisplaySwitch.setOnCheckedChangeListener(this);
        exitKeyButtonSwitch.setOnCheckedChangeListener(this);
        activeEqualizerSwitch.setOnCheckedChangeListener(this);
        albumCoverSwitch.setOnCheckedChangeListener(this);
        darkThemeSwitch.setOnCheckedChangeListener(this);

        // The text rows and the two layouts share the onClick dispatcher, while ll_onback has its
        // own lambda.
        moreAppText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        defaultSettingsLayout.setOnClickListener(this);
        restartAppLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves at once with one setter per switch id. An id that is not listed is ignored, so a
        // new switch needs its own case. Example: turning off the album-cover switch calls only
        // setIsAlbumCover(false).
        switch (buttonView.getId()) {
            case R.id.switch_alternativeStart:
                sharedPref.setIsAlternativeStart(isChecked);
                break;
            case R.id.switch_automobileProfile:
                sharedPref.setIsAutomobileProfile(isChecked);
                break;
            case R.id.switch_checkUpdates:
                sharedPref.setIsCheckUpdates(isChecked);
                break;
            case R.id.switch_autoplayForCall:
                sharedPref.setIsAutoplayForCall(isChecked);
                break;
            case R.id.switch_autoplayForHeadset:
                sharedPref.setIsAutoplayForHeadset(isChecked);
                break;
            case R.id.switch_tracksForStations:
                sharedPref.setIsTracksForStations(isChecked);
                break;
            case R.id.switch_noTimeOutforDisplay:
                sharedPref.setIsNoTimeoutForDisplay(isChecked);
                break;
            case R.id.switch_exitKeyButton:
                sharedPref.setIsExitKeyButton(isChecked);
                break;
            case R.id.switch_activeEqualizer:
                sharedPref.setIsActiveEqualizer(isChecked);
                break;
            case R.id.switch_albumCover:
                sharedPref.setIsAlbumCover(isChecked);
                break;
            case R.id.switch_darkTheme:
                sharedPref.setIsDarkTheme(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The more-apps row opens the URI from the play_app string resource with ACTION_VIEW, the
        // about row shows a fixed version toast, and the other three rows open their dialogs.
        switch (v.getId()) {
            case R.id.textView_moreapp:
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_app)));
                startActivity(browser);
                break;
            case R.id.textView_about:
                Toast.makeText(this, "Версия: 2.4 | Сборка: 107", Toast.LENGTH_SHORT).show();
                break;
            case R.id.textView_privacy:
                openPrivacyDialog();
                break;
            case R.id.ll_default_settings:
                openSetDefaultSettingsDialog();
                break;
            case R.id.ll_restart_app:
                openRestartAppDialog();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back: it opens the restart prompt and returns true, so
        // the default up navigation does not run.
        if (item.getItemId() == android.R.id.home) {
            openRestartAppDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void openPrivacyDialog() {
        Dialog dialog;
        // Material alert styling exists only from Lollipop (API 21); older devices get the default
        // dialog theme. The other two dialogs repeat this pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else dialog = new Dialog(this);
        // Must be requested before setContentView, which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.privacy);


        WebView wv = dialog.findViewById(R.id.webview);
        WebSettings wvs = wv.getSettings();
        // Turns on JavaScript for the loaded page; the annotation on the method silences the lint
        // warning for it.
        wvs.setJavaScriptEnabled(true);
        wv.loadUrl("http://radio-app.example/files/privacy_policy.html");


        dialog.show();
        // The size is set after show(), giving a full-width dialog whose height follows its
        // content. getWindow can return null, hence the check.
        Window window = dialog.getWindow();
        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; the restart prompt decides whether to just finish
        // or to relaunch.
        openRestartAppDialog();
    }

    public void openSetDefaultSettingsDialog() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_default_settings);

        dialog.findViewById(R.id.button_no_dds).setOnClickListener(view -> dialog.dismiss());
        // Writes the defaults to storage first, then moves each switch to match. Any
        // onCheckedChanged calls that setChecked triggers store the same value just written, so
        // the stored result is the same either way.
        dialog.findViewById(R.id.button_yes_dds).setOnClickListener(view -> {
            sharedPref.setIsAlternativeStart(false);
            sharedPref.setIsAutomobileProfile(false);
            sharedPref.setIsCheckUpdates(true);
            sharedPref.setIsAutoplayForCall(false);
            sharedPref.setIsAutoplayForHeadset(false);
            sharedPref.setIsNoTimeoutForDisplay(false);
            sharedPref.setIsExitKeyButton(false);
            sharedPref.setIsTracksForStations(true);
            sharedPref.setIsActiveEqualizer(false);
            sharedPref.setIsAlbumCover(true);
            // Dark theme is reset in storage, but this screen keeps its current theme until it is
            // recreated, because setTheme runs only in onCreate.
            sharedPref.setIsDarkTheme(false);
            alternativeStartSwitch.setChecked(false);
            automobileProfileSwitch.setChecked(false);
            checkUpdatesSwitch.setChecked(true);
            autoplayForCallSwitch.setChecked(false);
            autoplayForHeadsetSwitch.setChecked(false);
            exitKeyButtonSwitch.setChecked(false);
            noTimeoutForDisplaySwitch.setChecked(false);
            tracksForStationsSwitch.setChecked(true);
            activeEqualizerSwitch.setChecked(false);
            albumCoverSwitch.setChecked(true);
            darkThemeSwitch.setChecked(false);

            Toast.makeText(getApplicationContext(), "Настройки установлены по умолчанию", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void openRestartAppDialog() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the default-settings layout and replaces its message text, so the yes and no
        // buttons keep that layout's ids.
        dialog.setContentView(R.layout.dialog_default_settings);
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText("Настройки сохранены. Перезапустить приложение?");
        // Declining just closes this screen and returns to the activity underneath; the settings
        // are already stored.
        dialog.findViewById(R.id.button_no_dds).setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        // Confirming closes the running MainActivity through its static reference when one exists
        // and starts a new MainActivity. finishAffinity then closes this activity and those below
        // it in the task that share its affinity.
        dialog.findViewById(R.id.button_yes_dds).setOnClickListener(view -> {
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            if (MainActivity.thisA != null)
                MainActivity.thisA.finish();
            startActivity(intent);
            finishAffinity();
            dialog.dismiss();
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
