/*
 * Turns a comparison result in JSON into a response that holds the source image face and one match
 * per element of the results array. The string overload parses the text and delegates to the
 * object overload, logging parse failures and returning null.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareFaceResponse {
    public ComparedSourceImageFace sourceImageFace;
    public ArrayList<ComparedFace> unmatchedFaces;
    public ArrayList<ComparedFaceMatch> matchedFaces;

    public static CompareFaceResponse fromJson(String jsonStr) {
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

    public static CompareFaceResponse fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        CompareFaceResponse compareResponse = new CompareFaceResponse();
        // This is null when the nested object is absent, because ComparedSourceImageFace.fromJson
        // returns null for a null argument.
        compareResponse.sourceImageFace = ComparedSourceImageFace.fromJson(jsonObj.optJSONObject(""));
        JSONArray compareArray = jsonObj.optJSONArray("results");
        if (compareArray != null) {

            // matchedFaces stays null when results is absent, and unmatchedFaces is never assigned
            // here.
            compareResponse.matchedFaces = new ArrayList<>();

            for (int i = 0; i < compareArray.length(); i++) {
                JSONObject objItem = (JSONObject) compareArray.optJSONObject(i);
                ComparedFaceMatch match = new ComparedFaceMatch();
                // Only the score is filled; the face of each match is left null.
                match.similarity = (float) objItem.optDouble("similarity");
                compareResponse.matchedFaces.add(match);
            }
        }

        return compareResponse;
    }
}
