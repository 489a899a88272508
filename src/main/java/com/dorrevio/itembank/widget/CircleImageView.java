/*
 * Image view that draws its drawable as a circle. The drawable is rendered once, center-cropped,
 * into a bitmap the size of the padded content area. That bitmap becomes the shader of a paint
 * used to fill the circle. The bitmap is rebuilt only when the drawable instance or the content
 * size changes, so repeated draws stay cheap.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形头像: 图片居中裁剪后画在内切圆里
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shownDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a drawable or when padding leaves no room. This also keeps
        // createBitmap from receiving a zero size, which it rejects.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != shownDrawable || bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            shownDrawable = drawable;
            bitmap = cropToBitmap(drawable, width, height);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The radius is half the shorter side, so a 200x100 area gets a 50px circle centered at
        // (100, 50). The clamped shader fills it from the bitmap at the same coordinates.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        canvas.restore();
    }

    /**
     * 按centerCrop把drawable画进width x height的位图
     */
    private static Bitmap cropToBitmap(Drawable drawable, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // The drawable's own bounds are saved and restored after drawing, so anything else using
        // the same drawable keeps its layout.
        Rect oldBounds = drawable.copyBounds();
        // Drawables without an intrinsic size, such as plain colors, are stretched to fill the
        // area.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            drawable.setBounds(0, 0, width, height);
        } else {
            // Taking the larger ratio makes the image cover the area. A 100x50 drawable in 80x80
            // gets scale 1.6 and size 160x80, with left -40 and top 0, so 40px are cut from each
            // side.
            float scale = Math.max((float) width / intrinsicWidth, (float) height / intrinsicHeight);
            int scaledWidth = Math.round(intrinsicWidth * scale);
            int scaledHeight = Math.round(intrinsicHeight * scale);
            int left = (width - scaledWidth) / 2;
            int top = (height - scaledHeight) / 2;
            drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        }
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return result;
    }
}
