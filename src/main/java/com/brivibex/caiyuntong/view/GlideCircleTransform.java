/*
 * Glide transformation that crops a bitmap to its centred square, paints that square as a circle
 * and can stroke a border ring around it. The constructor converts the border width from dp to px
 * and prepares the stroke paint. transform draws into a bitmap from Glide's pool when one is
 * available, and getId gives Glide a cache key that changes with the border settings.
 */
package com.brivibex.caiyuntong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形图片，可带边框（宽度 dp，0 为无边框）
 */
public class GlideCircleTransform extends BitmapTransformation {

    private float mBorderWidth;
    private int mBorderColor;
    private Paint mBorderPaint;

    public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
        super(context);
        // Converts dp to px: 2 dp at density 3 gives 6 px.
        mBorderWidth = borderWidth * context.getResources().getDisplayMetrics().density;
        mBorderColor = borderColor;
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(borderColor);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // 取中间的正方形，画成圆
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // pool.get can return null here, in which case a new bitmap of the same size is created.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centre square lands at the origin; a 200x100 image gives size
        // 100 and an x shift of -50.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        // Example: size 100 gives a circle of radius 50 centred at 50,50.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so reducing the radius by half the border width
            // keeps the whole ring inside the bitmap; a 4 px border on size 100 is drawn at radius
            // 48.
            canvas.drawCircle(r, r, r - mBorderWidth / 2f, mBorderPaint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Border width and colour are part of the key, so circles with different borders are
        // cached separately.
        return getClass().getName() + mBorderWidth + "_" + mBorderColor;
    }
}
