/*
 * Draws text, filled rectangles and image regions onto an Android Canvas with a current colour and
 * alpha. drawImage and the anchored drawRegion overloads turn an anchor into a top-left corner,
 * then pass the region's centre to draw. draw moves, rotates and scales the canvas, using a
 * negative x scale to mirror, and tints by multiply unless the colour is -1. It skips images whose
 * bitmap is null.
 */
package com.icg.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for the renderer's GL graphics: draws on an android.graphics.Canvas holding the
 * 800x480 frame. The colour tints images (white is no tint) and is used by fillRect and
 * drawString; the alpha applies to images.
 */
public final class GraphicsGL implements GraphicsConst {
    final Canvas canvas;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private int color = -1;
    private int alpha = 255;

    public GraphicsGL(Canvas canvas) {
        this.canvas = canvas;
        shapePaint.setTextSize(24);
    }

    public void setColor(int argb) {
        color = argb;
    }

    public void setAlpha(int alpha0to255) {
        alpha = alpha0to255;
    }

    public void setFontSize(int px) {
        shapePaint.setTextSize(px);
    }

    public void fillRect(int x, int y, int w, int h) {
        shapePaint.setColor(color);
        canvas.drawRect(x, y, x + w, y + h, shapePaint);
    }

    public void drawString(String s, int x, int y, int anchor) {
        shapePaint.setColor(color);
        Paint.FontMetrics metrics = shapePaint.getFontMetrics();
        int w = (int) shapePaint.measureText(s);
        int h = (int) (metrics.descent - metrics.ascent);
        canvas.drawText(s, left(x, w, anchor), top(y, h, anchor) - metrics.ascent, shapePaint);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_NONE, x, y, anchor);
    }

    /** transform 0 draws as is, 2 mirrors left to right, 3 turns by 180 degrees. */
    public void drawRegion(Image img, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
        int left = left(x, srcW, anchor);
        int top = top(y, srcH, anchor);
        float flipX = transform == TRANS_MIRROR ? -1 : 1;
        float rotation = transform == TRANS_ROT180 ? 180 : 0;
        draw(img, srcX, srcY, srcW, srcH, left + srcW / 2f, top + srcH / 2f, flipX, rotation, 1);
    }

    /** The whole image centred on (x, y), turned about its centre and scaled; 1.0 is natural size. */
    public void drawRegion(Image img, int x, int y, boolean flip, float rotationDeg, float scale) {
        draw(img, 0, 0, img.getWidth(), img.getHeight(), x, y, flip ? -1 : 1, rotationDeg, scale);
    }

    /** A region scaled by a percentage (100 is natural size), anchored, turned about its centre. */
    public void drawRegion(Image img, int srcX, int srcY, int srcW, int srcH, int anchor, int x, int y, boolean flip, int rotationDeg, int scalePercent) {
        float w = srcW * scalePercent / 100f;
        float h = srcH * scalePercent / 100f;
        int left = left(x, (int) w, anchor);
        int top = top(y, (int) h, anchor);
        draw(img, srcX, srcY, srcW, srcH, left + w / 2, top + h / 2, flip ? -1 : 1, rotationDeg, scalePercent / 100f);
    }

    private void draw(Image img, int srcX, int srcY, int srcW, int srcH, float centreX, float centreY, float flipX, float rotation, float scale) {
        Bitmap bitmap = img.bitmap;
        if (bitmap == null || srcW <= 0 || srcH <= 0) {
            return;
        }
        imagePaint.setAlpha(alpha);
        imagePaint.setColorFilter(color == -1 ? null : new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.MULTIPLY));
        src.set(srcX, srcY, srcX + srcW, srcY + srcH);
        dst.set(-srcW / 2f, -srcH / 2f, srcW / 2f, srcH / 2f);
        canvas.save();
        canvas.translate(centreX, centreY);
        canvas.rotate(rotation);
        canvas.scale(flipX * scale, scale);
        canvas.drawBitmap(bitmap, src, dst, imagePaint);
        canvas.restore();
    }

    private static int left(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        return (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int top(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        return (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
