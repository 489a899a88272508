/*
 * A Glide bitmap transformation that redraws the source into a bitmap of the same size with
 * rounded corners, then fills back in the corners switched off by setCorners(). The radius and the
 * corner flags are part of getId(), so an image cached with one corner set is not reused for
 * another.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide图片变换: 按像素半径把图片画成圆角, 可分别指定四个角是否圆角(默认四角都圆)
 */
public class SelectableCornersTransformation extends BitmapTransformation {

    private final float radius;
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;

    /**
     * @param radius 圆角半径, 单位px
     */
    public SelectableCornersTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    /**
     * 设置哪些角是圆角, 其余保持直角
     */
    public void setCorners(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Reuses a pooled bitmap of the source's size when one is available, and otherwise
        // allocates a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels, so any shape drawn with this paint copies the image
        // at the same spot.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // 不需要圆角的角用直角补齐
        if (!leftTop) {
            // Each square corner is a radius-sized square filled from the source, which covers the
            // rounded cut.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!rightTop) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!leftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!rightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // For a 24px radius with square bottom corners, the key is the class name followed by
        // 24.0truetruefalsefalse.
        return getClass().getName() + radius + leftTop + rightTop + leftBottom + rightBottom;
    }
}
