/*
 * Tests the settings screen, the track-line setting and the equalizer on fresh app state, reading
 * SharedPref directly to check what each switch stores. The theme test goes through the whole
 * restart: saving with the dark theme on finishes the main screen, and a new MainActivity built
 * from the started intent must resolve a dark theme. The equalizer test needs a playing service,
 * because the effect is PlayerService.mEqualizer. It sets a band range and a preset by hand
 * because Robolectric's effect provides neither.
 */
package com.belteria.online.radio.pro;

import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.SettingActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterPresets;
import com.belteria.online.radio.pro.equalizer.EqualizerActivity;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.item.ItemPreset;
import com.belteria.online.radio.pro.item.sectionitems.ItemPresetSection;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndEqualizerTest {

    private SharedPref pref;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        pref = new SharedPref(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsAreKeptResetAndTheRestartAppliesTheTheme() {
        MainActivity main = AppTestSupport.mainWithHomeTab();
        // A fresh process starts on the light theme.
        assertTrue(isLightTheme(main));
        main.findViewById(R.id.button_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Switching album covers off is stored at once; the yes button in the default-settings
        // dialog then restores it to on.
        settings.findViewById(R.id.switch_albumCover).performClick();
        assertFalse(pref.getIsAlbumCover());
        settings.findViewById(R.id.ll_default_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_dds).performClick();
        assertTrue(pref.getIsAlbumCover());
        assertEquals("Настройки установлены по умолчанию", ShadowToast.getTextOfLatestToast());

        // The privacy link opens a dialog whose WebView loads the policy page. That dialog is
        // dismissed so that the next getLatestDialog returns the restart dialog.
        settings.findViewById(R.id.textView_privacy).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("http://radio-app.example/files/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        // The dark theme is stored immediately but applied only after the restart.
        settings.findViewById(R.id.switch_darkTheme).performClick();
        assertTrue(pref.getIsDarkTheme());
        // Leaving settings asks whether to restart; yes finishes the old main screen and starts
        // MainActivity again.
        settings.findViewById(R.id.extra_onback).performClick();
        Dialog restart = ShadowDialog.getLatestDialog();
        assertEquals("Настройки сохранены. Перезапустить приложение?",
                ((TextView) restart.findViewById(R.id.tv_dialog_content)).getText().toString());
        restart.findViewById(R.id.button_yes_dds).performClick();
        assertTrue(main.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertFalse(isLightTheme(dark));
        // The lists of the earlier main screen are still held: its sections are built anew.
        AppTestSupport.waitFor("rebuilt home tab", () -> FragmentMain.rv_category.getAdapter() == FragmentMain.recyclerViewAdapterCategory
                && FragmentMain.rv_latest.getAdapter() == FragmentMain.recyclerViewAdapterLatest);
    }

    @Test
    public void restartDialogNoClosesTheScreen() {
        AppTestSupport.mainWithHomeTab();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Going back from settings shows the restart dialog here even though nothing was changed,
        // and no simply closes the screen.
        settings.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no_dds).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void trackLinesFollowTheSetting() {
        // The setting is made before the main screen is built, so the rows are created with the
        // track line hidden.
        pref.setIsTracksForStations(false);
        AppTestSupport.mainWithHomeTab();
        RecyclerView popularRow = FragmentMain.rv_popular.getChildAt(0).findViewById(R.id.recycler_view_list);
        assertEquals(View.GONE, popularRow.getChildAt(0).findViewById(R.id.tvTrack).getVisibility());
    }

    @Test
    public void equalizerPresetIsSavedAndAppliedWhenTheSoundStarts() {
        // With both equalizer flags on, the equalizer button shows on the My Radio tab.
        pref.setIsActiveEqualizer(true);
        pref.setIsEqualizerStatus(true);
        MainActivity main = AppTestSupport.mainWithHomeTab();
        assertEquals(View.VISIBLE, FragmentTabsMyRadio.equalizer.getVisibility());
        // With no player running, the button only shows a toast.
        FragmentTabsMyRadio.equalizer.performClick();
        assertEquals("Для использования эквалайзера, включите плеер", ShadowToast.getTextOfLatestToast());

        main.showInter(0, FragmentMain.itemLatestSection.getAllItemsInSection(), "latest");
        PlayerService service = AppTestSupport.startPlayerService();
        AppTestSupport.waitForStationAtPlayPos(main);
        // A device's band range (Robolectric's equalizer reports 0..0).
        PlayerService.mEqualizer.setParameter(Equalizer.PARAM_LEVEL_RANGE,
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        // Now that the service is playing and the band range is set to -1500..1500, the button
        // opens EqualizerActivity, which is built from the recorded intent.
        FragmentTabsMyRadio.equalizer.performClick();
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView presetsList = equalizer.findViewById(R.id.presets_list);
        // One adapter item, the single presets section.
        assertEquals(1, presetsList.getAdapter().getItemCount());
        // Nor has it presets of its own: the row shows one as a device's would.
        ArrayList<ItemPreset> presets = new ArrayList<>();
        presets.add(new ItemPreset("0", "Обычный", R.drawable.gradient_7));
        ArrayList<ItemPresetSection> sections = new ArrayList<>();
        sections.add(new ItemPresetSection("Пресеты", "", presets));
        // The replacement adapter gives the section one preset, "Обычный" with id 0, so the inner
        // row below holds exactly one card.
        presetsList.setAdapter(new AdapterPresets(equalizer, sections));
        AppTestSupport.waitFor("presets shown", () -> presetsList.getChildCount() == 1);
        RecyclerView presetRow = presetsList.getChildAt(0).findViewById(R.id.recycler_view_list);
        // The inner row is laid out after the outer one, so it is waited for separately.
        AppTestSupport.waitFor("preset shown", () -> presetRow.getChildCount() == 1);

        // The preset's band levels, as the effect sets them.
        PlayerService.mEqualizer.setEnabled(false);
        // With the range -1500..1500, level0 is -1200. The effect is disabled first, so the preset
        // click must turn it back on.
        short level0 = (short) (PlayerService.mEqualizer.getBandLevelRange()[0] + 300);
        PlayerService.mEqualizer.setBandLevel((short) 0, level0);
        // Clicking the preset must enable the effect and the switch and set slider 0 to 300, which
        // is level0 minus the range's low end (-1200 − -1500). It must also store -1200 as band
        // level 0.
        presetRow.getChildAt(0).findViewById(R.id.cv_main).performClick();
        assertTrue(PlayerService.mEqualizer.getEnabled());
        assertTrue(EqualizerActivity.switchEnable.isChecked());
        assertEquals(300, EqualizerActivity.eqSlider0.getProgress());
        assertEquals(level0, (short) pref.getIsBandLevel0());

        // Starting the equalizer from the service must reapply the stored -1200 to band 0, with
        // the effect on.
        service.startEqualizer(0);
        assertTrue(PlayerService.mEqualizer.getEnabled());
        assertEquals(level0, PlayerService.mEqualizer.getBandLevel((short) 0));

        // Stopping the player also finishes the open equalizer screen.
        main.sendPlayerAction(PlayerService.ACTION_STOP);
        AppTestSupport.deliverServiceIntents(service);
        assertTrue(equalizer.isFinishing());
    }

    /**
     * Resolves appcompat's isLightTheme attribute on the activity's theme; a non-zero value means
     * a light theme.
     */
    private static boolean isLightTheme(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }
}
