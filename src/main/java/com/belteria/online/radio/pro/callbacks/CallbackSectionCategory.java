/*
 * Gives DiffUtil the sizes of two category lists and the two comparisons it needs to compute row
 * updates. Items match when their ids are equal, and a matched pair counts as unchanged only when
 * name, image, station count and status are all equal.
 */
package com.belteria.online.radio.pro.callbacks;

import android.support.v7.util.DiffUtil;

import com.belteria.online.radio.pro.item.ItemCategory;

import java.util.ArrayList;

/**
 * Разница между старым и новым списком категорий: одна категория - один id.
 */
public class CallbackSectionCategory extends DiffUtil.Callback {

    private ArrayList<ItemCategory> oldList;
    private ArrayList<ItemCategory> newList;

    public CallbackSectionCategory(ArrayList<ItemCategory> oldList, ArrayList<ItemCategory> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so a null old list turns every new item into an insert.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Ids are compared with equals, so the old item's id must not be null.
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ItemCategory oldItem = oldList.get(oldItemPosition);
        ItemCategory newItem = newList.get(newItemPosition);
        // DiffUtil calls this only for pairs that matched by id; any one differing field reports a
        // change, and the row is rebound in place.
        return oldItem.getName().equals(newItem.getName())
                && oldItem.getImage().equals(newItem.getImage())
                && oldItem.getTotalStations().equals(newItem.getTotalStations())
                && oldItem.getStatus().equals(newItem.getStatus());
    }
}
