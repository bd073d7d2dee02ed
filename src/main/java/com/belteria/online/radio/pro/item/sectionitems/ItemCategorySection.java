/*
 * Groups a titled list of categories under a header title and subtitle, as one section for a
 * sectioned screen.
 */
package com.belteria.online.radio.pro.item.sectionitems;

import com.belteria.online.radio.pro.item.ItemCategory;

import java.util.ArrayList;

public class ItemCategorySection {

    private String headerTitle;
    private String headerSubTitle;
    private ArrayList<ItemCategory> allItemsInSection;

    /**
     * Leaves the title, subtitle and list null until they are set.
     */
    public ItemCategorySection() {
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this
     * section.
     */
    public ItemCategorySection(String headerTitle, String headerSubTitle, ArrayList<ItemCategory> allItemsInSection) {
        this.headerTitle = headerTitle;
        this.headerSubTitle = headerSubTitle;
        this.allItemsInSection = allItemsInSection;
    }

    public String  getHeaderTitle() {
        return headerTitle;
    }

    public String  getHeaderSubTitle() {
        return headerSubTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHeaderSubTitle(String headerSubTitle) {
        this.headerSubTitle = headerSubTitle;
    }

    /**
     * Returns the held list itself, not a copy; adding or removing through it changes the
     * section's contents.
     */
    public ArrayList<ItemCategory> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<ItemCategory> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}
