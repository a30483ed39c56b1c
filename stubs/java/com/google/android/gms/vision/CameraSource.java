// Stand-in for Google Play services' Vision CameraSource (play-services-vision-common): only its front-facing constant, which the face module's overlay compares a camera's facing with.
package com.google.android.gms.vision;

public class CameraSource {

    public static final int CAMERA_FACING_FRONT = 1;

    private CameraSource() {
    }
}
