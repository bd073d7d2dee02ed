/*
 * Immutable category record; all fields are strings, including the station count, and
 * CallbackSectionCategory compares them with equals.
 */
package com.belteria.online.radio.pro.item;

public class ItemCategory {

    private String id;
    private String name;
    private String image;
    private String status;
    private String totalStations;

    public ItemCategory(String id, String name, String image, String status, String totalStations) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.status = status;
        this.totalStations = totalStations;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalStations() {
        return totalStations;
    }
}
