/*
 * Shows the detail screen for one radio station. onCreate applies a stored background and wires
 * the favorite, search, copy, info and volume controls. showStation then fills in the name,
 * network, icon and current title from the Station carried in the launching Intent. Playback state
 * and the track title come from the RadioPlayer singleton. While the screen is resumed, four
 * java.util.Timer objects post work to the UI thread: refreshing the title and cover, resyncing
 * the music volume bar, and showing or hiding the station image. onPause cancels three of those
 * timers and finishes the activity, so leaving the screen always ends it, and each onResume builds
 * fresh timers.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.player.RadioPlayer;
import com.belteria.online.radio.pro.data.Station;
import com.belteria.online.radio.pro.ui.Animations;
import com.belteria.online.radio.pro.ui.Favorites;
import com.belteria.online.radio.pro.ui.PlayerView;
import com.belteria.online.radio.pro.utils.Picasso;
import com.belteria.online.radio.pro.utils.UpdateCoverShort;

import java.util.Timer;
import java.util.TimerTask;

import org.quuux.feller.Log;

/**
 * Handles clicks for the three volume-preset buttons through its own onClick; every other button
 * gets an anonymous listener in onCreate or showStation.
 */
public class StationActivity extends AppCompatActivity implements OnClickListener {

    private static final String TAG = Log.buildTag(StationActivity.class);
    /**
     * Intent extra key written by createIntent and read back by getStation; both must use this
     * same constant.
     */
    static final String EXTRA_STATION = "station";

    /**
     * A new task of each kind is created on every resume by startTimers and kept here so onPause
     * and onDestroy can cancel it.
     */
    public TitleTask titleTask;
    public VolumeTask volumeTask;
    public ImageShowTask imageShowTask;
    public ImageHideTask imageHideTask;

    /**
     * Each timer runs its task on its own background thread, which is why every task posts its
     * view work through runOnUiThread.
     */
    public Timer titleTimer;
    public Timer volumeTimer;
    public Timer imageShowTimer;
    public Timer imageHideTimer;

    CoordinatorLayout rootLayout;
    /**
     * These static fields are overwritten with this instance and its views on every onCreate, so
     * they always point at the most recently created screen.
     */
    public static Activity activity;
    private TextView stationNameView;
    private TextView networkView;
    public static TextView nowPlayingView;
    public static RoundedImageView stationImage;
    public TextView volumeLabel;
    public static ImageButton playButton;
    public static ImageButton stopButton;
    /**
     * TitleTask copies this into volumeLabel on each tick; a null value leaves the label empty.
     */
    public static String currentTitle;
    public RoundedImageView iconImage;
    /**
     * Each dialog is rebuilt on every click of its button and kept in a field so its own button
     * callback can cancel it.
     */
    public com.b.a.a.b youtubeDialog;
    public com.b.a.a.b copyDialog;
    public com.b.a.a.b googleDialog;
    public com.b.a.a.b infoDialog;
    public Button addFavoriteButton;
    public Button deleteFavoriteButton;
    Button copyButton;
    Button googleButton;
    Button youtubeButton;
    Button infoButton;
    public static Context appContext;
    /**
     * Each bar is tied to one AudioManager stream by bindVolumeBar: alarm, music, ring, system and
     * voice call.
     */
    SeekBar alarmBar, musicBar, ringBar, systemBar, voiceBar;
    AudioManager audioManager;
    /**
     * Opens the "mysettings" file, whose only key written here is the int "volume".
     */
    SharedPreferences prefs;
    Button saveButton, partyButton, muteButton;

