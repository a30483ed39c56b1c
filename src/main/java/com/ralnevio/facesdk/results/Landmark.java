/*
 * Parses one facial landmark, a type code with x and y coordinates, from JSON text or from a
 * parsed object. Text that fails to parse is logged and yields null.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Landmark {
    public int type;
    public int x;
    public int y;

    public static Landmark fromJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return fromJson(jsonObject);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    public static Landmark fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        Landmark landmark = new Landmark();
        // Each field falls back to zero when its value is absent or not numeric.
        landmark.type = jsonObj.optInt("");
        landmark.x = jsonObj.optInt("");
        landmark.y = jsonObj.optInt("");

        return landmark;
    }
}
