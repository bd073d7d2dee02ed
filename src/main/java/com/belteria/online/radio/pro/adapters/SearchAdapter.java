/*
 * Reuses StationAdapter's rows, binding and click handling unchanged for the search results.
 */
package com.belteria.online.radio.pro.adapters;

import android.content.Context;

import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

/**
 * Найденные радиостанции во вкладке "Поиск"; строки как в списке станций.
 */
public class SearchAdapter extends StationAdapter {

    /**
     * All arguments go unchanged to StationAdapter.
     */
    public SearchAdapter(Context context, ArrayList<ItemStation> arrayList, RecyclerClickListener recyclerClickListener, String categoryName) {
        super(context, arrayList, recyclerClickListener, categoryName);
    }
}
