/*
 * Runs the animated main menu and dispatches its buttons. Each draw call advances one frame of the
 * intro: the cover zooms down to normal size, the two name images slide in from the sides, the
 * start title grows into place, and then the buttons fade in while the start button blinks.
 * handleInput moves seven stars toward the centre on every call, but reads buttons only once the
 * title has finished growing, the same point at which draw shows them. The casino panel lives in
 * GameData.casinoScreen: enter creates it, the casino button sets GameData.casinoMode, and while
 * that flag is set draw overlays the panel and all input goes to it.
 */
package com.ly.a13.casino;

import android.graphics.Color;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.util.AngleUtils;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

public final class MainMenuScreen extends BaseScreen {
   private float bounceHigh = 1.3F;
   private float bounceLow = 1.15F;
   private Image cover1Image;
   private Image coverImage;
   private Image aboutImage;
   private Button aboutButton;
   private int alpha = 255;
   private Image casinoImage;
   private Button casinoButton;
   private int extraCounter = 0;
   private Image eyesImage;
   private Image helpImage;
   private Button helpButton;
   private int holdFrames = 0;
   private Image musicOffImage;
   private Image musicOnImage;
   private Button musicButton;
   private int nameStep = 0;
   private float[] nameScales = new float[]{2.0F, 1.9F, 1.7F, 1.4F, 1.0F};
   /**
    * X of name1 per slide step; name2 is drawn mirrored at 800 minus this, so the pair go 40/760,
    * 85/715, 155/645, 260/540 and meet at 400.
    */
   private int[] namePositions = new int[]{40, 85, 155, 260, 400};
   private Image name1Image;
   private Image name2Image;
   private int phase = 0;
   private Image shop2Image;
   private Image shopImage;
   private Button shopButton;
   /**
    * The star arrays are parallel, one slot per star, for seven stars.
    */
   private int[] starAge = new int[7];
   /**
    * starAlpha is both the fade and the speed: handleInput moves a star about this many pixels per
    * call toward its target.
    */
   private float[] starAlpha = new float[]{26.0F, 23.0F, 21.0F, 17.0F, 22.0F, 24.0F, 25.0F};
   private float[] starAlphaMax = new float[]{26.0F, 23.0F, 21.0F, 17.0F, 22.0F, 24.0F, 25.0F};
   private int[] starAngle = new int[7];
   private int[] starDelay = new int[]{30, 80, 120, 160, 140, 105, 55};
   private Image starImage;
   private float[] starScale = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
   private float[] starScaleMax = new float[]{1.15F, 1.14F, 1.1F, 1.08F, 1.06F, 1.1F, 1.16F};
   /**
    * Only the first seven entries are read, since the star loop is bounded by starX.length.
    */
   private int[] starTargetX = new int[]{390, 400, 400, 400, 410, 390, 410, 390, 400, 400, 400, 410, 390};
   private int[] starTargetY = new int[]{250, 260, 250, 240, 250, 240, 240};
   private int[] starX = new int[]{-200, -50, 150, 400, 650, 850, 1000};
   private int[] starY = new int[]{-10, -100, -200, -250, -200, -100, -10};
   private int[] starRotation = new int[7];
   private boolean ready = false;
   private int shadeAlpha = 0;
   private Image startGame2Image;
   private Image startGame1Image;
   private Button startButton;
   /**
    * Positions a star jumps back to when it resets; they match the initial starX and starY.
    */
   private int[] starResetX = new int[]{-200, -50, 150, 400, 650, 850, 1000};
   private int[] starResetY = new int[]{-10, -100, -200, -250, -200, -100, -10};
   private int tick = 0;
   /**
    * Twenty-frame title animation, one entry per draw call; the scale grows from 0.04 to 1.0 by
    * index 17 and then holds.
    */
   private int[] titleX = new int[]{400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, 400};
   private int[] titleY = new int[]{227, 228, 228, 229, 229, 230, 232, 235, 239, 244, 250, 257, 265, 274, 284, 295, 289, 284, 290, 290};
   private float[] titleScale = new float[]{0.04F, 0.05F, 0.06F, 0.07F, 0.08F, 0.09F, 0.1F, 0.12F, 0.15F, 0.19F, 0.24F, 0.3F, 0.37F, 0.45F, 0.56F, 0.69F, 0.84F, 1.0F, 1.0F, 1.0F};
   private int titleIndex = 0;
   private float[] zoomScales = new float[]{1.3F, 1.24F, 1.19F, 1.15F, 1.12F, 1.1F, 1.08F, 1.05F, 1.03F, 1.015F, 1.0F, 1.0F, 1.0F, 1.0F};
   private int zoomIndex = 0;
   /**
    * Cover zoom per frame, from 1.14 down to 1.0 over twenty draw calls.
    */
   private float[] coverZoom = new float[]{1.14F, 1.139F, 1.136F, 1.13F, 1.12F, 1.105F, 1.091F, 1.078F, 1.066F, 1.055F, 1.045F, 1.036F, 1.028F, 1.021F, 1.015F, 1.01F, 1.006F, 1.003F, 1.001F, 1.0F};

