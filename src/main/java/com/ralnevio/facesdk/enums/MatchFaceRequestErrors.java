/*
 * Integer error codes for a face match request, with zero meaning no error, plus an annotation for
 * tagging int values that hold one.
 */
package com.ralnevio.facesdk.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MatchFaceRequestErrors {
    public static final int MATCH_FACES_REQUEST_ERROR_NO_ERROR = 0;
    public static final int MATCH_FACES_REQUEST_ERROR_NO_LICENSE = 1;
    public static final int MATCH_FACES_REQUEST_ERROR_OUTPUT_NOT_DEFINED = 2;
    public static final int MATCH_FACES_REQUEST_ERROR_RECOGNIZER_IS_NOT_INITIALIZED = 3;
    public static final int MATCH_FACES_REQUEST_ERROR_BAD_INPUT = 4;
    public static final int MATCH_FACES_REQUEST_ERROR_LESS_THAN_TWO_IMAGES = 5;

    /**
     * Retained only in source, so it documents intent for tools and readers but is absent from
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MatchFaceErrors {
    }
}
