/*
 * Draws a camera overlay that dims everything outside a central oval with a white outline, and
 * judges whether a detected face fits that oval. Face coordinates arrive in preview-frame pixels.
 * setCameraInfo stores the preview size and camera facing, derives scale factors from the current
 * view size and sizes the oval, so it has to run after the view is laid out. isFaceInArea maps the
 * face into view pixels through the scale and translate methods, then compares its height and
 * centre with the oval.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;
import com.ralnevio.common.utils.RegulaLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Draws a semi-transparent screen with a transparent oval in the center.
 * It also provides API for checking whether given face is inside the oval.
 */
public class FaceGraphicOverlay extends View {

    /**
     * Source-only marker for ints that carry one of the five result codes declared below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FaceDetectionResult {
    }

    public static final int TOO_BIG = 0;
    public static final int TOO_SMALL = 1;
    public static final int OK = 2;
    public static final int NO_FACE = 3;
    public static final int NOT_CENTERED = 4;

    private Paint mTransparentPaint, mSemiBlackPaint, mOvalFramePaint;
    private RectF clippingPathOvalRectF, ovalRectF;
    /**
     * Width of the outline in pixels; the dimmed area begins half of it outside the oval, where
     * the stroke's outer edge lies.
     */
    private int strokeWidth = 10;
    private Path mPath;
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;
    private int mFacing = CameraSource.CAMERA_FACING_FRONT;
    private int semiBlackColor;

    public FaceGraphicOverlay(Context context) {
        super(context);
        semiBlackColor = this.getResources().getColor(R.color.cameraOverlayBlack);
        mPath = new Path();
        // Runs before layout, when getWidth and getHeight are still 0, so the oval has zero size
        // until setCameraInfo recomputes it.
        initPaints();
    }

