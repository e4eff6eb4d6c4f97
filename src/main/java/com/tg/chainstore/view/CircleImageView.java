/*
 * Draws the image as a circle. Border and fill settings are read from the civ_ attributes once, at
 * construction. Each draw then paints an optional fill disc, then the image through a scaled
 * shader shaped by the circle, then an optional border ring on top. Drawables that are not bitmaps
 * are first rendered into a new bitmap. The ImageView scale type has no effect, because onDraw
 * never calls the superclass.
 */
package com.tg.chainstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tg.chainstore.R;

/**
 * 圆形头像：图片按中心裁剪成圆形，可带边框与底色（civ_* 属性）
 */
public class CircleImageView extends ImageView {

    private int borderWidth;
    private int borderColor;
    private boolean borderOverlay;
    private int fillColor;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view with no room left after padding draws nothing, which also keeps the radius from
        // going negative.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float outer = Math.min(w, h) / 2f;
        // With overlay on, the image fills the whole circle and the border draws over its edge;
        // otherwise the image shrinks inside the border. For example, a 100 px view with a 4 px
        // border gives radius 50 or 46.
        float radius = borderOverlay ? outer : outer - borderWidth;

        // The fill covers the same disc as the image, so it shows only through transparent pixels
        // or when there is no image.
        if (fillColor != Color.TRANSPARENT) {
            fillPaint.setColor(fillColor);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap != null && radius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 按中心裁剪缩放到圆的外接正方形
            float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Scaling by the shorter side makes that side span the diameter. For example, a
            // 200x100 bitmap with radius 46 gives scale 0.92 and a 184x92 image; the extra width
            // lies outside the circle.
            shaderMatrix.setScale(scale, scale);
            // The translation centers the scaled bitmap on the circle center, so the crop is taken
            // evenly from both sides.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so a radius of outer minus half the width keeps
            // the whole ring inside the padded area.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to at least 2 px keeps
        // createBitmap from getting a zero or negative size.
        int w = Math.max(drawable.getIntrinsicWidth(), 2);
        int h = Math.max(drawable.getIntrinsicHeight(), 2);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
