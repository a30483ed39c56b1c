// Stand-in for the vendor's DocumentReaderResults: text and image fields read from a document, looked up by field type.
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class DocumentReaderResults {

    public final Map<Integer, String> textFields = new HashMap<>();
    public final Map<Integer, Bitmap> graphicFields = new HashMap<>();

    public String getTextFieldValueByType(int fieldType) {
        return textFields.get(fieldType);
    }

    public Bitmap getGraphicFieldImageByType(int fieldType) {
        return graphicFields.get(fieldType);
    }
}
