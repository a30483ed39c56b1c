/*
 * Holds an integer gender value with a float confidence.
 */
package com.ralnevio.facesdk.results;

import org.json.JSONObject;

public class Gender {
    public float confidence;
    public int value;

    public static Gender fromJson(JSONObject jsonObj) {

        return null;
    }
}
