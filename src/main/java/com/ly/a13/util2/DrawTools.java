/*
 * Creates one Paint, one Matrix and two Rects at class load for shared reuse, so any change a
 * caller makes to them is seen by every other user.
 */
package com.ly.a13.util2;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.icg.framework.GraphicsConst;

public final class DrawTools implements GraphicsConst {
  public static final Paint paint;
  public static final Matrix matrix;
  public static final Rect srcRect;
  public static final Rect dstRect;
  public static int defaultAnchor = -3;

  static {
    paint = new Paint();
    matrix = new Matrix();
    srcRect = new Rect();
    dstRect = new Rect();
  }

}
