/*
 * Builds a new bitmap from a drawable resource and appends a faded mirror of the image's lower
 * half underneath it.
 */
package com.mireza.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class ImageUtil {

    /**
     * 图片下方加上镜像渐隐的倒影
     */
    public static Bitmap getReverseBitmapById(int resId, Context context) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // The matrix flips the lower half vertically. For a 100x80 source this takes rows 40 to
        // 79, and the result is 100x120. A source under 2 px tall gives a zero-height half, which
        // createBitmap rejects.
        Bitmap reflection = Bitmap.createBitmap(source, 0, height / 2, width, height / 2, matrix, false);
        Bitmap result = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height, null);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection already drawn and scales its alpha by the gradient's alpha,
        // which runs from 0x70 at its top to fully transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), paint);
        return result;
    }
}