   public final void draw(GraphicsGL gl) {
      // tick counts draw calls and wraps before int overflow; tick % 16 < 8 gives an 8-frames-on,
      // 8-frames-off blink.
      ++this.tick;
      if(this.tick > 999999999) {
         this.tick = 0;
      }

      // The y offset follows the zoom: at 1.14 it is 240 + 240 × 0.14 = 273 after truncation,
      // settling at 240 when the zoom reaches 1.0.
      GlTools.drawRegion(gl, this.coverImage, 400, (int)(240.0F + 240.0F * (this.coverZoom[this.zoomIndex] - 1.0F)), false, 0.0F, this.coverZoom[this.zoomIndex]);

      for(int i = 0; i < this.starX.length; ++i) {
         GlTools.drawRegion(gl, this.starImage, this.starX[i], this.starY[i], false, this.starRotation[i], this.starScale[i]);
      }

      // The front cover zooms 1.5 times as much, so at 1.14 its scale is 1.21.
      GlTools.drawRegion(gl, this.cover1Image, 400, 240, false, 0.0F, 1.0F + 1.5F * (this.coverZoom[this.zoomIndex] - 1.0F));
      // zoomIndex stops at the last index, after which holdFrames counts; the names appear from
      // the sixth frame after the zoom ends.
      if(this.zoomIndex < this.coverZoom.length - 1) {
         ++this.zoomIndex;
      } else {
         ++this.holdFrames;
         if(this.holdFrames > 5) {
            gl.drawImage(this.name1Image, this.namePositions[this.nameStep], 100, 65536 | 256);
            gl.drawImage(this.name2Image, 800 - this.namePositions[this.nameStep], 100, 1 | 65536);
            if(this.nameStep < this.nameScales.length - 1) {
               ++this.nameStep;
               // nameStep stops advancing at the last index, so hideLoading() runs exactly once, on
               // the frame it gets there.
               if(this.nameStep == this.nameScales.length - 1) {
                  MainActivity.getHost().hideLoading();
               }

               if(this.nameStep < this.nameScales.length - 9) {
                  return;
               }
            }

            gl.setAlpha(this.alpha);
            // Both title layers are drawn 60 below titleY, so the last entry, 290, lands at 350,
            // the y of startButton.
            gl.drawRegion(this.startGame2Image, this.titleX[this.titleIndex], this.titleY[this.titleIndex] + 40 + 20, false, 0.0F, this.titleScale[this.titleIndex]);
            gl.drawRegion(this.startGame1Image, this.titleX[this.titleIndex], this.titleY[this.titleIndex] + 40 + 20, false, 0.0F, this.titleScale[this.titleIndex]);
            // While the title is still growing, phase and shadeAlpha are held at 0; once it
            // reaches the last index, phase counts frames.
            if(this.titleIndex < this.titleY.length - 1) {
               ++this.titleIndex;
               this.phase = 0;
               this.shadeAlpha = 0;
            } else {
               ++this.phase;
               // startButton is drawn before the shade alpha is set, so it blinks at full alpha.
               if(this.tick % 16 < 8) {
                  this.startButton.draw(gl);
               }

               // The alpha is set before it is raised, so over the frames after the title ends the
               // buttons draw at 0, 0, 85, 170 and then 255.
               if(this.phase > 1) {
                  gl.setAlpha(this.shadeAlpha);
                  this.shadeAlpha += 85;
                  if(this.shadeAlpha >= 255) {
                     this.shadeAlpha = 255;
                  }
               } else {
                  gl.setAlpha(0);
               }

               // The music image follows the flag every frame, so a toggle in handleInput shows on
               // the next draw.
               if(DeviceConfig.soundEnabled) {
                  this.musicButton.setImage(this.musicOnImage);
               } else {
                  this.musicButton.setImage(this.musicOffImage);
               }

               this.musicButton.draw(gl);
               // The shop image alternates in step with the start button blink.
               if(this.tick % 16 < 8) {
                  this.shopButton.setImage(this.shopImage);
               } else {
                  this.shopButton.setImage(this.shop2Image);
               }

               this.shopButton.draw(gl);
               this.helpButton.draw(gl);
               this.aboutButton.draw(gl);
               this.casinoButton.draw(gl);
               // Full alpha is restored before the casino overlay and for the next frame's cover.
               gl.setAlpha(255);
               if(GameData.casinoMode) {
                  // The 800x480 fill sits between the menu and the casino panel, and the colour is
                  // reset to white before the panel draws.
                  gl.setColor(-1862270976);
                  gl.fillRect(0, 0, 800, 480);
                  gl.setColor(Color.WHITE);
                  GameData.casinoScreen.draw(gl);
               }
            }
         }
      }

   }

