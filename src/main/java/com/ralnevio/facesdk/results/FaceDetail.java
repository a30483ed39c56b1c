/*
 * Assembles what is known about one detected face from JSON. Age range, bounding box and gender
 * are handed to their own parsers, while the landmark and ethnicity arrays are walked element by
 * element. The string overload parses the text first and returns null, after logging, when the
 * text is bad.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetail {
    public AgeRange ageRange;
    public BoundingBox boundingBox;
    /**
     * Both lists start empty, so a missing array leaves an empty list rather than null.
     */
    public ArrayList<Ethnicity> ethnicity = new ArrayList<>();
    public Gender gender;
    public ArrayList<Landmark> landmarks = new ArrayList<>();

    public static FaceDetail fromJson(String jsonStr) {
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

    public static FaceDetail fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        FaceDetail faceDetails = new FaceDetail();
        // Each nested parser returns null for a missing object, so these fields are null when the
        // data lacks them.
        faceDetails.ageRange = AgeRange.fromJson(jsonObj.optJSONObject(""));
        faceDetails.boundingBox = BoundingBox.fromJson(jsonObj.optJSONObject(""));
        faceDetails.gender = Gender.fromJson(jsonObj.optJSONObject(""));
        JSONArray jsonLandMarkArr = jsonObj.optJSONArray("");
        if (jsonLandMarkArr != null) {
            for (int i = 0; i < jsonLandMarkArr.length(); i++) {
                JSONObject objItem = (JSONObject) jsonLandMarkArr.optJSONObject(i);
                faceDetails.landmarks.add(Landmark.fromJson(objItem));
            }
        }

        // Ethnicity entries are appended in array order, in the same way as the landmarks above.
        JSONArray jsonEthnicityArr = jsonObj.optJSONArray("");
        if (jsonEthnicityArr != null) {
            for (int i = 0; i < jsonEthnicityArr.length(); i++) {
                JSONObject objItem = (JSONObject) jsonEthnicityArr.optJSONObject(i);
                faceDetails.ethnicity.add(Ethnicity.fromJson(objItem));
            }
        }

        return faceDetails;
    }
}
