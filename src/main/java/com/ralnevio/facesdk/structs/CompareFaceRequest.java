/*
 * Serializes a face-comparison request to a JSON string. The source image and each target image
 * become JSON objects via Image.toJsonObj, and the threshold goes alongside them.
 */
package com.ralnevio.facesdk.structs;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareFaceRequest {

    public Image sourceImage;
    public ArrayList<Image> targetImages;
    public float similarityThreshold;

    {
        // The instance initializer gives every request an empty target list, so with no targets
        // added toJson writes an empty array.
        targetImages = new ArrayList<>();
    }

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();

            JSONArray targetImageArr = new JSONArray();
            for (Image image: targetImages) {
                targetImageArr.put(image.toJsonObj());
            }
            obj.put("sourceImage", sourceImage.toJsonObj());
            obj.put("targetImages", targetImageArr);
            obj.put("similarityThreshold", similarityThreshold);

            return obj.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
