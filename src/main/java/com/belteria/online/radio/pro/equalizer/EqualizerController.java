package com.belteria.online.radio.pro.equalizer;

import android.content.Context;

import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.SharedPref;

/**
 * Перевод уровней полос эквалайзера (миллибелы) в положение ползунков и их сохранение.
 */
public class EqualizerController {

    public EqualizerController() {
    }

    /**
     * Положение ползунка: 0 - нижняя граница диапазона полосы.
     */
    public static int convertToSeekBarValue(short bandLevelMillibel) {
        return bandLevelMillibel - PlayerService.mEqualizer.getBandLevelRange()[0];
    }

    public static short convertToBandLevel(int seekBarValue) {
        return (short) (seekBarValue + PlayerService.mEqualizer.getBandLevelRange()[0]);
    }

    /**
     * Сохраняет текущие уровни пяти полос в миллибелах: PlayerService возвращает их эквалайзеру
     * при следующем запуске.
     */
    public static void saveBandLevels(Context context) {
        SharedPref sharedPref = new SharedPref(context);
        sharedPref.setIsBandLevel0(PlayerService.mEqualizer.getBandLevel((short) 0));
        sharedPref.setIsBandLevel1(PlayerService.mEqualizer.getBandLevel((short) 1));
        sharedPref.setIsBandLevel2(PlayerService.mEqualizer.getBandLevel((short) 2));
        sharedPref.setIsBandLevel3(PlayerService.mEqualizer.getBandLevel((short) 3));
        sharedPref.setIsBandLevel4(PlayerService.mEqualizer.getBandLevel((short) 4));
    }
}
