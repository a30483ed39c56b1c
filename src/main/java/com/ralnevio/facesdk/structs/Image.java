/*
 * Holds one image as encoded bytes together with an id, type and tag. It converts between Android
 * Bitmaps and those bytes and builds the JSON object that the request classes embed, carrying the
 * bytes as Base64 text without line breaks.
 */
package com.ralnevio.facesdk.structs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class Image {

    public byte[] data;
    public int id;
    public int imageType;
    public String tag;

    /**
     * Stores the bitmap as lossless PNG bytes; PNG ignores the quality argument of 100.
     */
    public void setImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        data = stream.toByteArray();
    }

    /**
     * Decodes data back into a Bitmap; a null data array throws on data.length, which is logged
     * and turns into a null return.
     */
    public Bitmap image() {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    public String toJson() {
        JSONObject obj = toJsonObj();
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    /**
     * Only imageType and data are taken from the fields, so id and tag never reach the JSON. A
     * failure returns null, and toJson passes that null on.
     */
    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("format", ".JPG");
            obj.put("type", imageType);
            obj.put("data", Base64.encodeToString(data, Base64.NO_WRAP));

            return obj;
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
