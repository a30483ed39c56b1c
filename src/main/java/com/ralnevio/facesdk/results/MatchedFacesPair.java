/*
 * Two compared faces with their similarity score and a per-pair error code.
 */
package com.ralnevio.facesdk.results;

public class MatchedFacesPair {
    public ComparedFace first;
    public ComparedFace second;
    public double similarity;
    public int error;
}
