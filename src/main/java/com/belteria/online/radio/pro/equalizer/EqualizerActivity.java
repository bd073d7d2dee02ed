/*
 * Binds the equalizer, bass boost and virtualizer effects, which are static fields of
 * PlayerService, to a switch, five band sliders, two strength sliders and a preset list. Each user
 * change is applied to the live effect at once and written to SharedPref, with band levels saved
 * through EqualizerController. Everything after the startEqualizer call dereferences
 * PlayerService.mEqualizer, so the equalizer must exist before any control is built. Presets are
 * read from it into a single section for AdapterPresets.
 */
package com.belteria.online.radio.pro.equalizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.adapters.sections.AdapterPresets;
import com.belteria.online.radio.pro.item.ItemPreset;
import com.belteria.online.radio.pro.item.sectionitems.ItemPresetSection;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.util.ArrayList;

/**
 * Эквалайзер играющего потока: включение, пять полос, усиление баса, виртуализатор и пресеты.
 * Значения сохраняются, и PlayerService применяет их при запуске звука.
 */
public class EqualizerActivity extends AppCompatActivity {

    /**
     * Cleared in onDestroy only while it still points at this instance, so an older screen's
     * destruction does not wipe a newer screen's reference.
     */
    public static EqualizerActivity equalizerActivity;
    public static Context context;
    public static SwitchButton switchEnable;
    public static SeekBar eqSlider0, eqSlider1, eqSlider2, eqSlider3, eqSlider4;

    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the inflated views
        // use it.
        if (SharedPref.checkSettings(getApplicationContext(), "pref_dark_theme"))
            setTheme(R.style.AppTheme_Dark);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        equalizerActivity = this;
        context = this;
        sharedPref = new SharedPref(this);
        setContentView(R.layout.activity_equalizer);
        ((TextView) findViewById(R.id.tv_title)).setText("Эквалайзер");
        findViewById(R.id.extra_onback).setOnClickListener(v -> onBackPressed());

        // This call needs PlayerService.playerService to be set. All code below uses mEqualizer
        // without a null check.
        if (PlayerService.mEqualizer == null) {
            PlayerService.playerService.startEqualizer(0);
        }

        switchEnable = findViewById(R.id.switch_equalizer);
        switchEnable.setChecked(sharedPref.getIsEqualizerStatus());
        // The new state is saved first and then applied to the live equalizer, so it is restored
        // at the next start.
        switchEnable.setOnCheckedChangeListener((button, isChecked) -> {
            sharedPref.setIsEqualizerStatus(isChecked);
            PlayerService.mEqualizer.setEnabled(isChecked);
        });

        eqSlider0 = initBandSlider(R.id.eqSlider0, R.id.tv_band0, 0);
        eqSlider1 = initBandSlider(R.id.eqSlider1, R.id.tv_band1, 1);
        eqSlider2 = initBandSlider(R.id.eqSlider2, R.id.tv_band2, 2);
        eqSlider3 = initBandSlider(R.id.eqSlider3, R.id.tv_band3, 3);
        eqSlider4 = initBandSlider(R.id.eqSlider4, R.id.tv_band4, 4);

        SeekBar bassSlider = findViewById(R.id.bassSlider);
        // 0..1000 is the strength range of Android's BassBoost and Virtualizer. The progress is
        // passed on as a short without scaling.
        bassSlider.setMax(1000);
        bassSlider.setProgress(sharedPref.getIsBassLevel());
        bassSlider.setOnSeekBarChangeListener(new SliderListener(progress -> {
            sharedPref.setIsBassLevel((short) progress);
            // The level is saved even when the effect is missing or cannot set strength, so it can
            // still be applied later.
            if (PlayerService.mBass != null && PlayerService.mBass.getStrengthSupported()) {
                PlayerService.mBass.setStrength((short) progress);
            }
        }));

        SeekBar virtualizerSlider = findViewById(R.id.virtualizerSlider);
        virtualizerSlider.setMax(1000);
        virtualizerSlider.setProgress(sharedPref.getIsVirtualizerLevel());
        virtualizerSlider.setOnSeekBarChangeListener(new SliderListener(progress -> {
            sharedPref.setIsVirtualizerLevel((short) progress);
            if (PlayerService.mVirtualizer != null && PlayerService.mVirtualizer.getStrengthSupported()) {
                PlayerService.mVirtualizer.setStrength((short) progress);
            }
        }));

        ArrayList<ItemPreset> presets = new ArrayList<>();
        for (short i = 0; i < PlayerService.mEqualizer.getNumberOfPresets(); i++) {
            // The preset index becomes the item id as text; preset 3 gets id "3". All presets
            // share one gradient image.
            presets.add(new ItemPreset(String.valueOf(i), PlayerService.mEqualizer.getPresetName(i), R.drawable.gradient_7));
        }
        ArrayList<ItemPresetSection> sections = new ArrayList<>();
        sections.add(new ItemPresetSection("Пресеты", "Готовые настройки эквалайзера", presets));
        RecyclerView presetsList = findViewById(R.id.presets_list);
        presetsList.setLayoutManager(new LinearLayoutManager(this));
        presetsList.setAdapter(new AdapterPresets(this, sections));
    }

    private SeekBar initBandSlider(int sliderId, int labelId, int band) {
        // The range holds the minimum and maximum band level in millibels. The slider covers
        // 0..max-min: with a range of -1500..1500, max is 3000, and a 0 mB level sits at progress
        // 1500.
        short[] range = PlayerService.mEqualizer.getBandLevelRange();
        ((TextView) findViewById(labelId)).setText(PlayerService.mEqualizer.getCenterFreq((short) band) / 1000 + " Гц");
        SeekBar slider = findViewById(sliderId);
        slider.setMax(range[1] - range[0]);
        slider.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) band)));
        slider.setOnSeekBarChangeListener(new SliderListener(progress -> {
            PlayerService.mEqualizer.setBandLevel((short) band, EqualizerController.convertToBandLevel(progress));
            // All five band levels are saved after every change, not only the band that moved.
            EqualizerController.saveBandLevels(this);
        }));
        return slider;
    }

    @Override
    protected void onDestroy() {
        if (equalizerActivity == this) {
            equalizerActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Receives only the new progress; each slider supplies its own apply-and-save action.
     */
    interface ProgressChange {
        void onChanged(int progress);
    }

    /**
     * Передает только изменения, сделанные пользователем.
     */
    static final class SliderListener implements SeekBar.OnSeekBarChangeListener {
        private final ProgressChange change;

        SliderListener(ProgressChange change) {
            this.change = change;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls, such as the restores in onCreate, arrive with
            // fromUser false, so restoring values does not save or reapply them.
            if (fromUser) {
                change.onChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
