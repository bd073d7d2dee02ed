package com.belteria.online.radio.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import radioserver.RadioServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: the server stand-in, a fresh process state, waiting for the
 * background tasks and reading the screen.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the server stand-in, installs the content provider that Robolectric leaves out of
     * the manifest, and clears what a fresh process would not hold.
     */
    public static void freshProcess() {
        RadioServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belteria.online.radio.pro.com.squareup.picasso");
        FragmentMain.categoryArrayList = new ArrayList<>();
        FragmentMain.popularArrayList = new ArrayList<>();
        FragmentMain.latestArrayList = new ArrayList<>();
        FragmentMain.favoriteArrayList = new ArrayList<>();
        Constants.arrayList_favorite.clear();
        Constants.onBackPressed = false;
        Constants.SERVER_DATE = "";
        Constants.profileUserID = 0;
        // The playing state, which a test reads before its own play sets it.
        Constants.isPlaying = false;
        Constants.isPlayed = false;
        Constants.CURRENT_PLAY_STATION_ID = "";
        PlayerService.onStarted = false;
        PlayerService.URL_cover = null;
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The main screen as the launcher reaches it, with its home tab filled from the server and the
     * search tab's station count shown: both tabs' connection checks have answered.
     */
    public static MainActivity mainWithHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home tab", () -> FragmentMain.rv_latest.getAdapter() == FragmentMain.recyclerViewAdapterLatest
                && FragmentMain.recyclerViewAdapterLatest != null && FragmentMain.recyclerViewAdapterPopular != null
                && FragmentMain.recyclerViewAdapterCategory != null && !FragmentMain.mSwipyRefreshLayout.isRefreshing()
                && FragmentTabsSearch.textView_empty.getText().toString().startsWith("Всего"));
        return main;
    }

    /**
     * Waits for the answer of the connection check that the last play, next or previous started:
     * the panel names the station at playPos, its stream plays and its listen is counted. Call it
     * right after the action, before the main looper runs again.
     */
    public static void waitForStationAtPlayPos(MainActivity main) {
        ItemStation station = Constants.arrayList_play.get(Constants.playPos);
        long views = Long.parseLong(station.getTotalViews());
        waitFor("station " + station.getName() + " playing", () -> Constants.isPlaying
                && station.getId().equals(Constants.CURRENT_PLAY_STATION_ID)
                && station.getName().equals(main.tv_station_name.getText().toString())
                && Long.parseLong(station.getTotalViews()) == views + 1);
    }

    /**
     * Hands the intents that the app sent to PlayerService to the running service, as the system
     * does (Robolectric only records them).
     */
    public static void deliverServiceIntents(PlayerService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 2);
        }
    }

    /** The service as the system creates it for the first intent that the app sent it. */
    public static PlayerService startPlayerService() {
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(PlayerService.class, first).create().startCommand(0, 1).get();
    }

    /** Signs a user in through the sign-in stand-in, as its sign-in screen would. */
    public static void signIn(String id, String name, String email) {
        Intent result = new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-" + id)
                .putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email);
        GoogleSignIn.getSignedInAccountFromIntent(result);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + id, null));
    }

    /** Picks the item with this title in the popup menu shown last. */
    public static void clickPopupItem(Activity activity, String title) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under root, in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
