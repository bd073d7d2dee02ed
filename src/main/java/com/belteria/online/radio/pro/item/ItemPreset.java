/*
 * Immutable equalizer preset entry: the id is text (EqualizerActivity uses the preset index), plus
 * the name and a drawable resource id.
 */
package com.belteria.online.radio.pro.item;

public class ItemPreset {

    private String id;
    private String name;
    private Integer image;

    public ItemPreset(String id, String name, Integer image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getImage() {
        return image;
    }
}