   public final void enter() {
      // Each entry builds a fresh casino screen and closes the casino overlay.
      super.enter();
      GameData.casinoScreen = new CasinoScreen();
      GameData.casinoScreen.enter();
      GameData.casinoMode = false;
      GameData.gameStatus = 0;
   }

   public final void handleInput() {
      int i = 0;

      // Move the stars toward their targets; a star that got too slow or too close starts over
      while(i < this.starX.length) {
         ++this.starAge[i];
         // depth is 230 minus y: a star at or above y = 0 (start y is at most -10) has full alpha
         // and its maximum scale plus a random jitter of up to about ±0.32; below that both shrink
         // linearly, so at y = 115 they are half their maximum.
         int depth = 230 - this.starY[i];
         if(depth >= 230) {
            this.starScale[i] = this.starScaleMax[i] + GameUtils.randomInRange(-10, 10) / 31.0F;
            this.starAlpha[i] = this.starAlphaMax[i];
         } else {
            this.starScale[i] = this.starScaleMax[i] * depth / 230.0F;
            this.starAlpha[i] = this.starAlphaMax[i] * depth / 230.0F;
         }

         // A star resets once it fades below 1 or passes 50 above its target's y, e.g. star 0 past
         // y = 200; its new delay is 40 plus a random offset between -5 and 5. The break ends the
         // loop for this call, so the stars after it are not aged or moved this frame.
         if(this.starAlpha[i] < 1.0F || this.starY[i] > this.starTargetY[i] - 50) {
            this.starX[i] = this.starResetX[i];
            this.starY[i] = this.starResetY[i];
            this.starAge[i] = 0;
            this.starDelay[i] = GameUtils.randomInRange(-5, 5) + 40;
            break;
         }

         // A star waits until its age reaches its delay; the initial delays of 30 to 160 calls
         // stagger the first flights.
         if(this.starAge[i] >= this.starDelay[i]) {
            float dx = this.starTargetX[i] - this.starX[i];
            float dy = this.starTargetY[i] - this.starY[i];
            float steps = GameUtils.approxDistance(this.starX[i] - this.starTargetX[i], this.starY[i] - this.starTargetY[i]);
            // Dividing the distance by alpha makes dx / steps about alpha × dx / distance, so a
            // star moves roughly starAlpha pixels per call, e.g. about 26 for star 0 at full
            // alpha, slowing as it fades; the int casts truncate.
            steps /= this.starAlpha[i];
            this.starX[i] = (int)(this.starX[i] + dx / steps);
            this.starY[i] = (int)(this.starY[i] + dy / steps);
            // The angle is taken along the star's remaining path, and the rotation is derived from
            // it.
            this.starAngle[i] = AngleUtils.angleOf(this.starTargetY[i] - this.starY[i], this.starTargetX[i] - this.starX[i]);
            this.starRotation[i] = 90 - this.starAngle[i];
         }

         ++i;
      }

      // Buttons respond only once the title reaches its last index, the point at which draw shows
      // them.
      if(this.titleIndex >= this.titleY.length - 1) {
         if(GameData.casinoMode) {
            // While the casino overlay is open it gets all input, and the menu buttons are not
            // updated.
            GameData.casinoScreen.handleInput();
            return;
         }

         // Every handled click returns, so at most one button acts per call, in the order start,
         // music, shop, help, about, casino; buttons after it are not updated in that call.
         this.startButton.update();
         if(this.startButton.clicked) {
            // exiting is set only by the branches that replace this screen; shop, music and casino
            // keep the menu in place.
            exiting = true;
            GameUtils.resetSelections();
            MainActivity.getHost().setScreen(new LevelSelectScreen());
            return;
         }

         this.musicButton.update();
         if(this.musicButton.clicked) {
            // Flips the setting from its current value, then pauses or resumes the menu music
            // according to the flag as read after that call.
            SoundManager.setSoundEnabled(!DeviceConfig.soundEnabled);
            if(!DeviceConfig.soundEnabled) {
               SoundManager.pauseMusic("Music/MainMenu.mp3");
            } else {
               SoundManager.playMusic("Music/MainMenu.mp3");
            }

            GameUtils.resetSelections();
            return;
         }

         this.shopButton.update();
         if(this.shopButton.clicked) {
            MobclickAgent.onEvent(MainActivity.getContext(), "Shop", "MainMenu");
            MainActivity.getInstance().openShop();
            GameUtils.resetSelections();
            return;
         }

         this.helpButton.update();
         if(this.helpButton.clicked) {
            exiting = true;
            // HelpAboutScreen.loadImages reads helpPage to choose its opening page.
            GameData.helpPage = 0;
            MainActivity.getHost().setScreen(new HelpAboutScreen());
            GameUtils.resetSelections();
            return;
         }

         this.aboutButton.update();
         if(this.aboutButton.clicked) {
            exiting = true;
            GameData.helpPage = 1;
            MainActivity.getHost().setScreen(new HelpAboutScreen());
            GameUtils.resetSelections();
            return;
         }

         this.casinoButton.update();
         if(this.casinoButton.clicked) {
            MobclickAgent.onEvent(MainActivity.getContext(), "Casino", "MainMenu");
            // The casino is an overlay within this screen, so the menu stays loaded; resetState
            // restarts the panel each time it opens.
            GameData.casinoMode = true;
            GameData.casinoScreen.resetState();
            GameUtils.resetSelections();
            return;
         }
      }

   }

