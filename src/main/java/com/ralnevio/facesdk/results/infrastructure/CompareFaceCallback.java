/*
 * Callback that receives the outcome of a face comparison: a FaceServiceAction code, the parsed
 * response and an error message.
 */
package com.ralnevio.facesdk.results.infrastructure;

import com.ralnevio.facesdk.enums.FaceServiceAction;
import com.ralnevio.facesdk.results.CompareFaceResponse;

public interface CompareFaceCallback {
    void onFaceCompared(@FaceServiceAction.FaceServiceActionResult int action, CompareFaceResponse compareFaceResponse, String error);
}
