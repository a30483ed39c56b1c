/*
 * Converts the JSON result of a match request into a response with one MatchedFacesPair per entry
 * of the results array. Each pair holds a similarity score, an error code, and the index and image
 * type of both faces. The threshold argument is passed from the string overload on to the object
 * overload.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchFacesResponse {
    public ArrayList<MatchedFacesPair> matchedFaces = new ArrayList<>();
    public ArrayList<ComparedFace> unmatchedFaces = new ArrayList<>();
    public int errorCode;

    public static MatchFacesResponse fromJson(String jsonStr, float similarityThreshold) {
        if(jsonStr == null || jsonStr.isEmpty())
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return fromJson(jsonObject, similarityThreshold);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    public static MatchFacesResponse fromJson(JSONObject jsonObj, float similarityThreshold) {
        if(jsonObj == null)
            return null;

        MatchFacesResponse matchFacesResponse = new MatchFacesResponse();
        JSONArray compareArray = jsonObj.optJSONArray("results");
        if (compareArray != null) {

            // This replaces the initial list; when results is absent, the empty list from the
            // field initializer remains.
            matchFacesResponse.matchedFaces = new ArrayList<>();

            for (int i = 0; i < compareArray.length(); i++) {
                JSONObject objItem = (JSONObject) compareArray.optJSONObject(i);
                float similarityLevel = (float) objItem.optDouble("similarity");

                MatchedFacesPair matchedFaces = new MatchedFacesPair();
                matchedFaces.similarity = similarityLevel;
                // An entry that lacks errorCode gets 1, not the zero that optInt would give by
                // default.
                matchedFaces.error = objItem.optInt("errorCode", 1);

                matchedFaces.first = new ComparedFace();
                // firstIndex and first set the position and image type of the first face, and
                // secondIndex and second do the same for the second; the other ComparedFace fields
                // stay null or zero.
                matchedFaces.first.position = objItem.optInt("firstIndex");
                matchedFaces.first.imgType = objItem.optInt("first");

                matchedFaces.second = new ComparedFace();
                matchedFaces.second.position = objItem.optInt("secondIndex");
                matchedFaces.second.imgType = objItem.optInt("second");

                matchFacesResponse.matchedFaces.add(matchedFaces);
            }
        }

        return matchFacesResponse;
    }
}
