/*
 * Robolectric tests of signing in and of a signed-in user's favourites and own stations, driving
 * the real activities and fragments against the RadioServer that freshProcess starts. Sign-in goes
 * either through GoogleSignInActivity, answered with a result intent carrying token, id, name and
 * email extras, or straight through AppTestSupport.signIn. The tests then read the fragments'
 * static views and lists. Background work is awaited with waitFor, which runs the main looper
 * until a condition holds. setUp resets the static state before each test, since it would
 * otherwise carry over between tests.
 */
package com.belteria.online.radio.pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belteria.online.radio.pro.activity.AddStationActivity;
import com.belteria.online.radio.pro.activity.GoogleSignInActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsFavorite;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void signInFromMyRadioShowsTheProfileAndSignOutEndsIt() {
        MainActivity main = AppTestSupport.mainWithHomeTab();
        // Cleared so that the wait below passes only once sign-in has built the favourites adapter
        // anew.
        FragmentMain.recyclerViewAdapterFavorite = null;
        // The My Radio login view starts GoogleSignInActivity; that intent is taken from the main
        // activity's recorded starts and used to build the activity.
        FragmentTabsMyRadio.login.performClick();
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Clicking sign-in starts the account picker for a result. receiveResult answers it with
        // RESULT_OK and the extras that the app reads as the chosen account.
        signIn.findViewById(R.id.signInButton).performClick();
        Intent screen = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-anna").putExtra(GoogleSignIn.EXTRA_ID, "anna")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Анна Смирнова").putExtra(GoogleSignIn.EXTRA_EMAIL, "anna@mail.example"));

        // All four must hold before the profile views are read: the activity finished, the server
        // assigned a positive user id, the favourites list loaded and the home tab's favourites
        // adapter exists.
        AppTestSupport.waitFor("profile", () -> signIn.isFinishing() && Constants.profileUserID > 0
                && !FragmentTabsFavorite.arrayList.isEmpty() && FragmentMain.recyclerViewAdapterFavorite != null);
        // The home tab's favourites, hidden while nobody was signed in, show up.
        assertEquals(View.VISIBLE, FragmentMain.rv_favorite.getVisibility());
        // The greeting toast is built from the display name extra.
        assertEquals("Здравствуйте, Анна Смирнова", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, FragmentTabsMyRadio.profile_ll.getVisibility());
        assertEquals("Анна Смирнова", FragmentTabsMyRadio.tv_profile_name.getText().toString());
        assertEquals("anna@mail.example", FragmentTabsMyRadio.tv_profile_email.getText().toString());
        assertEquals("Мой профиль", FragmentTabsMyRadio.tv_login.getText().toString());
        // The id count field shows the server-assigned profileUserID as plain text.
        assertEquals(String.valueOf(Constants.profileUserID), FragmentTabsMyRadio.tv_profile_tab_id_count.getText().toString());
        assertEquals(View.VISIBLE, FragmentTabsFavorite.ll_options.getVisibility());

        // A new GoogleSignInActivity opened while a user is signed in shows the sign-out controls
        // instead of the sign-in button.
        GoogleSignInActivity profile = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.signOutAndDisconnect).getVisibility());
        profile.findViewById(R.id.signOutButton).performClick();
        // Sign-out completes asynchronously, and the sign-in button reappearing marks its end.
        AppTestSupport.waitFor("signed out", () -> profile.findViewById(R.id.signInButton).getVisibility() == View.VISIBLE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Leaving the profile screen makes the My Radio tab hide the profile block and reset its
        // label to the sign-in text.
        profile.onBackPressed();
        AppTestSupport.waitFor("my radio", () -> FragmentTabsMyRadio.profile_ll.getVisibility() == View.GONE);
        assertEquals("Авторизация", FragmentTabsMyRadio.tv_login.getText().toString());
    }

    @Test
    public void cancelledSignInStaysSignedOut() {
        AppTestSupport.mainWithHomeTab();
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        signIn.findViewById(R.id.signInButton).performClick();
        // A cancelled picker returns a null data intent, and the activity must handle it without
        // signing anyone in.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A condition that is already true still runs the looper once for 50 ms, which lets the
        // result handling finish.
        AppTestSupport.waitFor("answer", () -> true);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signInButton).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.signOutAndDisconnect).getVisibility());
    }

    @Test
    public void favouritesShowInBothTabsAndFollowTheChosenSort() {
        // Signs the user in directly, without the sign-in screen, before any activity exists.
        AppTestSupport.signIn("boris", "Борис", "boris@mail.example");
        for (String id : new String[]{"1", "58", "3"}) {
            // Adds three favourites on the server in the order 1, 58, 3 with this user's token, so
            // the app finds them when it loads.
            JsonUtils.getJSONString("https://radio-app.example/api/favorite?add=" + id + "&token=boris");
        }
        // Cleared so that the wait proves a new adapter was built from the loaded favourites.
        FragmentTabsFavorite.adapterSongList = null;
        MainActivity main = AppTestSupport.mainWithHomeTab();
        AppTestSupport.waitFor("favourites", () -> FragmentTabsFavorite.adapterSongList != null
                && FragmentMain.favoriteArrayList.size() == 3);
        assertEquals(View.VISIBLE, FragmentMain.rv_favorite.getVisibility());
        // Three favourites take the few form: 3 % 10 is 3 and 3 % 100 is 3.
        assertEquals("3 станции", FragmentTabsMyRadio.tv_profile_tab_fav_count.getText().toString());
        // The "add your station" row, then the favourites in the order they were added.
        assertEquals(" add_user_station", FragmentTabsFavorite.arrayList.get(0).getId());
        // subList(1, 4) skips the add row at index 0 and covers exactly the three favourites.
        assertEquals(ids("1", "58", "3"), ids(FragmentTabsFavorite.arrayList.subList(1, 4)));

        // Opens the favourites tab, then picks the name sort from its options popup.
        main.findViewById(R.id.tab3).performClick();
        FragmentTabsFavorite.ll_options.performClick();
        AppTestSupport.clickPopupItem(main, "По имени станции");
        // Cleared again so that the wait catches the adapter rebuilt after sorting.
        FragmentTabsFavorite.adapterSongList = null;
        AppTestSupport.waitFor("sorted", () -> FragmentTabsFavorite.adapterSongList != null);
        assertEquals("по имени станции", FragmentTabsFavorite.tv_fav_sortby.getText().toString());
        List<ItemStation> sorted = FragmentTabsFavorite.arrayList.subList(1, 4);
        // Checking neighbouring pairs is enough to prove ascending order, case ignored.
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getName().compareToIgnoreCase(sorted.get(i).getName()) <= 0);
        }

        // Child 1 is the first sorted favourite, since child 0 is the add row. Clicking it sends
        // ACTION_FIRST_PLAY to PlayerService and points the play list and position at that
        // station.
        FragmentTabsFavorite.recyclerView.getChildAt(1).performClick();
        assertEquals(PlayerService.ACTION_FIRST_PLAY, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(sorted.get(0).getId(), Constants.arrayList_play.get(Constants.playPos).getId());
    }

    @Test
    public void panelToggleAddsAndRemovesTheFavourite() {
        AppTestSupport.signIn("vera", "Вера", "vera@mail.example");
        MainActivity main = AppTestSupport.mainWithHomeTab();
        // Starts the first latest station. The service is then created from the intent this sent,
        // and the test waits until that station plays, so the panel's favourite button refers to
        // it.
        main.showInter(0, FragmentMain.itemLatestSection.getAllItemsInSection(), "latest");
        PlayerService service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);
        String id = Constants.arrayList_play.get(0).getId();
        assertEquals("☆ В избранное", main.button_fav.getText().toString());

        main.button_fav.performClick();
        // Adding updates both lists: the home tab's favourites grow to one station, and the tab's
        // list holds the add row plus that station.
        AppTestSupport.waitFor("added", () -> FragmentMain.favoriteArrayList.size() == 1 && FragmentTabsFavorite.arrayList.size() == 2);
        assertEquals("★ В избранном", main.button_fav.getText().toString());
        assertEquals(id, FragmentTabsFavorite.arrayList.get(1).getId());
        // The server's favourite list for this token now contains the station's id.
        assertTrue(JsonUtils.getJSONString("https://radio-app.example/api/favorite?get=true&token=vera").contains("\"id\":\"" + id + "\""));

        // A second click on the same button removes the favourite again.
        main.button_fav.performClick();
        AppTestSupport.waitFor("removed", () -> "☆ В избранное".equals(main.button_fav.getText().toString())
                && FragmentTabsFavorite.arrayList.size() == 1);
        // Robolectric only records the stop intent; deliverServiceIntents passes it, and any
        // intents queued before it, to the running service.
        main.sendPlayerAction(PlayerService.ACTION_STOP);
        AppTestSupport.deliverServiceIntents(service);
    }

    @Test
    public void ownStationIsAddedFromTheFormAndDeletedFromItsPopup() {
        AppTestSupport.signIn("gleb", "Глеб", "gleb@mail.example");
        MainActivity main = AppTestSupport.mainWithHomeTab();
        // On the favourites tab, row 0 is the add-your-station row, and clicking it opens
        // AddStationActivity with the app's version code as an extra.
        main.findViewById(R.id.tab3).performClick();
        AppTestSupport.waitFor("favourites tab", () -> FragmentTabsFavorite.recyclerView.getChildCount() > 0);
        FragmentTabsFavorite.recyclerView.getChildAt(0).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(107, form.getIntExtra("app_version_code", 0));
        AddStationActivity add = Robolectric.buildActivity(AddStationActivity.class, form).setup().get();

        // Saving with an empty name and stream URL is refused with a toast, and the form stays
        // open.
        add.findViewById(R.id.button_save).performClick();
        assertEquals("Укажите название и адрес потока", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_station_name)).setText("Моя волна");
        ((EditText) add.findViewById(R.id.et_stream_url)).setText("http://radio-api.example/stream/1");
        add.findViewById(R.id.button_save).performClick();
        // A valid save finishes the form and appends the station after the add row.
        AppTestSupport.waitFor("saved", () -> add.isFinishing() && FragmentTabsFavorite.arrayList.size() == 2);
        assertEquals("Станция добавлена", ShadowToast.getTextOfLatestToast());
        ItemStation own = FragmentTabsFavorite.arrayList.get(1);
        assertEquals("Моя волна", own.getName());
        // The own station is marked with "userstation" in its last-update field.
        assertEquals("userstation", own.getLastUpdate());

        // Waits for the RecyclerView to lay out the new row before its options icon is clicked.
        AppTestSupport.waitFor("row", () -> FragmentTabsFavorite.recyclerView.getChildCount() == 2);
        FragmentTabsFavorite.recyclerView.getChildAt(1).findViewById(R.id.imageView_option_songlist).performClick();
        // Deleting from the row's popup leaves only the add row.
        AppTestSupport.clickPopupItem(main, "Удалить");
        AppTestSupport.waitFor("deleted", () -> FragmentTabsFavorite.arrayList.size() == 1);
        assertEquals("Станция удалена", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a list from the given ids in their given order, for comparing with assertEquals.
     */
    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    /**
     * Maps stations to their ids, keeping list order.
     */
    private static List<String> ids(List<ItemStation> stations) {
        List<String> list = new ArrayList<>();
        for (ItemStation station : stations) {
            list.add(station.getId());
        }
        return list;
    }
}