   public final void loadImages() {
      // GameData.init runs before anything else in loadImages, and the sound setting is applied
      // before the music starts.
      GameData.init();
      SoundManager.setSoundEnabled(DeviceConfig.soundEnabled);
      this.coverImage = GlTools.createImage("MainMenu/MainCover.png");
      this.cover1Image = GlTools.createImage("MainMenu/MainCover1.png");
      this.name1Image = GlTools.createImage("MainMenu/MainName1.png");
      this.name2Image = GlTools.createImage("MainMenu/MainName2.png");
      this.eyesImage = GlTools.createImage("MainMenu/MainEyes.png");
      this.startGame1Image = GlTools.createImage("MainMenu/StartGame1.png");
      this.startGame2Image = GlTools.createImage("MainMenu/StartGame2.png");
      this.musicOnImage = GlTools.createImage("MainMenu/Music0.png");
      this.musicOffImage = GlTools.createImage("MainMenu/Music1.png");
      this.shopImage = GlTools.createImage("MainMenu/Shop.png");
      this.shop2Image = GlTools.createImage("MainMenu/Shop2.png");
      this.helpImage = GlTools.createImage("MainMenu/Help.png");
      this.aboutImage = GlTools.createImage("MainMenu/About.png");
      this.casinoImage = GlTools.createImage("MainMenu/Casino/Casino.png");
      this.starImage = GlTools.createImage("MainMenu/Star.png");
      // Music, casino and shop sit in a left column at x 45, help and about on the right at x 755.
      this.startButton = new Button(this.startGame1Image, 400, 350, 65552);
      this.musicButton = new Button(this.musicOnImage, 45, 50, 65552);
      this.shopButton = new Button(this.shopImage, 45, 430, 65552);
      this.helpButton = new Button(this.helpImage, 755, 360, 65552);
      this.aboutButton = new Button(this.aboutImage, 755, 430, 65552);
      this.casinoButton = new Button(this.casinoImage, 45, 360, 65552);
      SoundManager.playMusic("Music/MainMenu.mp3");
      SoundManager.loadSound("Sound/Btn.mp3");
      SoundManager.loadSound("Sound/Buy.mp3");
      this.nameStep = 0;
   }

