// Stand-in for the vendor's CameraCallbacks: what a CameraFragment host implements to get camera state and NV21 preview frames.
package com.ralnevio.common;

public interface CameraCallbacks {

    void onCameraOpened(boolean opened);

    void onFrame(byte[] nv21);

    boolean isFocusMoving();
}
