/*
 * Category list diff for the all-genres screen; it adds nothing to CallbackSectionCategory and
 * uses its id match and field comparison unchanged.
 */
package com.belteria.online.radio.pro.callbacks;

import com.belteria.online.radio.pro.item.ItemCategory;

import java.util.ArrayList;

/**
 * Разница списков категорий на экране всех жанров.
 */
public class CallbackCategoryActivityList extends CallbackSectionCategory {

    public CallbackCategoryActivityList(ArrayList<ItemCategory> oldList, ArrayList<ItemCategory> newList) {
        super(oldList, newList);
    }
}
