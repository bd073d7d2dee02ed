/*
 * Gives DiffUtil the sizes of two station lists and their comparisons: items match by id, and a
 * matched pair counts as unchanged only when all six shown fields are equal.
 * CallbackSectionPopular reuses this class as is.
 */
package com.belteria.online.radio.pro.callbacks;

import android.support.v7.util.DiffUtil;

import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

/**
 * Разница между старым и новым списком радиостанций: одна станция - один id.
 */
public class CallbackSectionLatest extends DiffUtil.Callback {

    private ArrayList<ItemStation> oldList;
    private ArrayList<ItemStation> newList;

    public CallbackSectionLatest(ArrayList<ItemStation> oldList, ArrayList<ItemStation> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so comparing null with a filled list inserts every new
        // station.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ItemStation oldItem = oldList.get(oldItemPosition);
        ItemStation newItem = newList.get(newItemPosition);
        // A difference in any one of the six fields marks the row as changed while it keeps its
        // position. For example, only the track title changing rebinds that row without moving it.
        return oldItem.getName().equals(newItem.getName())
                && oldItem.getTrack().equals(newItem.getTrack())
                && oldItem.getTotalViews().equals(newItem.getTotalViews())
                && oldItem.getRateAvg().equals(newItem.getRateAvg())
                && oldItem.getIconUrl().equals(newItem.getIconUrl())
                && oldItem.getLastUpdate().equals(newItem.getLastUpdate());
    }
}