    public FaceGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        semiBlackColor = this.getResources().getColor(R.color.cameraOverlayBlack);
        mPath = new Path();
        initPaints();
    }

    public FaceGraphicOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        semiBlackColor = this.getResources().getColor(R.color.cameraOverlayBlack);
        mPath = new Path();
        initPaints();
    }

    private void initPaints() {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(semiBlackColor);

        mOvalFramePaint = new Paint();
        mOvalFramePaint.setColor(Color.WHITE);
        mOvalFramePaint.setStrokeWidth(strokeWidth);
        mOvalFramePaint.setStyle(Paint.Style.STROKE);


        initFaceArea();
    }

    private void initFaceArea() {
        float faceAreaHeight;
        float faceAreaWidth;
        // In landscape the oval is 60% of the view height tall and that height divided by 0.65
        // wide, capped at the view width; portrait swaps the roles. For a 1080 x 1920 view, the
        // oval is 648 wide and about 997 high, at left 216 and top about 461.5.
        if (getHeight() < getWidth()) {
            faceAreaHeight = getHeight() * 0.6f;
            faceAreaWidth = faceAreaHeight / 0.65f;
            if (faceAreaWidth > getWidth()) {
                faceAreaWidth = getWidth();
            }
        } else {
            faceAreaWidth = getWidth() * 0.6f;
            faceAreaHeight = faceAreaWidth / 0.65f;
            if (faceAreaHeight > getHeight()) {
                faceAreaHeight = getHeight();
            }
        }
        float top = (getHeight() - faceAreaHeight) / 2;
        float left = (getWidth() - faceAreaWidth) / 2;

        ovalRectF = new RectF(left, top, left + faceAreaWidth, top + faceAreaHeight);
        // Grown on every side by strokeWidth/2, which is integer 5, because the stroke is centred
        // on the oval's edge and half of it lies outside.
        clippingPathOvalRectF = new RectF(left - strokeWidth/2, top - strokeWidth/2, left + faceAreaWidth + strokeWidth/2, top + faceAreaHeight + strokeWidth/2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();

        mPath.addOval(clippingPathOvalRectF, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the oval; that area is the one
        // clipped to and dimmed.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        // The outline is drawn before clipping, and the clip then keeps the dim colour off the
        // oval and its stroke.
        canvas.drawOval(ovalRectF, mOvalFramePaint);
        canvas.drawOval(ovalRectF, mTransparentPaint);
        canvas.drawPath(mPath, mTransparentPaint);

        canvas.clipPath(mPath);
        canvas.drawColor(mSemiBlackPaint.getColor());

    }

    /**
     * ===== PUBLIC API: ================
     */

    public float scaleX(float horizontal) {
        return horizontal * mWidthScaleFactor;
    }

    public float scaleY(float vertical) {
        return vertical * mHeightScaleFactor;
    }

    public float translateX(float x) {
        // Front-camera frames are mirrored, so x is flipped across the view width. With view width
        // 1080 and factor 2.25, x 100 scales to 225 and then becomes 855.
        if (mFacing == CameraSource.CAMERA_FACING_FRONT) {
            return getWidth() - scaleX(x);
        } else {
            return scaleX(x);
        }
    }

    public float translateY(float y) {
        return scaleY(y);
    }

    public @FaceDetectionResult
    int isFaceInArea(Face face) {

        @FaceDetectionResult int result = OK;

        // A null face gives NO_FACE. Otherwise size is checked before centring, so NOT_CENTERED is
        // returned only for a face of acceptable size.
        if (face == null)
            return NO_FACE;

        float centerFaceX = translateX(face.getPosition().x + (face.getWidth() / 2));
        float centerFaceY = translateY(face.getPosition().y + (face.getHeight() / 2));
        // Half the scaled height lies on each side of the centre, so facePortionHeight equals the
        // face height times the vertical scale factor.
        float faceHeight = scaleY(face.getHeight() * 0.5f);
        float top = centerFaceY - faceHeight;
        float bottom = centerFaceY + faceHeight;
        float facePortionHeight = bottom - top;

        RegulaLog.d("Face height: " + facePortionHeight);
        RegulaLog.d("Oval height: " + ovalRectF.height());

        // With a 997 px oval, a face taller than about 1147 px is TOO_BIG and one at or below
        // about 847 px (85%) is TOO_SMALL. Anything in between goes on to the centring check.
        if (facePortionHeight > ovalRectF.height() + 150f)
            return TOO_BIG;
        else if (facePortionHeight / ovalRectF.height() <= 0.85) {
            RegulaLog.d("Too small: " + facePortionHeight / ovalRectF.height());
            return TOO_SMALL;
        } else {
            RegulaLog.d("===SIZE OK===");
            RegulaLog.d("Face center x: " + centerFaceX);
            RegulaLog.d("Face center y: " + centerFaceY);
            RegulaLog.d("Frame center x: " + ovalRectF.centerX());
            RegulaLog.d("Frame center y: " + ovalRectF.centerY());
            RegulaLog.d("=============");
            float xDiff = Math.abs(centerFaceX - ovalRectF.centerX());
            float yDiff = Math.abs(centerFaceY - ovalRectF.centerY());
            // Allowed centre offset is the width of the size band below the oval height (15%), so
            // a face of any accepted size may be off by about 150 px in a 997 px oval.
            float yMaxDiff = ovalRectF.height() * 0.15f;
            if (xDiff > yMaxDiff || yDiff > yMaxDiff) result = NOT_CENTERED;
        }

        return result;
    }

    public void resetFrameColor() {
        resetFrameColor(Color.WHITE);
    }

    public void resetFrameColor(int color) {
        mOvalFramePaint.setColor(color);
        invalidate();
    }

    public void setOverlayColor(int color) {
        mSemiBlackPaint.setColor(color);
        invalidate();
    }


    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        mFacing = facing;
        // Zero preview dimensions keep the previous factors and avoid a division by zero; facing
        // and the oval are still updated.
        if (previewWidth != 0 && previewHeight != 0) {
            mWidthScaleFactor = (float) getWidth() / (float) previewWidth;
            mHeightScaleFactor = (float) getHeight() / (float) previewHeight;
        }
        initFaceArea();
        invalidate();
    }


}
