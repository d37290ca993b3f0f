/*
 * Shows a panel of three reward tasks that slides in from the left and back out, each row giving a
 * gold or jewel reward, the shared task progress against that row's threshold, and a claim button.
 * The rows are parallel by index 0 to 2 across rowY, rewardThresholds, rewardAmounts,
 * buttonStates, taskButtons and GameData.rewardReceived. loadImages must run before reset, which
 * parks the panel at -200 and derives each row's state from GameData.taskProgress. handleInput
 * then moves panelX by slideVelocity, pays out claimed rewards and handles closing, while draw
 * lays everything out relative to panelX.
 */
package com.ly.a13.casino;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;

public final class TaskRewardPanel extends BaseScreen {
  private Image goldIcon;
  private Image jewelIcon;
  private Image goldNumImage;
  private Image hurtNumImage;
  private Image bigTaskBlockImage;
  private Image taskNumImage;
  private Image receive0Image; // 0 = not achieved
  private Image receive1Image; // 1 = reward can be claimed
  private Image receive2Image; // 2 = reward received
  private Image shareImage;
  private Image closeImage;
  private Button closeButton;
  private Image[] taskStrImages;
  private Button[] taskButtons;
  public int panelX; // clamped to 300 : -200
  public int[] rowY; // 100/200/300
  public int slideSpeed; // Slide In/Out Speed
  /**
   * Signed step added to panelX on each handleInput call: +slideSpeed slides the panel in, and
   * -slideSpeed, set by the close button, slides it out.
   */
  public int slideVelocity;
  public int[] rewardThresholds; // 300/1000/2500
  public int[][] rewardAmounts; // {type, amount} : type 0 = gold, 1 = jewel
  public int[] buttonStates; // 0 = Not reached, 1 = reward can be claimed, 2 = Reward received

  public TaskRewardPanel(LevelSelectScreen levelSelectScreen) {
    // Starts beyond the right limit; the first handleInput call clamps it to 300, and reset moves
    // it to -200 in any case.
    this.panelX = 400;
    this.rowY = new int[]{100, 200, 300};
    this.taskStrImages = new Image[6];
    this.taskButtons = new Button[3];
    this.slideSpeed = 80;
    this.slideVelocity = this.slideSpeed;
    this.rewardThresholds = new int[]{300, 1000, 2500};
    this.rewardAmounts = new int[][]{{0, 1000}, {0, 2500}, {1, 5}};
    // All zero until reset reads the saved progress, so no button is claimable before then.
    this.buttonStates = new int[3];
    this.parentScreen = levelSelectScreen;
  }

  // Load images
  @Override
  public final void loadImages() {
    this.jewelIcon = GlTools.createImage("ChooseGun/Jewel.png");
    this.goldIcon = GlTools.createImage("ChooseGun/Gold.png");
    this.goldNumImage = GlTools.createImage("ChooseGun/GoldNum.png");
    this.hurtNumImage = GlTools.createImage("ChooseGun/HurtNum.png");
    this.bigTaskBlockImage = GlTools.createImage("ChooseLevel/Task/BigTaskBlock.png");

    for (int i = 0; i < this.taskStrImages.length; i++) {
      this.taskStrImages[i] = GlTools.createImage("ChooseLevel/Task/TaskStr" + String.valueOf(i) + ".png");
    }

    this.taskNumImage = GlTools.createImage("ChooseLevel/Task/TaskNum.png");
    this.receive0Image = GlTools.createImage("ChooseLevel/Task/Receive0.png");
    this.receive1Image = GlTools.createImage("ChooseLevel/Task/Receive1.png");
    this.receive2Image = GlTools.createImage("ChooseLevel/Task/Receive2.png");
    this.shareImage = GlTools.createImage("ChooseLevel/Task/Share.png");

    // Buttons start with the not-reached image; reset swaps the images, and draw overrides these
    // positions every frame.
    this.taskButtons[0] = new Button(this.receive0Image, this.panelX + 100, this.rowY[0] + 20, 65552);
    this.taskButtons[1] = new Button(this.receive0Image, this.panelX + 100, this.rowY[1] + 20, 65552);
    this.taskButtons[2] = new Button(this.receive0Image, this.panelX + 100, this.rowY[2] + 20, 65552);
    this.closeImage = GlTools.createImage("Shop/Close.png");
    this.closeButton = new Button(this.closeImage, this.panelX + 90, this.rowY[0] - 50, 65552);
  }

