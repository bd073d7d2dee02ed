/*
 * Holds app-wide static settings and shared mutable state: grid sizing, playback and screen flags,
 * the play and favourite station lists, status texts shown to the user, API endpoint URLs built
 * from one server base, HTTP timeouts and JSON key names. Every field is a plain public static
 * with no synchronization, so all code in the process reads and writes one shared copy for as long
 * as the class stays loaded.
 */
package com.belteria.online.radio.pro;

import android.content.Context;

import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

public class Constants {

    public static final int NUM_OF_COLUMNS = 3;
    public static final int GRID_PADDING = 3;

    /**
     * Not final, so it is assigned at runtime; until then it holds the int default 0.
     */
    public static int columnWidth;

    public static Context context;
    /**
     * Unlike the other Boolean flags it has no initializer, so it is null until assigned, and
     * unboxing it in a condition before then throws NullPointerException.
     */
    public static Boolean isFromNoti;
    public static boolean onBackPressed;
    /**
     * Both lists are created once at class load, so every caller shares and mutates the same
     * instances rather than receiving copies.
     */
    public static ArrayList<ItemStation> arrayList_play = new ArrayList<>();
    public static ArrayList<ItemStation> arrayList_favorite = new ArrayList<>();

    public static int profileUserID = 0;
    public static int playPos = 0;
    public static Boolean isRepeat = false;
    public static Boolean isShuffle = false;
    public static Boolean isPlaying = false;
    public static Boolean isAppFirst = true;
    public static Boolean isPlayed = false;
    public static Boolean isFromPush = false;
    public static Boolean isAppOpen = false;
    public static Boolean isOnline = true;
    public static Boolean isFav= false;
    public static Boolean isPushViews= false;


    public static String CURRENT_PLAY_STATION_ID = "";

    /**
     * Status labels are non-final, so any code may replace them at runtime.
     */
    public static String STATE_CONNECTING = "Соединение..";
    public static String STATE_BUFFERING = "Буферизация..";
    public static String STATE_NON_CURRENT_TRACK = "Эфир радиостанции";
    public static String STATE_ERROR_CONNECTING = "Станция недоступна";
    public static String SERVER_DATE = "";
    public static String SERVER_LAST_STATIONS_TRACKS_REFRESH = "";
    public static Boolean  profileRefresh= false;


    // API endpoints
    public static final String SERVER_URL = "http://radio-api.example";
    public static final String URL_STATIONS = SERVER_URL+"/api/stations";
    /**
     * This URL and URL_SEARCH_QUERY end with "=", so the caller appends the value directly, e.g.
     * id 5 gives SERVER_URL + "/api/view?id=5".
     */
    public static final String URL_STATION_VIEW_ID = SERVER_URL+"/api/view?id=";
    public static final String URL_CATEGORIES = SERVER_URL+"/api/categories";
    public static final String URL_SEARCH_QUERY = SERVER_URL+"/api/search?query=";

    /**
     * Both are parameter prefixes with no leading "?" or "&", so the caller supplies the separator
     * and the value.
     */
    public static final String SORT_BY = "sortBy=";
    public static final String SORT_TYPE = "sortType=";

    /**
     * Both limits are 2000 ms, i.e. two seconds each for connecting and for reading.
     */
    public static final int HTTP_CONNECT_TIMEOUT_MILLIS = 2000;
    public static final int HTTP_READ_TIMEOUT_MILLIS = 2000;

    // JSON Node names
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_LAST_UPDATE = "lastUpdate";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_TOTAL_STATIONS = "totalStations";
    public static final String TAG_CATS = "cats";

    public static final String TAG_TRACK = "track";
    public static final String TAG_STREAMS ="streams";
    public static final String TAG_IS_ONLINE = "isOnline";
    public static final String TAG_STATUS = "status";

    public static final String TAG_TOTAL_VIEWS = "totalViews";
    public static final String TAG_TOTAL_RATE = "totalRate";
    public static final String TAG_RATE_AVG = "rateAvg";
    public static final String TAG_ICONURL = "iconUrl";
    public static final String TAG_CATS_ID = "catsId";

}
