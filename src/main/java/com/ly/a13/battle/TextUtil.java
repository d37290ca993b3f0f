/*
 * Draws numbers from a sprite strip of equal-width digit cells, either digit by digit or as one
 * chosen cell, and reads text assets as lines. The strip's width is split into splitSize cells,
 * with digits 0–9 at cells 0–9 and a minus sign at cell 10. The anchor bits shift the position
 * before drawing: 16 centres horizontally, 256 right-aligns, 65536 centres vertically and 1048576
 * aligns to the bottom.
 */
package com.ly.a13.battle;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class TextUtil
{
  /**
   * For example, a 110 px strip with splitSize 11 gives 10 px cells, so −23 draws three cells in a
   * 30 px run, and a centre anchor moves x left by 15.
   */
  public static void drawNumber(GraphicsGL gl, Image image, boolean isHpBar, int number, int splitSize, int x, int y, int anchor)
  {
    var numberString = String.valueOf(number);
    // 图像宽度除以切分数
    int w = image.getWidth() / splitSize;
    int cnt = numberString.length();
    int renderWidth = w * cnt;
    int renderHeight = image.getHeight();

    if (isHpBar)
    {
      // In bar mode the number picks a single cell, counted from 1: number 3 draws cell 2, at 2w,
      // and only one cell's width is used for anchoring.
      number--;
      renderWidth = w;
    }

    // Horizontal centring takes priority over right alignment if both bits are set.
    if ((anchor & 16) == 16)
    {
      x -= renderWidth >> 1;
    }
    else if ((anchor & 256) == 256)
    {
      x -= renderWidth;
    }

    // Vertical centring takes priority over bottom alignment, and the offset uses the full image
    // height.
    if ((anchor & 65536) == 65536)
    {
      y -= renderHeight >> 1;
    }
    else if ((anchor & 1048576) == 1048576)
    {
      y -= renderHeight;
    }
    
    // Bar mode draws one cell. Otherwise each character of the decimal string is drawn left to
    // right, one cell apart.
    if(isHpBar)
    {
      GlTools.drawRegion(gl,image, w * number, 0, w, renderHeight, 0, x, y, 0x01000 | 1); 
    }
    else{
    var i = 0;
    while (i < cnt)
    {
      var n = numberString.substring(i, i + 1);
      // The minus sign uses cell 10, so the strip needs at least 11 cells for negative numbers.
      int srcX = w * (n.equals("-") ? 10 : Integer.valueOf(n).intValue());

      GlTools.drawRegion(gl,image, srcX, 0, w, renderHeight, 0, x + w * i, y, 0x01000 | 1);  //4097

      ++i;
     }
    }
  }

  /**
   * Same as drawNumber, but scale is a percentage. The scaled cell width (w × scale / 100) sets
   * both the spacing and the horizontal anchor, and the scaled height sets the vertical anchor.
   */
  public static void drawNumberScaled(GraphicsGL gl, Image image, boolean isHpBar, int number, int splitSize, int x, int y, int scale, int anchor)
  {
    String numberString = String.valueOf(number);
    
    var w0 = image.getWidth();
    
    int w = w0 / splitSize;
    // For example, a 10 px cell at scale 150 gives 15 px spacing, so three digits cover 45 px.
    int w2 = w * scale / 100;
    
    int cnt = numberString.length();
    int renderWidth = w2 * cnt;
    
    int h0 = image.getHeight();
    // Only vertical anchoring uses the scaled height; the source region height stays unscaled, and
    // the draw call is given scale to resize it.
    int h = h0 * scale / 100;
    int renderHeight = h0;

    if (isHpBar)
    {
      number--;
      renderWidth = w2;
    }

    if ((anchor & 0x10) == 16)
    {
      x -= renderWidth >> 1;
    }
    else if ((anchor & 0x100) == 256)
    {
      x -= renderWidth;
    }

    if ((0x10000 & anchor) == 0x10000)
    {
      y -= h >> 1;
    }
    else if ((0x100000 & anchor) == 0x100000)
    {
      y -= h;
    }

    
    if(isHpBar)
    {
      // The source coordinates are in unscaled cell units; scaling is left to the draw call.
      GlTools.drawRegion(gl,image, w * number, 0, w, renderHeight, 4097, x, y, false, 0, scale);
    }
    else{
    var i = 0;
    while (i < cnt)
    {
      var n = numberString.substring(i, i + 1);// 每位数的字符串
      int srcX = w * (n.equals("-") ? 10 : Integer.valueOf(n).intValue());

      GlTools.drawRegion(gl,image, srcX, 0, w, renderHeight, 4097, x + w2 * i, y, false, 0, scale);

      ++i;
    }
    }
  }

  // 读取本地文本文件
  public static String[] readLines(String fileName)
  {
    // Collects the asset's lines as UTF-8 and strips a leading byte-order mark from the first
    // line.
    Vector<String> lines = new Vector<String>();
    String line;
    InputStream is = null;
    BufferedReader br = null;
    String[] data = null;
    try
    {
      is = MainActivity.getInstance().getAssets().open(fileName);
      br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      while ((line = br.readLine()) != null)
      {
        lines.add(line);
      }
      data = new String[lines.size()];
      for (int i = 0; i < data.length; i++)
      {
        data[i] = lines.get(i);
      }

      // 去掉 UTF-8 BOM
      if (data.length > 0 && data[0].startsWith("\uFEFF"))
      {
        // Removes the single mark character so that the first line compares and parses like the
        // others.
        data[0] = data[0].substring(1);
      }
      br.close();
      is.close();
      return data;
    } catch (IOException e)
    {
      e.printStackTrace();
    } finally
    {
      // The reader wraps the stream, so closing the reader also closes the stream; the stream is
      // closed directly only if the reader was never created.
      try
      {
        if (br != null) br.close();
        else if (is != null) is.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Reached only after an IOException: this is null if the failure came before the array was
    // built, otherwise the filled array.
    return data;

  }

}
