package com.icg.framework;

import android.graphics.Bitmap;

/**
 * Stand-in for the renderer's texture: a Bitmap decoded from assets/. destroy() frees it, like a
 * deleted texture, after which drawing the image draws nothing.
 */
public final class Image {
    volatile Bitmap bitmap;
    private final int width;
    private final int height;

    Image(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void destroy() {
        bitmap = null;
    }
}
