/*
 * Parses an age range with upper and lower integer bounds from JSON text or from an already parsed
 * object. Malformed text is logged and yields null.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class AgeRange {
    public int high;
    public int low;

    public static AgeRange fromJson(String str) {
        // Null or empty text returns null without any attempt to parse.
        if (str == null || str.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            return fromJson(jsonObject);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    public static AgeRange fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        // A non-null object always produces an instance, and each bound falls back to zero when
        // its value is absent or not numeric.
        AgeRange ageRange = new AgeRange();
        ageRange.high = jsonObj.optInt("", 0);
        ageRange.low = jsonObj.optInt("", 0);
        return ageRange;
    }
}
