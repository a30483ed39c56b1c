/*
 * Receives a captured face image together with a FaceServiceAction code and an error text.
 */
package com.ralnevio.facesdk.results.infrastructure;

import com.ralnevio.facesdk.enums.FaceServiceAction;
import com.ralnevio.facesdk.structs.Image;

public interface FaceCaptureCallback {
    void onFaceCaptured(@FaceServiceAction.FaceServiceActionResult int action, Image image, String error);
}
