// Stand-in for the vendor's CameraFragment: opens a device camera (android.hardware.Camera), shows its preview and hands NV21 frames to the host's CameraCallbacks.
package com.ralnevio.common;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int BUFFER_COUNT = 4;
    private static final int TARGET_WIDTH = 640;
    private static final int TARGET_HEIGHT = 480;

    private Camera camera;
    private SurfaceHolder holder;
    private boolean fixedFps;
    private int cameraOrientation;
    private int frameWidth;
    private int frameHeight;
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new HashMap<>();

    public void setFixedFps(boolean fixedFps) {
        this.fixedFps = fixedFps;
    }

    public int getCamId() {
        int id = getArguments() != null ? getArguments().getInt("cameraID", -1) : -1;
        return id < 0 && Camera.getNumberOfCameras() > 0 ? 0 : id;
    }

    public int getCameraFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(getCamId(), info);
        } catch (RuntimeException e) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        return info.facing;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public Map<byte[], ByteBuffer> getBytesToByteBuffer() {
        return bytesToByteBuffer;
    }

    public boolean checkIfTorchAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void flashLight(boolean on) {
        if (!checkIfTorchAvailable()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView view = new SurfaceView(requireContext());
        view.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        int id = getCamId();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraOrientation = (info.orientation + degrees) % 360;
                camera.setDisplayOrientation((360 - cameraOrientation) % 360);
            } else {
                cameraOrientation = (info.orientation - degrees + 360) % 360;
                camera.setDisplayOrientation(cameraOrientation);
            }
            configure();
        } catch (RuntimeException e) {
            RegulaLog.e(e);
            releaseCamera();
            CameraCallbacks callbacks = callbacks();
            if (callbacks != null) {
                callbacks.onCameraOpened(false);
            }
            return;
        }
        CameraCallbacks callbacks = callbacks();
        if (callbacks != null) {
            callbacks.onCameraOpened(true);
        }
        startPreview();
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (fixedFps && parameters.getSupportedPreviewFpsRange() != null) {
            int[] chosen = null;
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                if (range[0] == range[1] && (chosen == null || range[1] > chosen[1])) {
                    chosen = range;
                }
            }
            if (chosen != null) {
                parameters.setPreviewFpsRange(chosen[0], chosen[1]);
            }
        }
        camera.setParameters(parameters);

        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        bytesToByteBuffer.clear();
        int bufferSize = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            bytesToByteBuffer.put(buffer.array(), buffer);
            camera.addCallbackBuffer(buffer.array());
        }
        camera.setPreviewCallbackWithBuffer(this);
    }

    private static int distance(Camera.Size size) {
        return Math.abs(size.width - TARGET_WIDTH) + Math.abs(size.height - TARGET_HEIGHT);
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            RegulaLog.e(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private CameraCallbacks callbacks() {
        return getActivity() instanceof CameraCallbacks ? (CameraCallbacks) getActivity() : null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        CameraCallbacks callbacks = callbacks();
        if (callbacks != null && !callbacks.isFocusMoving()) {
            callbacks.onFrame(data);
        }
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
