/*
 * Holds an integer ethnicity value with an integer confidence.
 */
package com.ralnevio.facesdk.results;

import org.json.JSONObject;

public class Ethnicity {
    public int confidence;
    public int value;

    public static Ethnicity fromJson(JSONObject jsonObj) {

        return null;
    }
}
