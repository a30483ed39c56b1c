/*
 * Runs face detection on NV21 camera frames, one at a time, and reports to a callback whether a
 * single face has stayed acceptable long enough. detect ignores frames while one is in flight and
 * runs the detector on a new thread. The worker asks the callback to judge the face's placement,
 * then posts the verdict to the main thread. The counter, the in-process flag and the detector are
 * shared by the calling, worker and main threads. release and detection lock on the same object,
 * so the detector is not released mid-detect.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.ralnevio.common.utils.RegulaLog;

import java.nio.ByteBuffer;

class FaceDetectorModule {

    interface FaceDetectorModuleCallback {
        void onDetectionComplete(ByteBuffer bufData, Face face);

        void onDetectionProgress(@FaceGraphicOverlay.FaceDetectionResult int detectionResult);

        int isFaceInArea(Face face);
    }

    /**
     * counter must go above this, so from a fresh start 21 acceptable frames in a row complete
     * detection; after a rejected frame, which leaves counter at 1, 20 more are needed.
     */
    private static final int FACE_FRAMES_THRESHOLD = 20;
    /**
     * Frames seen since the last reset; it is reset on the worker thread and incremented on the
     * main thread.
     */
    private int counter;
    private FaceDetector detector;
    private FaceDetectorModuleCallback callback;
    private boolean mDetectorReleased = false;
    /**
     * Volatile because the caller sets it and the worker or main thread clears it; while it is
     * true, detect drops new frames.
     */
    private volatile boolean mDetectorInProcess = false;

    protected Handler HANDLER = new Handler(Looper.getMainLooper());


    FaceDetectorModule(Context context, FaceDetectorModuleCallback callback) {
        this.detector = new FaceDetector.Builder(context)
                .setMinFaceSize(0.4f) //Minimum face size as fraction of image
                .setProminentFaceOnly(true) //including only one most prominent face
                .build();
        this.callback = callback;
        this.counter = 0;
    }

    /**
     * Detects faces in async mode
     */
    void detect(final ByteBuffer bufData, final int rotation, final int width, final int height) {

        if (mDetectorInProcess) {
            return;
        }

        mDetectorInProcess = true;

        new Thread(new Runnable() {
            public void run() {
                runFaceDetect(bufData, rotation, width, height);
            }
        }).start();

    }

    /**
     * Releases underlying detector
     */
    void release() {
        // Uses the same lock as the detect call in runFaceDetect, so release waits for a running
        // detection to end.
        synchronized (this) {
            detector.release();
            mDetectorReleased = true;
        }
    }

    /**
     * @return true if detector is released or not operational
     */
    boolean isDetectorReleased() {

        return mDetectorReleased || !detector.isOperational();

    }

    /**
     * Implements detection flow on a worker thread, invokes callback on UI thread
     */
    private void runFaceDetect(final ByteBuffer bufData, final int rotation,
                               final int width, final int height) {

        Frame frame = new Frame.Builder()
                .setImageData(bufData, width, height, ImageFormat.NV21)
                .setRotation(rotation)
                .build();

        // Starts empty so that a released or non-operational detector falls through to the no-face
        // branch below.
        SparseArray<Face> detectedFaces = new SparseArray<>();
        synchronized (this) {
            if (detector != null && detector.isOperational() && !mDetectorReleased) {
                detectedFaces = detector.detect(frame);
            }
        }

        if (detectedFaces.size() == 1) {

            final Face face = detectedFaces.valueAt(0);
            final int result = callback.isFaceInArea(face);
            if (result != FaceGraphicOverlay.OK) counter = 0;
            HANDLER.post(new Runnable() { //<-- our handle is specified to UI thread
                @Override
                public void run() {

                    RegulaLog.d("Counter: " + counter + " Threshold: " + FACE_FRAMES_THRESHOLD);

                    // Pre-increment: the frame that lifts counter past the threshold completes
                    // detection, and every earlier frame, acceptable or not, is reported as
                    // progress with its verdict.
                    if (++counter > FACE_FRAMES_THRESHOLD) {
                        callback.onDetectionComplete(bufData, face);
                    } else {
                        callback.onDetectionProgress(result);
                    }
                    // Cleared only after the callback runs, so no new frame is accepted while a
                    // result is still queued.
                    mDetectorInProcess = false;

                }
            });

        } else {

            if (counter > 0)
                RegulaLog.d("Face not found, reset counter");

            counter = 0;
            mDetectorInProcess = false;

        }

    }

}
