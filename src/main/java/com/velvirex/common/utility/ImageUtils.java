/*
 * Rotates a bitmap by a given number of degrees through a matrix, with filtering on.
 */
package com.velvirex.common.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 旋转图片，内存不足时返回原图
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // For 90 or 270 degrees the result has its width and height swapped, e.g. 400x300
            // becomes 300x400; filtering smooths the resampled pixels.
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bm;
        }
    }
}
