/*
 * Shows the signed-in user's favorite stations in a list, with pull-to-refresh and a sort menu.
 * onCreateView binds the views into static fields and shows either the options bar (signed in) or
 * the empty login layout (signed out), then starts loadFavorites. Loading first asks
 * Tools.isNetworkAvailable, whose handler gets what == 1 when online. For a signed-in user it then
 * waits briefly and runs AsyncGetFavoriteTabs on the UI thread with a URL carrying the Firebase
 * uid. Pull-to-refresh and the sort menu go through the same request path, and the chosen sort is
 * saved through SharedPref.
 */
package com.belteria.online.radio.pro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.GoogleSignInActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.FavoriteAdapter;
import com.belteria.online.radio.pro.async.AsyncGetFavoriteTabs;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.SharedPref;
import com.belteria.online.radio.pro.utils.Tools;
import com.belteria.online.radio.pro.views.SwipyRefreshLayout;

import java.util.ArrayList;

/**
 * Implements both the refresh and click listeners, so the swipe layout, the login button and the
 * options bar all call back into this instance.
 */
public class FragmentTabsFavorite extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private String TAG = "FragmentTabsFavorite";
    /**
     * Most view and data fields are static, so every instance shares them and each onCreateView
     * call replaces the previous references; being public, they can also be reached by class name
     * without an instance.
     */
    public static RecyclerView recyclerView;
    public static ArrayList<ItemStation> arrayList;
    public static FavoriteAdapter adapterSongList;
    /**
     * Unlike the views around it, the layout manager is per instance and is rebuilt on each
     * onCreateView.
     */
    public LinearLayoutManager linearLayoutManager;
    public static ProgressDialog progressDialog;
    public static LinearLayout ll_empty_layout_fav;
    public static SwipyRefreshLayout mSwipyRefreshLayout;
    public Button button_go_login_activity;
    public static TextView tv_empty_count_fav, tv_fav_sortby;
    public static LinearLayout ll_options;
    /**
     * Set only by newInstance; loadFavorites and the reload methods call mainA.runOnUiThread, so a
     * fragment created any other way reaches those calls with a null here.
     */
    public static MainActivity mainA;

    /**
     * Stores the activity in a static field rather than in fragment arguments, so the last call's
     * activity is used by every instance.
     */
    public static FragmentTabsFavorite newInstance(MainActivity mainA) {
        FragmentTabsFavorite fTF = new FragmentTabsFavorite();
        FragmentTabsFavorite.mainA = mainA;
        return fTF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_favorite);
        ll_empty_layout_fav = rootView.findViewById(R.id.empty_layout_fav);
        button_go_login_activity = rootView.findViewById(R.id.button_go_login_activity);
        tv_fav_sortby = rootView.findViewById(R.id.tv_fav_sortby);

        // Reads the saved sort key and shows its matching label; a key that matches none of the
        // five cases leaves the text view with whatever the layout set.
        switch (SharedPref.checkSortSettings(MainActivity.thisA, "sort_by_fav")) {
            case "date":
                tv_fav_sortby.setText("по дате добавления");
                break;
            case "name":
                tv_fav_sortby.setText("по имени станции");
                break;
            case "popular":
                tv_fav_sortby.setText("по популярности");
                break;
            case "genre":
                tv_fav_sortby.setText("по жанрам");
                break;
            case "rating":
                tv_fav_sortby.setText("по рейтингу");
                break;
        }

        ll_options = rootView.findViewById(R.id.ll_options);
        tv_empty_count_fav = rootView.findViewById(R.id.empty_count_fav);
        button_go_login_activity.setOnClickListener(this);
        ll_options.setOnClickListener(this);

        // Each view creation replaces the shared list with a new empty one.
        arrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(mainA);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size tells RecyclerView that item changes do not resize the list view, and with
        // nested scrolling off the list does not pass scroll gestures to a scrolling parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        mSwipyRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        // A pull gesture on this layout calls onRefresh on this fragment.
        mSwipyRefreshLayout.setOnRefreshListener(this);

        // Sign-in state picks the visible panel: the options bar for a user, otherwise the empty
        // layout with its login button. loadFavorites is called in both cases but only sends a
        // request for a user.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            ll_empty_layout_fav.setVisibility(View.GONE);
            ll_options.setVisibility(View.VISIBLE);
        }
        else {
            ll_empty_layout_fav.setVisibility(View.VISIBLE);
            ll_options.setVisibility(View.GONE);
        }
        loadFavorites();
        return rootView;
    }

    /**
     * Works in three hops: the network check reports back through an anonymous Handler, a
     * signed-in user then gets a 10 ms postDelayed, and finally mainA.runOnUiThread starts the
     * async task. The user is checked again inside the handler, so someone who signed out during
     * the check triggers no request and sees no message.
     */
    private void loadFavorites() {
        Tools.isNetworkAvailable(new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                // what == 1 is treated as network available; any
                                                // other value shows an offline toast and nothing is
                                                // fetched.
                                                if(msg.what == 1) {
                                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                                        new Handler().postDelayed(() -> postFetchFavoritesOnUiThread(), 10);
                                                    }
                                                }
                                                else
                                                    Toast.makeText(MainActivity.thisA, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
                                            }

                                            private void postFetchFavoritesOnUiThread() {
                                                mainA.runOnUiThread(() -> fetchFavoriteTabs());
                                            }

                                            private void fetchFavoriteTabs() {
                                                // The Firebase uid is appended as the token
                                                // parameter, so a uid of abc123 gives
                                                // ...favorite?get=true&token=abc123.
                                                new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                                                        + FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            }
                                        }
                , 3000);

    }

    @Override
    public void onRefresh() {
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Tools.isNetworkAvailable(new Handler() {
                                                 @Override
                                                 public void handleMessage(Message msg) {
                                                     if (msg.what == 1) {
                                                         loadFavorites();
                                                     } else {
                                                         Toast.makeText(MainActivity.thisA, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
                                                         mSwipyRefreshLayout.setRefreshing(false);
                                                     }
                                                 }
                                             }
                    , 3000);
        }
        else
            mSwipyRefreshLayout.setRefreshing(false);
    }


    /**
     * Dispatches on the clicked view's id: the login button opens GoogleSignInActivity, and the
     * options bar opens the sort popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_go_login_activity:
                startActivity(new Intent(MainActivity.thisA, GoogleSignInActivity.class));
                break;
            case R.id.ll_options:
                // Wrapping the bar's context applies R.style.PopupMenu to the popup only, leaving
                // the bar's own theme unchanged.
                Context wrapper = new ContextThemeWrapper(ll_options.getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, ll_options);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.fragment_fav_options, popup.getMenu());
                // For each sort item, a signed-in user gets a reload 100 ms later, while the label
                // and the saved preference change whether or not anyone is signed in; returning
                // true marks the click as handled.
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.popup_sort_date:
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                new Handler().postDelayed(() -> reloadByDate(), 100);
                            }
                            tv_fav_sortby.setText("по дате добавления");
                            // The stored strings are the same five values that onCreateView
                            // switches on to choose the label.
                            new SharedPref(MainActivity.thisA).setIsSortByFav("date");
                            break;
                        case R.id.popup_sort_name:
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                new Handler().postDelayed(() -> reloadByName(), 100);
                            }
                            tv_fav_sortby.setText("по имени станции");
                            new SharedPref(MainActivity.thisA).setIsSortByFav("name");
                            break;
                        case R.id.popup_sort_popular:
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                new Handler().postDelayed(() -> reloadByPopularity(), 100);
                            }
                            tv_fav_sortby.setText("по популярности");
                            new SharedPref(MainActivity.thisA).setIsSortByFav("popular");
                            break;
                        case R.id.popup_sort_genre:
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                new Handler().postDelayed(() -> reloadByGenre(), 100);
                            }
                            tv_fav_sortby.setText("по жанрам");
                            new SharedPref(MainActivity.thisA).setIsSortByFav("genre");
                            break;
                        case R.id.popup_sort_rating:
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                new Handler().postDelayed(() -> reloadByRating(), 100);
                            }
                            tv_fav_sortby.setText("по рейтингу");
                            new SharedPref(MainActivity.thisA).setIsSortByFav("rating");
                            break;
                    }
                    return true;
                });
                popup.show();
                break;
        }
    }

    /**
     * Each reloadBy method moves to the UI thread, where its fetchBy partner starts
     * AsyncGetFavoriteTabs with the uid URL. The current user is read again there, after the 100
     * ms delay set in the menu handler.
     */
    private void reloadByDate() {
        mainA.runOnUiThread(() -> fetchByDate());
    }
    private void fetchByDate() {
        new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
    private void reloadByRating() {
        mainA.runOnUiThread(() -> fetchByRating());
    }
    private void fetchByRating() {
        new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
    private void reloadByName() {
        mainA.runOnUiThread(() -> fetchByName());
    }
    private void fetchByName() {
        new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
    private void reloadByGenre() {
        mainA.runOnUiThread(() -> fetchByGenre());
    }
    private void fetchByGenre() {
        new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
    private void reloadByPopularity() {
        mainA.runOnUiThread(() -> fetchByPopularity());
    }
    private void fetchByPopularity() {
        new AsyncGetFavoriteTabs().execute("https://radio-service.example/api/favorite?get=true&token="
                + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
