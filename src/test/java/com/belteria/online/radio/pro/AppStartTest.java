/*
 * Robolectric tests of app start: the splash screen shows the version line and then forwards to
 * MainActivity, whose four tab fragments all exist with only the home tab visible. The splash
 * delay is checked by advancing the main looper's clock, so no real time passes. With the
 * alternative-start preference set, the forward happens during setup.
 */
package com.belteria.online.radio.pro;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.SplashActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsFavorite;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void splashForwardsToMainWithFourTabs() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Версия : 2.4  Сборка: 107",
                ((TextView) splash.get().findViewById(R.id.tv_version_package)).getText().toString());
        // Nothing starts within the first 1000 ms of looper time, but MainActivity has started by
        // 1300 ms, so the delay lies between the two.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Creating the activity stores it in the static MainActivity.thisA, which other code
        // reads.
        assertEquals(main, MainActivity.thisA);
        // The manager lists the fragments in tab order: home, My Radio, favourites, search. All
        // four are added at start, and switching tabs hides and shows them instead of replacing
        // them.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        assertEquals(4, tabs.size());
        assertTrue(tabs.get(0) instanceof FragmentMain && tabs.get(0).isVisible());
        assertTrue(tabs.get(1) instanceof FragmentTabsMyRadio && tabs.get(1).isHidden());
        assertTrue(tabs.get(2) instanceof FragmentTabsFavorite && tabs.get(2).isHidden());
        assertTrue(tabs.get(3) instanceof FragmentTabsSearch && tabs.get(3).isHidden());
        // Every tab's views exist from the start: other screens write into them.
        assertNotNull(FragmentTabsMyRadio.profile_ll);
        assertNotNull(FragmentTabsFavorite.recyclerView);
        assertNotNull(FragmentTabsSearch.recyclerView);

        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        // Selecting tab4 switches to search, and idle runs the fragment transaction before
        // visibility is checked.
        navigation.setSelectedItemId(R.id.tab4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tabs.get(3).isVisible());
        assertTrue(tabs.get(0).isHidden());
    }

    @Test
    public void alternativeStartForwardsAtOnce() {
        // Set before the splash is built, because the splash reads it during setup.
        new SharedPref(RuntimeEnvironment.getApplication()).setIsAlternativeStart(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
