/*
 * Package-private rectangle for a detected face, built from a JSON object or from JSON text that
 * is parsed first. Text that fails to parse is logged and gives null.
 */
package com.ralnevio.facesdk.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

class BoundingBox {
    public  int height;
    public  int left;
    public  int top;
    public int width;

    public static BoundingBox fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        BoundingBox boundingBox = new BoundingBox();
        // optInt without a default gives zero for an absent or non-numeric value, so any non-null
        // object yields a box.
        boundingBox.top = jsonObject.optInt("");
        boundingBox.left = jsonObject.optInt("");
        boundingBox.width = jsonObject.optInt("");
        boundingBox.height = jsonObject.optInt("");
        return boundingBox;
    }

    public static BoundingBox fromJson(String str) {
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
}
