// Stand-in for the vendor's older document reader (sdk): licence-gated MRZ reader that refuses every licence, so it never reads a document.
package com.ralnevio.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.sdk.results.TextField;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReader {

    private static final int NOT_INITIALIZED = -1;

    private static DocumentReader instance;

    private Bitmap sourceImage;
    private final Map<Integer, TextField> textFields = new HashMap<>();

    private DocumentReader() {
    }

    public static synchronized DocumentReader Instance() {
        if (instance == null) {
            instance = new DocumentReader();
        }
        return instance;
    }

    /**
     * This stub ignores context and licence and always returns false, unlike the real reader given
     * a valid licence.
     */
    public boolean Init(Context context, byte[] license) {
        return false;
    }

    public synchronized int processBitmap(Bitmap bitmap) {
        textFields.clear();
        sourceImage = null;
        return NOT_INITIALIZED;
    }

    public synchronized Bitmap getSourceImage() {
        return sourceImage;
    }

    public synchronized TextField getTextFieldByType(int fieldType) {
        return textFields.get(fieldType);
    }
}
