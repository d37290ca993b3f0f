/*
 * Sets up fixed label strings, a text buffer and a Paint at class load; init is empty, so calling
 * it only forces that static setup to run.
 */
package com.ly.a13.util2;

import android.graphics.Paint;

public final class MemoryInfo {
  private static String[] defaultLabels = new String[]{""};
  private static final String[] labels = new String[]{"最大内存", "总内存", "已用内存", "可用内存"};
  private static int selectedIndex = -1;
  private static String[] labelsCopy;
  private static Paint labelPaint;
  private static StringBuffer textBuffer;

  static {
    labelsCopy = defaultLabels;
    labelPaint = DrawTools.paint;
    textBuffer = new StringBuffer();
  }

  public static void init() {
  }
}
