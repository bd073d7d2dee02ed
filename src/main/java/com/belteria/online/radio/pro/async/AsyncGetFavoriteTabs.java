/*
 * Loads the favorites tab. On a worker thread it fetches favorites JSON from the URL passed as the
 * first parameter and builds a fresh list of ItemStation entries in FragmentTabsFavorite's static
 * arrayList. The list holds an "add station" entry and the user's own stations from a second
 * request (both only for a signed-in Firebase user), then the favorites sorted by the saved sort
 * setting. doInBackground returns a status string: "getStations" on success, "error" for a server
 * error or bad JSON, "0" for any other failure. onPostExecute acts on that status on the main
 * thread, using static fields of the fragment and activities, so those must exist before
 * execute().
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.adapters.FavoriteAdapter;
import com.belteria.online.radio.pro.fragments.FragmentTabsFavorite;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.MyJSONComparator;
import com.belteria.online.radio.pro.utils.SharedPref;
import com.belteria.online.radio.pro.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters are URL strings (only the first is read), progress is unused, and the result is the
 * status string that onPostExecute switches on.
 */
public class AsyncGetFavoriteTabs extends AsyncTask<String, String, String> {

    public AsyncGetFavoriteTabs() {
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background work starts. doInBackground can only
        // return "getStations", "error" or "0", and each of those branches in onPostExecute turns
        // the spinner off again.
        FragmentTabsFavorite.mSwipyRefreshLayout.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The raw text is checked before parsing. Any body containing an "error" key counts as
            // a server error, so nothing is built and the list is left as it was.
            String json = JsonUtils.getJSONString(params[0]);
            if (json.contains("\"error\":")) {
                return "error";
            } else {
                // A new list object is assigned, so the adapter currently on screen keeps its
                // previous list while this one fills off the main thread. The new list is only
                // attached in onPostExecute.
                FragmentTabsFavorite.arrayList = new ArrayList<>();

                ItemStation addStation = null;
                // Parsed before the user-station request. Malformed favorites JSON therefore ends
                // the task with "error" before the second request is made.
                JSONArray mainJson = new JSONArray(json);
                // Holds the inner station objects for the cases that sort them. The "date" case
                // never uses it.
                List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                // The add entry goes in first, so for a signed-in user it sits at position 0 and
                // every later position passed to the click callback is shifted by one.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    addStation = new ItemStation(
                            " add_user_station"
                            , "Добавить радиостанцию"
                            , ""
                            , ""
                            , "http://radio-app.example/files/userstation.png"
                            , "0"
                            , "0"
                            , "0"
                            , ""
                            , ""
                            , "Нажмите, чтобы добавить свою станцию"
                            , ""
                            , "");

                    FragmentTabsFavorite.arrayList.add(addStation);
                }
                // Any failure in this block is logged and skipped, so the favorites below still
                // load. This covers no signed-in user (getCurrentUser() is null, so getUid()
                // throws), a failed request, bad JSON and a missing key. User stations added
                // before the failure stay in the list.
                try {
                    // The query token is the signed-in user's Firebase uid.
                    String json_ustations = JsonUtils.getJSONString("https://radio-app.example/api/userstation" + "?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                    json_ustations.contains("\"error\":");
                    JSONArray jsonArrayFull = new JSONArray(json_ustations);
                    for (int i = 0; i < jsonArrayFull.length(); i++) {
                        JSONObject objJson = jsonArrayFull.getJSONObject(i);

                        // User stations use a different schema from favorites: stationId,
                        // stationName, streamUrl, icon and genre instead of id, name, streams,
                        // iconUrl and cats.
                        String id = objJson.getString("stationId");
                        String token = objJson.getString("userToken");
                        String title = objJson.getString("stationName");
                        String streamUrl = objJson.getString("streamUrl");
                        String cover = objJson.getString("icon");
                        String genre = objJson.getString("genre");

                        // An icon of "default" is replaced by an upload path built from the uid
                        // and the title. For example, uid "u1" and title "Rock" end the path with
                        // "u1_Rock".
                        if (cover.equals("default")) {
                            cover = "https://radio-app.example/files/uploads/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + title;
                        }
                        // Counts are fixed at "0" and a fixed label fills the category slot. The
                        // genre takes the slot where favorites pass the checked track, and the
                        // last argument is "userstation" instead of a last-update value.
                        ItemStation stationN = new ItemStation(id, title, "", streamUrl, cover, "0", "0", "0", "Пользовательская станция", "", genre, "", "userstation");
                        FragmentTabsFavorite.arrayList.add(stationN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Read under the key "sort_by_fav". Only the five cases below add favorites; any
                // other value adds none, yet the task still returns "getStations", so only the add
                // entry and user stations appear.
                String sort_by_fav = SharedPref.checkSortSettings(MainActivity.thisA, "sort_by_fav");

                switch (sort_by_fav) {
                    case "name":
                        // Each favorites element is a wrapper whose "stationId" holds the station
                        // object. isNull is true both when that key is missing and when it is JSON
                        // null, so such entries are skipped.
                        for (int i = 0; i < mainJson.length(); i++) {
                            if (!mainJson.getJSONObject(i).isNull("stationId")) {
                                jsonValues.add(mainJson.getJSONObject(i).getJSONObject("stationId"));
                            }
                        }
                        // The order comes from MyJSONComparator with key "name". Collections.sort
                        // is stable, so stations that compare equal keep their server order.
                        Collections.sort(jsonValues, new MyJSONComparator("name"));
                        // Wrapped back into a JSONArray to read by index. The items are appended
                        // after any add entry and user stations already in the list.
                        JSONArray sortedJsonArray_name = new JSONArray(jsonValues);
                        for (int i = 0; i < sortedJsonArray_name.length(); i++) {
                            JSONObject objJson = sortedJsonArray_name.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which ends the
                            // whole task with "error" even though part of the list is built.
                            // Numeric values come back as their text.
                            String id = objJson.getString("id");
                            String title = objJson.getString("name");
                            String desc = objJson.getString("description");
                            String stream_url = objJson.getString("streams");
                            String cover_url = objJson.getString("iconUrl");
                            String total_views = objJson.getString("totalViews");
                            String rate_avg = objJson.getString("rateAvg");
                            String total_rate = objJson.getString("totalRate");
                            String category = objJson.getString("cats");
                            String category_id = objJson.getString("catsId");
                            String track = objJson.getString("track");
                            String is_online = objJson.getString("isOnline");
                            String last_update = objJson.getString("lastUpdate");

                            // The raw track and the station id go through Tools.checkStationTrack,
                            // and its result is stored in place of the raw track.
                            String checked_track = Tools.checkStationTrack(track, id);

                            // iconUrl is a path relative to the site root, so "/img/a.png" becomes
                            // the root followed by "/img/a.png".
                            ItemStation data = new ItemStation(
                                    id
                                    , title
                                    , desc
                                    , stream_url
                                    , "http://radio-app.example" + cover_url
                                    , total_views
                                    , rate_avg
                                    , total_rate
                                    , category
                                    , category_id
                                    , checked_track
                                    , is_online
                                    , last_update);

                            FragmentTabsFavorite.arrayList.add(data);
                        }
                        break;

                    // Same steps as the "name" case, but MyJSONComparator is given the key
                    // "genre".
                    case "genre":
                        for (int i = 0; i < mainJson.length(); i++) {
                            if (!mainJson.getJSONObject(i).isNull("stationId")) {
                                jsonValues.add(mainJson.getJSONObject(i).getJSONObject("stationId"));
                            }
                        }
                        // jsonValues is new for each task and only one case runs, so it holds just
                        // this response's stations.
                        Collections.sort(jsonValues, new MyJSONComparator("genre"));

                        JSONArray sortedJsonArray_genre = new JSONArray(jsonValues);
                        for (int i = 0; i < sortedJsonArray_genre.length(); i++) {
                            JSONObject objJson = sortedJsonArray_genre.getJSONObject(i);
                            String id = objJson.getString("id");
                            String title = objJson.getString("name");
                            String desc = objJson.getString("description");
                            String stream_url = objJson.getString("streams");
                            String cover_url = objJson.getString("iconUrl");
                            String total_views = objJson.getString("totalViews");
                            String rate_avg = objJson.getString("rateAvg");
                            String total_rate = objJson.getString("totalRate");
                            String category = objJson.getString("cats");
                            String category_id = objJson.getString("catsId");
                            String track = objJson.getString("track");
                            String is_online = objJson.getString("isOnline");
                            String last_update = objJson.getString("lastUpdate");

                            String checked_track = Tools.checkStationTrack(track, id);

                            ItemStation data = new ItemStation(
                                    id
                                    , title
                                    , desc
                                    , stream_url
                                    , "http://radio-app.example" + cover_url
                                    , total_views
                                    , rate_avg
                                    , total_rate
                                    , category
                                    , category_id
                                    , checked_track
                                    , is_online
                                    , last_update);

                            FragmentTabsFavorite.arrayList.add(data);
                        }
                        break;

                    // No sorting: stations are read straight from the wrappers and keep the order
                    // the server sent.
                    case "date":
                        for (int i = 0; i < mainJson.length(); i++) {
                            if (!mainJson.getJSONObject(i).isNull("stationId")) {
                                // Read directly from the wrapper instead of collecting into
                                // jsonValues first, since nothing needs sorting.
                                JSONObject objJson = mainJson.getJSONObject(i).getJSONObject("stationId");
                                String id = objJson.getString("id");
                                String title = objJson.getString("name");
                                String desc = objJson.getString("description");
                                String stream_url = objJson.getString("streams");
                                String cover_url = objJson.getString("iconUrl");
                                String total_views = objJson.getString("totalViews");
                                String rate_avg = objJson.getString("rateAvg");
                                String total_rate = objJson.getString("totalRate");
                                String category = objJson.getString("cats");
                                String category_id = objJson.getString("catsId");
                                String track = objJson.getString("track");
                                String is_online = objJson.getString("isOnline");
                                String last_update = objJson.getString("lastUpdate");

                                String checked_track = Tools.checkStationTrack(track, id);

                                ItemStation data = new ItemStation(
                                        id
                                        , title
                                        , desc
                                        , stream_url
                                        , "http://radio-app.example" + cover_url
                                        , total_views
                                        , rate_avg
                                        , total_rate
                                        , category
                                        , category_id
                                        , checked_track
                                        , is_online
                                        , last_update);

                                FragmentTabsFavorite.arrayList.add(data);
                            }
                        }
                        break;

                    // Same steps as the "name" case, with the comparator key "rating".
                    case "rating":
                        for (int i = 0; i < mainJson.length(); i++) {
                            if (!mainJson.getJSONObject(i).isNull("stationId")) {
                                jsonValues.add(mainJson.getJSONObject(i).getJSONObject("stationId"));
                            }
                        }
                        Collections.sort(jsonValues, new MyJSONComparator("rating"));

                        JSONArray sortedJsonArray_rating = new JSONArray(jsonValues);
                        for (int i = 0; i < sortedJsonArray_rating.length(); i++) {
                            JSONObject objJson = sortedJsonArray_rating.getJSONObject(i);
                            String id = objJson.getString("id");
                            String title = objJson.getString("name");
                            String desc = objJson.getString("description");
                            String stream_url = objJson.getString("streams");
                            String cover_url = objJson.getString("iconUrl");
                            String total_views = objJson.getString("totalViews");
                            String rate_avg = objJson.getString("rateAvg");
                            String total_rate = objJson.getString("totalRate");
                            String category = objJson.getString("cats");
                            String category_id = objJson.getString("catsId");
                            String track = objJson.getString("track");
                            String is_online = objJson.getString("isOnline");
                            String last_update = objJson.getString("lastUpdate");

                            String checked_track = Tools.checkStationTrack(track, id);

                            ItemStation data = new ItemStation(
                                    id
                                    , title
                                    , desc
                                    , stream_url
                                    , "http://radio-app.example" + cover_url
                                    , total_views
                                    , rate_avg
                                    , total_rate
                                    , category
                                    , category_id
                                    , checked_track
                                    , is_online
                                    , last_update);

                            FragmentTabsFavorite.arrayList.add(data);
                        }
                        break;

                    // Same steps as the "name" case, with the comparator key "popular".
                    case "popular":
                        for (int i = 0; i < mainJson.length(); i++) {
                            if (!mainJson.getJSONObject(i).isNull("stationId")) {
                                jsonValues.add(mainJson.getJSONObject(i).getJSONObject("stationId"));
                            }
                        }
                        Collections.sort(jsonValues, new MyJSONComparator("popular"));

                        JSONArray sortedJsonArray_popular = new JSONArray(jsonValues);
                        for (int i = 0; i < sortedJsonArray_popular.length(); i++) {
                            JSONObject objJson = sortedJsonArray_popular.getJSONObject(i);
                            String id = objJson.getString("id");
                            String title = objJson.getString("name");
                            String desc = objJson.getString("description");
                            String stream_url = objJson.getString("streams");
                            String cover_url = objJson.getString("iconUrl");
                            String total_views = objJson.getString("totalViews");
                            String rate_avg = objJson.getString("rateAvg");
                            String total_rate = objJson.getString("totalRate");
                            String category = objJson.getString("cats");
                            String category_id = objJson.getString("catsId");
                            String track = objJson.getString("track");
                            String is_online = objJson.getString("isOnline");
                            String last_update = objJson.getString("lastUpdate");

                            String checked_track = Tools.checkStationTrack(track, id);

                            ItemStation data = new ItemStation(
                                    id
                                    , title
                                    , desc
                                    , stream_url
                                    , "http://radio-app.example" + cover_url
                                    , total_views
                                    , rate_avg
                                    , total_rate
                                    , category
                                    , category_id
                                    , checked_track
                                    , is_online
                                    , last_update);

                            FragmentTabsFavorite.arrayList.add(data);
                        }
                        break;
                }
            }
            // Also reached when the user-station block failed or the sort setting matched no case.
            return "getStations";
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // A new adapter is built on every successful load. Its click callback passes the adapter
        // position to MainActivity.thisA.showInterF.
        if (result.equals("getStations")) {
            FragmentTabsFavorite.adapterSongList = new FavoriteAdapter(MainActivity.thisA, FragmentTabsFavorite.arrayList, position -> MainActivity.thisA.showInterF(position), "online");

            FragmentTabsFavorite.mSwipyRefreshLayout.setRefreshing(false);

            FragmentTabsFavorite.recyclerView.setAdapter(FragmentTabsFavorite.adapterSongList);

            // This static flag in StationActivity is cleared only on success.
            StationActivity.isLoading = false;
            // For example, a signed-in user with no favorites still has the add entry, so the size
            // is 1 and the list is shown. A signed-out user with no stations gets size 0, and both
            // views keep their previous visibility.
            if (FragmentTabsFavorite.arrayList.size() != 0) {
                FragmentTabsFavorite.tv_empty_count_fav.setVisibility(View.GONE);
                FragmentTabsFavorite.recyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Only the spinner and a no-connection toast change here; the list views keep their
        // current state.
        if (result.equals("0")) {
            FragmentTabsFavorite.mSwipyRefreshLayout.setRefreshing(false);
            Toast.makeText(MainActivity.thisA, "Нет интернет соединения", Toast.LENGTH_SHORT).show();
        }
        // The list may hold partly built items, but no adapter was made from them. It is hidden
        // and the empty-count text is shown instead.
        if (result.equals("error")) {
            FragmentTabsFavorite.mSwipyRefreshLayout.setRefreshing(false);
            FragmentTabsFavorite.recyclerView.setVisibility(View.GONE);
            FragmentTabsFavorite.tv_empty_count_fav.setVisibility(View.VISIBLE);
        }
        super.onPostExecute(result);
    }
}
