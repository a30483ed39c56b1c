/*
 * Receives a detection result: an action code, the parsed response and an error text.
 */
package com.ralnevio.facesdk.results.infrastructure;

import com.ralnevio.facesdk.results.DetectFaceResponse;

public interface DetectFaceCallback {
    void onFaceDetected(int action, DetectFaceResponse detectFaceResponse, String error);
}
