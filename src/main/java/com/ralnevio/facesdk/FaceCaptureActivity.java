/*
 * Runs a full-screen camera screen that finds a face, returns a cropped face image to the client
 * through FaceReaderService, and can record the preview frames into a liveness video. onCreate
 * reads the launch extras and adds a CameraFragment. When the camera opens, onCameraOpened builds
 * the VideoEncoder. Each preview frame then reaches onFrame, which feeds the encoder, samples
 * brightness to switch on the light, and hands the frame to FaceDetectorModule. The detector
 * answers through onDetectionProgress and onDetectionComplete; completion crops the face on a
 * worker thread, and the video is generated once, then sent and deleted in onVideoEncoderFinished.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.vision.face.Face;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.CommonBaseActivity;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.structs.Image;
import com.ralnevio.facesdk.utils.BitmapUtils;
import com.ralnevio.facesdk.video.Encoder;
import com.ralnevio.facesdk.video.VideoEncoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FaceCaptureActivity extends CommonBaseActivity implements CameraCallbacks, FaceDetectorModule.FaceDetectorModuleCallback, Encoder.EncodeFinishListener {

    /**
     * Lets onCreate find a fragment that is already attached after the activity is recreated, so a
     * second camera fragment is not added.
     */
    private static final String FRAGMENT_TAG = "cameraFragmentTag";
    CameraFragment cameraFragment;

    private FaceGraphicOverlay mFaceOverlay;
    private ProgressBar mLoadingBar;
    private SurfaceView mOverlayFocusView;
    private ImageButton mCloseBtn;
    private ImageButton cameraSwapBtn;
    private ImageButton mLightBtn;

    private boolean isLightOn;
    private float currentScreenBrightness;

    /**
     * -1 means no camera was requested; onCreate then picks the first front-facing camera, and the
     * value stays -1 if the device has none.
     */
    private int camId = -1;
    private int camCount;
    private static final int MIN_BRIGHTNESS = 75;    // below this brightness estimate the light is turned on
    private static final int PIXELS = 50;
    /**
     * Counts frames skipped since the last brightness estimate; startCounting turns true once the
     * first estimate has been taken.
     */
    private int frameCount = 0;
    private boolean startCounting;

    private FaceDetectorModule faceDetectorModule;
    private VideoEncoder videoEncoder;

    /**
     * Static, so it is one lock for all instances; it guards mFirstFrame and
     * mVideoGenerationStarted, which the UI thread, the frame callback and worker threads all
     * touch.
     */
    private static final Object mutex = new Object();
    /**
     * Set once a face is accepted; from then on onFrame drops every frame.
     */
    private boolean mIsFaceTaken = false;
    private boolean mVideoGenerationStarted = false;
    private boolean mFirstFrame = true;
    private boolean mDoCaptureOnly = true;
    private boolean mDoRecordLiveness = true;
    /**
     * Automatic low-light check; it is switched off for good by the first dark reading, the light
     * button or a camera swap.
     */
    private boolean checkBrightness = true;

    /**
     * Bound to the main looper so the delayed status clear runs on the UI thread.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final int SCREEN_CLEAR_DELAY = 1000;

    private final Runnable clearTextRunnable = new Runnable() {
        public void run() {
        }
    };

    @Override
    public void performBroadcast(Intent intent) {
        super.performBroadcast(intent); // for broadcast
    }

    @Override
    public ArrayList<String> getBroadcastActions() { // for broadcast
        return new ArrayList<>(super.getBroadcastActions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent extras = getIntent();

        if (extras != null) {
            // finish() does not leave onCreate, so each error below returns at once after it is
            // reported with code 3.
            if (!extras.getBooleanExtra("PermissionGranted", true)) {
                FaceReaderService.Instance().notifyClientOnFaceCapture(this, 3,
                        null, this.getString(R.string.strApplicationDoNotHavePermission));
                finish();
                return;
            }

            if (!extras.getBooleanExtra("AnyCameraAvailable", true)) {
                FaceReaderService.Instance().notifyClientOnFaceCapture(this, 3,
                        null, this.getString(R.string.strCameraUnavailable));
                finish();
                return;
            }

            // With no extras these keep their defaults: camId -1, capture only, and liveness
            // recording on.
            camId = extras.getIntExtra("cameraID", -1);
            mDoCaptureOnly = extras.getBooleanExtra("onlyCapture", true);
            mDoRecordLiveness = extras.getBooleanExtra("DoRecordLiveness", true);
        }

        setContentView(R.layout.reg_activity_face_capture);

        // Scans cameras in index order and keeps the first front-facing one, e.g. back at 0 and
        // front at 1 gives camId 1.
        if(camId == -1) {
            int camCount = Camera.getNumberOfCameras();
            for(int i = 0; i < camCount; i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                if(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camId = i;
                    break;
                }
            }
        }

        mFaceOverlay = findViewById(R.id.faceOverlay);
        mOverlayFocusView = findViewById(R.id.overlayFocusView);
        mLoadingBar = findViewById(R.id.loadingPb);

        FragmentManager fragmentManager = getSupportFragmentManager();
        cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // Only a fresh start adds the fragment; on recreation the attached one is reused with its
        // original arguments.
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", camId);
            cameraFragment.setArguments(bundle);
           cameraFragment.setFixedFps(true);
            fragmentManager.beginTransaction().add(R.id.cameraUi, cameraFragment, FRAGMENT_TAG).commit();
        }

        // The detector reports back to this activity through FaceDetectorModuleCallback.
        faceDetectorModule = new FaceDetectorModule(getApplicationContext(), this);
        cameraSwapBtn = findViewById(R.id.swapCameraBtn);
        mCloseBtn = findViewById(R.id.exitBtn);
        mLightBtn = findViewById(R.id.lightBtn);
        camCount = Camera.getNumberOfCameras();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate returned on an error nothing below was set up.
        if (isFinishing()) {
            return;
        }

        // Saved before any change so that flashLight(false) and onPause can restore the user's
        // brightness.
        currentScreenBrightness = getWindow().getAttributes().screenBrightness;
        View v = getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY exists only from API 19, so it is added on top of the other flags
        // there.
        if (android.os.Build.VERSION.SDK_INT >= 19)
            v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        cameraSwapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A manual swap ends automatic light switching for this session.
                checkBrightness = false;

                // Turns the light off while the old camera is still attached; without this, the
                // torch or the raised screen brightness would remain after the swap.
                flashLight(false);

                getSupportFragmentManager().beginTransaction().remove(cameraFragment).commit();
                cameraFragment = null;

                CameraFragment newFragment = new CameraFragment();
                Bundle bundle = new Bundle();
                // Cycles through cameras by index: with camCount 2, camId 1 becomes 2 and wraps to
                // 0, and a starting camId of -1 becomes 0.
                camId++;
                if (camId >= camCount)
                    camId = 0;
                bundle.putInt("cameraID", camId);

                newFragment.setArguments(bundle);
                newFragment.setFixedFps(true);
                getSupportFragmentManager().beginTransaction().add(R.id.cameraUi, newFragment, FRAGMENT_TAG).commit();
                cameraFragment = newFragment;
                // Makes the next onFrame send the new camera's frame size and id to the overlay
                // again.
                synchronized (mutex) {
                    mFirstFrame = true;
                }

                // The encoder needs the new facing so that frames from a front camera can be
                // handled differently from back-camera frames.
                if (videoEncoder != null && mDoRecordLiveness) {
                    videoEncoder.setFrontCamera(cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports code 2 with no image, stops the detector, and starts video
                // generation, which runs at most once.
                FaceReaderService.Instance().notifyClientOnFaceCapture(FaceCaptureActivity.this, 2, null, null);
                faceDetectorModule.release();
                startGenerateLivenessVideo();
            }
        });

        mLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual toggle also ends automatic switching, so the user's choice is not
                // overridden by a later dark reading.
                checkBrightness = false;
                isLightOn = !isLightOn;
                flashLight(isLightOn);
                mLightBtn.setImageDrawable(getFlashLightButtonImageResource(isLightOn));
            }
        });
    }

    @Override
    public void onCameraOpened(boolean cameraOpened) {
        if (!cameraOpened) {
            FaceReaderService.Instance().notifyClientOnFaceCapture(FaceCaptureActivity.this, 3, null, this.getString(R.string.strApplicationDoNotHavePermission));
            faceDetectorModule.release();
        }

        // The light button is hidden only for a back camera without a torch; a front camera keeps
        // it because flashLight falls back to a bright white screen.
        if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK && !cameraFragment.checkIfTorchAvailable())
            mLightBtn.setVisibility(View.GONE);
        else
            mLightBtn.setVisibility(View.VISIBLE);


        // Recording needs API 18 or later; below that videoEncoder stays null and every encoder
        // call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(mDoRecordLiveness) {
                videoEncoder = new VideoEncoder();
                videoEncoder.setFrontCamera(cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
                // A sensor orientation of 90 or 270 means the frames are rotated relative to the
                // portrait screen.
                videoEncoder.setPhoneHorizontal(cameraFragment.getCameraOrientation() == 90 || cameraFragment.getCameraOrientation() == 270);
                videoEncoder.setEncodeFinishListener(this);
            }
        }
    }

    @Override
    public void onFrame(byte[] bytes) {
        // On the first frame after start or after a swap, the frame size is known and the overlay
        // is configured once.
        if (mFirstFrame) {
            RegulaLog.d("First frame arrived");
            synchronized (mutex) {
                mFirstFrame = false;
            }

            // Configure the overlay with the frame size and camera
            int frameHeight = Math.min(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
            // The shorter side is passed as height and the longer side as width, e.g. 640x480
            // gives height 480 and width 640, whatever way the sensor reports them.
            int frameWidth = Math.max(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
            mFaceOverlay.setCameraInfo(frameHeight, frameWidth, cameraFragment.getCamId());
        }

        if (mIsFaceTaken) {
            RegulaLog.d("onFrame: Preview frame when completed already, ignoring");
            return;
        }

        // Frames are processed only while the detector is live and only if the array is a key in
        // the fragment's buffer map, since the ByteBuffer passed to detect is looked up there.
        if (!faceDetectorModule.isDetectorReleased() && cameraFragment.getBytesToByteBuffer().containsKey(bytes)) {
            RegulaLog.d("onFrame: put frame to Face Detector Module");
            if (videoEncoder != null && mDoRecordLiveness) {
                videoEncoder.addFrame(bytes);
            }

            if (checkBrightness) {
                // Frames that are not sampled keep 255, so they can never trigger the light.
                int brightness = 255;
                if (startCounting) {
                    // The first frame is measured at once; after that frameCount runs 1 to 5 over
                    // the next five frames and the sixth is measured, so one estimate is taken in
                    // every six frames.
                    if (frameCount < 5) {
                        frameCount++;
                    } else {
                        brightness = BitmapUtils.calculateBrightnessEstimate(CameraUtil.nv21toBitmap(bytes, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight()), PIXELS);
                        frameCount = 0;
                    }
                } else {
                    startCounting = true;
                    brightness = BitmapUtils.calculateBrightnessEstimate(CameraUtil.nv21toBitmap(bytes, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight()), PIXELS);
                }

                // One reading below 75 turns the light on and stops further checks; turning it off
                // again is left to the user.
                if (brightness < MIN_BRIGHTNESS) {
                    checkBrightness = false;
                    flashLight(true);
                }

            }

            // Orientation in degrees is passed as quarter turns, e.g. 270 becomes 3.
            faceDetectorModule.detect((ByteBuffer) cameraFragment.getBytesToByteBuffer().get(bytes), cameraFragment.getCameraOrientation() / 90, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
        }
    }

    /**
     * Keeps isLightOn and the button icon in step with the request before acting on the hardware.
     */
    private void flashLight(boolean isOn) {
        isLightOn = isOn;
        mLightBtn.setImageDrawable(getFlashLightButtonImageResource(isLightOn));

        // A torch is used when the camera has one; otherwise the screen itself becomes the light.
        if (cameraFragment.checkIfTorchAvailable())
            cameraFragment.flashLight(isOn);
        else {
            if (isOn) {
                // If no torch, set maximum screen brightness
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 1.0 is full brightness for this window only.
                lp.screenBrightness = 1.0f;
                getWindow().setAttributes(lp);

                // The white overlay lights the face, and the icons are tinted black so they stay
                // visible on it; the else branch restores the dark overlay and white icons.
                mFaceOverlay.setOverlayColor(getResources().getColor(R.color.cameraOverlayWhite));
                mCloseBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                cameraSwapBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                mLightBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            } else {
                // If no torch, reset to initial brightness
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = currentScreenBrightness;
                getWindow().setAttributes(lp);

                mFaceOverlay.setOverlayColor(getResources().getColor(R.color.cameraOverlayBlack));
                mCloseBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                cameraSwapBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                mLightBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Back reports code 2 and starts video generation, as the close button does.
        super.onBackPressed();
        faceDetectorModule.release();
        FaceReaderService.Instance().notifyClientOnFaceCapture(FaceCaptureActivity.this, 2, null, null);
        startGenerateLivenessVideo();
    }

    private void setCurrentStatusText(String text) {
        // Each call cancels the pending clear and schedules it again, so the clear runs only after
        // 1000 ms with no new status.
        HANDLER.removeCallbacks(clearTextRunnable);
        HANDLER.postDelayed(clearTextRunnable, SCREEN_CLEAR_DELAY);
    }

    @Override
    public boolean isFocusMoving() {
      // No focus control for FaceCapture
        return false;
    }

    private void disableUI() {
        mCloseBtn.setEnabled(false);
        cameraSwapBtn.setEnabled(false);
        mLightBtn.setEnabled(false);
    }

    @Override
    public int isFaceInArea(Face face) {
        // The overlay decides placement because it knows the frame size and camera set on the
        // first frame.
        return mFaceOverlay.isFaceInArea(face);
    }

    @Override
    public void onDetectionProgress(int progress) {
        // Progress codes 0 to 4 stand for too close, too far, face OK, no face and off-centre;
        // only code 2 turns the frame green, and every other code resets it.
        switch (progress) {
            case 0:
                RegulaLog.d("Face too big, move back");
                setCurrentStatusText(this.getString(R.string.strFaceTooClose));
                mFaceOverlay.resetFrameColor();
                break;
            case 1:
                RegulaLog.d(this.getString(R.string.strFaceTooFar));
                setCurrentStatusText("Move camera closer");
                mFaceOverlay.resetFrameColor();
                break;
            case 2:
                RegulaLog.d("Face OK, incrementing successful count");
                mFaceOverlay.resetFrameColor(getResources().getColor(R.color.reg_green_ok));
                break;
            case 3:
                RegulaLog.d(this.getString(R.string.strNoFaceFound));
                mFaceOverlay.resetFrameColor();
                break;
            case 4:
                RegulaLog.d("Face not centered");
                setCurrentStatusText(this.getString(R.string.strFaceNotCentered));
                mFaceOverlay.resetFrameColor();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetectionComplete(final ByteBuffer bufData, final Face face) {
        // Set first so that frames arriving during the crop are ignored by onFrame.
        mIsFaceTaken = true;

        RegulaLog.d("OK passed threshold, sending to process");
        mLoadingBar.setVisibility(View.VISIBLE);

        disableUI();

        // Video generation starts as soon as a face is accepted, without waiting for the crop.
        if (mDoRecordLiveness) {
            startGenerateLivenessVideo();
        }

        // Decoding, rotating and cropping the frame is done off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyClientWithFace(bufData.array(), face);
            }
        }).start();

    }

    private void notifyClientWithFace(final byte[] frame, final Face face) {
        RegulaLog.d("Notify client with face results");
        // Decodes the full NV21 frame at the fragment's current size before cropping.
        Bitmap bmp = CameraUtil.nv21toBitmap(frame, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
        Image image = new Image();

        Matrix matrix = new Matrix();
        // The crop is rotated by the sensor orientation so the image comes out upright.
        matrix.postRotate(cameraFragment.getCameraOrientation());

        // The face position's y is used as the left edge and x as the top, and the width grows by
        // a quarter. E.g. face width 200, height 240 at (100,150): correction 50, left 100, top
        // 100, width 250, height 240.
        int widthCorrection = (int)((face.getWidth() / 4f));
        int leftOffset = (int) (face.getPosition().y - widthCorrection);
        int topOffset = (int) face.getPosition().x;
        int width = (int) face.getWidth() + widthCorrection;
        int height = (int) face.getHeight();

        // Negative edges are clamped to 0 so createBitmap does not get a start point outside the
        // bitmap.
        if (leftOffset < 0) leftOffset = 0;
        if (topOffset < 0) topOffset = 0;

        // Width is cut so that left plus width stays inside the bitmap, and height is cut so that
        // top plus height stays inside the bitmap.
        if ( (leftOffset+width) > bmp.getWidth() )
            width = bmp.getWidth() - leftOffset;

        if ( (topOffset+height) > bmp.getHeight() ) {
            height = bmp.getHeight() - topOffset;
        }

        // Filtering is on, so the rotated crop is smoothed.
        final Bitmap cropped = Bitmap.createBitmap(bmp,
                leftOffset,
                topOffset,
                width,
                height,
                matrix, true);

        image.setImage(cropped);

        // Code 1 carries the cropped face image to the client.
        FaceReaderService.Instance().notifyClientOnFaceCapture(this, 1, image, null);
    }

    @Override
    public void onVideoEncoderFinished() {
        // The file is sent to the service and then deleted, so it does not stay on the device
        // after delivery.
        if (videoEncoder != null && mDoRecordLiveness) {
            FaceReaderService.Instance().sendLivenessVideoFile(videoEncoder.getOutputFilePath());
            File file = new File(videoEncoder.getOutputFilePath());
            file.delete();
        }
    }

    private void startGenerateLivenessVideo() {
        synchronized (mutex) {
            // Close, back and detection can each call this; the flag, checked and set under the
            // lock, lets only the first call start a thread.
            if (mVideoGenerationStarted)
                return;
            mVideoGenerationStarted = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The frame size is read when the thread runs, so it is the current fragment's
                // size.
                if (videoEncoder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    videoEncoder.generateVideo(FaceCaptureActivity.this, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the brightness saved in onResume, so a raised screen brightness does not last
        // past this screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = currentScreenBrightness;
        getWindow().setAttributes(lp);
    }

    /**
     * Chooses the icon that matches the given light state; both flashLight and the light button
     * use it.
     */
    private Drawable getFlashLightButtonImageResource(boolean isLightOn) {
        if (isLightOn) {
            return getResources().getDrawable(R.drawable.reg_flash_on);
        } else {
            return getResources().getDrawable(R.drawable.reg_flash_off);
        }
    }

}
