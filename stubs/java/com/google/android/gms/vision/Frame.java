// Stand-in for Google Play services' Vision Frame (play-services-vision-common): an image from the camera (NV16, NV21 or YV12,
// which all begin with the luma plane) and its rotation, built as the face module builds it; the FaceDetector stand-in reads it
// through getMetadata and getGrayscaleImageData.
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata metadata = new Metadata();
    private ByteBuffer data;

    private Frame() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The image data as given: its first width × height bytes are the luma (grey) plane. */
    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public static class Metadata {

        private int width;
        private int height;
        private int rotation;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** Quarter turns clockwise that make the image upright (0 to 3), as Vision's CameraSource gives them. */
        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (format != ImageFormat.NV16 && format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            if (data == null || data.capacity() < width * height) {
                throw new IllegalArgumentException("Invalid image data size.");
            }
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (frame.data == null) {
                throw new IllegalStateException("Missing image data.");
            }
            return frame;
        }
    }
}
