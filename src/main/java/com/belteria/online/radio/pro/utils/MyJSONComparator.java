/*
 * Orders station JSONObjects by the key chosen at construction. "genre" compares "cats" and any
 * other value compares "name", both ignoring case. "popular" and "rating" parse "totalViews" and
 * "rateAvg" from strings and compare b before a, so larger values come first. A missing key makes
 * the pair compare as equal.
 */
package com.belteria.online.radio.pro.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * Порядок станций избранного: "name" и "genre" по алфавиту, "popular" и "rating" - сначала
 * большие значения.
 */
public class MyJSONComparator implements Comparator<JSONObject> {

    private String sortBy;

    public MyJSONComparator(String sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public int compare(JSONObject a, JSONObject b) {
        try {
            switch (sortBy) {
                case "genre":
                    return a.getString("cats").compareToIgnoreCase(b.getString("cats"));
                case "popular":
                    return Long.compare(Long.parseLong(b.getString("totalViews")), Long.parseLong(a.getString("totalViews")));
                case "rating":
                    return Double.compare(Double.parseDouble(b.getString("rateAvg")), Double.parseDouble(a.getString("rateAvg")));
                default:
                    return a.getString("name").compareToIgnoreCase(b.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
