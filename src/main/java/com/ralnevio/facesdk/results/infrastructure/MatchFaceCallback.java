/*
 * Receives a match result: an action code, the parsed response and an error text.
 */
package com.ralnevio.facesdk.results.infrastructure;

import com.ralnevio.facesdk.results.MatchFacesResponse;

public interface MatchFaceCallback {
    void onFaceMatched(int action, MatchFacesResponse matchFacesResponse, String error);
}
