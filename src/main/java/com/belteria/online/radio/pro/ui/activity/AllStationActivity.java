/*
 * Main screen of an internet-radio player: it lists stations in a grid, filters them by genre or
 * by the playing station's network, and mirrors the player's state in a shared PlayerView.
 * onCreate reads the "settingsMain" preferences for the column count, the background image and the
 * list mode. The list mode picks a DirectoryAdapter/FavoritesAdapter pair for "0" and a
 * StationAdapter/HistoryAdapter pair otherwise. PlaybackService is started in onCreate and bound
 * only between onStart and onStop; station clicks and play/stop taps go through that binding.
 * EventBus registration runs only between onResume and onPause, so onPlayerStateChanged (and an
 * explicit resync in onResume) maps RadioPlayer's flags onto PlayerView's static widgets. An inner
 * socket check shows or hides a static network-error dialog built in onCreate.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.otto.Subscribe;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.player.RadioPlayer;
import com.belteria.online.radio.pro.component.SubApplication;
import com.belteria.online.radio.pro.data.Station;
import com.belteria.online.radio.pro.events.EventBus;
import com.belteria.online.radio.pro.events.PlayerStateChange;
import com.belteria.online.radio.pro.events.RateCancelListener;
import com.belteria.online.radio.pro.events.ReviewListener;
import com.belteria.online.radio.pro.model.PlaybackService;
import com.belteria.online.radio.pro.ui.Favorites;
import com.belteria.online.radio.pro.ui.FiveStarsDialog;
import com.belteria.online.radio.pro.ui.PlayerView;
import com.belteria.online.radio.pro.ui.RecycleViewAdapters.DirectoryAdapter;
import com.belteria.online.radio.pro.ui.RecycleViewAdapters.FavoritesAdapter;
import com.belteria.online.radio.pro.ui.RecycleViewAdapters.HistoryAdapter;
import com.belteria.online.radio.pro.ui.RecycleViewAdapters.StationAdapter;

import java.net.Socket;

import org.quuux.feller.Log;

/**
 * Implements the search, click, review, rate-cancel, player and adapter listener interfaces so the
 * search view, the PlayerView and whichever adapters onCreate installs can all call back into this
 * one activity.
 */
