/*
 * Builds the JSON body of a face-matching request. Each non-null image becomes an object tagged
 * with its type as index and, when customMetadata supplies one, an age value. The images are sent
 * together with the similarity threshold and, if present, the metadata object itself.
 */
package com.ralnevio.facesdk.structs;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchFacesRequest {

    public JSONObject customMetadata;
    public ArrayList<Image> images = new ArrayList<>();
    /**
     * A threshold of 0.75 is sent unless the caller overwrites it.
     */
    public float similarityThreshold = 0.75f;

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();

            JSONArray imageArr = new JSONArray();
            for (Image image: images) {
                if (image == null) {
                    continue;
                }
                // opt returns null for a missing key, so an image gets no age field when neither
                // key is present.
                Object age = customMetadata != null ? customMetadata.opt("age") : null;
                Object ageAtIssue = customMetadata != null ? customMetadata.opt("ageAtIssue") : null;
                // image types 1 and 2 use the age at issue when it is set
                if ((image.imageType == 2 || image.imageType == 1) && ageAtIssue != null) {
                    // For example, metadata with age 30 and ageAtIssue 20 gives type 1 and type 2
                    // images age 20 and every other type age 30.
                    age = ageAtIssue;
                }
                JSONObject imageObj = image.toJsonObj();
                // index repeats imageType, so two images of the same type carry the same index.
                imageObj.put("index", image.imageType);
                if (age != null) {
                    imageObj.put("age", age);
                }
                imageArr.put(imageObj);
            }
            obj.put("images", imageArr);
            obj.put("similarityThreshold", similarityThreshold);
            if (customMetadata != null) {
                obj.put("metadata", customMetadata);
            }

            return obj.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
