/*
 * Integer codes for the action a face service reports to its callbacks, plus a source-only
 * annotation for marking int parameters that carry one.
 */
package com.ralnevio.facesdk.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FaceServiceAction {
    public static final int PROCESS = 0;
    public static final int COMPLETE = 1;
    public static final int CANCEL = 2;
    public static final int ERROR = 3;
    public static final int NOTIFICATION = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FaceServiceActionResult {
    }
}
