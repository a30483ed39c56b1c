/*
 * Builds a detection response by mapping each element of a JSON array to a FaceDetail, from JSON
 * text or from an already parsed object. Text that fails to parse is logged and gives null.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectFaceResponse {
    /**
     * Starts empty, so callers get an empty list rather than null when the array is missing.
     */
    public ArrayList<FaceDetail> faceDetails = new ArrayList<>();

    public static DetectFaceResponse fromJson(String jsonStr) {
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

    public static DetectFaceResponse fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        DetectFaceResponse detectResponse = new DetectFaceResponse();
        JSONArray compareArray = jsonObj.optJSONArray("");
        if (compareArray != null) {

            for (int i = 0; i < compareArray.length(); i++) {
                JSONObject objItem = compareArray.optJSONObject(i);
                // A non-object element reaches FaceDetail.fromJson as null, which returns null, so
                // the list can hold null entries.
                detectResponse.faceDetails.add(FaceDetail.fromJson(objItem));
            }
        }

        return detectResponse;
    }
}
