/*
 * Robolectric tests of the home tab. They check that its genre, popular and latest sections fill
 * from RadioServer, that pull-to-refresh moves changed rows and notifies the adapter only on the
 * main thread, and that failed section loads keep the shown adapters. A last test checks the
 * no-connection toast when the server is stopped. Most tests first wait in mainWithHomeTab until
 * the home tab's adapters exist and the search tab's count has answered.
 */
package com.belteria.online.radio.pro;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.async.AsyncLatest;
import com.belteria.online.radio.pro.async.AsyncPopular;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void homeTabIsFilledFromTheServer() {
        MainActivity main = AppTestSupport.mainWithHomeTab();

        // SERVER_DATE is set from the server in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(Constants.SERVER_DATE.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Nine genres with the most stations first, then the entry that opens them all.
        assertEquals(10, FragmentMain.categoryArrayList.size());
        assertEquals("Посмотреть всё", FragmentMain.categoryArrayList.get(9).getName());
        // The first genre's count uses one of the three plural forms from choosePluralMerge.
        assertTrue(FragmentMain.categoryArrayList.get(0).getTotalStations().matches("\\d+ станц(ия|ии|ий)"));
        // Popular: ten stations, most listened first.
        List<ItemStation> popular = FragmentMain.itemPopularSection.getAllItemsInSection();
        assertEquals(10, popular.size());
        // Each listen count is at most the one before it, so the order is non-increasing.
        for (int i = 1; i < popular.size(); i++) {
            assertTrue(Long.parseLong(popular.get(i - 1).getTotalViews()) >= Long.parseLong(popular.get(i).getTotalViews()));
        }
        assertEquals(10, FragmentMain.itemLatestSection.getAllItemsInSection().size());
        // Nobody is signed in: the favourites section stays hidden.
        assertEquals(View.GONE, FragmentMain.rv_favorite.getVisibility());

        // Only visible views give text, so a hidden section's header would fail these checks.
        List<String> texts = AppTestSupport.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.contains("Жанры ›"));
        assertTrue(texts.contains("Популярное ›"));
        assertTrue(texts.contains("Новинки радио ›"));
        assertTrue(texts.contains(popular.get(0).getName()));
        assertTrue(texts.contains(JsonUtils.choosePluralMerge(Long.parseLong(popular.get(0).getTotalViews()),
                "прослушивание", "прослушивания", "прослушиваний")));
        // The newest station was updated ten minutes before the server started.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches(" \\d+ мин\\. назад")));
    }

    @Test
    public void pullToRefreshDiffsTheChangedLists() throws Exception {
        AppTestSupport.mainWithHomeTab();
        List<ItemStation> before = FragmentMain.itemPopularSection.getAllItemsInSection();
        // Listens move a station above its closest neighbour in the popular list.
        int rising = 1;
        // Picks the station with the smallest listen gap to the one above it, starting from index
        // 1. For views 90, 80, 78, 70 the gaps are 10, 2 and 8, so rising ends as 2.
        for (int i = 2; i < before.size(); i++) {
            if (views(before, i - 1) - views(before, i) < views(before, rising - 1) - views(before, rising)) {
                rising = i;
            }
        }
        // The loop runs from gap down to 0, so gap + 1 listens are counted and the station ends
        // one above its neighbour; with a gap of 2, 78 becomes 81, above 80.
        for (long i = views(before, rising - 1) - views(before, rising); i >= 0; i--) {
            JsonUtils.getJSONString(Constants.URL_STATION_VIEW_ID + before.get(rising).getId());
        }

        // The list changes reach the shown adapter on the main thread only.
        List<Thread> notifiedOn = new CopyOnWriteArrayList<>();
        FragmentMain.recyclerViewAdapterPopular.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifiedOn.add(Thread.currentThread());
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifiedOn.add(Thread.currentThread());
            }
        });

        // The spinner is set by hand and onRefresh is called directly, as the swipe gesture would.
        FragmentMain.mSwipyRefreshLayout.setRefreshing(true);
        ((FragmentMain) MainActivity.thisA.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // Read before the looper runs again, so this is still the list from before the reload.
        List<ItemStation> latestBefore = FragmentMain.itemLatestSection.getAllItemsInSection();
        // Waits for new list instances in both sections, with the same adapters still attached.
        AppTestSupport.waitFor("refreshed sections", () -> FragmentMain.itemPopularSection.getAllItemsInSection() != before
                && FragmentMain.itemLatestSection.getAllItemsInSection() != latestBefore
                && FragmentMain.rv_popular.getAdapter() == FragmentMain.recyclerViewAdapterPopular
                && FragmentMain.rv_latest.getAdapter() == FragmentMain.recyclerViewAdapterLatest);

        List<ItemStation> after = FragmentMain.itemPopularSection.getAllItemsInSection();
        // The rising station and its former upper neighbour have swapped places.
        assertEquals(before.get(rising).getId(), after.get(rising - 1).getId());
        assertEquals(before.get(rising - 1).getId(), after.get(rising).getId());
        // The shown row is bound again with the new order.
        int moved = rising;
        // moved is an effectively final copy for the lambda; getID at moved - 1 returning the
        // rising station shows that the row was bound again.
        AppTestSupport.waitFor("row bound again", () -> before.get(moved).getId().equals(FragmentMain.recyclerViewAdapterPopular.getID(moved - 1)));
        // At least one change callback arrived, and every one of them ran on the main looper's
        // thread.
        assertFalse(notifiedOn.isEmpty());
        for (Thread thread : notifiedOn) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void failedSectionLoadsPutTheirListsBack() {
        AppTestSupport.mainWithHomeTab();
        AsyncPopular popular = new AsyncPopular();
        // Both tasks load a file that is missing on the server, so their loads fail.
        popular.execute("http://radio-api.example/files/missing");
        AsyncLatest latest = new AsyncLatest();
        latest.execute("http://radio-api.example/files/missing");
        AppTestSupport.waitFor("failed loads", () -> popular.getStatus() == AsyncTask.Status.FINISHED
                && latest.getStatus() == AsyncTask.Status.FINISHED);
        // A failed load must leave the previously shown adapters attached.
        assertSame(FragmentMain.recyclerViewAdapterPopular, FragmentMain.rv_popular.getAdapter());
        assertSame(FragmentMain.recyclerViewAdapterLatest, FragmentMain.rv_latest.getAdapter());
    }

    private static long views(List<ItemStation> stations, int position) {
        return Long.parseLong(stations.get(position).getTotalViews());
    }

    @Test
    public void withoutServerTheTabSaysSoAndStopsRefreshing() {
        // Stops the server so the connection check fails; the finally block restarts it even when
        // an assertion fails.
        RadioServer.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for the first toast, which the failed check shows.
            AppTestSupport.waitFor("connection check", () -> ShadowToast.getLatestToast() != null);
            assertEquals("Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());
            // No genres load without the server.
            assertTrue(FragmentMain.categoryArrayList.isEmpty());

            FragmentMain.mSwipyRefreshLayout.setRefreshing(true);
            ((FragmentMain) MainActivity.thisA.getSupportFragmentManager().getFragments().get(0)).onRefresh();
            // The refresh must stop its spinner even when the check fails.
            AppTestSupport.waitFor("refresh check", () -> !FragmentMain.mSwipyRefreshLayout.isRefreshing());
            assertEquals("Отсутствует интернет соединение", ShadowToast.getTextOfLatestToast());
        } finally {
            RadioServer.start();
        }
    }
}
