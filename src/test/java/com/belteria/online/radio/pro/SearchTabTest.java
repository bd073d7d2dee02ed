/*
 * Tests the search tab, which setUp opens by clicking the fourth tab on a fresh main screen.
 * Queries go through the search helper. Each test waits for results, or for the progress bar to
 * hide, before checking the empty-state text, the retry button and the list. The retry test stops
 * the local RadioServer to make a request fail, and starts it again before retrying.
 */
package com.belteria.online.radio.pro;

import android.content.Intent;
import android.view.View;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radioserver.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        main = AppTestSupport.mainWithHomeTab();
        main.findViewById(R.id.tab4).performClick();
    }

    @Test
    public void queryFindsStationsAndATapPlaysOne() {
        // Before any query, the empty state shows the station total, 29 here.
        assertEquals("Всего: 29 радиостанций", FragmentTabsSearch.textView_empty.getText().toString());
        search("джаз");
        AppTestSupport.waitFor("results", () -> FragmentTabsSearch.recyclerView.getChildCount() > 0);
        assertEquals(View.GONE, FragmentTabsSearch.ll_empty.getVisibility());
        for (ItemStation station : FragmentTabsSearch.arrayList) {
            // Each result must contain the query, compared in lower case, somewhere in its name,
            // category and description joined together.
            assertTrue((station.getName() + station.getCats() + station.getDescription()).toLowerCase().contains("джаз"));
        }

        // Tapping the first result starts the player with the first-play action on that station.
        FragmentTabsSearch.recyclerView.getChildAt(0).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.ACTION_FIRST_PLAY, play.getAction());
        assertEquals(FragmentTabsSearch.arrayList.get(0).getId(), Constants.arrayList_play.get(Constants.playPos).getId());
    }

    @Test
    public void noMatchSaysNothingFound() {
        search("нет такой станции");
        AppTestSupport.waitFor("answer", () -> FragmentTabsSearch.progressBar.getVisibility() == View.GONE);
        // A search that succeeds with no match shows this text and hides both the list and the
        // retry button; only a failed request offers a retry.
        assertEquals("Ничего не найдено", FragmentTabsSearch.textView_empty.getText().toString());
        assertEquals(View.GONE, FragmentTabsSearch.button_try.getVisibility());
        assertEquals(View.GONE, FragmentTabsSearch.recyclerView.getVisibility());
    }

    @Test
    public void withoutConnectionTheRetryButtonSearchesAgain() {
        RadioServer.stop();
        // The finally block starts the server again even if an assertion fails, so it is running
        // for the retry and for later tests.
        try {
            search("рок");
            AppTestSupport.waitFor("answer", () -> FragmentTabsSearch.progressBar.getVisibility() == View.GONE);
            assertEquals("Нет интернет соединения", FragmentTabsSearch.textView_empty.getText().toString());
            assertEquals(View.VISIBLE, FragmentTabsSearch.button_try.getVisibility());
        } finally {
            RadioServer.start();
        }
        // The field still holds "рок", so the retry searches for it again, this time with the
        // server up.
        FragmentTabsSearch.button_try.performClick();
        AppTestSupport.waitFor("results", () -> !FragmentTabsSearch.arrayList.isEmpty()
                && FragmentTabsSearch.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, FragmentTabsSearch.ll_empty.getVisibility());
    }

    private static void search(String query) {
        // The search button is looked up in the edit text's parent, so it must sit in the same
        // container as the field.
        FragmentTabsSearch.editText_search.setText(query);
        ((View) FragmentTabsSearch.editText_search.getParent()).findViewById(R.id.button_search).performClick();
    }
}
