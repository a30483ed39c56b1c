/*
 * Plain data holder describing one face image that takes part in a comparison or a match.
 */
package com.ralnevio.facesdk.results;

public class ComparedFace {
    public String imageId;
    public int position;
    public String tag;
    public int imgType;
    public int errorCode;
}
