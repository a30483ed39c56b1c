/*
 * Parses the face found in the source image of a comparison, a bounding box plus a confidence
 * value, from JSON text or from a parsed object.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class ComparedSourceImageFace {
    public BoundingBox boundingBox;
    public float confidence;

    public static ComparedSourceImageFace fromJson(String jsonStr) {
        // Null or empty text returns null, as does text that fails to parse; parse errors are only
        // logged.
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

    public static ComparedSourceImageFace fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        ComparedSourceImageFace comparedSrcImageFace = new ComparedSourceImageFace();
        comparedSrcImageFace.boundingBox = BoundingBox.fromJson(jsonObj.optJSONObject(""));
        // optDouble yields NaN when the value is absent, and the cast keeps it as a float NaN.
        comparedSrcImageFace.confidence = (float) jsonObj.optDouble("");
        return comparedSrcImageFace;
    }
}
