/*
 * Serializes a face-detection request as a JSON object whose images array holds each Image's
 * toJsonObj output.
 */
package com.ralnevio.facesdk.structs;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectFaceRequest {

    public ArrayList<Image> images;

    /**
     * images has no default value, so a null list throws inside the loop; the catch logs that and
     * the method returns null.
     */
    public String toJson() {
        try {
            JSONObject obj = new JSONObject();

            JSONArray imageArr = new JSONArray();
            for (Image image: images) {
                imageArr.put(image.toJsonObj());
            }
            obj.put("images", imageArr);

            return obj.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
