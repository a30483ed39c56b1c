// Stand-in for the vendor's CameraUtil: NV21 to Bitmap/NV12 conversion and semi-planar YUV rotation.
package com.ralnevio.common.utils;

import android.graphics.Bitmap;

public final class CameraUtil {

    private CameraUtil() {
    }

    public static Bitmap nv21toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                int uv = uvRow + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }

    /** NV21 (Y + VU) to NV12 (Y + UV), the layout of COLOR_FormatYUV420SemiPlanar. */
    public static byte[] nv21toI420SemiPlanar(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        System.arraycopy(nv21, 0, out, 0, frameSize);
        for (int i = frameSize; i + 1 < out.length; i += 2) {
            out[i] = nv21[i + 1];
            out[i + 1] = nv21[i];
        }
        return out;
    }

    /** Rotates a semi-planar w x h frame 90 degrees clockwise; the result is h x w. */
    public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
        return rotate(data, width, height, true);
    }

    /** Rotates a semi-planar w x h frame 270 degrees clockwise; the result is h x w. */
    public static byte[] rotateYUV420Degree270(byte[] data, int width, int height) {
        return rotate(data, width, height, false);
    }

    private static byte[] rotate(byte[] data, int w, int h, boolean clockwise) {
        int frameSize = w * h;
        byte[] out = new byte[frameSize * 3 / 2];
        for (int ny = 0; ny < w; ny++) {
            for (int nx = 0; nx < h; nx++) {
                int sx = clockwise ? ny : w - 1 - ny;
                int sy = clockwise ? h - 1 - nx : nx;
                out[ny * h + nx] = data[sy * w + sx];
            }
        }
        int cw = w / 2, ch = h / 2;
        for (int ny = 0; ny < cw; ny++) {
            for (int nx = 0; nx < ch; nx++) {
                int sx = clockwise ? ny : cw - 1 - ny;
                int sy = clockwise ? ch - 1 - nx : nx;
                int src = frameSize + sy * w + 2 * sx;
                int dst = frameSize + ny * h + 2 * nx;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }
}
