/*
 * Exercises the player end to end under Robolectric. A station is started from the home tab or
 * through MainActivity.showInter, and PlayerService is then started from the intent that produced.
 * The tests watch the player panel, the notification, the media session and the shared state in
 * Constants and PlayerService. Robolectric records service intents instead of running them, so
 * most control steps are followed by deliverServiceIntents before their effect is checked.
 * tearDown stops a service that is still running, so the static player state does not carry over
 * into the next test.
 */
package com.belteria.online.radio.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.icy.IcyHttpDataSource;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.receivers.BluetoothReceiver;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private MainActivity main;
    /**
     * Set only by tests that start the player; null tells tearDown that there is nothing to stop.
     */
    private PlayerService service;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        main = AppTestSupport.mainWithHomeTab();
    }

    @After
    public void tearDown() {
        // Both checks are needed: service stays null in tests that never start it, and onStarted
        // is already false when a test has stopped the player itself.
        if (service != null && PlayerService.onStarted) {
            main.sendPlayerAction(PlayerService.ACTION_STOP);
            AppTestSupport.deliverServiceIntents(service);
        }
    }

    @Test
    public void tapOnStationPlaysItAndShowsItsTrack() {
        // Records each distinct text that the track line takes, skipping repeats, so the order of
        // the connecting and buffering states can be checked afterwards.
        List<String> shown = new ArrayList<>();
        main.stationTrack.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(s.toString())) {
                    shown.add(s.toString());
                }
            }
        });
        // The listen count is read before playing, so that the increment from the first play can
        // be checked.
        ItemStation station = FragmentMain.itemPopularSection.getAllItemsInSection().get(1);
        long views = Long.parseLong(station.getTotalViews());
        RecyclerView popularRow = FragmentMain.rv_popular.getChildAt(0).findViewById(R.id.recycler_view_list);
        // The click goes to the card of the second popular station. That makes the popular section
        // the play list and 1 the play position.
        popularRow.getChildAt(1).findViewById(R.id.cv_main).performClick();

        assertEquals(1, Constants.playPos);
        assertEquals(station.getId(), Constants.arrayList_play.get(1).getId());
        // The service is started from the recorded intent before any panel state is checked.
        service = AppTestSupport.startPlayerService();
        assertEquals(View.VISIBLE, main.player_panel.getVisibility());
        // The wait ends when the station's stored track shows, or when any "artist - title" text
        // other than the not-current placeholder appears; either one is accepted.
        AppTestSupport.waitFor("track title", () -> shown.contains(station.getTrack()) || shown.stream().anyMatch(t -> t.contains(" - ") && !t.equals(Constants.STATE_NON_CURRENT_TRACK)));

        // Connecting must be the first text shown, and buffering must come later, never first.
        assertEquals(Constants.STATE_CONNECTING, shown.get(0));
        assertTrue(shown.toString(), shown.indexOf(Constants.STATE_BUFFERING) > 0);
        assertEquals(station.getName(), main.tv_station_name.getText().toString());
        // The second panel line joins the station's category and a 128 kbps bit rate with a middle
        // dot.
        AppTestSupport.waitFor("bitrate", () -> main.txt_songartistname_slidetoptwo.getText().toString().equals(station.getCats() + " · 128 kbps"));
        assertTrue(Constants.isPlaying);
        assertPanelButton(R.drawable.ic_pause, "Пауза");
        // The first play registered a listen, which the panel shows.
        AppTestSupport.waitFor("listen counted", () -> Long.parseLong(Constants.arrayList_play.get(1).getTotalViews()) == views + 1);
        // The info line starts with the new count: for example, 42 listens before the play gives
        // "43 прослушива", followed by whatever word ending the count takes.
        assertTrue(main.tv_station_info.getText().toString().startsWith((views + 1) + " прослушива"));

        // Stop hides the panel and clears the service's started flag once its intent is delivered.
        main.findViewById(R.id.button_stop).performClick();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(View.GONE, main.player_panel.getVisibility());
        assertFalse(PlayerService.onStarted);
    }

    @Test
    public void nextAndPreviousWrapAroundAndNeedANetwork() {
        ArrayList<ItemStation> latest = FragmentMain.itemLatestSection.getAllItemsInSection();
        // showInter starts at position 0 of the latest section's list.
        main.showInter(0, latest, "latest");
        service = AppTestSupport.startPlayerService();
        // Each press waits for the station at the new position before the next press comes.
        AppTestSupport.waitForStationAtPlayPos(main);

        // Previous from the first station wraps to the last one, index size − 1.
        main.findViewById(R.id.button_previous).performClick();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(latest.size() - 1, Constants.playPos);
        AppTestSupport.waitForStationAtPlayPos(main);
        // Next from the last station wraps back to 0, and a further next moves to 1.
        main.findViewById(R.id.button_next).performClick();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(0, Constants.playPos);
        AppTestSupport.waitForStationAtPlayPos(main);
        main.findViewById(R.id.button_next).performClick();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(1, Constants.playPos);
        AppTestSupport.waitForStationAtPlayPos(main);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, next must leave the position at 1 and show the no-connection
        // toast instead of switching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.button_next).performClick();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(1, Constants.playPos);
        assertEquals("Нет интернет соединения", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unavailableStationShowsItsErrorAndThePlayIcon() {
        ArrayList<ItemStation> list = new ArrayList<>();
        // A one-station list whose stream the test expects to fail, so connecting ends in the
        // error state.
        list.add(new ItemStation("999", "Радио Тишина", "", "http://radio-api.example/stream/down", "", "0", "0", "0",
                "Поп", "1", " ", "1", "2026-01-01 00:00:00"));
        main.showInter(0, list, "popular");
        service = AppTestSupport.startPlayerService();
        AppTestSupport.waitFor("error", () -> main.stationTrack.getText().toString().equals(Constants.STATE_ERROR_CONNECTING));
        // After the error, the button returns to play and the buffering spinner is hidden.
        assertPanelButton(R.drawable.ic_play, "Пуск");
        assertEquals(View.GONE, main.findViewById(R.id.progressBarBuffering).getVisibility());
    }
    @Test
    public void foundCoverShowsOnThePanel() {
        ArrayList<ItemStation> list = new ArrayList<>();
        list.add(FragmentMain.itemPopularSection.getAllItemsInSection().get(0));
        // The cover expected below belongs to this track, so the test first pins the track.
        assertEquals("Белые Ночи - Лето в городе", list.get(0).getTrack());
        main.showInter(0, list, "popular");
        service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);
        // Both the cover address held by PlayerService and the visible background image must be
        // set; one without the other keeps the wait going until it fails.
        AppTestSupport.waitFor("cover", () -> "http://radio-covers.example/files/covers/belye-nochi.png".equals(PlayerService.URL_cover)
                && main.iv_background.getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificationAndMediaButtonsControlThePlayer() throws Exception {
        main.showInter(0, FragmentMain.itemPopularSection.getAllItemsInSection(), "popular");
        service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);
        // The notification title is compared only after nowPlaying holds an "artist - title" text.
        AppTestSupport.waitFor("track title", () -> service.nowPlaying.contains(" - "));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 101, and action 2 is expected to be the
        // pause action while playing.
        Notification shown = shadowOf(notifications).getNotification(101);
        assertEquals(service.nowPlaying, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", shown.actions[2].title.toString());

        // Sent straight to BluetoothReceiver as a media-button broadcast with a next key. Idling
        // the main looper runs the receiver, and the service intent it sends is then delivered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BluetoothReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.deliverServiceIntents(service);
        assertEquals(1, Constants.playPos);
        AppTestSupport.waitForStationAtPlayPos(main);
        assertPanelButton(R.drawable.ic_pause, "Пауза");

        // Fires the notification's pause action through its PendingIntent, as a tap on it would.
        shown.actions[2].actionIntent.send(0);
        AppTestSupport.deliverServiceIntents(service);
        assertFalse(Constants.isPlaying);
        assertPanelButton(R.drawable.ic_play, "Пуск");

        // The media session's keys: the single play/pause button, then stop.
        pressSessionKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppTestSupport.waitFor("resumed by the key", () -> Constants.isPlaying);
        // Stop through the session ends the service itself, which Robolectric records as a stopped
        // PlayerService.
        pressSessionKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(PlayerService.onStarted);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    public void metadataWithoutTitleKeepsTheStream() throws Exception {
        main.showInter(0, FragmentMain.itemPopularSection.getAllItemsInSection(), "popular");
        service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);
        // The player is paused first, so any restart caused by the metadata would show up as a
        // newly started service.
        main.sendPlayerAction(PlayerService.ACTION_PAUSE);
        AppTestSupport.deliverServiceIntents(service);

        // The metadata constructor takes the key map and is reached through reflection. The map it
        // gets holds only StreamUrl, with no StreamTitle.
        Constructor<IcyHttpDataSource.IcyMetadata> metadata = IcyHttpDataSource.IcyMetadata.class.getDeclaredConstructor(Map.class);
        metadata.setAccessible(true);
        service.onIcyMetaData(metadata.newInstance(Collections.singletonMap("StreamUrl", "")));
        // 400 ms of main-looper time lets any delayed work posted by the callback run before the
        // test checks that no service was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void callsAndAudioFocusPauseOrDuck() {
        // With autoplay after calls turned on, the end of a ringing call must resume playback.
        new SharedPref(RuntimeEnvironment.getApplication()).setIsAutoplayForCall(true);
        main.showInter(0, FragmentMain.itemPopularSection.getAllItemsInSection(), "popular");
        service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);

        // Ducking lowers the volume to 0.3, and regaining focus restores it to 1.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, PlayerService.player.getVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, PlayerService.player.getVolume(), 0.001f);

        // The ringing broadcast must pause playback once idling the main looper has run its
        // receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constants.isPlaying);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        AppTestSupport.waitFor("resumed after the call", () -> Constants.isPlaying);

        // A permanent focus loss pauses playback and also clears playWhenReady on the player.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Constants.isPlaying);
        assertFalse(PlayerService.player.getPlayWhenReady());
    }

    /** A key that the system hands to the service's media session (Robolectric has no session service). */
    private void pressSessionKey(int keyCode) throws Exception {
        // The session wrapper's object is cast to the framework MediaSession so that its private
        // fields can be read.
        MediaSession session = (MediaSession) service.mMediaSession.getMediaSession();
        // MediaSession keeps a private handler wrapper in mCallback, and that wrapper keeps the
        // app's Callback in its own mCallback. getDeclaredField throws NoSuchFieldException if the
        // Android version under test names either field differently.
        Field handler = MediaSession.class.getDeclaredField("mCallback");
        handler.setAccessible(true);
        Object callbackHandler = handler.get(session);
        Field callback = callbackHandler.getClass().getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((MediaSession.Callback) callback.get(callbackHandler)).onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    /**
     * Checks the play/pause button by the drawable resource it was created from and by the label
     * next to it, for example ic_pause with "Пауза" while playing.
     */
    private void assertPanelButton(int image, String word) {
        assertEquals(image, shadowOf(main.button_play_pause.getDrawable()).getCreatedFromResId());
        assertEquals(word, ((TextView) main.findViewById(R.id.text_play_pause)).getText().toString());
    }
}
