/*
 * Drives the list screens under Robolectric, on top of the home tab that setUp builds. The screens
 * are the genre list with its per-genre station list, the section header that opens the latest
 * stations, and the favourites list, which has nothing to show when nobody is signed in. Each
 * screen is built from the intent its caller started. The test then waits for the list to fill
 * before asserting on its contents and on the service intent that a station tap starts.
 */
package com.belteria.online.radio.pro;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belteria.online.radio.pro.activity.CategoryActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        main = AppTestSupport.mainWithHomeTab();
    }

    @Test
    public void genreListOpensTheStationsOfAGenreAndATapPlays() {
        // Clicking the header of the first category row starts CategoryActivity. The intent is
        // taken from the shadow and built by hand, because Robolectric records started activities
        // instead of launching them.
        FragmentMain.rv_category.getChildAt(0).findViewById(R.id.openCategoryActivity).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        CategoryActivity genres = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        // Polls until the adapter is set and a row is laid out; the touch on getChildAt(1) below
        // needs the rows in place.
        AppTestSupport.waitFor("genres", () -> genres.recyclerView.getAdapter() != null && genres.recyclerView.getChildCount() > 0);

        List<ItemCategory> all = genres.arrayList;
        assertEquals(12, all.size());
        assertEquals("Поп", all.get(0).getName());
        assertEquals("5 станций", all.get(0).getTotalStations());
        // The second genre is opened by a real touch rather than performClick, so the list's own
        // touch handling is what starts the next screen.
        View second = genres.recyclerView.getChildAt(1);
        tap(genres.recyclerView, second);

        Intent stationsIntent = shadowOf(genres).getNextStartedActivity();
        // The station screen must receive the tapped genre's id as cat_id, not its position.
        assertEquals(all.get(1).getId(), stationsIntent.getStringExtra("cat_id"));
        StationActivity stations = Robolectric.buildActivity(StationActivity.class, stationsIntent).setup().get();
        AppTestSupport.waitFor("stations", () -> stations.recyclerView.getAdapter() != null && stations.recyclerView.getChildCount() > 0);
        // The genre's name must appear among the station screen's visible texts, and every listed
        // station must carry that genre as its category.
        assertTrue(AppTestSupport.visibleTexts(stations.getWindow().getDecorView()).contains(all.get(1).getName()));
        assertEquals(4, stations.arrayList.size());
        for (ItemStation station : stations.arrayList) {
            assertEquals(all.get(1).getName(), station.getCats());
        }

        // Tapping the second station starts PlayerService with the first-play action and points
        // the shared play position at that station.
        stations.recyclerView.getChildAt(1).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.ACTION_FIRST_PLAY, play.getAction());
        assertEquals(stations.arrayList.get(1).getId(), Constants.arrayList_play.get(Constants.playPos).getId());
    }

    @Test
    public void sectionHeaderOpensItsStationList() {
        // The header of the first latest row opens StationActivity with the title "Новинки радио".
        FragmentMain.rv_latest.getChildAt(0).findViewById(R.id.openLatestActivity).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Новинки радио", opened.getStringExtra("name"));
        StationActivity latest = Robolectric.buildActivity(StationActivity.class, opened).setup().get();
        // Waits for the adapter and for the swipe-refresh spinner to stop, which marks the load as
        // finished.
        AppTestSupport.waitFor("latest", () -> latest.adapterSongList != null && !latest.mSwipyRefreshLayout.isRefreshing());
        // The full list must hold more than ten stations and start with the station that heads the
        // home section.
        assertTrue(latest.arrayList.size() > 10);
        assertEquals(FragmentMain.itemLatestSection.getAllItemsInSection().get(0).getId(), latest.arrayList.get(0).getId());
    }

    @Test
    public void anErrorAnswerHidesTheList() {
        // Nobody is signed in, so the server has no favourites to give.
        Intent intent = new Intent(main, StationActivity.class)
                .putExtra("name", "Избранное").putExtra("cat_id", "favorite").putExtra("image", "favorite");
        StationActivity favorites = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
        AppTestSupport.waitFor("answer", () -> !favorites.mSwipyRefreshLayout.isRefreshing());
        // An error answer leaves the spinner stopped and hides the list instead of showing an
        // empty one.
        assertEquals(View.GONE, favorites.recyclerView.getVisibility());
    }

    /**
     * Sends a down and an up event at the child's centre. getLeft and getTop are relative to the
     * list, so the point is already in the list's coordinates. The up comes 50 ms after the down,
     * well under the long-press timeout, so it counts as a tap.
     */
    private static void tap(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
