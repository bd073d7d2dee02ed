/*
 * Runs radio playback as an Android service that plays the station at Constants.playPos of
 * Constants.arrayList_play through one shared static ExoPlayer, and mirrors each state change into
 * the notification and into whichever of MainActivity, CategoryActivity and StationActivity is
 * currently open. Commands arrive as intent actions in onStartCommand, as media-button events, as
 * call, noisy-audio and headset broadcasts, and as audio-focus changes. They funnel into play,
 * pause, next, previous and stopPlayback. Those methods route through verifyConnectionAndPlay,
 * which checks the network before playStream prepares a media source. ICY header and metadata
 * callbacks are debounced on static handlers and handed to small AsyncTasks, which update the
 * bitrate, the track title and a looked-up cover image. The playback flags live in Constants and
 * are shared with the activities, so every method reads and writes the same isPlaying, isPlayed
 * and playPos.
 */
package com.belteria.online.radio.pro.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.CategoryActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.SplashActivity;
import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.async.AsyncGetTotalViews;
import com.belteria.online.radio.pro.equalizer.EqualizerActivity;
import com.belteria.online.radio.pro.exoplayer.DefaultDataSourceFactory;
import com.belteria.online.radio.pro.icy.IcyHttpDataSource;
import com.belteria.online.radio.pro.icy.IcyHttpDataSourceFactory;
import com.belteria.online.radio.pro.receivers.BluetoothReceiver;
import com.belteria.online.radio.pro.receivers.CallStateReceiver;
import com.belteria.online.radio.pro.receivers.PlaybackReceiver;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;
import com.belteria.online.radio.pro.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Random;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own audio-focus listener, ExoPlayer analytics listener and ICY header and metadata
 * listener. The same instance is therefore handed to AudioManager, the player and
 * IcyHttpDataSourceFactory in onCreate.
 */
