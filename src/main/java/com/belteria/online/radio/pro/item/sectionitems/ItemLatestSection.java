/*
 * Groups a list of stations under a header title and subtitle as one section of latest stations.
 */
package com.belteria.online.radio.pro.item.sectionitems;

import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

public class ItemLatestSection {

    private String headerTitle;
    private String headerSubTitle;
    private ArrayList<ItemStation> allItemsInSection;

    public ItemLatestSection() {
    }

    /**
     * Keeps the caller's list reference, so edits made to that list afterwards are visible through
     * this section.
     */
    public ItemLatestSection(String headerTitle, String headerSubTitle, ArrayList<ItemStation> allItemsInSection) {
        this.headerTitle = headerTitle;
        this.headerSubTitle = headerSubTitle;
        this.allItemsInSection = allItemsInSection;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderSubTitle() {
        return headerSubTitle;
    }

    public void setHeaderSubTitle(String headerSubTitle) {
        this.headerSubTitle = headerSubTitle;
    }

    /**
     * Returns the same list object the section holds, so changes made through it persist in the
     * section.
     */
    public ArrayList<ItemStation> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<ItemStation> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    /**
     * Alias for getHeaderSubTitle; both read the single headerSubTitle field.
     */
    public String getSubTitle() {
        return headerSubTitle;
    }

    /**
     * Alias for setHeaderSubTitle; it writes the same field, so the two setters overwrite each
     * other.
     */
    public void setSubTitle(String headerSubTitle) {
        this.headerSubTitle = headerSubTitle;
    }
}
