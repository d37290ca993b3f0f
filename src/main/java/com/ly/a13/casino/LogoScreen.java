/*
 * Shows one logo centred on a white screen and, after a fixed number of input calls, switches to
 * the main menu. loadImages creates the logo images with linear filtering, draw shows only the
 * first, and releaseImages destroys them.
 */
package com.ly.a13.casino;

import android.graphics.Color;
import android.opengl.GLES20;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;

public final class LogoScreen extends BaseScreen {
   private int logoCount;
   private Image[] logoImages;

   public final void draw(GraphicsGL gl) {
      GlTools.fillScreen(gl, Color.WHITE);
      gl.drawImage(this.logoImages[0], 400, 240, 16 | 65536);
      System.out.println("paintLogo");
   }

   public final void handleInput() {
      ++this.transitionStep;
      // The counter is incremented before the test, so the switch is requested once it exceeds 38,
      // and again on every later call until the host replaces this screen.
      if(this.transitionStep > 38) {
         MainActivity.getHost().setScreen(new MainMenuScreen());
      }

   }

   public final void loadImages() {
      // With a count of 1 only Logo/Logo0.png is loaded, which is the single image draw uses.
      this.logoCount = 1;
      this.logoImages = new Image[this.logoCount];
      System.out.println("load_logo");

      for(int i = 0; i < this.logoCount; ++i) {
         this.logoImages[i] = GlTools.createImage("Logo/Logo" + i + ".png", GLES20.GL_LINEAR);
         System.out.println("loadLogo/Logo" + i + ".png");
      }

   }

   public final void releaseImages() {
      // Loops over the array length, so it matches whatever count loadImages used.
      for(int i = 0; i < this.logoImages.length; ++i) {
         this.logoImages[i].destroy();
         this.logoImages[i] = null;
      }

   }

   public final void update() {
   }
}
