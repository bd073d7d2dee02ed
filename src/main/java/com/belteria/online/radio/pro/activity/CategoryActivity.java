/*
 * Lists genres in a RecyclerView that fills through AsyncGetCategoryList, and repeats the same
 * request on pull-to-refresh. Tapping a genre opens StationActivity for it. The request asks the
 * server to sort by name in ascending order. The static categoryActivity field exposes the live
 * instance, and openCategory reads the public arrayList and adapterCat fields when a row is
 * tapped.
 */
package com.belteria.online.radio.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.adapters.CategoryActivityAdapter;
import com.belteria.online.radio.pro.async.AsyncGetCategoryList;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.utils.RecyclerItemClickListener;
import com.belteria.online.radio.pro.views.SwipyRefreshLayout;

import java.util.ArrayList;

/**
 * Все жанры, сначала те, где больше станций. Нажатие открывает станции жанра.
 */
public class CategoryActivity extends PlayerPanelActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Points at the most recently created instance. Only that same instance clears it on destroy.
     */
    public static CategoryActivity categoryActivity;
    public static boolean onBackPressed;

    public SwipyRefreshLayout mSwipyRefreshLayout;
    public RecyclerView recyclerView;
    public ArrayList<ItemCategory> arrayList = new ArrayList<>();
    public CategoryActivityAdapter adapterCat;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PlayerPanelActivity.onCreate applies the theme, so it has to run before setContentView
        // here. initPlayerPanel has to come after setContentView, because it looks up views in the
        // layout.
        super.onCreate(savedInstanceState);
        categoryActivity = this;
        context = this;
        setContentView(R.layout.activity_category);
        ((TextView) findViewById(R.id.tv_title)).setText("Жанры");
        findViewById(R.id.extra_onback).setOnClickListener(v -> finish());
        initPlayerPanel();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> openCategory(position)));
        mSwipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        loadCategories();
    }

    private void loadCategories() {
        // The query is built from Constants keys, giving URL_CATEGORIES followed by "?", SORT_BY
        // with "name", "&", and SORT_TYPE with "asc".
        new AsyncGetCategoryList().execute(Constants.URL_CATEGORIES + "?" + Constants.SORT_BY + "name&" + Constants.SORT_TYPE + "asc");
    }

    @Override
    public void onRefresh() {
        loadCategories();
    }

    /**
     * Negative positions are ignored. The tapped row's id is matched against arrayList instead of
     * indexing arrayList by position, so the adapter and the list may be in different orders. The
     * first match opens the genre with its name, id and image as extras. If nothing matches,
     * nothing happens.
     */
    private void openCategory(int position) {
        if (position < 0) {
            return;
        }
        String id = adapterCat.getID(position);
        for (ItemCategory category : arrayList) {
            if (category.getId().equals(id)) {
                Intent intent = new Intent(this, StationActivity.class);
                intent.putExtra("name", category.getName());
                intent.putExtra("cat_id", category.getId());
                intent.putExtra("image", category.getImage());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
        if (categoryActivity == this) {
            categoryActivity = null;
        }
        super.onDestroy();
    }
}