  // Draw task
  @Override
  public final void draw(GraphicsGL g) {
    // Every x below is an offset from panelX, so the whole panel moves as one when handleInput
    // changes it.
    g.drawImage(this.bigTaskBlockImage, this.panelX, this.rowY[1], 65552);
    g.drawImage(this.taskStrImages[0], this.panelX - 190, this.rowY[0] - 40, 4097);
    g.drawImage(this.taskStrImages[0], this.panelX - 190, this.rowY[1] - 40, 4097);
    g.drawImage(this.taskStrImages[0], this.panelX - 190, this.rowY[2] - 40, 4097);
    g.drawImage(this.taskStrImages[3], this.panelX + 50, this.rowY[0] - 20, 65792);
    g.drawImage(this.taskStrImages[3], this.panelX + 50, this.rowY[1] - 20, 65792);
    g.drawImage(this.taskStrImages[3], this.panelX + 50, this.rowY[2] - 20, 65792);
    int i;
    for (i = 0; i < this.rewardAmounts.length; ++i) {
      // Type 0 draws the amount with the gold digit strip and gold icon; any other type uses the
      // HurtNum strip and the jewel icon, matching how handleInput pays it out.
      if (this.rewardAmounts[i][0] == 0) {
        TextUtil.drawNumber(g, this.goldNumImage, false, this.rewardAmounts[i][1], 10, this.panelX + 50 + 50, this.rowY[i] - 20, 65552);
        g.drawImage(this.goldIcon, this.panelX + 50 + 120, this.rowY[i] - 20, 65552);
      } else {
        TextUtil.drawNumber(g, this.hurtNumImage, false, this.rewardAmounts[i][1], 10, this.panelX + 50 + 50, this.rowY[i] - 20, 65552);
        g.drawImage(this.jewelIcon, this.panelX + 50 + 120, this.rowY[i] - 20, 65552);
      }
    }
    for (i = 0; i < this.rewardThresholds.length; ++i) {
      g.drawImage(this.taskStrImages[1], this.panelX - 190, this.rowY[i] + 35, 65537);
      // Width reserved for a number: the threshold's digit count times one glyph of the 11-glyph
      // strip, e.g. 1000 on a 220-pixel strip gives 4 * 220 / 11 = 80.
      int progressTextWidth = String.valueOf(this.rewardThresholds[i]).length() * this.taskNumImage.getWidth() / 11;
      // Progress is shown capped at the threshold: with taskProgress 1500, the first two rows read
      // 300 and 1000 and the third reads 1500.
      if (GameData.taskProgress < this.rewardThresholds[i]) {
        TextUtil.drawNumber(g, this.taskNumImage, false, GameData.taskProgress, 11, this.panelX - 190 + progressTextWidth / 2 + this.taskStrImages[1].getWidth(), this.rowY[i] + 35, 65552);
      } else {
        TextUtil.drawNumber(g, this.taskNumImage, false, this.rewardThresholds[i], 11, this.panelX - 190 + progressTextWidth / 2 + this.taskStrImages[1].getWidth(), this.rowY[i] + 35, 65552);
      }
      // The separator and threshold are shifted right by the progress slot, so each row reads
      // progress, separator, threshold, then the trailing label.
      int numWidth = this.taskNumImage.getWidth() / 11;
      // The 11th glyph of the number strip is the separator
      g.drawRegion(this.taskNumImage, numWidth * 10, 0, this.taskNumImage.getWidth() / 11, this.taskNumImage.getHeight(), 0, this.panelX - 190 + progressTextWidth + this.taskStrImages[1].getWidth(), this.rowY[i] + 35, 65537);
      TextUtil.drawNumber(g, this.taskNumImage, false, this.rewardThresholds[i], 11, this.panelX - 190 + numWidth + progressTextWidth + this.taskStrImages[1].getWidth(), this.rowY[i] + 35, 65537);
      // The second progressTextWidth leaves room for the threshold digits before the trailing
      // label.
      g.drawImage(this.taskStrImages[2], this.panelX - 190 + numWidth + progressTextWidth + this.taskStrImages[1].getWidth() + progressTextWidth, this.rowY[i] + 35, 65537);
    }
    for (i = 0; i < this.taskButtons.length; ++i) {
      // Positions are reapplied every frame so the buttons follow panelX while the panel slides.
      this.taskButtons[i].setPosition(this.panelX + 120, this.rowY[i] + 20);
      this.taskButtons[i].draw(g);
    }
    this.closeButton.setPosition(this.panelX + 190, this.rowY[0] - 50);
    this.closeButton.draw(g);
  }

