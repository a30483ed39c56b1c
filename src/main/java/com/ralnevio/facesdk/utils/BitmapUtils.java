/*
 * Estimates image brightness as the mean of the red, green and blue values over pixels sampled at
 * every step-th position in row-major order.
 */
package com.ralnevio.facesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {

    public static int calculateBrightnessEstimate(Bitmap bitmap, int step)  {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int R = 0;
        int G = 0;
        int B = 0;
        int count = 0;

        // step must be at least 1. For example, step 3 on a 3-wide, 2-high bitmap reads pixels 0
        // and 3.
        for (int i = 0; i < pixels.length; i += step) {
            int color = pixels[i];
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            R += r;
            G += g;
            B += b;
            count++;
        }
        // The result lies between 0 and 255 after integer division; a lone sampled pixel of (30,
        // 60, 90) gives 180 / 3 = 60.
        return (R + B + G) / (count * 3);
    }
}
