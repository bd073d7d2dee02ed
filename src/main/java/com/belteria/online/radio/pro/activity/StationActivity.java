/*
 * Shows one list of stations, which loads through AsyncGetLatestStationsActivity and reloads on
 * pull-to-refresh. The cat_id extra selects the request address in stationsUrl. The static
 * intentActivity field exposes the live instance, and the public arrayList feeds playback through
 * showInter.
 */
package com.belteria.online.radio.pro.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.adapters.StationAdapter;
import com.belteria.online.radio.pro.async.AsyncGetLatestStationsActivity;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.SharedPref;
import com.belteria.online.radio.pro.views.SwipyRefreshLayout;

import java.util.ArrayList;

/**
 * Станции жанра (extras name, cat_id, image) или раздела главной вкладки (cat_id "popular",
 * "latest" или "favorite").
 */
public class StationActivity extends PlayerPanelActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Points at the most recently created instance. Only that same instance clears it on destroy.
     */
    public static StationActivity intentActivity;
    /**
     * Set to true whenever a load starts. This class does not reset it.
     */
    public static boolean isLoading;

    public SwipyRefreshLayout mSwipyRefreshLayout;
    public RecyclerView recyclerView;
    public ArrayList<ItemStation> arrayList = new ArrayList<>();
    public StationAdapter adapterSongList;

    private String catId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentActivity = this;
        setContentView(R.layout.activity_station);
        // catId has to be set before loadStations, because stationsUrl switches on it.
        catId = getIntent().getStringExtra("cat_id");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.extra_onback).setOnClickListener(v -> finish());
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("image"))
                .error(R.drawable.gradient_7).into((RoundedImageView) findViewById(R.id.iv_header));
        initPlayerPanel();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        loadStations();
    }

    private void loadStations() {
        isLoading = true;
        // The list is made visible again on each load, including a refresh.
        recyclerView.setVisibility(View.VISIBLE);
        new AsyncGetLatestStationsActivity().execute(stationsUrl());
    }

    private String stationsUrl() {
        // Three fixed ids pick their own requests. Any other value is treated as a genre id.
        switch (catId) {
            case "latest":
                return Constants.SERVER_URL + "/api/latest";
            case "popular":
                // Popular stations are sorted by totalViews in descending order.
                return Constants.URL_STATIONS + "?" + Constants.SORT_BY + "totalViews&" + Constants.SORT_TYPE + "desc";
            case "favorite":
                // Without a signed-in user, the favorites parameter is sent with no value.
                String uid = FirebaseAuth.getInstance().getCurrentUser() == null ? "" : FirebaseAuth.getInstance().getCurrentUser().getUid();
                return Constants.URL_STATIONS + "?favorites=" + uid;
            default:
                // For a genre, the saved sort field is used. Sorting by "name" goes ascending and
                // any other field goes descending. For example, catId "7" with sort "name" adds
                // "catId=7", then SORT_BY with "name", then SORT_TYPE with "asc".
                String sortBy = SharedPref.checkSortSettings(this, SharedPref.PREF_STATION_SORT_BY);
                return Constants.URL_STATIONS + "?catId=" + catId + "&" + Constants.SORT_BY + sortBy + "&"
                        + Constants.SORT_TYPE + (sortBy.equals("name") ? "asc" : "desc");
        }
    }

    @Override
    public void onRefresh() {
        loadStations();
    }

    /**
     * Plays the tapped station with this screen's whole list as the play list, so next and
     * previous move within it.
     */
    public void showInter(int position) {
        playStation(position, arrayList);
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
        if (intentActivity == this) {
            intentActivity = null;
        }
        super.onDestroy();
    }
}