   public final void onPause() {
      // onPause and onResume pause and resume only the menu music.
      SoundManager.pauseMusic("Music/MainMenu.mp3");
   }

   public final void onResume() {
      SoundManager.playMusic("Music/MainMenu.mp3");
   }

   /**
    * Each field is dereferenced without a null check, so this relies on loadImages having run; the
    * music and both loaded sounds are stopped at the end.
    */
   public final void releaseImages() {
      System.out.println("开始清除主菜单");
      this.coverImage.destroy();
      this.coverImage = null;
      this.cover1Image.destroy();
      this.cover1Image = null;
      this.name1Image.destroy();
      this.name1Image = null;
      this.name2Image.destroy();
      this.name2Image = null;
      this.eyesImage.destroy();
      this.eyesImage = null;
      this.startGame1Image.destroy();
      this.startGame1Image = null;
      this.startGame2Image.destroy();
      this.startGame2Image = null;
      this.musicOnImage.destroy();
      this.musicOnImage = null;
      this.musicOffImage.destroy();
      this.musicOffImage = null;
      this.shopImage.destroy();
      this.shopImage = null;
      this.shop2Image.destroy();
      this.shop2Image = null;
      this.helpImage.destroy();
      this.helpImage = null;
      this.aboutImage.destroy();
      this.aboutImage = null;
      this.starImage.destroy();
      this.starImage = null;
      this.casinoImage.destroy();
      this.casinoImage = null;
      this.startButton.release();
      this.startButton = null;
      this.musicButton.release();
      this.musicButton = null;
      this.shopButton.release();
      this.shopButton = null;
      this.helpButton.release();
      this.helpButton = null;
      this.aboutButton.release();
      this.aboutButton = null;
      this.casinoButton.release();
      this.casinoButton = null;
      SoundManager.stopMusic("Music/MainMenu.mp3");
      SoundManager.stopSound("Sound/Buy.mp3");
      SoundManager.stopSound("Sound/Btn.mp3");
   }

   public final void update() {
   }
}
