/*
 * Stores the app's user settings in the private preferences file "setting": playback, display and
 * update flags, two sort orders, and equalizer band, bass and virtualizer levels. Each instance
 * opens the file once and keeps one Editor, which every setter reuses to put a value and call
 * apply(). That makes the change visible in memory at once and writes it to disk in the
 * background. Getters read with fixed defaults. The static check* helpers build a fresh instance
 * on each call and route a key constant to the matching getter, with a fallback value for unknown
 * keys.
 */
package com.belteria.online.radio.pro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    /**
     * These fields are public, so callers can read or write keys directly and bypass the typed
     * accessors and their defaults.
     */
    public SharedPreferences sharedPreferences;
    /**
     * One editor is shared by all setters, so each setter's apply() also commits anything staged
     * earlier on this same editor, including puts made directly on the field.
     */
    public SharedPreferences.Editor editor;
    public Context context;
    /**
     * The static check* methods switch on these exact strings. Changing a value makes the class
     * read a different stored entry, and settings saved under the old key are no longer seen.
     */
    public static final String PREF_NO_TIMEOUT_DISPLAY = "no_timeout_display";
    public static final String PREF_EXIT_KEY_BUTTON = "exit_key_button";
    public static final String PREF_CHECK_UPDATES = "check_updates";
    public static final String PREF_TRACKS_FOR_STATIONS = "tracks_for_stations";
    public static final String PREF_STATION_SORT_BY = "station_sort_by";
    public static final String PREF_SORT_BY_FAV = "sort_by_fav";
    public static final String PREF_ALTERNATIVE_START = "alternative_start";
    public static final String PREF_AUTOPLAY_FOR_CALL = "autoplay_for_call";
    public static final String PREF_AUTOPLAY_FOR_HEADSET = "autoplay_for_headset";
    public static final String PREF_AUTOMOBILE_PROFILE = "automobile";
    public static final String PREF_BANDLEVEL0 = "band_Level_0";
    public static final String PREF_BANDLEVEL1 = "band_Level_1";
    public static final String PREF_BANDLEVEL2 = "band_Level_2";
    public static final String PREF_BANDLEVEL3 = "band_Level_3";
    public static final String PREF_BANDLEVEL4 = "band_Level_4";
    public static final String PREF_EQUALIZER_STATUS = "EQUALIZER_STATUS";
    public static final String PREF_ACTIVE_EQUALIZER = "active_equalizer";
    public static final String PREF_BASS_LEVEL = "bass_Level";
    public static final String PREF_VIRTUALIZER_LEVEL = "virtualizer_Level";
    public static final String PREF_ALBUM_COVER = "album_cover";
    public static final String PREF_DARK_THEME = "pref_dark_theme";

    /**
     * The suppression covers creating the editor here without committing it; commits happen in
     * each setter.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPref(Context context) {
        this.context = context;
        // Every SharedPref built from any Context of this app opens the same named file, so
        // instances see each other's applied writes.
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public Boolean getIsAlternativeStart() {
        return sharedPreferences.getBoolean(PREF_ALTERNATIVE_START, false);
    }

    public void setIsAlternativeStart(Boolean isAlternativeStart) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException when it
        // unboxes for putBoolean. The same holds for every Boolean and Short setter in this class.
        editor.putBoolean(PREF_ALTERNATIVE_START, isAlternativeStart);
        editor.apply();
    }

    public Boolean getIsCheckUpdates() {
        // This defaults to true, as do tracks-for-stations and album cover. Every other boolean
        // flag read here defaults to false.
        return sharedPreferences.getBoolean(PREF_CHECK_UPDATES, true);
    }

    public void setIsCheckUpdates(Boolean checkUpdates) {
        editor.putBoolean(PREF_CHECK_UPDATES, checkUpdates);
        editor.apply();
    }

    public Boolean getIsAutoplayForCall() {
        return sharedPreferences.getBoolean(PREF_AUTOPLAY_FOR_CALL, false);
    }

    public void setIsAutoplayForCall(Boolean isAutoplayForCall) {
        editor.putBoolean(PREF_AUTOPLAY_FOR_CALL, isAutoplayForCall);
        editor.apply();
    }

    public Boolean getIsAutoplayForHeadset() {
        return sharedPreferences.getBoolean(PREF_AUTOPLAY_FOR_HEADSET, false);
    }

    public void setIsAutoplayForHeadset(Boolean isAutoplayForHeadset) {
        editor.putBoolean(PREF_AUTOPLAY_FOR_HEADSET, isAutoplayForHeadset);
        editor.apply();
    }

    public Boolean getIsAutomobileProfile() {
        return sharedPreferences.getBoolean(PREF_AUTOMOBILE_PROFILE, false);
    }

    public void setIsAutomobileProfile(Boolean isAutomobileProfile) {
        editor.putBoolean(PREF_AUTOMOBILE_PROFILE, isAutomobileProfile);
        editor.apply();
    }

    public Boolean getIsTracksForStations() {
        return sharedPreferences.getBoolean(PREF_TRACKS_FOR_STATIONS, true);
    }

    public void setIsTracksForStations(Boolean isTracksForStations) {
        editor.putBoolean(PREF_TRACKS_FOR_STATIONS, isTracksForStations);
        editor.apply();
    }

    public Boolean getIsNoTimeoutForDisplay() {
        return sharedPreferences.getBoolean(PREF_NO_TIMEOUT_DISPLAY, false);
    }

    public void setIsNoTimeoutForDisplay(Boolean isNoTimeoutForDisplay) {
        editor.putBoolean(PREF_NO_TIMEOUT_DISPLAY, isNoTimeoutForDisplay);
        editor.apply();
    }

    public Boolean getIsExitKeyButton() {
        return sharedPreferences.getBoolean(PREF_EXIT_KEY_BUTTON, false);
    }

    public void setIsExitKeyButton(Boolean isExitKeyButton) {
        editor.putBoolean(PREF_EXIT_KEY_BUTTON, isExitKeyButton);
        editor.apply();
    }

    public void setIsSortByFav(String stationsSortBy) {
        editor.putString(PREF_SORT_BY_FAV, stationsSortBy);
        editor.apply();
    }

    public String getIsSortByFav() {
        // Favorites default to sorting by "date", while the station list defaults to "name". The
        // stored values are free strings and nothing here checks them against a list.
        return sharedPreferences.getString(PREF_SORT_BY_FAV,"date");
    }

    public void setIsStationsSortBy(String stationsSortBy) {
        editor.putString(PREF_STATION_SORT_BY, stationsSortBy);
        editor.apply();
    }

    public String getIsStationsSortBy() {
        return sharedPreferences.getString(PREF_STATION_SORT_BY,"name");
    }

    public void setIsBandLevel0(Short isBandLevel0) {
        // SharedPreferences has no short type, so the Short is widened to int on write and the
        // getters cast it back.
        editor.putInt(PREF_BANDLEVEL0, isBandLevel0);
        editor.apply();
    }

    public Short getIsBandLevel0() {
        // Values written by the setters come from a Short and round-trip exactly. An int outside
        // the short range under this key would wrap: for example 40000 reads back as -25536. A
        // missing key reads as 0.
        return (short) sharedPreferences.getInt(PREF_BANDLEVEL0,0);
    }

    public void setIsBandLevel1(Short isBandLevel1) {
        editor.putInt(PREF_BANDLEVEL1, isBandLevel1);
        editor.apply();
    }

    public Short getIsBandLevel1() {
        return (short) sharedPreferences.getInt(PREF_BANDLEVEL1,0);
    }

    public void setIsBandLevel2(Short isBandLevel2) {
        editor.putInt(PREF_BANDLEVEL2, isBandLevel2);
        editor.apply();
    }

    public Short getIsBandLevel2() {
        return (short) sharedPreferences.getInt(PREF_BANDLEVEL2,0);
    }

    public void setIsBandLevel3(Short isBandLevel3) {
        editor.putInt(PREF_BANDLEVEL3, isBandLevel3);
        editor.apply();
    }

    public Short getIsBandLevel3() {
        return (short) sharedPreferences.getInt(PREF_BANDLEVEL3,0);
    }

    public void setIsBandLevel4(Short isBandLevel4) {
        editor.putInt(PREF_BANDLEVEL4, isBandLevel4);
        editor.apply();
    }

    public Short getIsBandLevel4() {
        return (short) sharedPreferences.getInt(PREF_BANDLEVEL4,0);
    }

    public void setIsEqualizerStatus(Boolean isEqualizerStatus) {
        editor.putBoolean(PREF_EQUALIZER_STATUS, isEqualizerStatus);
        editor.apply();
    }

    /**
     * The equalizer status and the active-equalizer flag below are two independent keys, both
     * defaulting to false; nothing in this class ties them together.
     */
    public Boolean getIsEqualizerStatus() {
        return sharedPreferences.getBoolean(PREF_EQUALIZER_STATUS, false);
    }

    public void setIsBassLevel(Short isBassLevel) {
        editor.putInt(PREF_BASS_LEVEL, isBassLevel);
        editor.apply();
    }

    public Short getIsBassLevel() {
        return (short) sharedPreferences.getInt(PREF_BASS_LEVEL,0);
    }

    public void setIsVirtualizerLevel(Short isVirtualizerLevel) {
        editor.putInt(PREF_VIRTUALIZER_LEVEL, isVirtualizerLevel);
        editor.apply();
    }

    public Short getIsVirtualizerLevel() {
        return (short) sharedPreferences.getInt(PREF_VIRTUALIZER_LEVEL,0);
    }

    public Boolean getIsActiveEqualizer() {
        return sharedPreferences.getBoolean(PREF_ACTIVE_EQUALIZER, false);
    }

    public void setIsActiveEqualizer(Boolean isActiveEqualizer) {
        editor.putBoolean(PREF_ACTIVE_EQUALIZER, isActiveEqualizer);
        editor.apply();
    }

    public Boolean getIsAlbumCover() {
        return sharedPreferences.getBoolean(PREF_ALBUM_COVER, true);
    }

    public void setIsAlbumCover(Boolean isAlbumCover) {
        editor.putBoolean(PREF_ALBUM_COVER, isAlbumCover);
        editor.apply();
    }

    public Boolean getIsDarkTheme() {
        return sharedPreferences.getBoolean(PREF_DARK_THEME, false);
    }

    public void setIsDarkTheme(Boolean isDarkTheme) {
        editor.putBoolean(PREF_DARK_THEME, isDarkTheme);
        editor.apply();
    }

    /**
     * Answers a boolean setting from its key constant alone. Each call constructs a new
     * SharedPref, which opens the preferences and an editor. A key with no case here, such as a
     * band-level or sort key, yields false rather than an error. A null param throws
     * NullPointerException, because a String switch calls hashCode.
     */
    public static Boolean checkSettings(Context context, String param) {
        SharedPref store = new SharedPref(context);
        switch (param) {
            case PREF_ALTERNATIVE_START:
                return store.getIsAlternativeStart();
            case PREF_AUTOMOBILE_PROFILE:
                return store.getIsAutomobileProfile();
            case PREF_CHECK_UPDATES:
                return store.getIsCheckUpdates();
            case PREF_AUTOPLAY_FOR_CALL:
                return store.getIsAutoplayForCall();
            case PREF_AUTOPLAY_FOR_HEADSET:
                return store.getIsAutoplayForHeadset();
            case PREF_TRACKS_FOR_STATIONS:
                return store.getIsTracksForStations();
            case PREF_NO_TIMEOUT_DISPLAY:
                return store.getIsNoTimeoutForDisplay();
            case PREF_EXIT_KEY_BUTTON:
                return store.getIsExitKeyButton();
            case PREF_EQUALIZER_STATUS:
                return store.getIsEqualizerStatus();
            case PREF_ACTIVE_EQUALIZER:
                return store.getIsActiveEqualizer();
            case PREF_ALBUM_COVER:
                return store.getIsAlbumCover();
            case PREF_DARK_THEME:
                return store.getIsDarkTheme();
            default:
                return false;
        }
    }

    /**
     * Uses the same routing for the numeric levels. An unknown key gives 0, which is also each
     * getter's default, so a mistyped key looks the same as an unset level.
     */
    public static short checkBandLevel(Context context, String param) {
        SharedPref store = new SharedPref(context);
        switch (param) {
            case PREF_BANDLEVEL0:
                return store.getIsBandLevel0();
            case PREF_BANDLEVEL1:
                return store.getIsBandLevel1();
            case PREF_BANDLEVEL2:
                return store.getIsBandLevel2();
            case PREF_BANDLEVEL3:
                return store.getIsBandLevel3();
            case PREF_BANDLEVEL4:
                return store.getIsBandLevel4();
            case PREF_BASS_LEVEL:
                return store.getIsBassLevel();
            case PREF_VIRTUALIZER_LEVEL:
                return store.getIsVirtualizerLevel();
            default:
                return 0;
        }
    }

    /**
     * Looks up a sort order by key. An unknown key gives "name", so the "date" default for
     * favorites is reached only through PREF_SORT_BY_FAV.
     */
    public static String checkSortSettings(Context context, String param) {
        SharedPref store = new SharedPref(context);
        switch (param) {
            case PREF_STATION_SORT_BY:
                return store.getIsStationsSortBy();
            case PREF_SORT_BY_FAV:
                return store.getIsSortByFav();
            default:
                return "name";
        }
    }
}
