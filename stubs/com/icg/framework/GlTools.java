/*
 * Loads asset images unscaled through BitmapFactory, throwing IllegalStateException for a missing
 * or undecodable asset, and passes the draw helpers through to GraphicsGL; setAssets must run
 * before any load.
 */
package com.icg.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the renderer's static helpers: image loading from assets/ and static twins of
 * GraphicsGL's region draws. The host hands it the app's assets once at start.
 */
public final class GlTools {
    private static AssetManager assets;

    public static void setAssets(AssetManager assetManager) {
        assets = assetManager;
    }

    public static Image createImage(String assetPath) {
        try (InputStream in = assets.open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IllegalStateException("not an image: " + assetPath);
            }
            return new Image(bitmap);
        } catch (IOException e) {
            throw new IllegalStateException("missing asset: " + assetPath, e);
        }
    }

    /** The GL texture filter has no meaning on a Canvas. */
    public static Image createImage(String assetPath, int glFilter) {
        return createImage(assetPath);
    }

    public static void drawRegion(GraphicsGL g, Image img, int x, int y, boolean flip, float rotationDeg, float scale) {
        g.drawRegion(img, x, y, flip, rotationDeg, scale);
    }

    public static void drawRegion(GraphicsGL g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
    }

    public static void drawRegion(GraphicsGL g, Image img, int sx, int sy, int sw, int sh, int anchor, int x, int y, boolean flip, int rotationDeg, int scalePercent) {
        g.drawRegion(img, sx, sy, sw, sh, anchor, x, y, flip, rotationDeg, scalePercent);
    }

    public static void fillScreen(GraphicsGL g, int argb) {
        g.canvas.drawColor(argb);
    }
}