  // Release resources
  @Override
  public final void releaseImages() {
    // Every image and button is freed, and both arrays end null, so loadImages, draw and reset
    // cannot run again on this instance afterwards.
    this.jewelIcon.destroy();
    this.jewelIcon = null;
    this.goldIcon.destroy();
    this.goldIcon = null;
    this.hurtNumImage.destroy();
    this.hurtNumImage = null;
    this.goldNumImage.destroy();
    this.goldNumImage = null;
    this.bigTaskBlockImage.destroy();
    this.bigTaskBlockImage = null;

    int i;
    for (i = 0; i < this.taskStrImages.length; ++i) {
      this.taskStrImages[i].destroy();
      this.taskStrImages[i] = null;
    }

    this.taskStrImages = null;
    this.taskNumImage.destroy();
    this.taskNumImage = null;
    this.receive0Image.destroy();
    this.receive0Image = null;
    this.receive1Image.destroy();
    this.receive1Image = null;
    this.receive2Image.destroy();
    this.receive2Image = null;
    this.shareImage.destroy();
    this.shareImage = null;

    for (i = 0; i < this.taskButtons.length; ++i) {
      this.taskButtons[i].release();
      this.taskButtons[i] = null;
    }

    this.taskButtons = null;
    this.closeImage.destroy();
    this.closeImage = null;
    this.closeButton.release();
    this.closeButton = null;
  }

  /**
   * This panel does its per-frame work in handleInput; this hook does nothing.
   */
  @Override
  public final void update() {
  }

  // Slide the panel and handle button presses
  @Override
  public final void handleInput() {
    // From -200 at +80 per call, panelX goes -120, -40, 40, 120, 200, 280, then 360 is clamped to
    // 300, so opening takes seven calls. Once a closing slide passes -200, the parent's
    // dialogShown is cleared on every call while the panel rests there.
    this.panelX += this.slideVelocity;
    if (this.panelX > 300) {
      this.panelX = 300;
    } else if (this.panelX < -200) {
      ((LevelSelectScreen) this.parentScreen).dialogShown = false;
      this.panelX = -200;
    }

    // Only claimable rows (state 1) poll their button, so taps on rows that are unreached or
    // already claimed are ignored.
    for (int i = 0; i < this.taskButtons.length; i++) {
      if (this.buttonStates[i] == 1) {
        this.taskButtons[i].update();
        if (this.taskButtons[i].clicked) {
          GameUtils.resetSelections();
          // Type 0 adds gold and any other type adds jewels; for example, row 2 adds 5 jewels.
          if (this.rewardAmounts[i][0] == 0) {
            GameData.gold += this.rewardAmounts[i][1];
          } else {
            GameData.jewels += this.rewardAmounts[i][1];
          }

          // Marking the row as received and saving makes the next reset show it as state 2.
          GameData.rewardReceived[i] = true;
          this.taskButtons[i].setImage(this.receive2Image);
          this.taskButtons[i].setState(2);
          SoundManager.playSound("Sound/Buy.mp3");
          GameData.save();
        }
      }
    }

    // Polled on every call, even mid-slide; a click reverses the slide, so the panel leaves and
    // then clears dialogShown.
    this.closeButton.update();
    if (this.closeButton.clicked) {
      this.slideVelocity = -this.slideSpeed;
      SoundManager.playSound("Sound/Btn.mp3");
    }
  }

  // Reset task states
  public final void reset() {
    // Puts the panel off the left edge and sliding right, so each opening animates in; taskButtons
    // must already be filled by loadImages.
    this.slideVelocity = this.slideSpeed;
    this.panelX = -200;

    for (int i = 0; i < this.buttonStates.length; i++) {
      // With taskProgress 1200 and nothing claimed, the rows come out as states 1, 1 and 0.
      if (GameData.taskProgress < this.rewardThresholds[i]) {
        this.buttonStates[i] = 0;
        this.taskButtons[i].setImage(this.receive0Image);
        this.taskButtons[i].setState(2);
      } else if (GameData.taskProgress >= this.rewardThresholds[i] && !GameData.rewardReceived[i]) {
        this.buttonStates[i] = 1;
        this.taskButtons[i].setImage(this.receive1Image);
      } else {
        this.buttonStates[i] = 2;
        this.taskButtons[i].setImage(this.receive2Image);
        this.taskButtons[i].setState(2);
      }
    }
  }
}
