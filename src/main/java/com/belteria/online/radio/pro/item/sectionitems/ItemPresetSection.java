/*
 * Groups a list of presets under a header title and subtitle as one section for a sectioned
 * screen.
 */
package com.belteria.online.radio.pro.item.sectionitems;

import com.belteria.online.radio.pro.item.ItemPreset;

import java.util.ArrayList;

public class ItemPresetSection {

    private String headerTitle;
    private String headerSubTitle;
    private ArrayList<ItemPreset> allItemsInSection;

    /**
     * Leaves the title, subtitle and list null until they are set.
     */
    public ItemPresetSection() {
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this
     * section.
     */
    public ItemPresetSection(String headerTitle, String headerSubTitle, ArrayList<ItemPreset> allItemsInSection) {
        this.headerTitle = headerTitle;
        this.headerSubTitle = headerSubTitle;
        this.allItemsInSection = allItemsInSection;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getHeaderSubTitle() {
        return headerSubTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHeaderSubTitle(String headerSubTitle) {
        this.headerSubTitle = headerSubTitle;
    }

    /**
     * Returns the held list itself, not a copy; edits through it change the section.
     */
    public ArrayList<ItemPreset> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<ItemPreset> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}
