/*
 * Pairs a compared face with its similarity score; CompareFaceResponse fills in only the score.
 */
package com.ralnevio.facesdk.results;

public class ComparedFaceMatch {
    public float similarity;
    public ComparedFace face;
}
