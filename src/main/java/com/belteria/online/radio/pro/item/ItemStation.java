/*
 * Holds one radio station's data as plain strings, for passing between code that loads station
 * lists and code that shows or stores them. Every field is public and also has a getter and
 * setter, so direct field access and accessor calls read and write the same state.
 */
package com.belteria.online.radio.pro.item;

public class ItemStation {

    /**
     * Numeric-looking values such as totalViews, rateAvg and totalRate are stored as String, so
     * any arithmetic or sorting on them needs parsing first.
     */
    public String id;
    public String name;
    public String description;
    public String streams;
    public String iconUrl;
    public String totalViews;
    public String rateAvg;
    public String totalRate;
    public String cats;
    public String catsId;
    public String track;
    public String isOnline;
    public String lastUpdate;

    /**
     * Leaves every field null; callers fill it through the setters or the public fields.
     */
    public ItemStation() {
    }

    /**
     * Takes all thirteen values by position in field order; since every parameter is a String,
     * swapped arguments still compile and are stored in the wrong fields.
     */
    public ItemStation(String id, String name, String description, String streams, String iconUrl, String totalViews,
                       String rateAvg, String totalRate, String cats, String catsId, String track, String isOnline, String lastUpdate) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.streams = streams;
        this.iconUrl = iconUrl;
        this.totalViews = totalViews;
        this.rateAvg = rateAvg;
        this.totalRate = totalRate;
        this.cats = cats;
        this.catsId = catsId;
        this.track = track;
        this.isOnline = isOnline;
        this.lastUpdate = lastUpdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreams() {
        return streams;
    }

    public void setStreams(String streams) {
        this.streams = streams;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getRateAvg() {
        return rateAvg;
    }

    public void setRateAvg(String rateAvg) {
        this.rateAvg = rateAvg;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getCats() {
        return cats;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public String getCatsId() {
        return catsId;
    }

    public void setCatsId(String catsId) {
        this.catsId = catsId;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /**
     * The online flag is text rather than a boolean, so callers must compare it as a string.
     */
    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
