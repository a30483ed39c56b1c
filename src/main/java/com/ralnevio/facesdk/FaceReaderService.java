/*
 * Single shared entry point that sends face requests to a remote service and runs the camera
 * capture flows. detectFaces, compareFace and matchFaces post a serialized request on a background
 * thread, then deliver a status, a parsed response or an error text on the main thread.
 * getFaceFromCamera and startFaceMatching store the client's callback and launch the capture
 * screens. notifyClientOnFaceCapture ends a flow: it either hands the image to the capture
 * callback or adds it to the stored match request and matches it. isFaceOnly picks that ending,
 * and isFaceDetecting rejects a new flow while one is marked running.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.http.HttpRequestHelper;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.results.CompareFaceResponse;
import com.ralnevio.facesdk.results.DetectFaceResponse;
import com.ralnevio.facesdk.results.MatchFacesResponse;
import com.ralnevio.facesdk.results.infrastructure.CompareFaceCallback;
import com.ralnevio.facesdk.results.infrastructure.DetectFaceCallback;
import com.ralnevio.facesdk.results.infrastructure.FaceCaptureCallback;
import com.ralnevio.facesdk.results.infrastructure.MatchFaceCallback;
import com.ralnevio.facesdk.structs.CompareFaceRequest;
import com.ralnevio.facesdk.structs.DetectFaceRequest;
import com.ralnevio.facesdk.structs.Image;
import com.ralnevio.facesdk.structs.MatchFacesRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

public final class FaceReaderService {

    private static FaceReaderService instance = null;
    private MatchFacesRequest matchFacesRequest;
    private FaceCaptureCallback faceCaptureCallback;
    private MatchFaceCallback matchFaceCallback;
    /**
     * Set once the capture screen has been launched; cleared by finishActivity or by a failed
     * launch.
     */
    private boolean isFaceDetecting;
    private Handler mainHandler;

    private static final String FACE_COMPARISON_URL = "/api/faces";
    private static final String LIVENESS_VIDEO_URL = "/api/liveness";
    /**
     * Base address that the path constants above are appended to.
     */
    private String serviceUrl = "https://faceapi.example";

    /**
     * True for plain capture and false for capture followed by matching; it picks which callback
     * notifyClientOnFaceCapture uses.
     */
    private boolean isFaceOnly;
    /**
     * Sent to the capture screen as the DoRecordLiveness extra; it stays true until setServiceUrl
     * accepts a URL.
     */
    private boolean doRecordLiveness;

    private FaceReaderService() {
        mainHandler = new Handler(Looper.getMainLooper());
        isFaceOnly = true;
        doRecordLiveness = true;

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, along with
     * its stored callbacks and settings.
     */
    public static FaceReaderService Instance() {
        if (instance == null) {
            instance = new FaceReaderService();
        }
        return instance;
    }

    public void setServiceUrl(String url) {
        // An invalid URL is ignored, and the previous base address and liveness setting are kept.
        if (!URLUtil.isValidUrl(url)) return;
        // Accepting a custom URL turns off liveness recording for capture flows started
        // afterwards.
        doRecordLiveness = false;
        // One trailing slash is dropped so that appending a path that begins with a slash does not
        // produce a double slash.
        serviceUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void detectFaces(final DetectFaceRequest request, final DetectFaceCallback completion) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // All three request methods post to the same path on the shared AsyncTask pool and
                // differ in how the reply is parsed.
                final RequestResponseData data = HttpRequestHelper.executePostHttpRequest(serviceUrl + FACE_COMPARISON_URL, request.toJson());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // command 1 is treated as failure and yields status 3 with the raw reply
                        // as the error text; anything else is parsed into a response with status
                        // 1.
                        if (data.command == 1)
                            completion.onFaceDetected(3, null, data.getBuffer());
                        else
                            completion.onFaceDetected(1, DetectFaceResponse.fromJson(data.getBuffer()), null);
                    }
                });
            }
        });
    }

    public void compareFace(final CompareFaceRequest request, final CompareFaceCallback completion) {
        // Without a callback nothing can be reported, so the call only logs. A null request is
        // reported at once on the calling thread rather than through the handler.
        if (completion == null) {
            RegulaLog.d("Completion is null");
            return;
        }
        if (request == null) {
            completion.onFaceCompared(3, null, "Input request is null");
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final RequestResponseData data = HttpRequestHelper.executePostHttpRequest(serviceUrl + FACE_COMPARISON_URL, request.toJson());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.command == 1)
                            completion.onFaceCompared(3, null, data.getBuffer());
                        else
                            completion.onFaceCompared(1, CompareFaceResponse.fromJson(data.getBuffer()), null);
                    }
                });
            }
        });
    }

    public void matchFaces(final MatchFacesRequest request, final MatchFaceCallback completion) {
        if (completion == null) {
            RegulaLog.d("Completion is null");
            return;
        }
        if (request == null) {
            completion.onFaceMatched(3, null, "Input request is null");
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Sends an explicit JSON content type and passes the request's similarityThreshold
                // to the reply parser.
                final RequestResponseData data = HttpRequestHelper.executePostHttpRequest(serviceUrl + FACE_COMPARISON_URL, request.toJson(), Collections.singletonMap("Content-Type", "application/json"));
                RegulaLog.d("Matching faces done, response: " + data.getBuffer());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RegulaLog.d("Sending callback to APP");
                        if (data.command == 1)
                            completion.onFaceMatched(3, null, data.getBuffer());
                        else
                            completion.onFaceMatched(1, MatchFacesResponse.fromJson(data.getBuffer(), request.similarityThreshold), null);
                    }
                });
            }
        });
    }

    public void getFaceFromCamera(final Context context, final FaceCaptureCallback callback) {
        getFaceFromCamera(context, -1, callback);
    }

    public void getFaceFromCamera(final Context context, int targetCameraId, final FaceCaptureCallback faceCaptureCallback) {

        if (faceCaptureCallback == null) {
            RegulaLog.d("Completion is null");
            return;
        }

        // Rejects the call while another capture or matching flow is running, so the stored
        // callbacks are not overwritten.
        if (isFaceDetecting) {
            RegulaLog.d("Is detecting face already");
            faceCaptureCallback.onFaceCaptured(3, null, "Is detecting face already");
            return;
        }

        isFaceOnly = true;
        // Stored before launch because the result arrives later through notifyClientOnFaceCapture.
        this.faceCaptureCallback = faceCaptureCallback;
        try {
            startFaceActivity(context, targetCameraId, true);
        } catch (Exception e) {
            // startFaceActivity has already cleared the state and rethrown, so the failure reaches
            // the client as status 3 with the message.
            faceCaptureCallback.onFaceCaptured(3, null, e.getMessage());
        }


    }

    public void startFaceMatching(final Context context, MatchFacesRequest request, MatchFaceCallback callback) {
        startFaceMatching(context, -1, request, callback);
    }

    public void startFaceMatching(final Context context, int targetCameraId, MatchFacesRequest request, MatchFaceCallback callback) {

        if (callback == null) {
            RegulaLog.d("Completion is null");
            return;
        }

        if (isFaceDetecting) {
            RegulaLog.d("Is detecting face already");
            callback.onFaceMatched(3, null, "In process already");
            return;
        }

        if (request == null) {
            callback.onFaceMatched(3, null, "Input request is null");
            return;
        }

        isFaceOnly = false;
        // The caller's request object is kept and later extended with the captured image.
        matchFacesRequest = request;
        matchFaceCallback = callback;
        try {
            startFaceActivity(context, targetCameraId, false);
        } catch (Exception e) {
            callback.onFaceMatched(3, null, e.getMessage());
        }
    }

    private void startFaceActivity(Context context, int targetCameraId, boolean onlyFace) {

        try {

            // Opens the permission screen and passes the capture activity's class, camera id and
            // flow options as extras.
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            intent.putExtra("cameraID", targetCameraId);
            intent.putExtra("camActivityType", FaceCaptureActivity.class);
            intent.putExtra("onlyCapture", onlyFace);
            intent.putExtra("DoRecordLiveness", doRecordLiveness);

            // Needed because the context may not be an activity, and starting an activity from
            // such a context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Marked busy only after startActivity returns, so a failed launch leaves no flow
            // marked as running.
            isFaceDetecting = true;

        } catch (Exception e) {

            RegulaLog.d(e);
            // Clears every stored callback and the request so a later flow starts clean, then
            // rethrows for the public method to report.
            faceCaptureCallback = null;
            matchFaceCallback = null;
            matchFacesRequest = null;
            isFaceDetecting = false;
            throw e;

        }
    }

    /**
     * Calls client's callback. Should be invoked at the end of face capture sequence.
     *
     * @param status error code
     * @param image image to be delegated to client on success, null on failure
     * @param error error description on failure, null on success
     */
    void notifyClientOnFaceCapture(final Context context, final int status, final Image image, final String error) {

        if (isFaceOnly) {

            if (faceCaptureCallback != null) {
                // The field is cleared before the call, so a repeated notification does not reach
                // the client a second time.
                FaceCaptureCallback callback = faceCaptureCallback;
                faceCaptureCallback = null;
                callback.onFaceCaptured(status, image, error);
            }

            finishActivity(context);

        } else {

            // With no stored request, the method returns at once.
            if (matchFacesRequest == null) {
                return;
            }
            if (status == 1) {
                // The captured image gets these fixed id and type values before it joins the
                // images already in the request.
                image.id = 3;
                image.imageType = 3;
                matchFacesRequest.images.add(image);
                // On success the screen stays open during the network match; it is closed when the
                // match result arrives, just before the client is told.
                matchFaces(matchFacesRequest, new MatchFaceCallback() {
                    @Override
                    public void onFaceMatched(int actionStatus, MatchFacesResponse response, String errorMessage) {
                        finishActivity(context);
                        if (matchFaceCallback != null) {
                            MatchFaceCallback callback = matchFaceCallback;
                            matchFaceCallback = null;
                            callback.onFaceMatched(actionStatus, response, errorMessage);
                        }

                    }
                });
            } else {
                // On failure the screen closes right away, and the capture status and error are
                // passed on unchanged.
                finishActivity(context);
                if (matchFaceCallback != null) {
                    MatchFaceCallback callback = matchFaceCallback;
                    matchFaceCallback = null;
                    callback.onFaceMatched(status, null, error);
                }
            }
        }
    }

    private void finishActivity(Context context) {
        isFaceDetecting = false;
        // Closes the screen through a broadcast with the action finishActivity, which any receiver
        // registered for that action gets.
        context.sendBroadcast(new Intent("finishActivity"));
    }

    /**
     * Sends recorded video file to the service, thus implementing basic Liveness check
     *
     * @param filePath post to file located at given path
     */
    void sendLivenessVideoFile(String filePath) {

        File file = new File(filePath);
        // The buffer is sized to the whole file, and the file is read into it with a single call.
        byte[] bytes = new byte[(int) file.length()];

        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            // Read failures are only logged, and the upload below still runs with whatever the
            // buffer holds.
            RegulaLog.e(e);
        } catch (IOException e) {
            RegulaLog.e(e);
        }

        // Runs on the calling thread, unlike the request methods, and its reply is only logged.
        final RequestResponseData data = HttpRequestHelper.executePostHttpRequest(serviceUrl + LIVENESS_VIDEO_URL, bytes, Collections.singletonMap("Content-Type", "video/mp4"));
        RegulaLog.d("Liveness video has been uploaded, response: " + data.getBuffer());

    }

    public String getFaceSdkVersion() {
        return "5.2.288";
    }

}
