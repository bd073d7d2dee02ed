/*
 * Popular-station list diff; inherits CallbackSectionLatest's id match and six-field content check
 * without change.
 */
package com.belteria.online.radio.pro.callbacks;

import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

/**
 * Разница списков популярных радиостанций.
 */
public class CallbackSectionPopular extends CallbackSectionLatest {

    public CallbackSectionPopular(ArrayList<ItemStation> oldList, ArrayList<ItemStation> newList) {
        super(oldList, newList);
    }
}
