/*
 * Does two jobs. It installs a prebuilt SQLite file from the app assets into the databases folder
 * and opens it. Its static favorites helpers keep Constants.arrayList_favorite in step with a
 * remote favorites service, but only for a signed-in Firebase user. Each add or remove sends the
 * change request, updates the in-memory list at once, then starts a fetch of the full favorites
 * list. checkFav reads only that in-memory list and makes no network call.
 */
package com.belteria.online.radio.pro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.async.AsyncFavoriteDeleteAdd;
import com.belteria.online.radio.pro.async.AsyncGetFavoriteTabs;
import com.belteria.online.radio.pro.item.ItemStation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Serves as both the asset file name and the database name given to SQLiteOpenHelper, so the
     * copied file is the one that gets opened.
     */
    private static String databaseName = "mp3.db";
    private String databasePath;
    private final Context context;

    public DBHelper(Context context) {
        // Database version 3. Because onCreate and onUpgrade are empty, the schema comes entirely
        // from the copied asset file.
        super(context, databaseName, null, 3);
        this.context = context;

        // Built from the package name, so the target folder matches this app's own databases
        // directory.
        databasePath = "/data/data/" + context.getPackageName() + "/databases/";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Call this before using the database. A missing file is copied from assets first; in both
     * branches getWritableDatabase then opens the file.
     */
    public void createDataBase() throws IOException {

        File dbFile = new File(databasePath + databaseName);
        if (!dbFile.exists()) {
            copyDatabaseFromAssets();
            this.getWritableDatabase();
        } else {
            this.getWritableDatabase();
        }
    }

    /**
     * Streams the asset in 1024-byte chunks until read returns -1, creating the folder first so
     * the FileOutputStream can open its path.
     */
    private void copyDatabaseFromAssets() throws IOException {

        InputStream in = context.getAssets().open(databaseName);
        String outFileName = databasePath + databaseName;
        // On a fresh install the databases folder does not exist yet.
        new File(databasePath).mkdirs();
        OutputStream out = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }

        out.flush();
        out.close();
        in.close();
    }

    private static String TAG_ID = "id";

    private static String TAG_ARTIST = "artist";

    private static String TAG_IMAGE = "image";

    private static String TAG_TOTAL_RATE = "total_rate";

    private static String playlistTable = "playlist";
    private static String playlistSongTable = "playlistsong";

    private static String stationIdColumn = "sid";
    private static String playlistIdColumn = "pid";

    private static String titleColumn = "title";
    private static String descriptionColumn = "descr";
    private static String durationColumn = "duration";
    private static String urlColumn = "url";
    private static String imageSmallColumn = "image_small";
    private static String categoryIdColumn = "cid";
    private static String categoryNameColumn = "cname";
    private static String avgRateColumn = "avg_rate";
    private static String viewsColumn = "views";
    private static String downloadsColumn = "downloads";


    /**
     * Does nothing for a user who is not signed in. ItemStation does not override equals, so the
     * local remove matches only the same instance held in the list.
     */
    public static void removeFromFav(ItemStation item, Context ctx) {
        boolean  logged =  (FirebaseAuth.getInstance().getCurrentUser() != null)? true : false;
        if (logged){
            AsyncFavoriteDeleteAdd task = new AsyncFavoriteDeleteAdd();
            // The station id and the user's uid are placed in the query string of the delete
            // request.
            task.execute("https://radio-app.example/api/favorite?del=" + item.getId() + "&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Constants.arrayList_favorite.remove(item);
            AsyncGetFavoriteTabs taskUpd = new AsyncGetFavoriteTabs();
            taskUpd.execute("https://radio-app.example/api/favorite?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
    }

    /**
     * Does nothing for a user who is not signed in. The local add does not check for duplicates,
     * so adding an already present station lists it twice.
     */
    public static void addToFav(ItemStation item, Context ctx) {
        boolean  logged =  (FirebaseAuth.getInstance().getCurrentUser() != null)? true : false;
        if (logged){
            AsyncFavoriteDeleteAdd task = new AsyncFavoriteDeleteAdd();
            task.execute("https://radio-app.example/api/favorite?add=" + item.getId() + "&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            Constants.arrayList_favorite.add(item);
            AsyncGetFavoriteTabs taskUpd = new AsyncGetFavoriteTabs();
            taskUpd.execute("https://radio-app.example/api/favorite?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
    }

    /**
     * Scans the in-memory favorites for the first station whose id equals the given string. It
     * returns false for an empty list or no match.
     */
    public static Boolean checkFav(String item) {
        boolean isFav = false;
        for (int i = 0; i < Constants.arrayList_favorite.size(); i++) {
            if (Constants.arrayList_favorite.get(i).getId().equals(item)) {
                isFav = true;
                break;
            }
        }
        return isFav;
    }

}
