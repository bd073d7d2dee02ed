/*
 * Shows the station list as a grid that the user filters by typing in the search box, and plays a
 * tapped station through PlaybackService. The service is started in onCreate, bound in onStart and
 * unbound in onStop, so playback keeps running while this screen is hidden. The player bar follows
 * RadioPlayer's state: it is hidden when playback stops and checked again on every player event
 * while the activity is registered on the EventBus between onResume and onPause. A background
 * reachability check runs at startup and before each playback. It shows or dismisses the static
 * no-internet dialog that onCreate builds.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.b;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.otto.Subscribe;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.player.RadioPlayer;
import com.belteria.online.radio.pro.component.SubApplication;
import com.belteria.online.radio.pro.data.Station;
import com.belteria.online.radio.pro.events.EventBus;
import com.belteria.online.radio.pro.events.PlayerStateChange;
import com.belteria.online.radio.pro.model.PlaybackService;
import com.belteria.online.radio.pro.ui.PlayerView;
import com.belteria.online.radio.pro.ui.RecycleViewAdapters.StationAdapter;

import java.net.Socket;

import org.quuux.feller.Log;

// Здесь происходит найденные станции

public class FindActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, PlayerView.Listener,StationAdapter.Listener {

    /**
     * Set to 1 by ConnectionCheckTask whenever the host cannot be reached; nothing in this class
     * sets it back to 0.
     */
    public static int offlineFlag;
    private static final String TAG = Log.buildTag(FindActivity.class);

    private RecyclerView stationList;
    private StationAdapter stationAdapter;
    private PlayerView playerView;
    public Dialog loginDialog, imageDialog, genreDialog;
    /**
     * These fields are static, so each new FindActivity's onCreate replaces them.
     * ConnectionCheckTask and the button callbacks reach them through the class, so they act on
     * the most recently created instance.
     */
    public static b stationErrorDialog,sleepTimerDialog,noInternetDialog;
    public SubApplication subApplication;
    public FirebaseRemoteConfig remoteConfig;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Assigned in onStart, so exit and the login dialog's stop button can only stop the service
     * once onStart has run at least once.
     */
    public static Intent playbackIntent;
    public Button loginButton, errorButton;
    private SearchView searchView;
    RelativeLayout mainLayout;
    /**
     * Stays null until onServiceConnected runs and again after a disconnect. playStation and
     * togglePlayback check for null and do nothing until the binding is live.
     */
    private PlaybackService playbackService = null;
    String fontName = "FONT_REVICONS";
    /**
     * Grid column count: 3 in landscape and 2 in portrait.
     */
    private int spanCount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service as well as binding it keeps it alive after unbindService in onStop,
        // so playback survives leaving this screen.
        startService(new Intent(this, PlaybackService.class));
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(R.style.AppThemeNonDrawer);
        setContentView(R.layout.activity_main_find);
        subApplication = new SubApplication();
        coordinatorLayout = findViewById(R.id.container);
        mainLayout = findViewById(R.id.find_activity_main);

        // The preferences are stored on SettingsActivity so both screens read the same
        // "settingsMain" file.
        SettingsActivity.preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);

        // A missing key yields the empty string, which falls to the default branch. That branch
        // uses music_background, the same drawable as "sky".
        String savingTheme =  SettingsActivity.preferences.getString(SettingsActivity.backgroundKey, "");

        switch (savingTheme)
        {
            case "blur":{
                mainLayout.setBackgroundResource(R.drawable.blur);
                break;
            }
            case "blur2":{
                mainLayout.setBackgroundResource(R.drawable.blur2);
                break;
            }
            case "blur3":{
                mainLayout.setBackgroundResource(R.drawable.background_green);
                break;
            }
            case "sky":{
                mainLayout.setBackgroundResource(R.drawable.music_background);
                break;
            }
            case "metall":{
                mainLayout.setBackgroundResource(R.drawable.metall);
                break;
            }
            case "black":{
                mainLayout.setBackgroundResource(R.drawable.square);
                break;
            }
            case "whitewall":{
                mainLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;
            }
            case "gray":{
                mainLayout.setBackgroundResource(R.drawable.background_grays);
                break;
            }
            case "guitar":{
                mainLayout.setBackgroundResource(R.drawable.placeholder);
                break;
            }
            default:{
                mainLayout.setBackgroundResource(R.drawable.music_background);
                break;
            }
        }

        // Fixed size is allowed because item changes from filtering do not resize the RecyclerView
        // itself.
        stationList = findViewById(R.id.directory);
        stationList.setHasFixedSize(true);
        // Picks the column count from the current orientation, for example 3 columns when the
        // device is held sideways.
        int currentOrientation = getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            stationList.setLayoutManager(new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false));
            spanCount = 3;
        }
        else if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
            stationList.setLayoutManager(new GridLayoutManager(this,2, GridLayoutManager.VERTICAL,false));
            spanCount = 2;
        }
        stationList.setLayoutManager(new GridLayoutManager(this,spanCount, GridLayoutManager.VERTICAL,false));
        // Hides the soft keyboard as soon as the user starts dragging the results. Flings and
        // settling do not trigger it, only the DRAGGING state.
        stationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is only hidden when the input method is actually taking text,
                    // so a drag with the keyboard already closed does nothing.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(stationList.getWindowToken(), 0);
                    }
                }
            }
        });
        // The socket check has to run off the main thread, because Android rejects network I/O on
        // the UI thread. Its result comes back in onPostExecute.
        new ConnectionCheckTask().execute(new String[]{"www.google.com"});

        // Fills the static sleepTimerDialog field; the callback registered in the chain only
        // dismisses it.
        sleepTimerDialog = new b.a(this)
                .a("Таймер сна")
                .b(R.drawable.theme)
                .a(R.drawable.icon_timer)
                .b("Воспроизведение остановлено")
                .c("ОК")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        sleepTimerDialog.dismiss();
                    }
                })
                .a();
        // The button callback re-runs the reachability check instead of dismissing. The dialog
        // goes away only when onConnectionChecked sees status 1, and it is shown again otherwise.
        noInternetDialog = new b.a(this)
                .a("Интернет-соединение отсутствует!")
                .b(R.drawable.theme)
                .a(R.drawable.connection_icon)
                .b("Проверьте ваше подключение к сети и повторите попытку")
                .c("Обновить")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        new ConnectionCheckTask().execute(new String[]{"www.google.com"});
                    }
                })
                .a();
        // The first callback reports the failing station through the clipboard and the chat
        // screen. The second closes this field and hides the shared player layout.
        stationErrorDialog = new b.a(this)
                .a("Радиостанция недоступна")
                .b(R.drawable.theme)
                .a(R.drawable.tabletop_radio_xxl)
                .b("Проблемы с вещанием радиостанции. Попробуйте включить её позже. \n\nЕсли станция не работает несколько дней, сообщите об этом в чат!")
                .c("Открыть ЧАТ")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Before API 11 only the text-based ClipboardManager exists. From API 11
                        // on, the content ClipboardManager with ClipData is used instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The station name is read from the RadioPlayer singleton, not from
                            // the dialog, so it names whatever station the player currently holds.
                            clipboard.setText("Радиостанция ("+RadioPlayer.getInstance().getStation().getName()+") не работает.");
                            Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n"+RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();
                            // Any failure to open the chat is only printed, so the toasts already
                            // shown stay and the callback returns normally.
                            try
                            {
                                Intent intent = new Intent(FindActivity.this.getApplication(), ChatActivity.class);
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // "TAG" is the user-visible clip label. This branch ends the text with
                            // a newline, while the older branch does not.
                            android.content.ClipData clip = android.content.ClipData.newPlainText("TAG", "Радиостанция ("+RadioPlayer.getInstance().getStation().getName()+") не работает.\n");
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n"+RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();
                            try
                            {
                                Intent intent = new Intent(FindActivity.this.getApplication(), ChatActivity.class);
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .d("Закрыть")
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        FindActivity.stationErrorDialog.dismiss();
                        // Closing also hides the static player layout that PlayerView exposes, so
                        // the bar disappears together with the dialog.
                        PlayerView.playerview_layout.setVisibility(View.GONE);
                    }
                })
                .a();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched on in these settings; this class only applies them and reads
        // no remote values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        stationAdapter = new StationAdapter();
        stationList.setAdapter(stationAdapter);
        // The listener is set so that taps in the grid reach playStation and openStation below.
        stationAdapter.setListener(this);
        playerView = findViewById(R.id.player);
        playerView.setListener(this);
        // Sets the player bar's first visibility before any bus event arrives; the handler ignores
        // its argument, so null is accepted.
        onPlayerStateChanged(null);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * Opens the timer screen without finishing this one, so going back returns here.
     */
    public void sleeptimers(MenuItem item){
        Intent intent = new Intent(this, TimerActivity.class);
        startActivity(intent);
    }
    public void chat(MenuItem item)
    {
        // The slide animation is applied after startActivity and finish, so it covers this
        // transition.
        startActivity(new Intent(this, ChatActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }
    public void main(MenuItem item)
    {
        // Replaces this screen with the full station list rather than stacking on top of it.
        startActivity(new Intent(this, AllStationActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    public void about(MenuItem item) {
        startActivity(new Intent(this, AboutActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    public void rateapp(MenuItem item){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" +getPackageName()));
        startActivity(intent);

    }
    public void settings(MenuItem item)
    {

    }
    public void exit(MenuItem item)
    {
        try
        {
            // Stops the playback service through the intent stored in onStart, then ends the whole
            // process. Any exception on the way is only printed.
            stopService(playbackIntent);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void find(MenuItem item)
    {
        // Starts another FindActivity on top of this one without finishing the current one.
        startActivity(new Intent(this, FindActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playbackIntent = new Intent(this, PlaybackService.class);
        // Paired with unbindService in onStop, so the binding spans exactly the visible lifetime.
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(playbackIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    /**
     * Created with the activity object, so it exists before onStart first binds. The cast to
     * LocalBinder requires the service to run in this process.
     */
    final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = ((PlaybackService.LocalBinder) service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        EventBus eventBus = EventBus.getInstance();
        // The activity and the player view are registered together and unregistered together in
        // onPause, so player events only arrive while this screen is in the foreground.
        eventBus.register(this);
        eventBus.register(playerView);
        // Refreshes the player view for any changes that happened while it was not registered.
        playerView.update();

        // A stopped player hides the bar; otherwise it keeps the visibility set elsewhere.
        if(RadioPlayer.getInstance().isStopped()) {
            playerView.setVisibility(View.GONE);
        }
        if(RadioPlayer.getInstance().isPlaying()){
            try
            {
                // Refreshes the favorite marker for the playing station's URL. Any exception, for
                // example when the player holds no station, is only printed.
                PlayerView.checkFavorite(RadioPlayer.getInstance().getStation().getStationUrl());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the order used in onResume.
        EventBus eventBus = EventBus.getInstance();
        eventBus.unregister(this);
        eventBus.unregister(playerView);
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // searchView is assigned in onCreateOptionsMenu, so this relies on the menu having been
        // created. An expanded search recreates the activity and clears the adapter filter.
        if (!searchView.isIconified()) {
            refresh();
        }
        // Clears and collapses the search box, then always leaves for the full station list and
        // finishes this screen.
        searchView.setQuery(null, true);
        searchView.clearFocus();
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconified(true);
        startActivity(new Intent(FindActivity.this, AllStationActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_find, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Keeps the search view so that onBackPressed can reset it later.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Expands the search box at once, so the screen opens ready for typing.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke and jumps to the top, so the first match is visible. An empty
        // string comes through here as well when the text is cleared.
        stationAdapter.filter(newText);
        stationList.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra; returning true marks it as handled, because the list is
        // already filtered while typing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Favorites narrows the adapter to favorite stations. Settings is consumed without
            // action, and any other item goes to the default handling.
            case R.id.action_favorites:
                showFavorites();
                return true;
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void showFavorites() {
        stationAdapter.filterFavorites();
    }
    private void refresh() {
        // recreate is scheduled by the framework, so clearFilter still runs on this instance's
        // adapter before the activity is rebuilt.
        recreate();
        stationAdapter.clearFilter();
    }
    @Override
    public void onClick(View view) {
        // Only the view with the playback id toggles playback; clicks on other views are ignored.
        if (view.getId()==R.id.playback) {
            togglePlayback();
        }
    }

    public void settings_page(View view)
    {
        // Uses the same store link as rateapp.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" +getPackageName()));
        startActivity(intent);
    }
    public void onClicks(View v)
    {
        // Compares views by identity. Any view other than loginButton or errorButton opens the
        // genre dialog.
        if(v==loginButton)
        {
            showLoginDialog();
        }
        else if(v==errorButton)
        {
            showErrorDialog();
        }
        else
        {
            showGenreDialog();
        }

    }

    @Override
    public void playStation(Station station) {
        // A fresh reachability check runs on each play. It runs asynchronously, so playback starts
        // without waiting for its result.
        new ConnectionCheckTask().execute(new String[]{"www.google.com"});

        // Resets the player view to its rest position and full opacity before showing it.
        playerView.setTranslationX(0);
        playerView.setAlpha(1);
        // Without a bound service the station is not loaded, but the layout below is still shown.
        if (playbackService != null) playbackService.loadStation(station);
        PlayerView.playerview_layout.setVisibility(View.VISIBLE);
        // The favorite check uses the station RadioPlayer holds after loadStation, not the station
        // argument directly.
        PlayerView.checkFavorite(RadioPlayer.getInstance().getStation().getStationUrl());
    }

    /**
     * Otto calls this for every PlayerStateChange. It ignores the event's content and reads
     * RadioPlayer directly, so any non-stopped state shows the bar.
     */
    @Subscribe
    public void onPlayerStateChanged(final PlayerStateChange e) {
        boolean showPlayer = !RadioPlayer.getInstance().isStopped();
        playerView.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
    }

    @Override
    public void togglePlayback() {
        // Does nothing until the service is bound.
        if (playbackService != null) {
            playbackService.togglePlayback();

        }
    }

    @Override
    public void openStation(Station station) {
        // The intent is built from the station RadioPlayer currently holds.
        startActivity(StationActivity.createIntent(this, RadioPlayer.getInstance().getStation()));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    public void showLoginDialog()
    {
        // A new Dialog is created on each call and replaces the one in the field.
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.login_layout);
        loginDialog.setCancelable(true);
        Button button5 = loginDialog.findViewById(R.id.button5);
        Button button6 = loginDialog.findViewById(R.id.button6);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Runs the same stop-and-kill steps as exit; the cancel below is reached only
                    // if those steps return.
                    stopService(playbackIntent);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                loginDialog.cancel();
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button only closes the dialog.
                loginDialog.cancel();
            }
        });
        loginDialog.show();

    }

    public void showErrorDialog()
    {
        // The dialog is shown before its buttons are looked up; findViewById works because
        // setContentView has already inflated the layout.
        imageDialog = new Dialog(this);
        imageDialog.setContentView(R.layout.image_layout);
        imageDialog.show();
        Button error_station_layout = imageDialog.findViewById(R.id.button_error_station);
        error_station_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clipboard report and chat launch as the station error dialog's first
                // callback, followed by closing this dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText("Радиостанция ("+RadioPlayer.getInstance().getStation().getName()+") не работает.");
                    Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n"+RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();
                    try
                    {
                        Intent intent = new Intent(FindActivity.this.getApplication(), ChatActivity.class);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("TAG", "Радиостанция ("+RadioPlayer.getInstance().getStation().getName()+") не работает.\n");
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Скопировано в буфер:\n"+RadioPlayer.getInstance().getStation().getName(), Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "Вставьте скопированное название станции из буфера", Toast.LENGTH_LONG).show();
                    try
                    {
                        Intent intent = new Intent(FindActivity.this.getApplication(), ChatActivity.class);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Closes the dialog whether or not the chat screen opened.
                imageDialog.cancel();
            }
        });
        Button error_close = imageDialog.findViewById(R.id.button_error_close);
        error_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.cancel();
            }
        });
    }
    public void showGenreDialog()
    {
        genreDialog = new Dialog(this);
        // The window feature has to be requested before setContentView, or the framework throws.
        genreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        genreDialog.setContentView(R.layout.genre_layout);
        genreDialog.show();

    }

    // Checks reachability of the given host on port 80 and shows or hides the offline dialog
    @SuppressLint("StaticFieldLeak")
    public class ConnectionCheckTask extends AsyncTask
    {
        protected Integer checkConnection(String... host)
        {
            Integer connected = 0;
            try {
                Socket socket = new Socket(host[0], 80);
                socket.close();
                connected = 1;
            }
            catch (Exception e)
            {
                connected = 0;
            }
            return connected;
        }
        protected void onConnectionChecked(Integer status)
        {
            // Status 1 dismisses the static dialog. Status 0 shows it unless this activity is
            // finishing, and marks offlineFlag.
            if(status.intValue() == 1)
            {
                FindActivity.noInternetDialog.dismiss();
            }
            else
            {
                if (!isFinishing())
                {
                    FindActivity.noInternetDialog.show();
                }
                offlineFlag = 1;
            }

        }
        /**
         * Because the task uses the raw AsyncTask type, execute receives the String[] as the whole
         * varargs array. params is therefore that String[] and the cast succeeds.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            return checkConnection((String[])params);
        }
        /**
         * Runs on the main thread, which is why the dialog can be shown or dismissed from
         * onConnectionChecked.
         */
        @Override
        protected void onPostExecute(Object o) {

            onConnectionChecked((Integer) o);
        }
    }
}
