// Stand-in for Google Play services' Vision FaceDetector (play-services-vision), which Google Play services supplies on a
// device: computed here from each frame's luma plane, it finds at most one face, the largest connected region whose luma
// stands out from the frame's border, boxed in the coordinates of the frame as rotated upright. A region narrower than the
// minimum face size (a proportion of the upright frame's width, as in Vision) is no face.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

public final class FaceDetector {

    /** A pixel stands out when its luma is this far from the border's mean, or three times the border's mean deviation if more. */
    private static final int MIN_CONTRAST = 24;

    private final float minFaceSize;
    private boolean released;

    private FaceDetector(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Always: the detector needs nothing downloaded. */
    public boolean isOperational() {
        return true;
    }

    /** After release, frames give no face. */
    public void release() {
        released = true;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        int w = frame.getMetadata().getWidth();
        int h = frame.getMetadata().getHeight();
        ByteBuffer data = frame.getGrayscaleImageData();
        if (released || w < 3 || h < 3) {
            return faces;
        }
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = data.get(i) & 0xff;
        }
        int[] border = border(w, h);
        long sum = 0;
        for (int i : border) {
            sum += luma[i];
        }
        int mean = (int) (sum / border.length);
        long deviation = 0;
        for (int i : border) {
            deviation += Math.abs(luma[i] - mean);
        }
        int threshold = (int) Math.max(MIN_CONTRAST, 3 * deviation / border.length);
        boolean[] marked = new boolean[luma.length];
        for (int i = 0; i < luma.length; i++) {
            marked[i] = Math.abs(luma[i] - mean) > threshold;
        }
        int[] box = largestRegion(marked, w, h);
        if (box == null) {
            return faces;
        }
        // Turn the box clockwise with the frame, one quarter at a time: (x, y) in a W × H frame goes to (H - 1 - y, x).
        int turns = Math.floorMod(frame.getMetadata().getRotation(), 4);
        for (int t = 0; t < turns; t++) {
            box = new int[]{h - 1 - box[3], box[0], h - 1 - box[1], box[2]};
            int swap = w;
            w = h;
            h = swap;
        }
        int faceWidth = box[2] - box[0] + 1;
        if (faceWidth < minFaceSize * w) {
            return faces;
        }
        faces.append(0, new Face(new PointF(box[0], box[1]), faceWidth, box[3] - box[1] + 1));
        return faces;
    }

    /** The indices of the frame's outer ring of pixels, each once. */
    private static int[] border(int w, int h) {
        int[] ring = new int[2 * w + 2 * (h - 2)];
        int n = 0;
        for (int x = 0; x < w; x++) {
            ring[n++] = x;
            ring[n++] = (h - 1) * w + x;
        }
        for (int y = 1; y < h - 1; y++) {
            ring[n++] = y * w;
            ring[n++] = y * w + w - 1;
        }
        return ring;
    }

    /** The bounding box {left, top, right, bottom} of the largest 4-connected region of marked pixels, or null if none. */
    private static int[] largestRegion(boolean[] marked, int w, int h) {
        int[] best = null;
        int bestSize = 0;
        int[] stack = new int[marked.length];
        for (int start = 0; start < marked.length; start++) {
            if (!marked[start]) {
                continue;
            }
            int[] box = {start % w, start / w, start % w, start / w};
            int size = 0;
            int top = 0;
            stack[top++] = start;
            marked[start] = false;
            while (top > 0) {
                int p = stack[--top];
                int x = p % w;
                int y = p / w;
                size++;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && marked[q]) {
                        marked[q] = false;
                        stack[top++] = q;
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = box;
            }
        }
        return best;
    }

    public static class Builder {

        private float minFaceSize = 0.1f;

        public Builder(Context context) {
        }

        /** The narrowest face reported, as a proportion of the upright frame's width (0 to 1). */
        public Builder setMinFaceSize(float proportion) {
            if (proportion < 0 || proportion > 1) {
                throw new IllegalArgumentException("Invalid proportion: " + proportion);
            }
            minFaceSize = proportion;
            return this;
        }

        /** The stand-in reports only the most prominent face either way. */
        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(minFaceSize);
        }
    }
}
