/*
 * Integer constants, numbered one to four, for the kind of source a face image comes from.
 */
package com.ralnevio.facesdk.enums;

public class eInputFaceType {
    public static final int ift_DocumentPrinted = 0x1;
    public static final int ift_DocumentRFID = 0x2;
    public static final int ift_Live = 0x3;
    public static final int ift_LiveWithDoc = 0x4;
}
