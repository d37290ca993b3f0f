/*
 * Shows a two-tab help and about screen over the main-menu background, with a return button back
 * to the menu. loadImages builds the images and buttons, starts the menu music and opens on the
 * tab named by GameData.helpPage, which the main menu sets before switching here. handleInput
 * turns clicks into tab changes through setState, and draw reads the current page to choose which
 * text panel appears. releaseImages destroys the images and stops the sounds, so it must come
 * after loadImages.
 */
package com.ly.a13.casino;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.util.Button;
import com.ly.a13.util2.SoundManager;

public final class HelpAboutScreen extends BaseScreen {
   private Image about0Image;
   private Image about1Image;
   private Image aboutImage;
   private Button aboutButton;
   private Image blockImage;
   private Image characterImage;
   private Image help0Image;
   private Image help1Image;
   private Button helpButton;
   private Image helpImage;
   private Image menuGroundImage;
   /**
    * Current tab: 0 shows the help panel, 1 the about panel.
    */
   private int page = 0;
   private Button returnButton;
   private Image returnImage;

   /**
    * Stores the page and swaps both tab images to match it; a value other than 0 or 1 is stored
    * but leaves both images as they were, and draw then shows no panel.
    */
   private void setState(int newPage) {
      this.page = newPage;
      switch(this.page) {
      case 0:
         this.aboutButton.setImage(this.about1Image);
         this.helpButton.setImage(this.help0Image);
         return;
      case 1:
         this.aboutButton.setImage(this.about0Image);
         this.helpButton.setImage(this.help1Image);
         return;
      default:
      }
   }

   public final void draw(GraphicsGL gl) {
      // Layers are drawn back to front, so the page panel covers the block and the return button
      // comes last, on top.
      gl.drawImage(this.menuGroundImage, 0, 0, 4097);
      gl.drawImage(this.blockImage, 400, 0, 16 | 4096);
      gl.drawImage(this.characterImage, 840, 510, 1048832);
      this.aboutButton.draw(gl);
      this.helpButton.draw(gl);
      switch(this.page) {
      case 0:
         gl.drawImage(this.helpImage, 400, 260, 16 | 65536);
         break;
      case 1:
         gl.drawImage(this.aboutImage, 400, 260, 16 | 65536);
      default:
      }
      this.returnButton.draw(gl);
   }

   public final void handleInput() {
      this.returnButton.update();
      // The method does not return after requesting the menu, so the tab buttons are still updated
      // in the same call.
      if(this.returnButton.clicked) {
         exiting = true;
         MainActivity.getHost().setScreen(new MainMenuScreen());
      }

      this.aboutButton.update();
      if(this.aboutButton.clicked) {
         this.setState(1);
      }

      this.helpButton.update();
      if(this.helpButton.clicked) {
         this.setState(0);
      }

   }

   public final void loadImages() {
      this.blockImage = GlTools.createImage("ChooseLevel/DifficultyBlock.png");
      this.help0Image = GlTools.createImage("Help/Help0.png");
      this.help1Image = GlTools.createImage("Help/Help1.png");
      this.about0Image = GlTools.createImage("Help/About0.png");
      this.about1Image = GlTools.createImage("Help/About1.png");
      this.menuGroundImage = GlTools.createImage("MainMenu/MenuGround.png");
      this.helpImage = GlTools.createImage("Help/Help.png");
      this.aboutImage = GlTools.createImage("Help/About.png");
      this.returnImage = GlTools.createImage("ChooseLevel/Return.png");
      this.characterImage = GlTools.createImage("ChooseGun/Character3.png");
      // Buttons take the already loaded images, so they must be built after the createImage calls.
      this.helpButton = new Button(this.help0Image, 325, 30, 65552);
      this.aboutButton = new Button(this.about0Image, 475, 30, 65552);
      this.returnButton = new Button(this.returnImage, 750, 50, 65552);
      SoundManager.playMusic("Music/MainMenu.mp3");
      SoundManager.loadSound("Sound/Btn.mp3");
      // The opening tab is applied after the buttons exist, because setState changes their images.
      this.setState(GameData.helpPage);
      GameData.gameStatus = 7;
   }

   public final void onPause() {
      SoundManager.pauseMusic("Music/MainMenu.mp3");
   }

   public final void onResume() {
      SoundManager.playMusic("Music/MainMenu.mp3");
   }

   /**
    * Each field is dereferenced without a null check, so this relies on loadImages having run.
    */
   public final void releaseImages() {
      System.out.println("清除帮助");
      this.blockImage.destroy();
      this.blockImage = null;
      this.help0Image.destroy();
      this.help0Image = null;
      this.help1Image.destroy();
      this.help1Image = null;
      this.about0Image.destroy();
      this.about0Image = null;
      this.about1Image.destroy();
      this.about1Image = null;
      this.menuGroundImage.destroy();
      this.menuGroundImage = null;
      this.helpImage.destroy();
      this.helpImage = null;
      this.aboutImage.destroy();
      this.aboutImage = null;
      this.returnImage.destroy();
      this.returnImage = null;
      this.returnButton.release();
      this.returnButton = null;
      this.characterImage.destroy();
      this.characterImage = null;
      SoundManager.stopMusic("Music/MainMenu.mp3");
      SoundManager.stopSound("Sound/Btn.mp3");
   }

   public final void update() {
   }
}