    /**
     * Builds the only launch Intent this class reads from; getStation depends on the station being
     * stored under EXTRA_STATION.
     */
    public static Intent createIntent(final Context context, final Station station) {
        Intent i = new Intent(context, StationActivity.class);
        i.putExtra(EXTRA_STATION, station);
        return i;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_infostation, menu);
        return true;
    }

    /**
     * Exactly one of the two favorite buttons is made visible, and the other is GONE. For example,
     * a URL already in Favorites.favoriteUrls shows only the delete button.
     */
    private void updateFavoriteButtons(String currentStationUrl) {
        if (Favorites.favoriteUrls.contains(currentStationUrl)) {
            addFavoriteButton.setVisibility(View.GONE);
            deleteFavoriteButton.setVisibility(View.VISIBLE);
        } else {
            addFavoriteButton.setVisibility(View.VISIBLE);
            deleteFavoriteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_station);
        appContext = getApplicationContext();

        rootLayout = findViewById(R.id.station_activity_main);
        // Stores the settings file in the SettingsActivity static so TitleTask can read the cover
        // setting from it later.
        SettingsActivity.preferences = getSharedPreferences("settingsMain", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, which, like any unrecognised value, falls
        // through to the default music_background drawable.
        switch (SettingsActivity.preferences.getString(SettingsActivity.backgroundKey, "")) {
            case "blur":
                rootLayout.setBackgroundResource(R.drawable.blur);
                break;
            case "blur2":
                rootLayout.setBackgroundResource(R.drawable.blur2);
                break;
            case "blur3":
                rootLayout.setBackgroundResource(R.drawable.background_green);
                break;
            case "sky":
                rootLayout.setBackgroundResource(R.drawable.music_background);
                break;
            case "metall":
                rootLayout.setBackgroundResource(R.drawable.metall);
                break;
            case "black":
                rootLayout.setBackgroundResource(R.drawable.square);
                break;
            case "whitewall":
                rootLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;
            case "gray":
                rootLayout.setBackgroundResource(R.drawable.background_grays);
                break;
            case "guitar":
                rootLayout.setBackgroundResource(R.drawable.placeholder);
                break;
            default:
                rootLayout.setBackgroundResource(R.drawable.music_background);
                break;
        }

        // onPause treats an empty playerState as a stopped recording, so it is reset to "ready"
        // here.
        AllStationActivity.playerState = "ready";
        stationImage = findViewById(R.id.imageViews);
        youtubeButton = findViewById(R.id.button_youtube);
        googleButton = findViewById(R.id.button_google);
        infoButton = findViewById(R.id.button_information_station);
        copyButton = findViewById(R.id.button_copy);
        playButton = findViewById(R.id.playss);
        stopButton = findViewById(R.id.playsss);
        addFavoriteButton = findViewById(R.id.add_favorite);
        deleteFavoriteButton = findViewById(R.id.delete_favorite);

        // Both favorite buttons start INVISIBLE and keep their space; if the updateFavoriteButtons
        // call below throws, for example because the player has no current station, both stay
        // hidden.
        addFavoriteButton.setVisibility(View.INVISIBLE);
        deleteFavoriteButton.setVisibility(View.INVISIBLE);
        // Only one of the two transport buttons is visible at a time; the click handlers in
        // showStation swap them.
        stopButton.setVisibility(View.INVISIBLE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        alarmBar = findViewById(R.id.alarmBar);
        musicBar = findViewById(R.id.musicBar);
        ringBar = findViewById(R.id.ringBar);
        systemBar = findViewById(R.id.systBar);
        voiceBar = findViewById(R.id.voiceBar);

        // Each bar starts at its stream's current level and writes later changes straight back to
        // that stream.
        bindVolumeBar(alarmBar, AudioManager.STREAM_ALARM);
        bindVolumeBar(musicBar, AudioManager.STREAM_MUSIC);
        bindVolumeBar(ringBar, AudioManager.STREAM_RING);
        bindVolumeBar(systemBar, AudioManager.STREAM_SYSTEM);
        bindVolumeBar(voiceBar, AudioManager.STREAM_VOICE_CALL);

        // All three buttons route to this activity's onClick, which switches on the view id.
        saveButton = findViewById(R.id.SaveBtn);
        saveButton.setOnClickListener(this);
        partyButton = findViewById(R.id.partyBut);
        partyButton.setOnClickListener(this);
        muteButton = findViewById(R.id.muteBut);
        muteButton.setOnClickListener(this);
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        volumeLabel = findViewById(R.id.gromkost);
        stationNameView = findViewById(R.id.station);
        networkView = findViewById(R.id.network);
        nowPlayingView = findViewById(R.id.now_playing);
        iconImage = findViewById(R.id.icon);
        activity = this;

        // The favorite handlers use the URL of the player's current station, not the station from
        // the Intent, so they act on whatever is playing.
        addFavoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteButton.startAnimation(new Animations().bounce(StationActivity.this));
                Favorites.addFavorite(RadioPlayer.getInstance().getCurrentStation().getStationUrl());
                Toast.makeText(getApplicationContext(), "Добавлено в Избранное!", Toast.LENGTH_SHORT).show();
                updateFavoriteButtons(RadioPlayer.getInstance().getCurrentStation().getStationUrl());
            }
        });
        deleteFavoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavoriteButton.startAnimation(new Animations().bounce(StationActivity.this));
                Favorites.removeFavorite(RadioPlayer.getInstance().getCurrentStation().getStationUrl());
                Toast.makeText(getApplicationContext(), "Удалено из Избранного!", Toast.LENGTH_SHORT).show();
                updateFavoriteButtons(RadioPlayer.getInstance().getCurrentStation().getStationUrl());
            }
        });
        // Picks the initial favorite button. A failure here, such as no current station, is only
        // printed.
        try {
            updateFavoriteButtons(RadioPlayer.getInstance().getCurrentStation().getStationUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is built on every click, before the title is checked, but it is shown only
        // when the title is non-empty; otherwise a toast is shown.
        youtubeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = RadioPlayer.getInstance().getMetadata().getTitle();
                youtubeDialog =
                        new com.b.a.a.b.a(StationActivity.this)
                                .a(input)
                                .b(R.drawable.gradient)
                                .a(R.drawable.youtube_icon)
                                .b("Для поиска клипа на YouTube, нажмите 'Искать'")
                                .c("Искать")
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The title is read again at confirm time and escaped with
                                        // Uri.encode, so "A - B" becomes "A%20-%20B". If the track
                                        // has changed since the dialog opened, the search uses the
                                        // newer title.
                                        intent.setData(Uri.parse("https://www.youtube.com/results?search_query="
                                                + Uri.encode(RadioPlayer.getInstance().getMetadata().getTitle())));
                                        startActivity(intent);
                                    }
                                })
                                .a();
                if (TextUtils.isEmpty(RadioPlayer.getInstance().getMetadata().getTitle())) {
                    youtubeButton.startAnimation(new Animations().fadeIn(StationActivity.this));
                    Toast.makeText(getApplicationContext(), "Текущий трек неизвестен", Toast.LENGTH_SHORT).show();
                } else {
                    youtubeDialog.show();
                }
                youtubeButton.startAnimation(new Animations().fadeIn(StationActivity.this));
            }
        });
        // Copying happens only when the title is non-empty. The dialog is shown first, then the
        // title is written to the clipboard in the same click.
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = RadioPlayer.getInstance().getMetadata().getTitle();
                copyDialog =
                        new com.b.a.a.b.a(StationActivity.this)
                                .a(input)
                                .b(R.drawable.gradient)
                                .a(R.drawable.copy_icon)
                                .b("Название трека было успешно скопировано!")
                                .c("\u041e\u041a")
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                        copyDialog.cancel();
                                    }
                                })
                                .a();
                if (TextUtils.isEmpty(RadioPlayer.getInstance().getMetadata().getTitle())) {
                    copyButton.startAnimation(new Animations().fadeIn(StationActivity.this));
                    Toast.makeText(getApplicationContext(), "Текущий трек неизвестен", Toast.LENGTH_SHORT).show();
                } else {
                    copyDialog.show();
                    copyButton.startAnimation(new Animations().fadeIn(StationActivity.this));
                    // Below Honeycomb only the older text ClipboardManager exists, which takes
                    // plain text. Newer versions take a ClipData with the label "TAG".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(RadioPlayer.getInstance().getMetadata().getTitle());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("TAG",
                                RadioPlayer.getInstance().getMetadata().getTitle());
                        clipboard.setPrimaryClip(clip);
                    }
                }
            }
        });
        // Unlike the YouTube search, the query here is built from nowPlayingView's text. That text
        // has " - " replaced by a newline, which Uri.encode turns into %0A.
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = RadioPlayer.getInstance().getMetadata().getTitle();
                googleDialog =
                        new com.b.a.a.b.a(StationActivity.this)
                                .a(input)
                                .b(R.drawable.gradient)
                                .a(R.drawable.google_icon)
                                .b("Выполнить поиск композиции в Google?\n Нажмите 'Искать'")
                                .c("Искать")
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri
                                                .parse("https://www.google.ru/search?newwindow=1&client=android&source=hp&ei=0scIWuO5GsyS6QSMmriYDA&q="
                                                        + Uri.encode(nowPlayingView.getText().toString())));
                                        startActivity(intent);
                                    }
                                })
                                .a();
                if (TextUtils.isEmpty(RadioPlayer.getInstance().getMetadata().getTitle())) {
                    googleButton.startAnimation(new Animations().fadeIn(StationActivity.this));
                    Toast.makeText(getApplicationContext(), "Текущий трек неизвестен", Toast.LENGTH_SHORT).show();
                } else {
                    googleDialog.show();
                }
                googleButton.startAnimation(new Animations().fadeIn(StationActivity.this));
            }
        });
        // The info dialog has no empty check: it always opens with the description of the station
        // from the Intent.
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog =
                        new com.b.a.a.b.a(StationActivity.this)
                                .a("Информация о станции")
                                .b(R.drawable.gradient)
                                .a(R.drawable.menu_info)
                                .b(getStation().getDescription())
                                .c("OK")
                                .a(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                        infoDialog.cancel();
                                    }
                                })
                                .a();
                infoDialog.show();
                infoButton.startAnimation(new Animations().fadeIn(StationActivity.this));
            }
        });

        // Fills in the title and station fields once; TitleTask keeps the title current after
        // onResume.
        updateNowPlaying();
    }

    /**
     * Sets the bar's range from the stream's maximum and its position from the stream's current
     * level, then replaces the bar's listener. VolumeTask calls this every 500 ms for musicBar, so
     * volume changes made elsewhere show up on the bar.
     */
    private void bindVolumeBar(SeekBar bar, final int streamType) {
        bar.setMax(audioManager.getStreamMaxVolume(streamType));
        bar.setProgress(audioManager.getStreamVolume(streamType));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change, including one set from code, is
                // written to the stream.
                audioManager.setStreamVolume(streamType, progress, AudioManager.FLAG_VIBRATE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // All three branches end with the same five writes to the same key, so "volume" is always
        // left at 0, and preset 0 shows the only toast. Party unmutes and mute mutes before those
        // writes; Save only writes.
        switch (view.getId()) {
            case R.id.SaveBtn:

                saveVolumePreset4();
                saveVolumePreset3();
                saveVolumePreset2();
                saveVolumePreset1();
                saveVolumePreset0();

                break;
            case R.id.partyBut:
                unmuteAllStreams();
                saveVolumePreset4();
                saveVolumePreset3();
                saveVolumePreset2();
                saveVolumePreset1();
                saveVolumePreset0();
                break;
            case R.id.muteBut:
                muteAllStreams();
                saveVolumePreset4();
                saveVolumePreset3();
                saveVolumePreset2();
                saveVolumePreset1();
                saveVolumePreset0();
                break;
            default:
                break;
        }
    }

    /**
     * Mutes the notification, alarm, music, ring and system streams, using a different API below
     * and from API 23.
     */
    public void muteAllStreams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // From API 23 muting goes through ADJUST_MUTE, which replaced setStreamMute. Flags 0
            // means no volume UI is shown. The voice call stream is left as it is.
            // Where a stream shares the ringer volume, muting it changes the ringer mode, which
            // from API 24 throws SecurityException without Do Not Disturb access; the ringer is
            // then left as it is and the other streams are still muted.
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
            } catch (SecurityException e) {
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
            } catch (SecurityException e) {
            }
        } else {
            // Below API 23 the older setStreamMute call covers the same five streams, and nothing
            // here catches exceptions.
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

        }
    }

    /**
     * Mirror of muteAllStreams: the same streams and API split, with unmute in place of mute.
     */
    public void unmuteAllStreams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Covers the same five streams as muteAllStreams, so party and mute undo each other.
            // Unmuting a silent ringer throws the same SecurityException, caught the same way.
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            } catch (SecurityException e) {
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            } catch (SecurityException e) {
            }
        } else {
            // The pre-23 path unmutes with setStreamMute(false) on the same five streams, again
            // without exception handling.
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);

        }
    }

    /**
     * Each preset method writes the shared "volume" key and commits synchronously, ignoring the
     * boolean result. Because they share one key, only the last call in a sequence decides the
     * stored value.
     */
    private void saveVolumePreset4() {
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", 4);
        editor.commit();
    }

    private void saveVolumePreset3() {
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", 3);
        editor.commit();
    }

    private void saveVolumePreset2() {
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", 2);
        editor.commit();
    }

    private void saveVolumePreset1() {
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", 1);
        editor.commit();
    }

    /**
     * The only preset method that shows a toast, so each preset click shows exactly one.
     */
    private void saveVolumePreset0() {
        prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", 0);
        editor.commit();
        Toast.makeText(this, "Preferences activated", Toast.LENGTH_SHORT).show();
    }

    /**
     * View-taking handler that closes this screen with the slide animation. The transition is set
     * after finish so it applies to this exit.
     */
    public void main_page(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void settings(MenuItem item) {
    }

    /**
     * This one does not call finish, but onPause finishes this activity anyway once TimerActivity
     * covers it.
     */
    public void sleeptimers(MenuItem item) {
        Intent i = new Intent(this, TimerActivity.class);
        startActivity(i);
    }

    /**
     * The chat, about and find items each open their screen, close this one and apply the same
     * slide transition.
     */
    public void chat(MenuItem item) {
        Intent i = new Intent(this, ChatActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Goes through onBackPressed so the current title is copied to PlayerView before leaving.
     */
    public void main(MenuItem item) {
        onBackPressed();
    }

    public void about(MenuItem item) {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Opens the store listing through a market URI built from this app's package name.
     */
    public void rateapp(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Stops the playback service started elsewhere through AllStationActivity.playbackIntent,
     * finishes, then kills this app's own process. Any exception along the way is only printed.
     */
    public void exit(MenuItem item) {
        try {
            // Stop service
            stopService(AllStationActivity.playbackIntent);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void find(MenuItem item) {
        Intent i = new Intent(this, FindActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Only the title timer from a previous run is cancelled before the four fields are replaced
     * with new timers and tasks.
     */
    private void startTimers() {
        if (titleTimer != null)
            titleTimer.cancel();

        titleTimer = new Timer();
        volumeTimer = new Timer();
        imageShowTimer = new Timer();
        imageHideTimer = new Timer();

        titleTask = new TitleTask();
        volumeTask = new VolumeTask();
        imageShowTask = new ImageShowTask();
        imageHideTask = new ImageHideTask();

        // Delays and periods in milliseconds: title at 1 s then every 5 s; volume every 0.5 s;
        // image shown at 3 s and then every 18 s (21, 39, 57…); image hidden at 25 s and then
        // every 25 s (50, 75…). The image's visible stretches therefore vary in length.
        titleTimer.schedule(titleTask, 1000, 5000);
        volumeTimer.schedule(volumeTask, 500, 500);
        imageShowTimer.schedule(imageShowTask, 3000, 18000);
        imageHideTimer.schedule(imageHideTask, 25000, 25000);
    }

    /**
     * Before the normal back handling, copies the player's title into PlayerView.titleView. A
     * failure there is printed, and back still proceeds with the reverse slide.
     */
    @Override
    public void onBackPressed() {
        try {
            PlayerView.titleView.setText(RadioPlayer.getInstance().getMetadata().getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    @Override
    protected void onResume() {
        // A failure while building timers is only printed, so the screen still resumes, just
        // without periodic updates.
        try {
            startTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels all four timers and their tasks. Cancelling a Timer drops its pending tasks and
        // ends its thread once any running task finishes.
        titleTimer.cancel();
        titleTask.cancel();
        volumeTimer.cancel();
        imageShowTimer.cancel();
        imageHideTimer.cancel();
        volumeTask.cancel();
        imageHideTask.cancel();
        imageShowTask.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // volumeTimer is not cancelled here; it keeps running until onDestroy, which the finish
        // call below soon triggers.
        titleTimer.cancel();
        imageShowTimer.cancel();
        imageHideTimer.cancel();
        titleTask.cancel();
        imageHideTask.cancel();
        imageShowTask.cancel();
        // An empty playerState shows a stopped-recording toast and is then reset to "ready", so
        // the toast shows once per empty state.
        if (AllStationActivity.playerState.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Запись радиостанции была остановлена..", Toast.LENGTH_SHORT).show();
            AllStationActivity.playerState = "ready";
        }
        super.onPause();
        // Finishing on every pause means this screen never returns from the background; navigating
        // away always recreates it.
        finish();
    }

    /**
     * Every 5 s, refreshes the title label, starts a cover lookup and updates the now-playing
     * text, all on the UI thread.
     */
    private class TitleTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // CURRENT TITLE
                        volumeLabel.setText(currentTitle);
                        // The settings file is reopened on every tick, so a change to the cover
                        // setting takes effect on the next tick.
                        SettingsActivity.preferences = getSharedPreferences("settingsMain", Context.MODE_PRIVATE);
                        String coverSetting = SettingsActivity.preferences.getString(SettingsActivity.coverKey, "");
                        String trackTitle = RadioPlayer.getInstance().getMetadata().getTitle();
                        // Only "0" skips the cover update. "1" and any other value, including a
                        // missing key read as "", start a new UpdateCoverShort with the current
                        // title.
                        switch (coverSetting) {
                            case "0":
                                break;
                            case "1":
                                new UpdateCoverShort().execute(trackTitle);
                                break;
                            default:
                                new UpdateCoverShort().execute(trackTitle);
                                break;
                        }
                        // Splits artist and track onto two lines: "Artist - Song" becomes
                        // "Artist\nSong". A null title throws here, and that tick leaves the old
                        // text in place.
                        nowPlayingView.setText(RadioPlayer.getInstance().getMetadata().getTitle().replace(" - ", "\n"));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Every 500 ms, re-reads the music stream so musicBar follows volume changes made with
     * hardware keys or by other apps.
     */
    private class VolumeTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // volume bar
                        bindVolumeBar(musicBar, AudioManager.STREAM_MUSIC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Hides the station image on the UI thread. The synchronized modifier only guards posting the
     * work; the view change itself runs later on the main thread.
     */
    private class ImageHideTask extends TimerTask {
        @Override
        public synchronized void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        stationImage.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Makes the station image visible and fades it in. It runs on its own schedule, independent of
     * ImageHideTask.
     */
    private class ImageShowTask extends TimerTask {
        @Override
        public synchronized void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        stationImage.setVisibility(View.VISIBLE);
                        stationImage.startAnimation(new Animations().fadeIn(StationActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sets the two-line title, and if that fails still fills in the station fields through
     * showStation.
     */
    public void updateNowPlaying() {
        try {
            nowPlayingView.setText(RadioPlayer.getInstance().getMetadata().getTitle().replace(" - ", "\n"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        showStation(getStation());
    }

    /**
     * Returns null when the Intent has no station extra. showStation would then throw at
     * station.getName(), outside any catch, so this screen must be started through createIntent.
     */
    public Station getStation() {
        return (Station) getIntent().getSerializableExtra(EXTRA_STATION);
    }

    /**
     * Binds the transport buttons to the given station and fills in its name, network, icon and
     * current title.
     */
    public void showStation(Station station) {
        // Despite its name, playButton stops playback: it shows stopButton and updates the
        // PlayerView widgets to match.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPlayer.getInstance().stop();
                playButton.setVisibility(View.INVISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                PlayerView.stopPlay.setVisibility(View.VISIBLE);
                PlayerView.container.setVisibility(View.GONE);
                PlayerView.stopbutton.setVisibility(View.GONE);
                PlayerView.playbutton.setVisibility(View.VISIBLE);

            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the station captured by showStation. The connection and playing checks
                // run right after play returns, so either toast, both or neither may appear.
                RadioPlayer.getInstance().play(station);

                if (!RadioPlayer.getInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), "Выполняется подключение...", Toast.LENGTH_SHORT).show();
                }
                if (RadioPlayer.getInstance().isPlaying()) {
                    Toast.makeText(getApplicationContext(), "Успешно!", Toast.LENGTH_SHORT).show();
                }

                stopButton.startAnimation(new Animations().bounce(StationActivity.this));
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.INVISIBLE);

            }
        });
        Log.d(TAG, "station=%s", station);
        // Removes each of the four literal markers numbered 1 to 4, including the spaces on both
        // sides, wherever it occurs. A name with one marker between two words therefore joins
        // those words with no space.
        stationNameView.setText(station.getName().replace(" ᵗᵒᵖ 1. ", "").replace(" ᵗᵒᵖ 2. ", "").replace(" ᵗᵒᵖ 3. ", "")
                .replace(" ᵗᵒᵖ 4. ", ""));
        // Removes every occurrence of the note symbol followed by two spaces from the network
        // text.
        networkView.setText(station.getNetwork().replace("♫  ", ""));
        // Loads the station icon into iconImage, fitted to the view's size and center-cropped.
        Picasso.with(this).load(station.getIconUrl()).fit().centerCrop().into(iconImage);

        try {
            // A missing or null title is printed and leaves the now-playing text unchanged.
            nowPlayingView.setText(RadioPlayer.getInstance().getMetadata().getTitle().replace(" - ", "\n"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
