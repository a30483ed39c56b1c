package com.ralnevio.facesdk.video;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class Encoder {

    public interface EncodeFinishListener {
        void onVideoEncoderFinished();
    }

    private static final int MAX_FRAMES = 90;

    protected String outputFilePath;
    protected boolean isFrontCamera;

    private int width;
    private int height;
    private EncodeFinishListener encodeFinishListener;
    private final LinkedList<byte[]> frames = new LinkedList<>();

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    public void setEncodeFinishListener(EncodeFinishListener listener) {
        encodeFinishListener = listener;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void addFrame(byte[] frame) {
        synchronized (frames) {
            if (frames.size() >= MAX_FRAMES) {
                frames.removeFirst();
            }
            frames.addLast(frame.clone());
        }
    }

    public void startEncode() {
        List<byte[]> pending = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                if (frame.length == width * height * 3 / 2) {
                    pending.add(frame);
                }
            }
            frames.clear();
        }
        if (pending.isEmpty()) {
            RegulaLog.d("No frames to encode");
            return;
        }
        boolean stopped = false;
        try {
            onStart();
            for (byte[] frame : pending) {
                onAddFrame(frame);
            }
            stopped = true;
            onStop();
        } catch (RuntimeException e) {
            RegulaLog.e(e);
            if (!stopped) {
                try {
                    onStop();
                } catch (RuntimeException stopError) {
                    RegulaLog.e(stopError);
                }
            }
        }
        if (encodeFinishListener != null) {
            encodeFinishListener.onVideoEncoderFinished();
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onAddFrame(byte[] frame) throws OutOfMemoryError;
}
