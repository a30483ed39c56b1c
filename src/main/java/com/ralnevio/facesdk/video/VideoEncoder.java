/*
 * Encodes camera frames into an H.264 MP4 file in the app's external files directory. onStart
 * configures a MediaCodec encoder and a MediaMuxer. onAddFrame converts and rotates each frame,
 * queues it with a timestamp taken from its frame count, then drains output through encodeVideo
 * until as many buffers have come back as were queued. encodeVideo adds the track and starts the
 * muxer on the first format change, and writes later buffers to it. onStop drains once more and
 * releases both objects, while isStarted turns adding and stopping into no-ops after a failed
 * start.
 */
package com.ralnevio.facesdk.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for video encoding.
 * <p>
 * Once created frames can be encoded by
 * <ul>
 * <li> calling {@link #onStart()} method to setup media muxer
 * <li> passing YUV frames to {@link #onAddFrame(byte[])}
 * <li> calling {@link #onStop()} method to finally save encoded data to storage
 * </ul>
 */
public class VideoEncoder extends Encoder {

    /**
     * Each input or output buffer dequeue waits at most 10 ms.
     */
    private static final int TIMEOUT_US = 10000;
    private static final int FRAME_RATE = 30; // 30fps
    private static final int I_FRAME_INTERVAL = 5; // 5 seconds between I-frames
    private static final int BIT_RATE = 3600000; // bps
    private boolean isStarted = false;

    /**
     * Frames queued to the codec; this count also sets each frame's presentation time.
     */
    private int addedFrameCount;
    /**
     * Output buffers released back to the codec; onAddFrame keeps draining until this reaches
     * addedFrameCount.
     */
    private int encodedFrameCount;
    private final static long ONE_SEC = 1000000;

    // encoder / muxer state
    private MediaCodec.BufferInfo bufferInfo;

    private MediaCodec videoCodec;
    private MediaMuxer mediaMuxer;
    /**
     * Stays false until the muxer starts; output that arrives before then is released without
     * being written.
     */
    private boolean isMuxerStarted = false;
    private int videoTrackIndex;
    /**
     * Counts added tracks; the muxer starts when the first track is added, and onStop resets the
     * count.
     */
    private int trackCount = 0;

    /**
     * Read only in onStart, so it must be set before encoding starts.
     */
    private boolean isPhoneHorizontal = false;

    public void generateVideo(Context context, int captureWidth, int captureHeight) {
        // The current time in milliseconds gives each recording its own file name; the capture
        // size goes to the base class before encoding starts.
        outputFilePath = new File(context.getExternalFilesDir(null), "LiveVideoAndr_" + System.currentTimeMillis() + ".mp4").getPath();
        setOutputSize(captureWidth, captureHeight);
        startEncode();
    }

    public void setPhoneHorizontal(boolean phoneHorizontal) {
        isPhoneHorizontal = phoneHorizontal;
    }

    @Override
    protected void onStart() {
        // Set before setup so that the catch block can turn it off again on failure.
        isStarted = true;

        addedFrameCount = 0;
        encodedFrameCount = 0;

        try {
            bufferInfo = new MediaCodec.BufferInfo();

            videoCodec = MediaCodec.createEncoderByType("video/avc");

            MediaFormat videoFormat;
            // A horizontal phone swaps width and height in the encoder format.
            if (isPhoneHorizontal) {
                videoFormat = MediaFormat.createVideoFormat("video/avc", getHeight(), getWidth());
            } else {
                videoFormat = MediaFormat.createVideoFormat("video/avc", getWidth(), getHeight());
            }
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            // Input is semi-planar YUV 4:2:0, the layout requested from CameraUtil in onAddFrame.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            videoCodec.start();

            // The muxer is created last and started later, in encodeVideo, once the codec reports
            // its output format.
            mediaMuxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            // On any setup failure the codec is released and isStarted cleared, so later
            // onAddFrame and onStop calls return at once.
            RegulaLog.e(new RuntimeException("MediaMuxer creation failed", e));
            isStarted = false;
            if (videoCodec != null) {
                videoCodec.release();
                videoCodec = null;
            }
        }
    }

    @Override
    protected void onStop() {
        // Nothing is left to release when start failed or stop has already run.
        if (!isStarted) {
            return;
        }
        try {
            // One extra drain call, waiting at most TIMEOUT_US, picks up output that is still
            // pending.
            encodeVideo();

            // With no frames added, stop is skipped and only the finally block releases the codec
            // and muxer.
            if (addedFrameCount > 0) {
                RegulaLog.d(String.format("Total frame count = %s", addedFrameCount));
                if (videoCodec != null) {
                    videoCodec.stop();
                    videoCodec.release();
                    videoCodec = null;
                    RegulaLog.d("Release video codec");
                }
                if (mediaMuxer != null) {
                    mediaMuxer.stop();
                    mediaMuxer.release();
                    mediaMuxer = null;
                    RegulaLog.d("Release media muxer");
                }
            } else {
                RegulaLog.d("ot added any frame");
            }
            isStarted = false;
            trackCount = 0;
        } catch (Exception e) {
            RegulaLog.e(e);
        } finally {
            // Also runs after an exception, so the codec and muxer are released and nulled
            // whatever happened above.
            if (videoCodec != null) {
                videoCodec.release();
                videoCodec = null;
            }
            if (mediaMuxer != null) {
                mediaMuxer.release();
                mediaMuxer = null;
            }
            isStarted = false;
        }
    }

    @Override
    protected void onAddFrame(byte[] frame) throws OutOfMemoryError {
        if (!isStarted) {
            RegulaLog.d("already finished. can't add Frame");
            return;
        }
        if (frame == null) {
            RegulaLog.d("frame is null");
            return;
        }

        // If no input buffer frees up within the timeout, the frame is dropped and not counted, so
        // the wait below covers only frames the encoder got.
        int inputBufferId = videoCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufferId >= 0) {
            // Each frame is converted with the capture width and height, then rotated 270 degrees
            // for the front camera or 90 degrees otherwise.
            byte[] processed = CameraUtil.nv21toI420SemiPlanar(frame, getWidth(), getHeight());
            if (isFrontCamera) {
                processed = CameraUtil.rotateYUV420Degree270(processed, getWidth(), getHeight());
            } else {
                processed = CameraUtil.rotateYUV420Degree90(processed, getWidth(), getHeight());
            }
            ByteBuffer inputBuffer = null;

            // If the codec is in the wrong state, the fetch is logged and the frame is skipped
            // without being counted.
            try {
                inputBuffer = getInputBuffer(inputBufferId);
            } catch (IllegalStateException e) {
                RegulaLog.e(e);
            }
            if (inputBuffer != null) {
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(processed);
                // The timestamp uses the count before the increment, so the first frame lands at 0
                // µs and the second at 33333 µs.
                videoCodec.queueInputBuffer(inputBufferId, 0, processed.length, getPresentationTimeUsec(addedFrameCount), 0);
                addedFrameCount++;
            }
        }

        // Blocks the caller until the codec has returned as many output buffers as frames were
        // queued; status-only results add nothing to the count, so the loop runs again.
        while (addedFrameCount > encodedFrameCount) {
            encodeVideo();
        }
    }

    private void encodeVideo() {
        // bufferInfo is reused, and each dequeue overwrites its offset, size and timestamp.
        int encoderStatus = videoCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        RegulaLog.d("Video encoderStatus = " + encoderStatus + ", presentationTimeUs = " + bufferInfo.presentationTimeUs);
        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Should happen before receiving buffers, and should only happen once
            MediaFormat newFormat = videoCodec.getOutputFormat();
            RegulaLog.d(String.format("output format changed. video format: %s", newFormat.toString()));

            // The track index is kept for every later writeSampleData call.
            videoTrackIndex = mediaMuxer.addTrack(newFormat);

            trackCount++;
            // Only the first format change starts the muxer, since MediaMuxer throws when started
            // twice.
            if (trackCount == 1) {
                RegulaLog.d("started media muxer.");
                mediaMuxer.start();
                isMuxerStarted = true;
            }
        } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
            RegulaLog.d("no output from video encoder available");
        } else {
            ByteBuffer encoderOutputBuffer = getOutputBuffer(encoderStatus);
            if (encoderOutputBuffer != null) {
                ((Buffer) encoderOutputBuffer).position(bufferInfo.offset);
                ((Buffer) encoderOutputBuffer).limit(bufferInfo.offset + bufferInfo.size);

                // Output that arrives before the muxer starts is dropped but still released and
                // counted, so the wait in onAddFrame still ends.
                if (isMuxerStarted) {
                    mediaMuxer.writeSampleData(videoTrackIndex, encoderOutputBuffer, bufferInfo);
                }

                // Returning the buffer lets the codec reuse it; false means nothing is rendered to
                // a surface.
                videoCodec.releaseOutputBuffer(encoderStatus, false);
                encodedFrameCount++;
            }
            RegulaLog.d("encoderOutputBuffer " + encoderStatus + " was null");
        }
    }

    private static long getPresentationTimeUsec(int frameCount) {
        // ONE_SEC is a long, so the product is computed in long; frame 45 gives 45000000 / 30 =
        // 1500000 µs, or 1.5 s.
        return frameCount * ONE_SEC / FRAME_RATE;
    }

    private ByteBuffer getInputBuffer(int inputBufferId) {
        // From API 21 buffers are fetched one at a time; older versions index the codec's full
        // buffer array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return videoCodec.getInputBuffer(inputBufferId);
        } else {
            return videoCodec.getInputBuffers()[inputBufferId];
        }
    }

    private ByteBuffer getOutputBuffer(int outputBufferId) {
        // Same version split as getInputBuffer, applied to output buffers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return videoCodec.getOutputBuffer(outputBufferId);
        } else {
            return videoCodec.getOutputBuffers()[outputBufferId];
        }
    }
}