public class AllStationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ReviewListener, RateCancelListener, PlayerView.PlayerListener, StationAdapter.Listener,
        HistoryAdapter.Listener, FavoritesAdapter.Listener, DirectoryAdapter.Listener {

    /**
     * Tag passed to every Log call in this class, built from the class itself so it follows a
     * rename.
     */
    private static final String logTag = Log.buildTag(AllStationActivity.class);
    /**
     * Set only in onCreate: 1 to 5 from the preference for the current orientation, otherwise 2 in
     * landscape or 1 in portrait. It is static, so it keeps the value from the most recently
     * created instance.
     */
    public static int columnCount;
    /**
     * Built in onCreate. Its only button dismisses it. Being public static, it can be reached from
     * outside this activity, and it is replaced each time onCreate runs.
     */
    public static com.b.a.a.b sleepTimerDialog;
    /**
     * Built in onCreate with two callbacks: one copies a report about the current station and
     * opens the chat, the other dismisses the dialog and hides PlayerView's layout.
     */
    public static com.b.a.a.b radioErrorDialog;
    /**
     * Shown or dismissed by AsyncHttpTask.onPostExecute, so it must exist before any AsyncHttpTask
     * finishes; onCreate builds it after starting the first task, which is fine because
     * onPostExecute runs on the main thread after onCreate returns.
     */
    public static com.b.a.a.b networkErrorDialog;
    /**
     * Set to 1 by AsyncHttpTask when the socket check fails; nothing in this class sets it back to
     * 0.
     */
    public static int offlineFlag;
    /**
     * Application context saved in onCreate so static code can use a context that outlives this
     * activity.
     */
    public static Context appContext;
    public static String playerState = "STATE_READY";
    public static String toggleState = "off";
    /**
     * Created afresh in onStart and used both to bind and to stop PlaybackService. Every
     * stopService(playbackIntent) call here therefore relies on onStart having run at least once.
     */
    public static Intent playbackIntent;
    /**
     * Static label with the playing station's network, with the "♫  " prefix removed, or "---"
     * when nothing is ready or playback has stopped; tapping it filters the list by that network.
     */
    public static TextView genreText;
    /**
     * Time in milliseconds of the last back press. It starts at 0, so the first press can never
     * fall inside the 1500 ms exit window.
     */
    private static long lastBackPressTime;
    private PlayerView playerView;
    /**
     * Shares the screen with directoryList, and the tab buttons make exactly one of the two
     * visible. It holds favorites in list mode "0" and history otherwise.
     */
    private RecyclerView historyRecycler;
    /**
     * Main station grid. Its adapter is directoryAdapter in list mode "0" and stationAdapter
     * otherwise.
     */
    private RecyclerView directoryList;

    /**
     * Non-null only when list mode is not "0"; onResume uses that null check to decide which
     * adapter to clear.
     */
    private StationAdapter stationAdapter;
    private HistoryAdapter historyAdapter;
    private FavoritesAdapter favoritesAdapter;
    /**
     * Non-null only in list mode "0". Each branch that calls it first checks that listViewKey is
     * "0".
     */
    private DirectoryAdapter directoryAdapter;
    public Button stationsButton;
    public Button favouriteButton;
    public Button genresButton;
    public Button historyButton;
    public TextView recordText;
    public CoordinatorLayout coordinatorLayout;
    public SubApplication subApp;
    public Dialog genreDialog;
    public FirebaseRemoteConfig remoteConfig;
    public RelativeLayout backgroundLayout;
    /**
     * Reassigned from getSharedPreferences("settingsMain") before almost every read, so a value
     * saved while this activity is alive is seen on the next read.
     */
    SharedPreferences prefs;
    private SearchView searchView;
    /**
     * Non-null only while bound; serviceConnection sets and clears it. togglePlayback and
     * onStationClicked check for null and do nothing without a service.
     */
    private PlaybackService playbackService = null;
    private com.b.a.a.b exitDialog;

    /**
     * Bound in onStart and unbound in onStop. It only stores or clears the service reference, so
     * commands sent before the connection arrives are dropped, not queued.
     */
    final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The cast to PlaybackService.LocalBinder works only because the service runs in this
            // process and returns its local binder.
            playbackService = ((PlaybackService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            playbackService = null;
        }
    };

    /**
     * Order matters: the player singleton and the started service come first, then the theme and
     * layout, then views, preferences, adapters, dialogs and the first connectivity check. The
     * adapters must exist before onPlayerStateChanged(null) and before any click can reach them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RadioPlayer is a singleton. It is initialised here before any state query below, such as
        // the isReady checks in the click listeners and onPlayerStateChanged.
        RadioPlayer.getInstance().init(this);
        // Starting the service, and not only binding it in onStart, keeps it alive after onStop
        // unbinds. Playback can therefore continue while this screen is hidden, until one of the
        // stopService calls.
        startService(new Intent(this, PlaybackService.class));

        // setTheme must come before setContentView so the inflated views use this theme.
        setTheme(R.style.AppThemeNonDrawer);
        setContentView(R.layout.activity_main_all_stations);
        subApp = new SubApplication();

        appContext = getApplicationContext();

        backgroundLayout = findViewById(R.id.background_main);

        prefs = getSharedPreferences(
                "settingsMain", MODE_PRIVATE);

        directoryList = findViewById(R.id.directory);
        historyRecycler = findViewById(R.id.directory_history);

        genresButton = findViewById(R.id.button_genres);

        favouriteButton = findViewById(R.id.button_favourite);
        stationsButton = findViewById(R.id.button_stations);
        historyButton = findViewById(R.id.button_history);

        genreText = findViewById(R.id.currentGenre2);

        recordText = findViewById(R.id.record_textview);

        coordinatorLayout = findViewById(R.id.container);

        playerView = findViewById(R.id.player);
        playerView.setListener(this);

        // A failure to load favorites is printed and ignored, so the screen still opens with
        // whatever state Favorites holds.
        try {
            Favorites.load();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
        // which saves a layout pass on each update.
        directoryList.setHasFixedSize(true);
        historyRecycler.setHasFixedSize(true);


        // Column count comes from a string preference per orientation. Example: landscape with "3"
        // gives a 3-column grid for both recyclers and columnCount 3. A missing or unknown value
        // falls to default: 2 columns in landscape, 1 in portrait. If the orientation is neither,
        // no layout manager is set here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prefs = getSharedPreferences(
                    "settingsMain", MODE_PRIVATE);

            // Both recyclers always get the same span count, so switching tabs never changes the
            // grid shape.
            switch (prefs.getString(SettingsActivity.horizontalColumnsKey,  ""))
            {
                case "1":
                    historyRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    columnCount = 1;
                    break;
                case "2": historyRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    columnCount = 2;
                    break;
                case "3": historyRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    columnCount = 3;
                    break;
                case "4": historyRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
                    columnCount = 4;
                    break;
                case "5": historyRecycler.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
                    columnCount = 5;
                    break;
                default:
                    historyRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    columnCount = 2;
                    break;
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            prefs = getSharedPreferences(
                    "settingsMain", MODE_PRIVATE);

            // The portrait default is 1 column, unlike the landscape default of 2, so an unset
            // preference gives a single list when upright.
            switch (prefs.getString(SettingsActivity.verticalColumnsKey,  ""))
            {
                case "1":
                    historyRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    columnCount = 1;
                    break;
                case "2": historyRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    columnCount = 2;
                    break;
                case "3": historyRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    columnCount = 3;
                    break;
                case "4": historyRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
                    columnCount = 4;
                    break;
                case "5": historyRecycler.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
                    columnCount = 5;
                    break;
                default:
                    historyRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    directoryList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
                    columnCount = 1;
                    break;
            }
        }

        // Keys map to background drawables. Any unknown or missing key uses the same drawable as
        // "sky".
        switch (prefs.getString(SettingsActivity.backgroundKey, ""))
        {
            case "blur":
                backgroundLayout.setBackgroundResource(R.drawable.blur);
                break;
            case "blur2":
                backgroundLayout.setBackgroundResource(R.drawable.blur2);
                break;
            case "blur3":
                backgroundLayout.setBackgroundResource(R.drawable.background_green);
                break;
            case "sky":
                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;
            case "metall":
                backgroundLayout.setBackgroundResource(R.drawable.metall);
                break;
            case "black":
                backgroundLayout.setBackgroundResource(R.drawable.square);
                break;
            case "whitewall":
                backgroundLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;
            case "gray":
                backgroundLayout.setBackgroundResource(R.drawable.background_grays);
                break;
            case "guitar":
                backgroundLayout.setBackgroundResource(R.drawable.placeholder);
                break;
            default:
                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;
        }

        // The builder takes its context from PlayerView's static favoriteAdd view, not from this
        // activity, so that view must already exist when onCreate runs. The first callback stops
        // the service, finishes, and kills the process; any exception on that path is only
        // printed.
        exitDialog = new com.b.a.a.b.a(PlayerView.favoriteAdd.getContext())
                .a("Выйти из приложения?")
                .b(R.drawable.whitewoodes)
                .a(R.drawable.menu_exit)
                .a(false, com.b.a.a.a.a.NORMAL)
                .b("              ")
                .a(true).c("ДА").a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        try {
                            // stopService comes first so the started service does not keep playing
                            // after the process goes away. playbackIntent is null until onStart
                            // has run.
                            stopService(playbackIntent);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);

                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).d("НЕТ").b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        // The second callback only cancels the dialog and leaves playback
                        // untouched.
                        exitDialog.cancel();
                    }
                }).a();

        // When the user starts dragging the station grid, the soft keyboard from the search box is
        // hidden. isAcceptingText limits this to when an input connection is active.
        directoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(directoryList.getWindowToken(), 0);
                    }
                }

            }
        });


        // Tab highlighting rule used by every tab listener: the selected control gets
        // rt_review_best and the other two become transparent.
        stationsButton.setBackgroundColor(getResources().getColor(R.color.rt_review_best));
        // The stations tab shows the grid, hides the favorites/history list and asks the active
        // adapter to show every station again.
        stationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                directoryList.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);

                stationsButton.setBackgroundColor(getResources()
                        .getColor(R.color.rt_review_best));

                genreText.setBackgroundColor(getResources()
                        .getColor(R.color.transparent));
                favouriteButton.setBackgroundColor(getResources()
                        .getColor(R.color.transparent));

                showDirectory();
            }
        });

        // When the player reports ready, this highlights the genre label and filters the active
        // adapter by the current station's network. Mode "0" uses directoryAdapter and any other
        // value uses stationAdapter. Any exception, for example from a missing current station, is
        // only printed.
        genreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (RadioPlayer.getInstance().isReady()) {

                    stationsButton.setBackgroundColor(getResources()
                            .getColor(R.color.transparent));
                    favouriteButton.setBackgroundColor(getResources()
                            .getColor(R.color.transparent));
                    genreText.setBackgroundColor(getResources()
                            .getColor(R.color.rt_review_best));

                    try {
                        prefs = getSharedPreferences(
                                "settingsMain", MODE_PRIVATE);

                        String listViewKey = prefs.getString(SettingsActivity.listViewKey, "");

                        if (listViewKey.equals("0")) {
                            // Filtering uses the raw network value, which carries the "♫  " prefix
                            // that the label text strips, so it matches the strings the genre
                            // dialog passes.
                            directoryAdapter.filter(RadioPlayer.getInstance().getStation().getNetwork());
                        } else if (listViewKey.equals("1")) {
                            stationAdapter.filter(RadioPlayer.getInstance().getStation().getNetwork());
                        } else {
                            stationAdapter.filter(RadioPlayer.getInstance().getStation().getNetwork());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    genreText.setText("---");
                }
                // Checked after the ready branch, so a stopped player always leaves "---" even if
                // it was also reported ready.
                if (RadioPlayer.getInstance().isStopped()) {
                    genreText.setText("---");
                }
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Behaves like the stations tab, so the grid starts from the full list, and then opens the
        // genre picker, whose buttons apply one filter.
        genresButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                directoryList.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);

                stationsButton.setBackgroundColor(getResources()
                        .getColor(R.color.rt_review_best));

                genreText.setBackgroundColor(getResources()
                        .getColor(R.color.transparent));
                favouriteButton.setBackgroundColor(getResources()
                        .getColor(R.color.transparent));

                showDirectory();
                showGenreDialog();
            }
        });

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Enable developer mode.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        // Firebase Remote Config settings are applied here, but this class never fetches or reads
        // a value from remoteConfig.
        remoteConfig.setConfigSettings(remoteConfigSettings);

        prefs = getSharedPreferences(
                "settingsMain", MODE_PRIVATE);

        // Converts the list-mode string to an int: "0" becomes 0, "1" becomes 1, anything else
        // including a missing key becomes -1 and takes the default branch.
        int adapterMode = -1;
        switch (prefs.getString(SettingsActivity.listViewKey,  ""))
        {
            case "0": adapterMode = 0;
                break;

            case "1": adapterMode = 1;
                break;

            default:
                break;
        }

        // Each branch installs one adapter pair and a favourite-button listener that refreshes the
        // adapter of that same pair, so the listener never touches an adapter that was not
        // created.
        switch (adapterMode)
        {
            case 0:

                directoryAdapter = new DirectoryAdapter();
                directoryList.setAdapter(directoryAdapter);
                directoryAdapter.setListener(this);

                favoritesAdapter = new FavoritesAdapter();
                historyRecycler.setAdapter(favoritesAdapter);
                favoritesAdapter.setListener(this);

                // Directory mode: the second tab shows favoritesAdapter and calls refresh so
                // favorites changed elsewhere appear.
                favouriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        stationsButton.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        favouriteButton.setBackgroundColor(getResources()
                                .getColor(R.color.rt_review_best));

                        genreText.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        directoryList.setVisibility(View.GONE);
                        historyRecycler.setVisibility(View.VISIBLE);

                        favoritesAdapter.refresh();
                    }
                });

                break;

            // Station mode: the second tab shows historyAdapter instead of favorites.
            case 1:

                stationAdapter = new StationAdapter();
                directoryList.setAdapter(stationAdapter);
                stationAdapter.setListener(this);

                historyAdapter = new HistoryAdapter();
                historyRecycler.setAdapter(historyAdapter);
                historyAdapter.setListener(this);

                favouriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        stationsButton.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        favouriteButton.setBackgroundColor(getResources()
                                .getColor(R.color.rt_review_best));

                        genreText.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        directoryList.setVisibility(View.GONE);
                        historyRecycler.setVisibility(View.VISIBLE);

                        historyAdapter.refresh();
                    }
                });

                break;

            // Same as case 1, so an unset list mode behaves exactly like "1".
            default:
                stationAdapter = new StationAdapter();
                directoryList.setAdapter(stationAdapter);
                stationAdapter.setListener(this);

                historyAdapter = new HistoryAdapter();
                historyRecycler.setAdapter(historyAdapter);
                historyAdapter.setListener(this);

                favouriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        stationsButton.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        favouriteButton.setBackgroundColor(getResources()
                                .getColor(R.color.rt_review_best));

                        genreText.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));

                        directoryList.setVisibility(View.GONE);
                        historyRecycler.setVisibility(View.VISIBLE);

                        historyAdapter.refresh();
                    }
                });
                break;
        }

        // Syncs the player widgets once at start-up. Passing null is allowed because the handler
        // never reads its argument.
        onPlayerStateChanged(null);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starting connectivity check; its result shows or hides networkErrorDialog on the main
        // thread.
        new AsyncHttpTask().execute("www.google.com");

        // Its one callback only dismisses it; this class never shows it.
        sleepTimerDialog = new com.b.a.a.b.a(this)
                .a("Таймер сна")
                .b(R.drawable.gradient)
                .a(R.drawable.icon_timer)
                .b("Воспроизведение остановлено")
                .c("\u041e\u041a").a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        sleepTimerDialog.dismiss();
                    }
                }).a();

        // Its one callback starts a fresh AsyncHttpTask. The dialog stays up until that check
        // succeeds and dismisses it.
        networkErrorDialog = new com.b.a.a.b.a(this)
                .a("Интернет-соединение отсутствует!")
                .b(R.drawable.gradient)
                .a(R.drawable.connection_icon)
                .b("Проверьте ваше подключение к сети и повторите попытку")
                .c("Обновить").a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        new AsyncHttpTask().execute("www.google.com");
                    }
                }).a();

        // Reporting path for a broken station: the message includes RadioPlayer's current station
        // name, so a current station must exist or the callback throws before the chat opens.
        radioErrorDialog = new com.b.a.a.b.a(this)
                .a("Радиостанция не доступна")
                .b(R.drawable.gradient)
                .a(R.drawable.tabletop_radio_xxl)
                .b("Проблемы с вещанием радиостанции. Попробуйте включить её позже. \n\nЕсли станция не работает несколько дней, сообщите об этом в чат!")
                .c("Открыть ЧАТ").a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        // Before Honeycomb only the text-only ClipboardManager exists. Newer
                        // releases take ClipData, here labelled "TAG", with a trailing newline.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                            final ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText("Радиостанция (" + RadioPlayer.getInstance().getStation().getName() + ") не работает.");
                            Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n" + RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();

                            // Opening the chat is wrapped so a failure to start ChatActivity is
                            // printed and not thrown out of the dialog callback.
                            try {
                                final Intent intent = new Intent(getApplication(), ChatActivity.class);
                                startActivity(intent);
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            final ClipData clip = ClipData.newPlainText("TAG", "Радиостанция (" + RadioPlayer.getInstance().getStation().getName() + ") не работает.\n");
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n" + RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();

                            try {
                                final Intent intent = new Intent(getApplication(), ChatActivity.class);
                                startActivity(intent);
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }).d("Закрыть").b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, final DialogAction action) {
                        radioErrorDialog.dismiss();
                        // Closing also hides PlayerView's static layout, so the player strip
                        // disappears along with the error.
                        PlayerView.playerview_layout.setVisibility(View.GONE);
                    }
                }).a();

        // FiveStarsDialog receives this activity as its ReviewListener, so onRateSelected below
        // gets the chosen rating. setUpperBound and showAfter are passed the fixed numbers 4 and
        // 7.
        final FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this,
                "feedback@mail.example");
        fiveStarsDialog
                .setRateText("\u041e\u0446\u0435\u043d\u0438\u0442\u0435 \u043d\u0430c, \u043d\u0430\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0432\u0430\u043c \u043f\u043e\u043d\u0440\u0430\u0432\u0438\u043b\u043e\u0441\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435?")
                .setTitle("Онлайн Радио Плеер PRO")
                .setForceMode(false)
                .setUpperBound(4)
                .setReviewListener(this)
                .showAfter(7);
    }

    @Override
    public void onRateSelected(final int rate) {
        // Only logs the selected rating; nothing is stored here.
        Log.d(logTag, "Review " + rate);
    }

    @Override
    public void onRateCancelled(final int rate) {
    }

    /**
     * Finishing means this activity's onCreate runs again when the user comes back to it later.
     * That is the only point where the column, background and list-mode preferences are read for
     * the layout.
     */
    public void settings(final MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    /**
     * Opens the timer screen without finishing, so back returns here with state intact.
     */
    public void sleeptimers(final MenuItem item) {
        startActivity(new Intent(this, TimerActivity.class));

    }

    /**
     * overridePendingTransition runs before startActivity here, unlike in main and find, where it
     * follows the start.
     */
    public void chat(final MenuItem item) {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        startActivity(new Intent(this, ChatActivity.class));
        finish();
    }

    /**
     * Restarts this screen from scratch and stops the playback service. startActivity comes before
     * finish so the task is never left empty between them.
     */
    public void main(final MenuItem item) {
        startActivity(new Intent(this, AllStationActivity.class));
        stopService(playbackIntent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void about(final MenuItem item) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Keep
    public void rateapp(final MenuItem item) {
        // Market link is the string resource followed by the package name, so the resource must
        // end where a package id belongs.
        final Uri marketUri = Uri.parse(getString(R.string.text_market) + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(rateAppIntent);
    }

    /**
     * Full exit: stop playback, bring the home screen forward, close the task in the strongest way
     * the API level allows (Lollipop removes it from recents, Jelly Bean finishes the affinity,
     * older releases finish this activity), then kill the process.
     */
    @Keep
    public void exit(final MenuItem item) {
        stopService(playbackIntent);
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens search in a separate activity and finishes this one, so a later return builds a new
     * instance.
     */
    public void find(final MenuItem item) {
        startActivity(new Intent(this, FindActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    /**
     * Binding happens here, paired with unbindService in onStop, so the service connection only
     * exists while the activity is visible. BIND_AUTO_CREATE creates the service if the start in
     * onCreate has not yet done so.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playbackIntent = new Intent(this, PlaybackService.class);
        bindService(playbackIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror the bind in onStart exactly. Unbinding without a matching bind throws
        // IllegalArgumentException.
        unbindService(serviceConnection);
    }

    /**
     * Registers for player events only while in the foreground. Events sent while paused are lost,
     * so the rest of this method rebuilds the player widgets from RadioPlayer's current flags.
     */
    @Override
    @Keep
    protected void onResume() {
        super.onResume();

        final EventBus eventBus = EventBus.getInstance();
        eventBus.register(this);
        // playerView is registered too, so it gets the same events as this activity while the
        // screen is in front.
        eventBus.register(playerView);

        // A stopped player hides the whole player strip. The playing branch below shows it again
        // when both flags are set.
        if (RadioPlayer.getInstance().isStopped()) {
            playerView.setVisibility(View.GONE);
        }

        if (RadioPlayer.getInstance().isPlaying()) {

            try {
                PlayerView.checkFavorite(RadioPlayer.getInstance().getStation().getStationUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The label drops the "♫  " prefix: "♫  Рок" becomes "Рок". The list filter is
                // then cleared on whichever adapter exists, stationAdapter first and
                // directoryAdapter when stationAdapter is null.
                genreText.setText(RadioPlayer.getInstance().getStation().getNetwork().replace("♫  ", ""));
                if (stationAdapter != null) {
                    stationAdapter.filter("");
                } else {
                    directoryAdapter.filter("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            PlayerView.buffer.setVisibility(View.GONE);

            // A non-empty stopButtonNotification string from the service shows the stop-play view
            // in place of the loading views. It is then cleared, so this is handled once.
            if (!PlaybackService.stopButtonNotification.isEmpty()) {
                PlayerView.buffer.setVisibility(View.GONE);
                PlayerView.zagruzka_text.setVisibility(View.GONE);
                PlayerView.progressBar_loading.setVisibility(View.GONE);
                PlayerView.stopPlay.setVisibility(View.VISIBLE);
                PlaybackService.stopButtonNotification = "";
            }

            // Prepared means still loading, so the loading views return. A stop-button state then
            // overrides that: play is shown again and the loading views are hidden.
            if (RadioPlayer.getInstance().isPlaying()) {
                PlayerView.playbutton.setVisibility(View.INVISIBLE);
                PlayerView.stopbutton.setVisibility(View.VISIBLE);

                if (RadioPlayer.getInstance().isPrepared()) {
                    PlayerView.buffer.setVisibility(View.VISIBLE);
                    PlayerView.zagruzka_text.setVisibility(View.VISIBLE);
                    PlayerView.progressBar_loading.setVisibility(View.VISIBLE);
                    PlayerView.stopPlay.setVisibility(View.GONE);
                }
                Log.i(logTag, "isPlaying");

                if (RadioPlayer.getInstance().isStoppedButton()) {
                    PlayerView.playbutton.setVisibility(View.VISIBLE);
                    PlayerView.stopbutton.setVisibility(View.INVISIBLE);

                    PlayerView.buffer.setVisibility(View.GONE);
                    PlayerView.zagruzka_text.setVisibility(View.GONE);
                    PlayerView.progressBar_loading.setVisibility(View.GONE);


                    Log.i(logTag, "else if (streamer.isStoppedButton()");
                }
                playerView.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the playing branch, so a stopped player always ends with "---" in the label.
        if (RadioPlayer.getInstance().isStopped()) {
            genreText.setText("---");
        }

        // playbackIntent is static and set in onStart, so this check reads whatever the last
        // onStart stored.
        if (playbackIntent == null) {
            genreText.setText("---");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Unregisters before super.onPause, the reverse of onResume, so no event reaches this
        // activity once it starts pausing.
        final EventBus eventBus = EventBus.getInstance();
        eventBus.unregister(this);
        eventBus.unregister(playerView);

        super.onPause();
    }

    @Override
    @Keep
    public void onBackPressed() {
        // Two presses within 1500 ms exit. Example: a first press at 10000 ms stores 10000; a
        // second at 11200 ms exits because 11500 > 11200; a second at 12000 ms only shows the
        // toast again. The timestamp is updated after either branch.
        if (lastBackPressTime + 1500 > System.currentTimeMillis()) {
            // Stops the started service first, so playback ends with the app, then runs the same
            // API-dependent task shutdown as exit().
            stopService(playbackIntent);

            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
                System.exit(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
                System.exit(0);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // A single press resets the list to all stations and clears and collapses the search
            // box. searchView is set in onCreateOptionsMenu, so this branch relies on the menu
            // having been created.
            showDirectory();
            // Passing submit=true fires onQueryTextSubmit with the cleared query.
            searchView.setQuery(null, true);
            searchView.clearFocus();
            searchView.setSubmitButtonEnabled(true);
            searchView.setIconified(true);
            Toast.makeText(getBaseContext(),
                    "Нажмите еще раз, для выхода",
                    Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Saves the search action view so onBackPressed can reset it, and routes its text events to
     * this activity.
     */
    @Override
    @Keep
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_allstation, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning true consumes the submit, so the search view does not launch its own search
        // intent.
        return true;
    }


    @Override
    public boolean onQueryTextChange(final String newText) {
        // Text changes only scroll the grid back to the top. Nothing here filters by the typed
        // text.
        directoryList.scrollToPosition(0);
        return true;
    }

    /**
     * Returns true for the items handled here, including action_settings, which does nothing in
     * this method. Other ids fall through to the superclass result.
     */
    @Override
    @Keep
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_favorites:
                showFavorites();
                break;
            case R.id.action_settings:
                break;
            case R.id.action_rateapp:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.text_market) + getPackageName())));
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sends "show favorites" to the active list adapter. Mode "0" uses directoryAdapter and every
     * other value, including unset, uses stationAdapter, matching the adapter onCreate installed.
     */
    @Keep
    private void showFavorites() {

        prefs = getSharedPreferences(
                "settingsMain", MODE_PRIVATE);

        final String listViewKey = prefs.getString(SettingsActivity.listViewKey, "");

        switch (listViewKey) {
            case "0":
                directoryAdapter.showFavorites();
                break;
            case "1":
                stationAdapter.showFavorites();
                break;
            default:
                stationAdapter.showFavorites();
                break;
        }
    }

    /**
     * Same dispatch as showFavorites, but asks the adapter to show every station.
     */
    @Keep
    private void showDirectory() {

        prefs = getSharedPreferences(
                "settingsMain", MODE_PRIVATE);

        final String listViewKey = prefs.getString(SettingsActivity.listViewKey, "");

        switch (listViewKey) {
            case "0":
                directoryAdapter.showAll();
                break;
            case "1":
                stationAdapter.showAll();
                break;
            default:
                stationAdapter.showAll();
                break;
        }
    }

    @Override
    @Keep
    public void onClick(final View v) {
        // Only the playback view id is handled. A failure to toggle is printed so a click never
        // crashes the screen.
        switch (v.getId()) {
            case R.id.playback:
                try {
                    togglePlayback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Starts a connectivity check, resets the player strip's position and opacity so it is fully
     * visible, then asks the bound service to load the station. Without a binding the station is
     * not loaded.
     */
    @Override
    @Keep
    public void onStationClicked(final Station station) {

        new AsyncHttpTask().execute("www.google.com");

        playerView.setTranslationX(0f);
        playerView.setAlpha(1f);

        if (playbackService != null) {
            playbackService.loadStation(station);
        }

        // RadioPlayer may still report the previous station at this point, since loadStation goes
        // through the service, so the favorite check uses whatever getStation returns now.
        if (RadioPlayer.getInstance().isPlaying() == true) {
            try {
                PlayerView.playerview_layout.setVisibility(View.VISIBLE);
                PlayerView.checkFavorite(RadioPlayer.getInstance().getStation().getStationUrl());
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        if (RadioPlayer.getInstance().isReady() == true) {
            try {
                genreText.setText(RadioPlayer.getInstance().getStation().getNetwork().replace("♫  ", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The label is set again whatever the ready state; if there is no current station the
        // exception is only printed.
        try {
            genreText.setText(RadioPlayer.getInstance().getStation().getNetwork().replace("♫  ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        recordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    /**
     * Otto calls this on every PlayerStateChange posted while registered. onCreate also calls it
     * with null. The checks run in sequence over the same static views, so later checks override
     * earlier ones. Example: playing and prepared shows stop and the loading views; playing with a
     * stop-button state then shows play, hides loading and shows stop-play.
     */
    @Subscribe
    @Keep
    public void onPlayerStateChanged(final PlayerStateChange playerStateChange) {


        RadioPlayer streamer = RadioPlayer.getInstance();

        streamer.isStopped();
        streamer.isReady();

        // A non-empty focusLoss string from the service means audio focus went away. The play
        // button comes back and the string is cleared, so this runs once per loss.
        if (!PlaybackService.focusLoss.isEmpty()) {
            PlayerView.playbutton.setVisibility(View.VISIBLE);
            PlayerView.stopbutton.setVisibility(View.GONE);

            PlaybackService.focusLoss = "";
            Log.i(logTag, "focusLoss");
        }

        // Ready and buffered both show the loading views; only buffered also hides stop-play.
        if (streamer.isReady() == true) {
            PlayerView.buffer.setVisibility(View.VISIBLE);
            PlayerView.zagruzka_text.setVisibility(View.VISIBLE);
            PlayerView.progressBar_loading.setVisibility(View.VISIBLE);
            Log.i(logTag, "streamer.isReady()");
        }
        if (streamer.isBuffered() == true) {
            Log.i(logTag, "streamer.isBuffered()");

            PlayerView.buffer.setVisibility(View.VISIBLE);
            PlayerView.zagruzka_text.setVisibility(View.VISIBLE);
            PlayerView.progressBar_loading.setVisibility(View.VISIBLE);
            PlayerView.stopPlay.setVisibility(View.GONE);
        }
        if (streamer.isStopped() == true) {
            PlayerView.playbutton.setVisibility(View.VISIBLE);
            PlayerView.stopbutton.setVisibility(View.INVISIBLE);
            Log.i(logTag, "streamer.isStopped()");
        }
        if (streamer.isPrepared() == true) {
            PlayerView.buffer.setVisibility(View.VISIBLE);
            PlayerView.zagruzka_text.setVisibility(View.VISIBLE);
            PlayerView.progressBar_loading.setVisibility(View.VISIBLE);
            PlayerView.stopPlay.setVisibility(View.GONE);

            // Even while prepared, a pending stop-button notice from the service swaps loading for
            // the stop-play view. Unlike onResume, the notice is not cleared here.
            if (!PlaybackService.stopButtonNotification.isEmpty()) {
                PlayerView.buffer.setVisibility(View.GONE);
                PlayerView.zagruzka_text.setVisibility(View.GONE);
                PlayerView.progressBar_loading.setVisibility(View.GONE);
                PlayerView.stopPlay.setVisibility(View.VISIBLE);
            }

            Log.i(logTag, "streamer.isPrepared()");
        }

        // Playing is checked last, so its play/stop button state overrides the stopped branch
        // above if both flags are set.
        if (streamer.isPlaying() == true) {
            PlayerView.playbutton.setVisibility(View.INVISIBLE);
            PlayerView.stopbutton.setVisibility(View.VISIBLE);

            if (streamer.isPrepared()) {
                PlayerView.buffer.setVisibility(View.VISIBLE);
                PlayerView.zagruzka_text.setVisibility(View.VISIBLE);
                PlayerView.progressBar_loading.setVisibility(View.VISIBLE);
                PlayerView.stopPlay.setVisibility(View.GONE);
            }

            Log.i(logTag, "isPlaying");
            if (streamer.isStoppedButton()) {
                PlayerView.playbutton.setVisibility(View.VISIBLE);
                PlayerView.stopbutton.setVisibility(View.INVISIBLE);

                PlayerView.buffer.setVisibility(View.GONE);
                PlayerView.zagruzka_text.setVisibility(View.GONE);
                PlayerView.progressBar_loading.setVisibility(View.GONE);
                PlayerView.stopPlay.setVisibility(View.VISIBLE);

                Log.i(logTag, "else if (streamer.isStoppedButton()");
            }
            // Makes the player strip visible whenever playing is reported.
            playerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by PlayerView and by onClick. The service does the actual toggle; nothing happens
     * until serviceConnection has delivered it.
     */
    @Override
    public void togglePlayback() {

        if (playbackService != null) {
            playbackService.togglePlayback();
        }
    }

    @Override
    public void openStationDetails(final Station station) {
        // Opens details for RadioPlayer's current station. A failure to build or start the intent
        // is printed and the transition below still runs.
        try {
            startActivity(StationActivity.createIntent(this, RadioPlayer.getInstance().getStation()));
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    /**
     * A new Dialog is built on every call. Each genre button applies one filter to the active
     * adapter and closes the dialog. Filter strings keep the "♫  " prefix used by station network
     * values; sport and metall pass bare words instead.
     */
    public void showGenreDialog() {

        genreDialog = new Dialog(this);
        genreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        genreDialog.setContentView(R.layout.genre_layout);
        genreDialog.show();

        final ImageView exit = genreDialog.findViewById(R.id.button_dialog_genre_exit);

        final Button top40 = genreDialog.findViewById(R.id.genre_top40);
        final Button tancevalnoe = genreDialog.findViewById(R.id.genre_tancevalnoe);
        final Button clubnoe = genreDialog.findViewById(R.id.genre_clubnoe);
        final Button deep = genreDialog.findViewById(R.id.genre_deep);
        final Button electro = genreDialog.findViewById(R.id.genre_electro);
        final Button record = genreDialog.findViewById(R.id.genre_record);
        final Button classics = genreDialog.findViewById(R.id.genre_classics);
        final Button humor = genreDialog.findViewById(R.id.genre_humor);
        final Button trance = genreDialog.findViewById(R.id.genre_trance);
        final Button kids = genreDialog.findViewById(R.id.genre_kids);
        final Button retro = genreDialog.findViewById(R.id.genre_retro);
        final Button jazz = genreDialog.findViewById(R.id.genre_jazz);

        final Button relax = genreDialog.findViewById(R.id.genre_relax);
        final Button newyear = genreDialog.findViewById(R.id.genre_newyear);
        final Button pop = genreDialog.findViewById(R.id.genre_pop);
        final Button rock = genreDialog.findViewById(R.id.genre_rock);
        final Button shanson = genreDialog.findViewById(R.id.genre_shanson);
        final Button breaks = genreDialog.findViewById(R.id.genre_breaks);
        final Button reggae = genreDialog.findViewById(R.id.genre_reggae);

        final Button sport = genreDialog.findViewById(R.id.genre_sport);
        final Button metall = genreDialog.findViewById(R.id.genre_metall);
        final Button raphiphop = genreDialog.findViewById(R.id.genre_raphiphop);
        final Button news = genreDialog.findViewById(R.id.genre_news);
        final Button anime = genreDialog.findViewById(R.id.genre_anime);
        final Button other = genreDialog.findViewById(R.id.genre_other);
        final Button discographia = genreDialog.findViewById(R.id.genre_discographia);
        final Button test = genreDialog.findViewById(R.id.genre_test);

        // The close icon cancels without touching the current filter.
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genreDialog.cancel();
            }
        });

        prefs = getSharedPreferences(
                "settingsMain", MODE_PRIVATE);

        final String listViewKey = prefs.getString(SettingsActivity.listViewKey, "");

        // Same genre table three times. Mode "0" targets directoryAdapter, "1" and any other value
        // target stationAdapter, because only that adapter exists in those modes.
        if (listViewKey.equals("0")) {

            top40.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Top-40");
                    genreDialog.cancel();
                }
            });

            tancevalnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Танцевальное");
                    genreDialog.cancel();
                }
            });

            clubnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Клубное");
                    genreDialog.cancel();
                }
            });

            deep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Deep");
                    genreDialog.cancel();
                }
            });

            electro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Электронное");
                    genreDialog.cancel();
                }
            });

            record.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Record");
                    genreDialog.cancel();
                }
            });

            classics.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Классическое");
                    genreDialog.cancel();
                }
            });

            humor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Юмор");
                    genreDialog.cancel();
                }
            });

            trance.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Trance");
                    genreDialog.cancel();
                }
            });

            kids.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Детское");
                    genreDialog.cancel();
                }
            });

            retro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Ретро");
                    genreDialog.cancel();
                }
            });

            jazz.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Джаз");
                    genreDialog.cancel();
                }
            });

            relax.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Релакс");
                    genreDialog.cancel();
                }
            });

            newyear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A combined label: the whole text is passed as one filter string, not split
                    // at the comma.
                    directoryAdapter.filter("♫  Новогоднее, Танцевальное");
                    genreDialog.cancel();
                }
            });
            pop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Поп");
                    genreDialog.cancel();
                }
            });
            rock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Рок");
                    genreDialog.cancel();
                }
            });
            shanson.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Шансон");
                    genreDialog.cancel();
                }
            });

            breaks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Breaks");
                    genreDialog.cancel();
                }
            });

            reggae.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Reggae");
                    genreDialog.cancel();
                }
            });

            sport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Unlike most genres, this passes a bare lowercase word with no "♫  " prefix,
                    // so it depends on the adapter's filter matching part of a value.
                    directoryAdapter.filter("спорт");
                    genreDialog.cancel();
                }
            });

            metall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Also a bare lowercase word, so whether it matches depends on how the adapter
                    // compares strings.
                    directoryAdapter.filter("metal");
                    genreDialog.cancel();
                }
            });

            raphiphop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Multi-word label passed whole, comma included.
                    directoryAdapter.filter("♫  Рэп, Хип-Хоп");
                    genreDialog.cancel();
                }
            });
            news.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Новостное");
                    genreDialog.cancel();
                }
            });
            anime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    directoryAdapter.filter("♫  Аниме");
                    genreDialog.cancel();
                }
            });
            other.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            discographia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            test.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

        } else if (listViewKey.equals("1")) {

            top40.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Top-40");
                    genreDialog.cancel();
                }
            });

            tancevalnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Танцевальное");
                    genreDialog.cancel();
                }
            });

            clubnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Клубное");
                    genreDialog.cancel();
                }
            });

            deep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Deep");
                    genreDialog.cancel();
                }
            });

            electro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Электронное");
                    genreDialog.cancel();
                }
            });

            record.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Record");
                    genreDialog.cancel();
                }
            });

            classics.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Классическое");
                    genreDialog.cancel();
                }
            });

            humor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Юмор");
                    genreDialog.cancel();
                }
            });

            trance.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Trance");
                    genreDialog.cancel();
                }
            });

            kids.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Детское");
                    genreDialog.cancel();
                }
            });

            retro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Ретро");
                    genreDialog.cancel();
                }
            });

            jazz.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Джаз");
                    genreDialog.cancel();
                }
            });

            relax.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Релакс");
                    genreDialog.cancel();
                }
            });

            newyear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Новогоднее, Танцевальное");
                    genreDialog.cancel();
                }
            });
            pop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Поп");
                    genreDialog.cancel();
                }
            });
            rock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Рок");
                    genreDialog.cancel();
                }
            });
            shanson.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Шансон");
                    genreDialog.cancel();
                }
            });

            breaks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Breaks");
                    genreDialog.cancel();
                }
            });

            reggae.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Reggae");
                    genreDialog.cancel();
                }
            });

            sport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same bare word as in directory mode, so both modes filter sport the same
                    // way.
                    stationAdapter.filter("спорт");
                    genreDialog.cancel();
                }
            });

            metall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("metal");
                    genreDialog.cancel();
                }
            });

            raphiphop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Рэп, Хип-Хоп");
                    genreDialog.cancel();
                }
            });
            news.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Новостное");
                    genreDialog.cancel();
                }
            });
            anime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Аниме");
                    genreDialog.cancel();
                }
            });
            other.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            discographia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            test.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

        } else {

            // Unset or unknown list mode behaves exactly like "1", matching the default adapter
            // branch in onCreate.
            top40.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Top-40");
                    genreDialog.cancel();
                }
            });

            tancevalnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Танцевальное");
                    genreDialog.cancel();
                }
            });

            clubnoe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Клубное");
                    genreDialog.cancel();
                }
            });

            deep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Deep");
                    genreDialog.cancel();
                }
            });

            electro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Электронное");
                    genreDialog.cancel();
                }
            });

            record.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Record");
                    genreDialog.cancel();
                }
            });

            classics.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Классическое");
                    genreDialog.cancel();
                }
            });

            humor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Юмор");
                    genreDialog.cancel();
                }
            });

            trance.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Trance");
                    genreDialog.cancel();
                }
            });

            kids.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Детское");
                    genreDialog.cancel();
                }
            });

            retro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Ретро");
                    genreDialog.cancel();
                }
            });

            jazz.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Джаз");
                    genreDialog.cancel();
                }
            });

            relax.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Релакс");
                    genreDialog.cancel();
                }
            });

            newyear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Новогоднее, Танцевальное");
                    genreDialog.cancel();
                }
            });
            pop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Поп");
                    genreDialog.cancel();
                }
            });
            rock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Рок");
                    genreDialog.cancel();
                }
            });
            shanson.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Шансон");
                    genreDialog.cancel();
                }
            });

            breaks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Breaks");
                    genreDialog.cancel();
                }
            });

            reggae.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Reggae");
                    genreDialog.cancel();
                }
            });

            sport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("спорт");
                    genreDialog.cancel();
                }
            });

            metall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("metal");
                    genreDialog.cancel();
                }
            });

            raphiphop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Рэп, Хип-Хоп");
                    genreDialog.cancel();
                }
            });
            news.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Новостное");
                    genreDialog.cancel();
                }
            });
            anime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stationAdapter.filter("♫  Аниме");
                    genreDialog.cancel();
                }
            });
            other.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            discographia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            test.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * An inner class, so a result can ask whether the activity that started it is finishing. It
     * reaches the screen only through the static dialog field.
     */
    @SuppressLint("StaticFieldLeak")
    @Keep
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        /**
         * Runs off the main thread. It tries a plain TCP connection to the host in params[0] on
         * port 80 and returns 1 if the connect succeeds and 0 on any exception, such as DNS
         * failure, refusal or no route. Only the connect matters, so the socket is closed at once.
         */
        @Override
        protected Integer doInBackground(final String... params) {

            Integer val = 0;

            try {
                // The constructor resolves the host and connects in one step, so reaching the next
                // line means the host was reachable on port 80.
                final Socket s = new Socket(params[0], 80);
                s.close();
                val = 1;
            } catch (final Exception ex) {
                val = 0;
            }
            return val;
        }

        @Override
        protected void onPostExecute(final Integer val) {
            // Runs on the main thread and uses the static networkErrorDialog, so onCreate must
            // have built the dialog first. A success hides the dialog and a failure shows it,
            // unless the activity has finished and its window is gone. This class only ever sets
            // offlineFlag to 1.
            if (val == 1) {
                networkErrorDialog.dismiss();
            } else {
                if (!isFinishing()) {
                    networkErrorDialog.show();
                }
                offlineFlag = 1;
            }
        }
    }
}