public class PlayerService extends Service
        implements AudioManager.OnAudioFocusChangeListener, AnalyticsListener
        , IcyHttpDataSource.IcyHeadersListener
        , IcyHttpDataSource.IcyMetadataListener {

    public static String TAG = "PlayerService.class";

    /**
     * Each ACTION_* string is matched in onStartCommand. The notification buttons, the noisy-audio
     * receiver and the metadata error path all send these actions back to this service through
     * startService.
     */
    public final static String ACTION_FIRST_PLAY = "com.belteria.online.radio.pro.action.FIRST_PLAY";
    public final static String ACTION_PLAY = "com.belteria.online.radio.pro.action.PLAY";
    public final static String ACTION_NOTI_PLAY = "com.belteria.online.radio.pro.action.NOTI_PLAY";
    public final static String ACTION_PAUSE = "com.belteria.online.radio.pro.action.PAUSE";
    public final static String ACTION_PREVIOUS = "com.belteria.online.radio.pro.action.PREVIOUS";
    public final static String ACTION_NEXT = "com.belteria.online.radio.pro.action.NEXT";
    public final static String ACTION_STOP = "com.belteria.online.radio.pro.action.STOP";

    /**
     * Carries a "seekto" long extra that onStartCommand passes to player.seekTo.
     */
    public final static String ACTION_SEEKTO = "com.belteria.online.radio.pro.action.SEEKTO";

    /**
     * The same id is given to the builder and, on API 26 and later, to the NotificationChannel
     * created in onCreate. The two must stay equal or the notification has no channel to post to.
     */
    public String NOTIFICATION_CHANNEL_ID = "tequila_radio";
    /**
     * Static, so code holding only the class can post or cancel notifications after onCreate has
     * set it.
     */
    public static NotificationManager mNotificationManager;
    /**
     * Built once in onCreate and then edited in place: updateNotification swaps its play/pause
     * action, updateNotificationTrack sets its text and BitmapDownloadTask sets its large icon. It
     * stays null when the play list was empty during onCreate.
     */
    public NotificationCompat.Builder notification;
    /**
     * Custom notification layouts, filled in only on devices below Lollipop. The other API
     * branches use MediaStyle actions instead.
     */
    public RemoteViews bigViews, smallViews;
    /**
     * Created only on Lollipop and later, and released in stopPlayback.
     */
    public MediaSessionCompat mMediaSession;

    /**
     * Title text shown in the notification and the activities. changeText resets it to the
     * placeholder, and MetadataTask sets it to the parsed ICY title.
     */
    public String nowPlaying = "";
    /**
     * Bitrate label such as "128 kbps", written by BitrateTask and by the buffering branch of the
     * player listener.
     */
    public String nowBitRate = "";

    Player.EventListener playerListener;
    /**
     * Static so the receivers, the static AsyncTasks and other classes can reach the single
     * player. It is created in onCreate and released in stopPlayback.
     */
    public static SimpleExoPlayer player;

    public AudioManager audioManager;
    /**
     * Both locks stay null until ensureLocked creates them. ensureUnlocked releases them and sets
     * them back to null, so the pair can be taken again later.
     */
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;

    /**
     * Asked only through isNetworkAvailable before next, previous and notification play while
     * Constants.isOnline is set.
     */
    public ServiceManager serviceManager;
    /**
     * Set to the running instance in onCreate. The static nested tasks reach nowPlaying,
     * nowBitRate, notification and the application context through this field.
     */
    public static PlayerService playerService;

    /**
     * Used by playStream for station ids 256, 52 and 4 and carries no ICY listeners.
     * dataSourceFactory is used for every other id and reports headers and metadata back to this
     * service.
     */
    public DefaultDataSourceFactory plainDataSourceFactory;
    public IcyHttpDataSourceFactory dataSourceFactory;

    /**
     * Audio effects held statically so the equalizer screen can reach them. Each start* method
     * releases the previous instance before it creates a new one, and stopPlayback releases all
     * three.
     */
    public static Virtualizer mVirtualizer;
    public static BassBoost mBass;
    public static Equalizer mEqualizer;

    /**
     * True after playStream has prepared a stream and false after stopPlayback. It is read from
     * outside this class through getOnStarted.
     */
    public static Boolean onStarted = false;
    /**
     * Last cover result from CoverSearchTask: an image URL, an "error: ..." text, or null while a
     * lookup is pending or when it returned nothing.
     */
    public static String URL_cover;

    /**
     * One handler per job, each debounced by clearing its queue before posting.
     * mHandlerOnLoadStation is shared by the delayed playStream in verifyConnectionAndPlay and the
     * delayed fetchTotalViews in playStream, so either call cancels whatever the other has left
     * pending.
     */
    public static Handler mHandlerOnLoadStation = new Handler();
    public static Handler mHandlerOnIcyMetadata = new Handler();
    public static Handler mHandlerOnIcyHeaders = new Handler();
    /**
     * One cover handler per activity. A newer cover result replaces the pending 3-second update
     * for that screen instead of queueing behind it.
     */
    public static Handler handlerCover_mainA = new Handler();
    public static Handler handlerCover_catA = new Handler();
    public static Handler handlerCover_stationA = new Handler();

    public PlayerService() {
    }

    // Binder given to clients
    private final Binder musicBinder = new MusicBinder();

    /**
     * Local binder that lets a bound client call getService and use this instance directly within
     * the same process.
     */
    public class MusicBinder extends android.os.Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder object, so all clients share one service instance.
        return musicBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Service.onUnbind returns false by default, so onRebind is not called when a client binds
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {

        // Must be set before anything else in onCreate, because listeners and tasks created here
        // and later use the static playerService.
        playerService = this;

        serviceManager = new ServiceManager(this);
        /**
         * КОНТРОЛЬ ЗВОНКОВ ИЗ СИСТЕМЫ
         */
        registerReceiver(callStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        /**
         * Контроль отключения аудиовыхода
         */
        registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once. All three receivers are unregistered together in stopPlayback.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Failures while building the notification or media session are printed and skipped, so
        // the player set-up after this block still runs.
        try {
            /**
             * СОЗДАЕМ ШТОРКУ
             */
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // The notification is built only when there is a station to name. With an empty list,
            // notification, the views and mMediaSession stay null.
            if (Constants.arrayList_play.size() != 0){

                this.bigViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
                smallViews = new RemoteViews(getPackageName(), R.layout.layout_noti_small);

                // Tapping the notification opens SplashActivity with "isnoti" set to true, which
                // is how that screen can tell it was opened from the notification.
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.putExtra("isnoti", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                /* ПРЕДЫДУЩАЯ ПЕСНЯ */
                Intent playPrevious = new Intent(this, PlayerService.class);
                playPrevious.setAction(ACTION_PREVIOUS);
                // All four service PendingIntents use request code 0, but their intents have
                // different actions, so Android keeps them as separate PendingIntents.
                PendingIntent actionPreviousIntent = PendingIntent.getService(this, 0, playPrevious, 0);

                /* PLAY */
                Intent playPause = new Intent(this, PlayerService.class);
                playPause.setAction(ACTION_NOTI_PLAY);
                PendingIntent actionPlayPauseIntent = PendingIntent.getService(this, 0, playPause, 0);


                /* СЛЕДУЮЩАЯ ПЕСНЯ */
                Intent playNext = new Intent(this, PlayerService.class);
                playNext.setAction(ACTION_NEXT);
                PendingIntent actionNextIntent = PendingIntent.getService(this, 0, playNext, 0);


                /* СТОП */
                Intent stopIntent = new Intent(this, PlayerService.class);
                stopIntent.setAction(ACTION_STOP);
                // FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent, so only the one
                // built now can fire.
                PendingIntent closeIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);


                notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                // The launcher icon is shown until BitmapDownloadTask downloads the station icon
                // and replaces it.
                notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_icon));
                // Placeholder title that stays until updateNotification sets nowPlaying as the
                // title.
                notification.setContentTitle("Connecting..");
                notification.setPriority(NotificationCompat.PRIORITY_LOW);
                notification.setContentIntent(pendingIntent);
                notification.setSmallIcon(R.mipmap.ic_noti_play);
                notification.setTicker(Constants.arrayList_play.get(Constants.playPos).getName());
                notification.setChannelId(NOTIFICATION_CHANNEL_ID);
                // Repeated notify calls for title or button changes do not sound or vibrate again
                // after the first.
                notification.setOnlyAlertOnce(true);

                // Three layouts by API level: API 26 and later uses a channel plus MediaStyle
                // actions, below Lollipop uses the custom RemoteViews, and Lollipop through 25
                // uses MediaStyle with drawable icons.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {


                    // IMPORTANCE_LOW matches PRIORITY_LOW on the builder, so the notification
                    // shows without a sound. Creating a channel with an id that already exists
                    // does not create a second one.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Sample Stream Player", NotificationManager.IMPORTANCE_LOW);

                    mNotificationManager.createNotificationChannel(notificationChannel);


                    ComponentName mReceiverComponent = new ComponentName(this, BluetoothReceiver.class);
                    // BluetoothReceiver is registered as the session's media-button receiver
                    // component, so hardware buttons reach this session.
                    mMediaSession = new MediaSessionCompat(getApplicationContext(), "Sample Stream", mReceiverComponent, null);

                    mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                    mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                        @Override
                        public boolean onMediaButtonEvent(@NonNull Intent mediaButtonEvent) {

                            // Non-button intents and intents without extras are left to the
                            // default handling. The null check on the action keeps a missing
                            // action from throwing here.
                            if (mediaButtonEvent.getAction() == null || !mediaButtonEvent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) || mediaButtonEvent.getExtras() == null) {
                                return super.onMediaButtonEvent(mediaButtonEvent);
                            }

                            KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                            // Each key press arrives as a down event and then an up event.
                            // Ignoring ACTION_DOWN makes a press act once, on the up event.
                            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                return super.onMediaButtonEvent(mediaButtonEvent);
                            }

                            // The PLAY, PAUSE and PLAY_PAUSE (or headset) keys all toggle, based on
                            // the player's playWhenReady.
                            switch (keyEvent.getKeyCode()) {
                                // Separate case with the same toggle as the keys below, so a PLAY
                                // key pauses a stream that is already playing.
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    if (player.getPlayWhenReady()){
                                        pause();
                                    }
                                    else{
                                        playStream();
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                    if (player.getPlayWhenReady()){
                                        pause();
                                    }
                                    else{
                                        playStream();
                                    }
                                    break;
                                // next and previous move playPos and restart through
                                // verifyConnectionAndPlay, just like the notification buttons.
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    next();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    previous();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    // Stop acts only while the player is set to play, so a stop
                                    // key during a pause does not tear the service down.
                                    if (player.getPlayWhenReady()){
                                        stopPlayback(new Intent(PlayerService.this, PlayerService.class).setAction(ACTION_STOP));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Handled keys still go on to the default handling, which also
                            // receives the up event.
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        }

                    });

                    // The session has to be active before buttons or the MediaStyle token are of
                    // any use.
                    mMediaSession.setActive(true);

                    MediaStyle style = new MediaStyle();
                    // Compact view indexes refer to the addAction order below: 0 is Close, 1
                    // Previous, 2 Pause, 3 Next. So the compact view shows previous, play/pause
                    // and next.
                    style.setMediaSession(mMediaSession.getSessionToken()).setShowCancelButton(true)
                            .setShowActionsInCompactView(1, 2, 3)
                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP));

                    // Action order matters: updateNotification removes and reinserts the
                    // play/pause action at index 2 and relies on there being exactly these four.
                    notification.setStyle(style).setColorized(false)
                            .addAction(new NotificationCompat.Action(R.mipmap.ic_noti_close, "Close", closeIntent))
                            .addAction(new NotificationCompat.Action(R.mipmap.ic_noti_previous, "Previous", actionPreviousIntent))
                            .addAction(new NotificationCompat.Action(R.mipmap.ic_noti_pause, "Pause", actionPlayPauseIntent))
                            .addAction(new NotificationCompat.Action(R.mipmap.ic_noti_next, "Next", actionNextIntent));


                } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {

                    /* PLAY */
                    bigViews.setOnClickPendingIntent(R.id.imageView_noti_play, actionPlayPauseIntent);
                    /* СЛЕДУЮЩАЯ ПЕСНЯ */
                    bigViews.setOnClickPendingIntent(R.id.imageView_noti_next, actionNextIntent);
                    /* ПРЕДЫДУЩАЯ ПЕСНЯ */
                    bigViews.setOnClickPendingIntent(R.id.imageView_noti_prev, actionPreviousIntent);
                    /* СТОП */
                    bigViews.setOnClickPendingIntent(R.id.imageView_noti_close, closeIntent);

                    // The collapsed layout has only a close target. Play, next and previous are
                    // wired on the expanded layout alone.
                    smallViews.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);

                    // The pause icon is shown first because the layout assumes playback is about
                    // to start. updateNotification flips it once the state is known.
                    bigViews.setImageViewResource(R.id.imageView_noti_play, R.mipmap.ic_noti_pause);

                    // Station name and categories are written to both layouts in white.
                    // updateNotificationTrack keeps the same four text views current on station
                    // changes.
                    bigViews.setTextViewText(R.id.textView_noti_name, Constants.arrayList_play.get(Constants.playPos).getName());
                    bigViews.setTextColor(R.id.textView_noti_name, this.getResources().getColor(R.color.white));

                    bigViews.setTextViewText(R.id.textView_noti_artist, Constants.arrayList_play.get(Constants.playPos).getCats());
                    bigViews.setTextColor(R.id.textView_noti_artist, this.getResources().getColor(R.color.white));

                    smallViews.setTextViewText(R.id.status_bar_track_name, Constants.arrayList_play.get(Constants.playPos).getName());
                    smallViews.setTextColor(R.id.status_bar_track_name, this.getResources().getColor(R.color.white));

                    smallViews.setTextViewText(R.id.status_bar_artist_name, Constants.arrayList_play.get(Constants.playPos).getCats());
                    smallViews.setTextColor(R.id.status_bar_artist_name, this.getResources().getColor(R.color.white));

                    bigViews.setImageViewResource(R.id.imageView_noti, R.mipmap.ic_launcher_icon);
                    smallViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher_icon);

                    // Custom views replace the standard template on these older devices, so no
                    // MediaStyle is attached in this branch.
                    notification.setCustomContentView(smallViews).setCustomBigContentView(bigViews);
                } else {

                    // Same session set-up as the API 26 branch, but the notification actions below
                    // use drawable icons instead of mipmaps.
                    ComponentName mReceiverComponent = new ComponentName(this, BluetoothReceiver.class);
                    mMediaSession = new MediaSessionCompat(getApplicationContext(), "Sample Stream", mReceiverComponent, null);

                    mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                    mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                        @Override

                        public boolean onMediaButtonEvent(@NonNull Intent mediaButtonEvent) {

                            // In this branch a media-button intent with no action throws at
                            // getAction().equals, and one without a key event throws at getAction
                            // on the key event.
                            if (!mediaButtonEvent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) || mediaButtonEvent.getExtras() == null) {
                                return super.onMediaButtonEvent(mediaButtonEvent);
                            }

                            KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                            // As above, only the up event of each key press is acted on.
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                return super.onMediaButtonEvent(mediaButtonEvent);
                            }

                            switch (keyEvent.getKeyCode()) {
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    // The play and pause keys check that the player exists before
                                    // reading playWhenReady. The stop key below does not make that
                                    // check.
                                    if (player != null){
                                        if (player.getPlayWhenReady()){
                                            pause();
                                        }
                                        else{
                                            playStream();
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                    if (player != null){
                                        if (player.getPlayWhenReady()){
                                            pause();
                                        }
                                        else{
                                            playStream();
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    next();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    previous();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    if (player.getPlayWhenReady()){
                                        stopPlayback(new Intent(PlayerService.this, PlayerService.class).setAction(ACTION_STOP));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        }

                    });

                    // The session is activated before its token is handed to MediaStyle.
                    mMediaSession.setActive(true);

                    MediaStyle style = new MediaStyle();
                    style.setMediaSession(mMediaSession.getSessionToken()).setShowCancelButton(true)
                            .setShowActionsInCompactView(1, 2, 3)
                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP));

                    // The play/pause action again sits at index 2, which updateNotification
                    // depends on when it swaps the icon.
                    notification.setStyle(style).addAction(new NotificationCompat.Action(R.drawable.ic_cancel_svg_14dp, "Close", closeIntent))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_rewind, "Previous", actionPreviousIntent))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_pause, "Pause", actionPlayPauseIntent))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_forward, "Next", actionNextIntent));

                }
            }
        }
        catch (Exception e){
            // A failure here leaves the notification partly built. The player is still created
            // below.
            e.printStackTrace();
        }

        // When the "no_timeout_display" setting is on, the wake and Wi-Fi locks are taken for the
        // whole life of the service. onDestroy releases them.
        if ((SharedPref.checkSettings(getApplicationContext(), "no_timeout_display"))) {
            ensureLocked();
        }


        // The adaptive selector picks tracks using measured bandwidth. A single radio stream
        // normally has only one track to choose.
        final TrackSelection.Factory trackFac = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(trackFac);

        // The OkHttp client backs only the ICY data source. The plain factory opens connections on
        // its own.
        OkHttpClient okClient = new OkHttpClient.Builder().build();

        // The plain factory gets a user agent built with an empty second argument, while the ICY
        // factory below gets the package name string.
        plainDataSourceFactory = new DefaultDataSourceFactory(getApplicationContext()
                , Tools.getUserAgent(getApplicationContext(), ""));

        // This factory reports stream headers to onIcyHeaders and in-stream title blocks to
        // onIcyMetaData on this service.
        dataSourceFactory = new IcyHttpDataSourceFactory.Builder(okClient)
                .setUserAgent(Tools.getUserAgent(getApplicationContext(), "com.belteria.online.radio.pro"))
                .setIcyHeadersListener(this)
                .setIcyMetadataChangeListener(PlayerService.this)
                .build();


        // The player is created after the factories but prepared only later, by play or
        // playStream.
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);

        // Only state changes and errors are acted on. The other callbacks are empty.
        playerListener = new Player.EventListener() {


            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Ready with playWhenReady is the moment sound actually starts. Audio focus is
                // requested each time this happens, and the buffering UI is cleared.
                if (playbackState == Player.STATE_READY && playWhenReady){

                    // Focus changes from here on arrive at onAudioFocusChange.
                    audioManager.requestAudioFocus(PlayerService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    // setBufferingState(false) also sets Constants.isPlaying to true, so the
                    // notification updated next shows the pause button.
                    setBufferingState(false);


                    updateNotificationTrack();

                    // Each open screen shows the current title. Screens that are not open are
                    // static nulls and are skipped.
                    if (MainActivity.thisA != null){
                        MainActivity.thisA.stationTrack.setText(nowPlaying);
                        MainActivity.thisA.sliderPanelStationTrack.setText(nowPlaying);
                    }
                    if (CategoryActivity.categoryActivity != null){
                        CategoryActivity.categoryActivity.stationTrack.setText(nowPlaying);
                        CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(nowPlaying);
                    }
                    if (StationActivity.intentActivity != null){
                        StationActivity.intentActivity.stationTrack.setText(nowPlaying);
                        StationActivity.intentActivity.sliderPanelStationTrack.setText(nowPlaying);
                    }
                }

                // While buffering, the bitrate label is replaced with a loading text and each open
                // screen shows the buffering state and its progress bar.
                if (playbackState == Player.STATE_BUFFERING){

                    playerService.nowBitRate = "Загрузка";


                    if (MainActivity.thisA != null){
                        MainActivity.thisA.stationTrack.setText(Constants.STATE_BUFFERING);
                        MainActivity.thisA.sliderPanelStationTrack.setText(Constants.STATE_BUFFERING);
                        MainActivity.thisA.findViewById(R.id.progressBarBuffering).setVisibility(View.VISIBLE);
                    }

                    if (CategoryActivity.categoryActivity != null){
                        CategoryActivity.categoryActivity.stationTrack.setText(Constants.STATE_BUFFERING);
                        CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(Constants.STATE_BUFFERING);
                        CategoryActivity.categoryActivity.findViewById(R.id.progressBarBuffering).setVisibility(View.VISIBLE);
                    }

                    if (StationActivity.intentActivity != null){
                        StationActivity.intentActivity.stationTrack.setText(Constants.STATE_BUFFERING);
                        StationActivity.intentActivity.sliderPanelStationTrack.setText(Constants.STATE_BUFFERING);
                        StationActivity.intentActivity.findViewById(R.id.progressBarBuffering).setVisibility(View.VISIBLE);
                    }
                }

                else{

                    // Every state other than buffering, READY included, hides the progress bars.
                    if (MainActivity.thisA != null){
                        MainActivity.thisA.findViewById(R.id.progressBarBuffering).setVisibility(View.GONE);
                    }

                    if (CategoryActivity.categoryActivity != null){
                        CategoryActivity.categoryActivity.findViewById(R.id.progressBarBuffering).setVisibility(View.GONE);
                    }

                    if (StationActivity.intentActivity != null){
                        StationActivity.intentActivity.findViewById(R.id.progressBarBuffering).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // Renderer errors are only printed. Source errors below also reset the screens.
                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    System.out.println("TEST: " + error.toString());
                }

                // Source errors cover failed connections and unreadable streams. The screens show
                // the connection error text and a play icon, and the player is not retried here.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    System.out.println("TEST: " + error.toString());

                    if (MainActivity.thisA != null){
                        MainActivity.thisA.stationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        MainActivity.thisA.sliderPanelStationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        MainActivity.thisA.isBuffering(false);
                        MainActivity.thisA.changePlayPauseIcon(false);
                    }

                    if (CategoryActivity.categoryActivity != null){
                        CategoryActivity.categoryActivity.stationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        CategoryActivity.categoryActivity.isBuffering(false);
                        CategoryActivity.categoryActivity.changePlayPauseIcon(false);
                    }

                    if (StationActivity.intentActivity != null){
                        StationActivity.intentActivity.stationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        StationActivity.intentActivity.sliderPanelStationTrack.setText(Constants.STATE_ERROR_CONNECTING);
                        StationActivity.intentActivity.isBuffering(false);
                        StationActivity.intentActivity.changePlayPauseIcon(false);
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        };


        // The player listener drives the UI, and the analytics listener gives onAudioSessionId,
        // which starts the equalizer.
        player.addListener(playerListener);
        player.addAnalyticsListener(this);

        // super.onCreate is called last, after the player is ready.
        super.onCreate();
    }

    /**
     * КОНТРОЛЬ ЗВОНКОВ ИЗ СИСТЕМЫ
     */

    //                                              анализатор
    CallStateReceiver callStateReceiver = new CallStateReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A missing state extra makes equalsIgnoreCase throw, which ends in the catch and
                // leaves playback untouched.
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                // An incoming call pauses only a stream that is playing at that moment.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && player != null && Constants.isPlaying) {
                    pause();
                }

                // When the call ends, playback resumes only if a station had been started, the
                // player is not already playing, and the "autoplay_for_call" setting is on.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) && player != null && Constants.isPlayed) {
                    if (!player.getPlayWhenReady()) {
                        if (SharedPref.checkSettings(getApplicationContext(), "autoplay_for_call")) {
                            play();
                        }
                    }
                }

                // Answering a call changes nothing here; the pause already happened while the
                // phone was ringing.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Контроль отключения аудиовыхода
     */
    PlaybackReceiver noisyAudioReceiver = new PlaybackReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                // AUDIO_BECOMING_NOISY fires when the audio output is about to switch to the
                // speaker, for example when headphones are pulled out.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    if (player != null){
                        if (player.getPlayWhenReady()){
                            // The pause goes through startService and onStartCommand instead of a
                            // direct call, so it takes the same path as the notification's pause.
                            Intent i = new Intent(context, PlayerService.class);
                            i.setAction(ACTION_PAUSE);
                            context.startService(i);
                            Log.i("PlaybackReceiver", "ACTION_AUDIO_BECOMING_NOISY");

                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Only records and logs whether a headset is plugged in. Neither plugging nor unplugging
     * starts or stops playback.
     */
    MusicIntentReceiver headsetReceiver = new MusicIntentReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Per ACTION_HEADSET_PLUG, "state" is 0 for unplugged and 1 for plugged. The
                // default of -1 covers an intent without the extra.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        // The unplug message is logged only after a plug was seen, so the sticky
                        // broadcast delivered at registration does not log an unplug.
                        if (headsetPlugged) {
                            Log.d(TAG, "Headset is unplugged");
                            headsetPlugged = false;
                        }
                        break;

                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        headsetPlugged = true;

                        break;

                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // START_STICKY lets the system restart the service with a null intent. Those starts, and
        // intents without an action, do nothing here.
        if (intent != null && intent.getAction() != null) {

            String action = intent.getAction();

            switch (action){
                // The first play checks the network, starts the stream and shows the player panel
                // on each open screen.
                case ACTION_FIRST_PLAY:
                    verifyConnectionAndPlay();
                    if (MainActivity.thisA != null){
                        MainActivity.thisA.onPlayerVisible(true);
                    }
                    if (CategoryActivity.categoryActivity != null){
                        CategoryActivity.categoryActivity.onPlayerVisible(true);
                    }
                    if (StationActivity.intentActivity != null){
                        StationActivity.intentActivity.onPlayerVisible(true);
                    }
                    break;

                case ACTION_SEEKTO:
                    // The long extra is cast to int before seeking. A value above
                    // Integer.MAX_VALUE milliseconds, about 24.8 days, would wrap to a negative
                    // number.
                    long seekto = intent.getExtras().getLong("seekto");
                    player.seekTo((int)seekto);
                    break;

                case ACTION_PLAY:
                    play();
                    break;

                case ACTION_PAUSE:
                    pause();
                    break;

                case ACTION_STOP:
                    stopPlayback(intent);
                    break;

                case ACTION_PREVIOUS:
                    // The network is checked only when Constants.isOnline is set. Otherwise the
                    // change goes ahead without a check.
                    if (Constants.isOnline) {
                        if (!serviceManager.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            previous();
                        }
                    }
                    else {
                        previous();
                    }
                    break;

                case ACTION_NEXT:
                    if (Constants.isOnline) {
                        if (!serviceManager.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            next();
                        }
                    }
                    else {
                        next();
                    }
                    break;

                case ACTION_NOTI_PLAY:
                    // The notification button is one toggle: it pauses when Constants.isPlaying
                    // and otherwise plays, with the same network check as next and previous.
                    if (Constants.isPlaying) {
                        pause();
                    } else {
                        if (Constants.isOnline) {
                            if (!serviceManager.isNetworkAvailable()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                play();
                            }
                        }
                        else {
                            play();
                        }
                    }
                    break;
            }

            // Every handled start is logged with its action, including actions that match no case.
            Log.i("onStartCommand", "startAction: " + action);

        }

        // Asks the system to recreate the service after it has been killed for memory.
        return START_STICKY;
    }

    /**
     * Checks connectivity through Tools.isNetworkAvailable, with 300 * 10 = 3000 as its second
     * argument. On success it marks a station as started, shows the connecting text and, after 300
     * ms, calls playStream.
     */
    private void verifyConnectionAndPlay(){
        Tools.isNetworkAvailable(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any result other than 1 counts as no connection. A stream that is ready at that
                // moment is paused.
                if (msg.what != 1) {
                    if (player.getPlaybackState() == Player.STATE_READY) {
                        pause();
                    }
                } else {

                    // isPlayed records that the user started a station. play() and the call
                    // receiver test it to choose between resuming and a fresh start.
                    Constants.isPlayed = true;

                    refreshPlayPauseIcons();

                    // The id here, with its leading space, is also matched in playStream. On a
                    // match the first list entry is dropped and next() advances, which runs this
                    // check again.
                    if (Constants.arrayList_play.get(Constants.playPos).getId().equals(" add_user_station")) {
                        Constants.arrayList_play.remove(0);
                        next();
                    } else {

                        // changeText resets nowPlaying and pushes the new station's details to the
                        // screens before the stream connects.
                        changeText();

                        if (MainActivity.thisA != null) {
                            MainActivity.thisA.stationTrack.setText(Constants.STATE_CONNECTING);
                            MainActivity.thisA.sliderPanelStationTrack.setText(Constants.STATE_CONNECTING);
                        }

                        if (CategoryActivity.categoryActivity != null) {
                            CategoryActivity.categoryActivity.stationTrack.setText(Constants.STATE_CONNECTING);
                            CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(Constants.STATE_CONNECTING);
                        }

                        if (StationActivity.intentActivity != null) {
                            StationActivity.intentActivity.stationTrack.setText(Constants.STATE_CONNECTING);
                            StationActivity.intentActivity.sliderPanelStationTrack.setText(Constants.STATE_CONNECTING);
                        }

                        // Clearing the shared handler drops any playStream or fetchTotalViews
                        // still pending from an earlier switch, so only the newest station gets
                        // prepared.
                        mHandlerOnLoadStation.removeCallbacksAndMessages(null);

                        mHandlerOnLoadStation.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playStream();
                            }
                        },300);

                        // Notification id 101 is used by every startForeground and notify call
                        // here, so they all update the same notification.
                        startForeground(101, notification.build());
                    }
                }
            }
        },300 * 10);
    }


    /**
     * Resumes the current station when one has been started; otherwise it goes through the full
     * connect path. The notification is then updated with the resulting state in both cases.
     */
    private void play(){

        // A station was started earlier, so the stream is prepared again at once. pause() stopped
        // the player, which is why a new prepare is needed.
        if (Constants.isPlayed) {
            Constants.isPlaying = true;

            Uri uri = Uri.parse(Constants.arrayList_play.get(Constants.playPos).getStreams());

            // Resuming always uses the ICY factory, whatever the station id. Only playStream sends
            // ids 256, 52 and 4 through the plain factory.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(new DefaultExtractorsFactory())
                    .createMediaSource(uri);

            player.prepare(mediaSource);
            player.setPlayWhenReady(true);

            refreshPlayPauseIcons();
        } else {
            // With nothing started yet, play falls back to the first-play path, which checks the
            // network and schedules playStream.
            changeText();
            verifyConnectionAndPlay();
        }

        // On the fresh-start path isPlaying has not changed yet, so the notification still shows
        // the previous button state.
        updateNotification(Constants.isPlaying);
    }


    /**
     * Moves playPos back by one and wraps around, or picks a random index in shuffle mode, then
     * reconnects through verifyConnectionAndPlay.
     */
    final void previous() {
        // Showing the buffering state also clears Constants.isPlaying, so nothing counts as
        // playing while the station changes.
        setBufferingState(true);
        if (Constants.isShuffle) {

            Random random = new Random();
            // nextInt((size - 1) + 1) is nextInt(size), giving 0 to size - 1. With 5 stations that
            // is 0 to 4, and it can return the current station again. An empty list makes nextInt
            // throw.
            Constants.playPos = random.nextInt((Constants.arrayList_play.size() - 1) + 1);

        } else {
            if (Constants.playPos > 0) {
                Constants.playPos = Constants.playPos - 1;
            } else {
                // Wraps from the first station to the last one: with 5 stations, position 0
                // becomes 4.
                Constants.playPos = Constants.arrayList_play.size() - 1;
            }
        }

        // Unlike next(), the notification text is not updated here before connecting. It changes
        // when the stream reaches ready.
        verifyConnectionAndPlay();
    }

    /**
     * Same as previous() but forward. Here the notification text is switched to the new station
     * right away.
     */
    final void next() {
        setBufferingState(true);
        if (Constants.isShuffle) {

            Random random = new Random();
            Constants.playPos = random.nextInt((Constants.arrayList_play.size() - 1) + 1);

        } else {
            // Wraps from the last station back to the first: with 5 stations, position 4 becomes
            // 0.
            if (Constants.playPos < Constants.arrayList_play.size() - 1) {
                Constants.playPos = Constants.playPos + 1;
            } else {
                Constants.playPos = 0;
            }
        }

        updateNotificationTrack();

        verifyConnectionAndPlay();
    }

    final void pause() {
        // The flag is cleared first so that refreshPlayPauseIcons and updateNotification show the
        // play state.
        Constants.isPlaying = false;

        player.setPlayWhenReady(false);
        // stop() drops the connection as well, so a live stream is not buffered while paused.
        // Resuming means preparing again, which play() does.
        player.stop();

        refreshPlayPauseIcons();

        updateNotification(Constants.isPlaying);
    }

    /**
     * Ends the session: resets the shared flags, hides the player panels, releases the player,
     * receivers, audio focus and effects, then stops the service and removes its notification.
     */
    final void stopPlayback(Intent intent) {

        Constants.isPlaying = false;
        Constants.isPlayed = false;
        // Clearing isPlayed makes the next play go through the full connect path instead of
        // resuming.
        Constants.isAppFirst = false;

        if (MainActivity.thisA != null){
            MainActivity.thisA.changePlayPauseIcon(Constants.isPlaying);
            MainActivity.thisA.onPlayerVisible(false);
        }

        if (CategoryActivity.categoryActivity != null){
            CategoryActivity.categoryActivity.changePlayPauseIcon(Constants.isPlaying);
            CategoryActivity.categoryActivity.onPlayerVisible(false);
        }

        if (StationActivity.intentActivity != null){
            StationActivity.intentActivity.changePlayPauseIcon(Constants.isPlaying);
            StationActivity.intentActivity.onPlayerVisible(false);
        }

        // An open equalizer screen is closed, because its effects are released below.
        if (EqualizerActivity.equalizerActivity != null){
            EqualizerActivity.equalizerActivity.onBackPressed();
        }

        player.stop();
        // After release the static player cannot be used again. A fresh one is only created in
        // onCreate, that is, when the service is created again.
        player.release();

        // Each receiver was registered once in onCreate. Unregistering a receiver that is no
        // longer registered throws IllegalArgumentException, so this block can run only once per
        // service instance.
        unregisterReceiver(callStateReceiver);
        unregisterReceiver(noisyAudioReceiver);
        unregisterReceiver(headsetReceiver);

        // Gives up audio focus so other apps stop getting focus callbacks routed to this service.
        releaseAudioFocus();

        if (mEqualizer != null) {
            mEqualizer.release();
        }
        if (mVirtualizer != null) {
            mVirtualizer.release();
        }
        if (mBass != null) {
            mBass.release();
        }

        // Tells other screens, through getOnStarted, that no stream is active.
        setOnStarted(false);

        if (mMediaSession!=null){
            mMediaSession.release();
        }

        // The intent names this service class, so stopService stops this service.
        // stopForeground(true) then removes the notification.
        stopService(intent);
        stopForeground(true);

    }

    /**
     * УПРАНЛЕНИЕ ЗВУКОМ
     */
    public void setVolume(float value) {
        // Sets the player's own volume multiplier, 0.0 to 1.0, not the device volume.
        // onAudioFocusChange also changes it when ducking.
        player.setVolume(value);
    }

    /**
     * Обновление значков воспроизведения/паузы
     */
    private static void refreshPlayPauseIcons(){

        // Each open screen shows play or pause according to Constants.isPlaying. Screens that are
        // not open are null and skipped.
        if (MainActivity.thisA != null){
            MainActivity.thisA.changePlayPauseIcon(Constants.isPlaying);
        }

        if (CategoryActivity.categoryActivity != null){
            CategoryActivity.categoryActivity.changePlayPauseIcon(Constants.isPlaying);
        }

        if (StationActivity.intentActivity != null){
            StationActivity.intentActivity.changePlayPauseIcon(Constants.isPlaying);
        }
    }

    /**
     * Shows or hides the buffering indicator on each open screen.
     */
    private static void setBufferingState(Boolean bool){

        if (MainActivity.thisA != null){
            MainActivity.thisA.isBuffering(bool);
        }

        if (CategoryActivity.categoryActivity != null){
            CategoryActivity.categoryActivity.isBuffering(bool);
        }

        if (StationActivity.intentActivity != null){
            StationActivity.intentActivity.isBuffering(bool);
        }

        // Also sets the shared playing flag to the opposite, so buffering means not playing.
        // setBufferingState(false) is what marks playback as started once the stream is ready.
        Constants.isPlaying = !bool;
    }

    /**
     * Prepares and starts the stream for playPos, choosing the data source by station id, then
     * records the current station and schedules the view count fetch.
     */
    public void playStream() {

        setBufferingState(true);

        // The icon download runs off the main thread and only becomes the notification's large
        // icon when the notification is rebuilt next.
        BitmapDownloadTask bitmapDownloadTask = new BitmapDownloadTask();
        bitmapDownloadTask.execute(Constants.arrayList_play.get(Constants.playPos).getIconUrl());

        // isPushViews is true only when the station differs from the one last played. Replaying
        // the same station does not fetch its view count again.
        Constants.isPushViews = !Constants.CURRENT_PLAY_STATION_ID.equals(Constants.arrayList_play.get(Constants.playPos).getId());

        // These ids play through plainDataSourceFactory without ICY listeners. All other ids use the
        // ICY factory, which feeds onIcyHeaders and onIcyMetaData.
        switch (Constants.arrayList_play.get(Constants.playPos).getId()) {

            // These ids go through the plain factory, with no ICY callbacks. The same ids are
            // matched in onIcyHeaders and onIcyMetaData, which show placeholders for them.
            case "256":
            case "52":
            case "4":

                ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(plainDataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(Uri.parse(Constants.arrayList_play.get(Constants.playPos).getStreams()));

                player.prepare(mediaSource);
                player.setPlayWhenReady(true);

                // With no track titles for these stations, the artist line is blanked and the
                // cover background hidden on each open screen.
                if (MainActivity.thisA != null){
                    MainActivity.thisA.txt_songartistname_slidetoptwo.setText(" ");
                    MainActivity.thisA.iv_background.setVisibility(View.GONE);
                }

                if (CategoryActivity.categoryActivity != null){
                    CategoryActivity.categoryActivity.txt_songartistname_slidetoptwo.setText(" ");
                    CategoryActivity.categoryActivity.iv_background.setVisibility(View.GONE);
                }

                if (StationActivity.intentActivity != null){
                    StationActivity.intentActivity.txt_songartistname_slidetoptwo.setText(" ");
                    StationActivity.intentActivity.iv_background.setVisibility(View.GONE);
                }

                break;

            // A user-station placeholder is skipped by moving to the next entry, which goes back
            // through verifyConnectionAndPlay.
            case " add_user_station":
                next();
                break;

            // Any other id gets the ICY factory. The old cover is hidden until CoverSearchTask
            // finds one for the new title.
            default:

                if (MainActivity.thisA != null){
                    MainActivity.thisA.iv_background.setVisibility(View.GONE);
                }

                if (CategoryActivity.categoryActivity != null){
                    CategoryActivity.categoryActivity.iv_background.setVisibility(View.GONE);
                }

                if (StationActivity.intentActivity != null){
                    StationActivity.intentActivity.iv_background.setVisibility(View.GONE);
                }

                ExtractorMediaSource mediaSrc = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(Uri.parse(Constants.arrayList_play.get(Constants.playPos).getStreams()));

                player.prepare(mediaSrc);
                player.setPlayWhenReady(true);
                break;

        }

        // The current station id and the view count fetch are updated only in online mode.
        // Offline, CURRENT_PLAY_STATION_ID keeps its old value.
        if (Constants.isOnline) {
            // Must be set after isPushViews is computed above, or every call would see the same id
            // and never fetch.
            Constants.CURRENT_PLAY_STATION_ID = Constants.arrayList_play.get(Constants.playPos).getId();
            changeText();
            if (Constants.isPushViews) {
                // Clearing first keeps repeated switches from queueing several view count
                // requests.
                mHandlerOnLoadStation.removeCallbacksAndMessages(null);
                
                // The 100 ms post is cancelled by a station switch within that time, not by the
                // metadata, which mHandlerOnIcyMetadata debounces.
                mHandlerOnLoadStation.postDelayed(() -> fetchTotalViews(),100);

            }

        }

        // onStarted is set even when the id was the user-station placeholder and next() took over.
        setOnStarted(true);

    }

    /**
     * Sends the current station id to AsyncGetTotalViews. It reads playPos when it runs, 100 ms
     * after playStream.
     */
    private static void fetchTotalViews() {
        AsyncGetTotalViews task = new AsyncGetTotalViews();
        task.execute(Constants.arrayList_play.get(Constants.playPos).getId());
    }

    /**
     * Only in online mode: resets the track title to the placeholder and sends the current
     * station's id, name, categories, views, rating, description, icon, stream and rating count to
     * each open screen.
     */
    public void changeText() {
        if (Constants.isOnline) {

            // Each station change starts with the placeholder title until MetadataTask supplies
            // one. BitrateTask also calls this method, so a bitrate update resets the title too.
            nowPlaying = Constants.STATE_NON_CURRENT_TRACK;

            if (MainActivity.thisA != null){
                MainActivity.thisA.changeText(Constants.arrayList_play.get(Constants.playPos).getId(),
                        Constants.arrayList_play.get(Constants.playPos).getName(),
                        Constants.arrayList_play.get(Constants.playPos).getCats(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalViews(),
                        Constants.arrayList_play.get(Constants.playPos).getRateAvg(),
                        Constants.arrayList_play.get(Constants.playPos).getDescription(),
                        Constants.arrayList_play.get(Constants.playPos).getIconUrl(),
                        Constants.arrayList_play.get(Constants.playPos).getStreams(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalRate());
            }

            if (CategoryActivity.categoryActivity != null){
                CategoryActivity.categoryActivity.changeText(Constants.arrayList_play.get(Constants.playPos).getId(),
                        Constants.arrayList_play.get(Constants.playPos).getName(),
                        Constants.arrayList_play.get(Constants.playPos).getCats(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalViews(),
                        Constants.arrayList_play.get(Constants.playPos).getRateAvg(),
                        Constants.arrayList_play.get(Constants.playPos).getDescription(),
                        Constants.arrayList_play.get(Constants.playPos).getIconUrl(),
                        Constants.arrayList_play.get(Constants.playPos).getStreams(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalRate());
            }

            if (StationActivity.intentActivity != null){
                StationActivity.intentActivity.changeText(Constants.arrayList_play.get(Constants.playPos).getId(),
                        Constants.arrayList_play.get(Constants.playPos).getName(),
                        Constants.arrayList_play.get(Constants.playPos).getCats(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalViews(),
                        Constants.arrayList_play.get(Constants.playPos).getRateAvg(),
                        Constants.arrayList_play.get(Constants.playPos).getDescription(),
                        Constants.arrayList_play.get(Constants.playPos).getIconUrl(),
                        Constants.arrayList_play.get(Constants.playPos).getStreams(),
                        Constants.arrayList_play.get(Constants.playPos).getTotalRate());
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Full losses pause, transient losses pause too, and a duckable loss lowers the volume. A
        // gain only restores volume, it does not resume a pause.
        switch (focusChange) {

            // Gain restores full volume after a duck. Playback that was paused on loss stays
            // paused.
            case AudioManager.AUDIOFOCUS_GAIN:
                player.setVolume(1.0f);
                Log.i(TAG, "AUDIOFOCUS_GAIN");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                Log.i(TAG, "AUDIOFOCUS_LOSS");
                break;

            // A short loss, such as a notification sound or a call, is handled like a full loss,
            // and a later gain does not resume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking keeps playing at 30% volume until AUDIOFOCUS_GAIN brings it back to 1.0.
                player.setVolume(0.3f);
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            // These two values are only logged.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                break;
        }
    }

    private boolean releaseAudioFocus() {
        boolean result = false;

        // Returns true only when the system confirms the release. stopPlayback ignores the result.
        if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            result = true;
        }

        return result;
    }

    /**
     * ExoPlayer reports the audio session id once its audio output has one, which is the earliest
     * point effects can attach.
     */
    @Override
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        if ((SharedPref.checkSettings(getApplicationContext(), "active_equalizer"))){
            // Session 0 is passed instead of the reported audioSessionId. For Equalizer, session 0
            // means the device's global output mix.
            startEqualizer(0);
        }
    }

    /**
     * Recreates the equalizer at priority 0, and when the "EQUALIZER_STATUS" setting is on,
     * applies the five saved band levels and starts bass boost and the virtualizer.
     */
    public void startEqualizer(int audioSessionId) {
        /**
         * СОЗДАЕМ EQUALIZER
         */
        //пытаемся создать эквалайзер
        if (mEqualizer != null) {
            // The old instance is released first so two equalizers never hold the same session.
            mEqualizer.release();
        }

        // The constructor runs outside the try below, so a failure to create the equalizer reaches
        // the caller instead of being logged.
        mEqualizer = new Equalizer(0, audioSessionId);
        try {
            //теперь если настройки включены, выполняем запись параметров
            if ((SharedPref.checkSettings(getApplicationContext(), "EQUALIZER_STATUS"))){

                // Without EQUALIZER_STATUS the new equalizer stays at its default disabled state
                // and bass boost and the virtualizer are not started.
                mEqualizer.setEnabled(true); //включаем и присваиваем записанные значения

                // Levels are read from settings for bands 0 to 4. A device with fewer bands throws
                // for the missing index, and the RuntimeException catch below logs it.
                mEqualizer.setBandLevel((short) 0, SharedPref.checkBandLevel(getApplicationContext(),"band_Level_0"));
                mEqualizer.setBandLevel((short) 1, SharedPref.checkBandLevel(getApplicationContext(),"band_Level_1"));
                mEqualizer.setBandLevel((short) 2, SharedPref.checkBandLevel(getApplicationContext(),"band_Level_2"));
                mEqualizer.setBandLevel((short) 3, SharedPref.checkBandLevel(getApplicationContext(),"band_Level_3"));
                mEqualizer.setBandLevel((short) 4, SharedPref.checkBandLevel(getApplicationContext(),"band_Level_4"));


                // Virtualizer starts only after bass boost returns. Each start method also catches
                // its own RuntimeException.
                try {
                    startBassBoost(audioSessionId);
                    try {
                        startVirtualizer(audioSessionId);
                    }
                    catch (Exception e){
                        Log.e(TAG, "Virtualizer: Error. " + e.getMessage());
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "BassBoost: Error. " + e.getMessage());
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Equalizer: Error. " + e.getMessage());
        }
    }

    /**
     * Recreates bass boost for the session and applies the saved "bass_Level" strength, but only
     * where the device supports setting strength.
     */
    public void startBassBoost(int audioSessionId) {

        if (mBass != null) {
            mBass.release();
        }
        try {

            // Priority 0 is the normal priority, so an app with higher priority can take control
            // of the effect.
            mBass = new BassBoost(0, audioSessionId);

            if (mBass.getStrengthSupported()) {
                mBass.setEnabled(true);

                // BassBoost accepts strengths from 0 to 1000. The saved value is passed through
                // unchanged.
                short bassBoostLevel = SharedPref.checkBandLevel(getApplicationContext(),"bass_Level");

                mBass.setStrength(bassBoostLevel);
            }

        } catch (RuntimeException e) {
            Log.e(TAG, "BassBoost: Error. " + e.getMessage());
        }

    }

    /**
     * Same pattern as startBassBoost, for the virtualizer and the "virtualizer_Level" setting,
     * which also takes 0 to 1000.
     */
    public void startVirtualizer(int audioSessionId) {

        if (mVirtualizer != null) {
            mVirtualizer.release();
        }
        try {
            mVirtualizer = new Virtualizer(0, audioSessionId);

            // On devices that cannot set strength the virtualizer is created but left disabled.
            if (mVirtualizer.getStrengthSupported()) {
                mVirtualizer.setEnabled(true);

                short virtualizerLevel = SharedPref.checkBandLevel(getApplicationContext(),"virtualizer_Level");

                mVirtualizer.setStrength(virtualizerLevel);
            }

        } catch (RuntimeException e) {
            Log.e(TAG, "Virtualizer: Error. " + e.getMessage());
        }

    }

    /**
     * Static, so other classes can read whether a stream was started without holding the service.
     */
    public static void setOnStarted(Boolean onStarted) {
        PlayerService.onStarted = onStarted;
    }

    public static Boolean getOnStarted() {
        return onStarted;
    }

    /**
     * Downloads the station icon in the background and sets it as the notification's large icon on
     * the main thread.
     */
    static final class BitmapDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return BitmapDownloadTask.downloadBitmap(params);
        }

        /**
         * A failed download gives null, which clears the large icon. The change appears with the
         * next notification build.
         */
        protected void onPostExecute(Bitmap bms) {

            playerService.notification.setLargeIcon(bms);
            super.onPostExecute(bms);

        }

        /**
         * Opens the URL with HttpURLConnection and decodes the body as a bitmap. Any IOException
         * yields null.
         */
        private static Bitmap downloadBitmap(String... url) {

            Bitmap bitmap = null;

            try {

                // A malformed URL string throws MalformedURLException, an IOException, and so ends
                // in the null result.
                URL urlConnection = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();

                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream, and the finally block disconnects even
                // when decoding fails.
                try (InputStream input = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a
                // non-image response also gives null.
                return bitmap;
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Whatever the setting is now, the locks that ensureLocked took in onCreate are released.
        ensureUnlocked();
        // Removes the foreground notification in case stopPlayback did not run first.
        stopForeground(true);
    }

    /**
     * Shows the current station name in the notification for the running API level, then rebuilds
     * it through updateNotification.
     */
    private void updateNotificationTrack() {
        // The API branches match onCreate: standard text on API 26 and later and on Lollipop to
        // 25, the custom layouts below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setContentText(Constants.arrayList_play.get(Constants.playPos).getName());
        }
        else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            bigViews.setTextViewText(R.id.textView_noti_name, Constants.arrayList_play.get(Constants.playPos).getName());
            bigViews.setTextViewText(R.id.textView_noti_artist, Constants.arrayList_play.get(Constants.playPos).getCats());
            smallViews.setTextViewText(R.id.status_bar_artist_name, Constants.arrayList_play.get(Constants.playPos).getCats());
            smallViews.setTextViewText(R.id.status_bar_track_name, Constants.arrayList_play.get(Constants.playPos).getName());
        } else {
            notification.setContentText(Constants.arrayList_play.get(Constants.playPos).getName());
        }

        // Rebuilding applies the text change and also resets the play/pause button to
        // Constants.isPlaying.
        updateNotification(Constants.isPlaying);
    }

    /**
     * mActions is a library-internal field of the builder, which is why the restricted-API lint
     * check is suppressed.
     */
    @SuppressLint("RestrictedApi")
    private void updateNotification(Boolean isPlaying) {

        // Replaces the play/pause action at index 2 to match isPlaying and sets nowPlaying as the
        // title, then posts the result.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            // The notification was built with four actions, with play/pause at index 2. Removing
            // it and inserting at the same index keeps Close, Previous and Next in place.
            notification.mActions.remove(2);
            Intent playPause = new Intent(this, PlayerService.class);
            playPause.setAction(ACTION_NOTI_PLAY);
            // A PendingIntent with the same action and request code matches the one made in
            // onCreate, so this reuses the same toggle.
            PendingIntent actionPlayPauseIntent = PendingIntent.getService(this, 0, playPause, 0);
            if (isPlaying) {
                notification.mActions.add(2, new NotificationCompat.Action(R.mipmap.ic_noti_pause, "Pause", actionPlayPauseIntent));
                notification.setContentTitle(nowPlaying);
            } else {
                notification.mActions.add(2, new NotificationCompat.Action(R.mipmap.ic_noti_play, "Play", actionPlayPauseIntent));
                notification.setContentTitle(nowPlaying);
            }

            // startForeground and notify both post id 101 with the same content.
            this.startForeground(101, notification.build());
            mNotificationManager.notify(101, notification.build());

        }
        else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            // Below Lollipop only the icon in the custom view changes, using the platform's play
            // and pause drawables.
            if (isPlaying) {
                bigViews.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_pause);
            } else {
                bigViews.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_play);
            }
        } else {
            // Same index-2 swap as the API 26 branch, with drawable icons. The small status icon
            // is also switched here.
            notification.mActions.remove(2);
            Intent playPause = new Intent(this, PlayerService.class);
            playPause.setAction(ACTION_NOTI_PLAY);
            PendingIntent actionPlayPauseIntent = PendingIntent.getService(this, 0, playPause, 0);
            if (isPlaying) {
                notification.mActions.add(2, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", actionPlayPauseIntent));
                // The small icon shows the play symbol while playing and the pause symbol while
                // paused, which is the reverse of the action button.
                notification.setSmallIcon(R.mipmap.ic_noti_play);
                notification.setContentTitle(nowPlaying);
            } else {
                notification.mActions.add(2, new NotificationCompat.Action(R.drawable.ic_play, "Play", actionPlayPauseIntent));
                notification.setSmallIcon(R.mipmap.ic_noti_pause);
                notification.setContentTitle(nowPlaying);
            }
        }

        // Runs on every branch, so the final state is posted even on the oldest devices.
        this.startForeground(101, notification.build());

    }

    /**
     * Debounced by 300 ms: only the last header set within that window is used to update the
     * bitrate.
     */
    @Override
    public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {
        // Drops any run still pending from earlier headers, so quick reconnects produce one
        // update.
        mHandlerOnIcyHeaders.removeCallbacksAndMessages(null);
        mHandlerOnIcyHeaders.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Stations with these ids are played through plainDataSourceFactory in playStream.
                // They report no bitrate or title, so both fall back to the placeholder values.
                switch (Constants.arrayList_play.get(Constants.playPos).getId()) {

                    case "256":
                    case "52":
                    case "4":
                        setOnIcyBitrate(null);
                        break;

                    default:
                        try {
                            // The bitrate is formatted as text and every "000" removed: 128000
                            // becomes "128", which BitrateTask shows as "128 kbps".
                            setOnIcyBitrate(String.valueOf(icyHeaders.getBitRate()).replace("000", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        },300);
    }

    /**
     * Pulls the StreamTitle from a metadata block, cleans it and passes it to MetadataTask.
     * Stations 256, 52 and 4 get the placeholder instead.
     */
    @Override
    public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetadata) {
        // Only the last block within 300 ms is shown, because each call drops the run still
        // pending from the one before.
        mHandlerOnIcyMetadata.removeCallbacksAndMessages(null);
        mHandlerOnIcyMetadata.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id is read when the delayed run fires, 300 ms after the callback, so it
                // reflects the station current at that moment.
                switch (Constants.arrayList_play.get(Constants.playPos).getId()) {

                    case "256":
                    case "52":
                    case "4":
                        setOnIcyMetaData(null);
                        break;

                    default:
                        try {
                            String metaDataString = icyMetadata.getMetadata().get("StreamTitle");
                            // A block without StreamTitle keeps the title shown and the stream.
                            if (metaDataString == null) {
                                break;
                            }
                            // StreamTitle='Artist - Song' becomes "Artist - Song" once the prefix
                            // and the "' & " separator are removed.
                            metaDataString = metaDataString.replace("StreamTitle='", "");
                            metaDataString = metaDataString.replace("' & ", "");
                            setOnIcyMetaData(metaDataString);
                        } catch (Exception e) {
                            // Any failure while reading the block restarts the stream: a pause and
                            // then a play through onStartCommand. Since isPlayed is set, that play
                            // prepares the stream again.
                            Intent i = new Intent(playerService, PlayerService.class);
                            i.setAction(PlayerService.ACTION_PAUSE);
                            playerService.startService(i);

                            Intent intentPlay = new Intent(playerService, PlayerService.class);
                            intentPlay.setAction(PlayerService.ACTION_PLAY);
                            playerService.startService(intentPlay);
                            // The log treats the failure as a weak connection and a reason to
                            // reconnect.
                            Log.w(TAG, "Restart session. Low internet connection!");
                        }
                        break;
                }
            }
        },300);
    }

    /**
     * Passes the title through unchanged in the background, so all the work happens in
     * onPostExecute on the main thread, where the views can be touched.
     */
    static final class MetadataTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {

            // A null title, from stations 256, 52 and 4, goes to the else branch at the end, which
            // shows the placeholder.
            if (s!=null) {
                if (!s.isEmpty()) {

                    // Titles that still contain a literal backslash-u escape are not shown. The
                    // else branch shows the placeholder and a dark background instead.
                    if (!s.contains("\\u")) {

                        // Cleans URL-encoded parts: "%20" becomes a space, "%2D" a dash, and a
                        // "StreamUrl='" marker a dash. For example "Artist%20%2D%20Song" becomes
                        // "Artist - Song".
                        s = s.replace("%20", " ").replace("%2D","-").replace("StreamUrl='", "-");

                        if (MainActivity.thisA != null){
                            MainActivity.thisA.stationTrack.setText(s);
                            MainActivity.thisA.sliderPanelStationTrack.setText(s);
                        }
                        if (CategoryActivity.categoryActivity != null){
                            CategoryActivity.categoryActivity.stationTrack.setText(s);
                            CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(s);
                        }
                        if (StationActivity.intentActivity != null){
                            StationActivity.intentActivity.stationTrack.setText(s);
                            StationActivity.intentActivity.sliderPanelStationTrack.setText(s);
                        }

                        // Stored on the service so updateNotification and the ready branch of the
                        // player listener show the same title.
                        playerService.nowPlaying = s;
                        playerService.updateNotification(Constants.isPlaying);

                        // The cover search runs only when the "album_cover" setting is on.
                        if ((SharedPref.checkSettings(playerService.getApplicationContext(), "album_cover"))) {

                            // A title that is only a dash, with or without spaces, names no track,
                            // so no cover is searched for it.
                            if (!s.equals(" -") && !s.equals(" - ") && !s.equals("-")) {

                                // Characters that would break the search query are dropped, and
                                // slashes become spaces. For example "AC/DC - Song" becomes
                                // "AC DC - Song".
                                s = s.replace("#", "").replace(":","").replace("|","").replace("\\"," ").replace("/"," ");

                                // Each new title starts a new search. The per-screen handlers in
                                // CoverSearchTask make sure only the latest result is applied.
                                CoverSearchTask coverSearchTask = new CoverSearchTask();
                                coverSearchTask.execute(s);

                            }
                        }
                    } else {
                        // Escaped titles show the placeholder text, and with covers enabled, each
                        // open screen gets a dark background.
                        if (MainActivity.thisA != null){
                            MainActivity.thisA.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            MainActivity.thisA.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            if ((SharedPref.checkSettings(playerService.getApplicationContext(), "album_cover"))) {
                                // Posting to a Handler runs the Picasso load on a later pass of
                                // the main loop, after the current update finishes.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get()
                                                .load(R.color.dark)
                                                .priority(Picasso.Priority.HIGH)
                                                .into(MainActivity.thisA.iv_background);

                                        MainActivity.thisA.iv_background.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }

                        if (CategoryActivity.categoryActivity != null){
                            CategoryActivity.categoryActivity.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            if ((SharedPref.checkSettings(playerService.getApplicationContext(), "album_cover"))) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get()
                                                .load(R.color.dark)
                                                .priority(Picasso.Priority.HIGH)
                                                .into(CategoryActivity.categoryActivity.iv_background);

                                        CategoryActivity.categoryActivity.iv_background.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                        if (StationActivity.intentActivity != null){
                            StationActivity.intentActivity.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            StationActivity.intentActivity.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                            if ((SharedPref.checkSettings(playerService.getApplicationContext(), "album_cover"))) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get()
                                                .load(R.color.dark)
                                                .priority(Picasso.Priority.HIGH)
                                                .into(StationActivity.intentActivity.iv_background);

                                        StationActivity.intentActivity.iv_background.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                        // The notification shows the placeholder as well, so it matches the
                        // screens.
                        playerService.nowPlaying = Constants.STATE_NON_CURRENT_TRACK;
                        playerService.updateNotification(Constants.isPlaying);
                    }
                }
            }
            else {
                // Same placeholder as the escaped-title case, but the cover background is left as
                // it is.
                if (MainActivity.thisA != null){
                    MainActivity.thisA.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                    MainActivity.thisA.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                }
                if (CategoryActivity.categoryActivity != null){
                    CategoryActivity.categoryActivity.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                    CategoryActivity.categoryActivity.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                }
                if (StationActivity.intentActivity != null){
                    StationActivity.intentActivity.stationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                    StationActivity.intentActivity.sliderPanelStationTrack.setText(Constants.STATE_NON_CURRENT_TRACK);
                }
                playerService.nowPlaying = Constants.STATE_NON_CURRENT_TRACK;
                playerService.updateNotification(Constants.isPlaying);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Hands the title, or null for the placeholder, to MetadataTask, which updates the screens on
     * the main thread.
     */
    public void setOnIcyMetaData(String resp){

        MetadataTask metadataTask = new MetadataTask();
        metadataTask.execute(resp);
    }

    /**
     * Looks up a cover image for a track title in the background, then shows it on each open
     * screen after a 3-second debounce.
     */
    static final class CoverSearchTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {

            // Stays empty when the response has neither "imageUrl" nor "error". onPostExecute then
            // changes nothing.
            String album = "";
            String s = strings[0];

            try {

                // The title is encoded before the query is built, so URI.create does not reject
                // the string and & + % ? stay part of the query.
                String channel = JsonUtils.getJSONCover(playerService.getApplicationContext(), URI.create("http://radio-covers.example/files/searchcovers.php?query=" + Uri.encode(s)));

                // A response that is not a JSON object throws JSONException and becomes an "error:
                // ..." result.
                JSONObject jsonObjectData = new JSONObject(channel);

                // optString returns "" for a missing key, so only a non-empty "error" field counts
                // as an error.
                String error = jsonObjectData.optString("error");

                album = jsonObjectData.optString("imageUrl");

                // A reported error replaces any image URL, so the result always becomes the error
                // text.
                if (!error.isEmpty()) {
                    album = "error: " + error;
                }

            }
            catch (JSONException e) {
                album = "error: " + e.getMessage();
            }
            catch (Exception e) {
                album = "error: " + e.getMessage();
            }
            // The result is an image URL, an "error: ..." text, or an empty string. onPostExecute
            // branches on which of these it got.
            return album;
        }

        @Override
        protected void onPostExecute(String s) {

            // Cleared at once so that an empty result leaves no old cover URL behind.
            URL_cover = null;

            if (s!=null) {
                if (!s.isEmpty()) {

                    // A substring test: any result containing "error" takes this branch and makes
                    // each open screen's background transparent.
                    if (s.contains("error")){

                        // The error text is stored as the cover value, so code reading URL_cover
                        // sees it instead of a URL.
                        URL_cover = s;

                        if (MainActivity.thisA != null){
                            // Clearing the handler first means that with quick title changes, only
                            // the last result reaches the screen, 3 seconds after it arrives.
                            handlerCover_mainA.removeCallbacksAndMessages(null);

                            // The 3000 ms delay, repeated for each screen, holds the old
                            // background for 3 seconds before the change.
                            handlerCover_mainA.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Loading a transparent color through Picasso clears the old
                                    // cover, with the same fade-in used for real covers.
                                    Picasso.get()
                                            .load(android.R.color.transparent)
                                            .priority(Picasso.Priority.HIGH)
                                            .fit()
                                            .error(android.R.color.transparent)
                                            .into(MainActivity.thisA.iv_background,new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    // Fades the view in from alpha 0 to 1 over 200 ms
                                                    // after each successful load.
                                                    MainActivity.thisA.iv_background.setAlpha(0f);
                                                    MainActivity.thisA.iv_background.animate().setDuration(200).alpha(1f).start();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });

                                    // Visibility is set right after the load starts, not in the
                                    // callback, so the view is visible even if the load fails.
                                    MainActivity.thisA.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);

                        }
                        if (CategoryActivity.categoryActivity != null){

                            handlerCover_catA.removeCallbacksAndMessages(null);

                            handlerCover_catA.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.get()
                                            .load(android.R.color.transparent)
                                            .priority(Picasso.Priority.HIGH)
                                            .error(android.R.color.transparent)
                                            .into(CategoryActivity.categoryActivity.iv_background,new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    CategoryActivity.categoryActivity.iv_background.setAlpha(0f);
                                                    CategoryActivity.categoryActivity.iv_background.animate().setDuration(200).alpha(1f).start();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });

                                    CategoryActivity.categoryActivity.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);

                        }
                        if (StationActivity.intentActivity != null){

                            handlerCover_stationA.removeCallbacksAndMessages(null);

                            handlerCover_stationA.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the station icon URL but does not use the result.
                                    Constants.arrayList_play.get(Constants.playPos).getIconUrl();
                                    Picasso.get()
                                            .load(android.R.color.transparent)
                                            .priority(Picasso.Priority.HIGH)
                                            .error(android.R.color.transparent)
                                            .into(StationActivity.intentActivity.iv_background,new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    StationActivity.intentActivity.iv_background.setAlpha(0f);
                                                    StationActivity.intentActivity.iv_background.animate().setDuration(200).alpha(1f).start();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });

                                    StationActivity.intentActivity.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);
                        }
                    }
                    else {

                        // A plain result is taken as the cover image URL and loaded into each open
                        // screen after the debounce.
                        URL_cover = s;

                        if (MainActivity.thisA != null){
                            handlerCover_mainA.removeCallbacksAndMessages(null);
                            handlerCover_mainA.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The main screen shows the cover through
                                    // Tools.createRoundedImageView, while the other two screens
                                    // load it with Picasso and fade it in.
                                    Tools.createRoundedImageView(playerService.getApplicationContext(),s, MainActivity.thisA.iv_background);
                                    MainActivity.thisA.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);
                        }
                        if (CategoryActivity.categoryActivity != null){

                            handlerCover_catA.removeCallbacksAndMessages(null);

                            handlerCover_catA.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // On a failed load, the error placeholder is transparent, so
                                    // no broken image is left on screen.
                                    Picasso.get()
                                            .load(s)
                                            .priority(Picasso.Priority.HIGH)
                                            .fit()
                                            .error(android.R.color.transparent)
                                            .into(CategoryActivity.categoryActivity.iv_background,new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    CategoryActivity.categoryActivity.iv_background.setAlpha(0f);
                                                    CategoryActivity.categoryActivity.iv_background.animate().setDuration(200).alpha(1f).start();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });
                                    
                                    CategoryActivity.categoryActivity.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);

                        }
                        if (StationActivity.intentActivity != null){

                            handlerCover_stationA.removeCallbacksAndMessages(null);

                            handlerCover_stationA.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.get()
                                            .load(s)
                                            .priority(Picasso.Priority.HIGH)
                                            .fit()
                                            .error(android.R.color.transparent)
                                            .into(StationActivity.intentActivity.iv_background,new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    StationActivity.intentActivity.iv_background.setAlpha(0f);
                                                    StationActivity.intentActivity.iv_background.animate().setDuration(200).alpha(1f).start();
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });

                                    StationActivity.intentActivity.iv_background.setVisibility(View.VISIBLE);
                                }
                            }, 3000);
                        }
                    }
                }
            }
            super.onPostExecute(s);
        }
    }



    /**
     * Formats the header bitrate as the nowBitRate label on the main thread and then refreshes the
     * station texts.
     */
    static final class BitrateTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is passed on. Null comes from stations 256, 52 and 4.
            return strings[0];
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {

            // Null and empty both give "~ kbps". Any other text gets " kbps" added, so "128"
            // becomes "128 kbps".
            if (s != null) {
                if (!s.isEmpty()) {
                    playerService.nowBitRate = s + " kbps";
                }
                else{
                    playerService.nowBitRate = "~ kbps";
                }
            }
            else{
                playerService.nowBitRate = "~ kbps";
            }

            // changeText refreshes the screens only in online mode. It also resets nowPlaying to
            // the placeholder until the next metadata block.
            playerService.changeText();

            super.onPostExecute(s);
        }
    }

    /**
     * Hands the bitrate text, or null for stations without headers, to BitrateTask.
     */
    public void setOnIcyBitrate(String resp){

        BitrateTask bitrateTask = new BitrateTask();
        bitrateTask.execute(resp);
    }

    /***
     * Keep the device awake and hold a WiFi lock
     ***/
    @SuppressLint("WakelockTimeout")
    public void ensureLocked() {
        // WAKE LOCK
        if (wakeLock == null) {
            // The null checks on the fields make repeated calls take each lock only once.
            PowerManager manager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (manager != null) {
                // FULL_WAKE_LOCK keeps the screen and CPU on. acquire() without a timeout holds it
                // until ensureUnlocked releases it, which is why the timeout lint is suppressed.
                wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.belteria.online.radio.pro:wakeLock");
                wakeLock.acquire();
            }
        }

        // WIFI LOCK
        if (wifiLock == null) {
            // The application context is used for WifiManager, so the lock is not tied to this
            // service's context.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // High-performance Wi-Fi mode keeps the radio fully active while the screen is
                // off, so the stream does not stall.
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.belteria.online.radio.pro:wifiLock");
                wifiLock.acquire();
            }
        }
    }

    /***
     * Unlock all
     ***/
    public void ensureUnlocked() {
        // Each lock is released only if it is held, then set to null so ensureLocked can take it
        // again. Calling this twice is harmless.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

    }

    /**
     * Inner receiver that tracks headset state in its own headsetPlugged field. headsetReceiver is
     * an anonymous subclass with the same logic.
     */
    public class MusicIntentReceiver extends BroadcastReceiver {
        /**
         * Starts false, so the sticky broadcast at registration sets it to the current state
         * without logging an unplug.
         */
        boolean headsetPlugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // getIntExtra returns -1 when "state" is missing, which falls to the default case.
                switch (intent.getIntExtra("state", -1)) {
                    // An unplug is logged only after a plug was recorded, so a repeated unplug
                    // broadcast logs nothing.
                    case 0:
                        if (headsetPlugged) {
                            Log.d(TAG, "Headset is unplugged");
                            headsetPlugged = false;
                        }
                        break;

                    // A plug is logged and recorded every time, even when already plugged.
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        headsetPlugged = true;

                        break;

                    // Any value other than 0 or 1, including the -1 default for a missing extra,
                    // is only logged.
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }
}
