/*
 * Runs the map screen where the player picks one of twelve map areas, a difficulty and one of six
 * stages, then hands over to ChooseGunScreen. loadImages builds every image and button and must
 * run before enter, whose setDifficulty call uses those buttons. handleInput and draw then run
 * each frame and read the same GameData table, generalLevelStates or hellLevelStates chosen by
 * difficulty, to decide which stages and areas are locked, new or completed. Each frame only one
 * layer takes input: the sign-in popup, then the task panel, then the first tutorial step, then
 * the casino screen, else this screen's own controls. draw paints the base screen and then each
 * open layer on top, and releaseImages frees everything and closes any open popup or panel.
 */
package com.ly.a13.casino;

import android.graphics.Color;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.util.AngleUtils;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

public final class LevelSelectScreen extends BaseScreen {
    private Image menuGroundImage;
    private Image difficultyBlockImage;
    private Image returnImage;
    private Image smallLevelBlockImage;
    private Image curSmallLevelBlockImage;
    private Image otherSmallLevelBlockImage;
    private Image[] bigLevelImages;
    private Image hellTipImage;

    private Button returnButton;
    private Button[] levelButtons;
    private Button generalButton;
    private Button hellButton;
    private BaseScreen popupScreen;
    /**
     * Draw position of each of the 12 bigLevelImages. draw indexes it with the rows of the state
     * tables, so those tables can have at most 12 rows.
     */
    private int[][] levelPositions;
    private int[] levelStars;
    /**
     * Base point of each map label; draw adds 16 to both coordinates and places the selection
     * arrows on either side of that point.
     */
    private int[][] labelPositions;
    /**
     * Tap regions per map level: each level has one to three rectangles of four ints, passed in
     * order to GameUtils.pointInRect. The outer index is the map level that a hit passes to
     * selectLevel.
     */
    private int[][][] hitAreas;
    private int smallBlockY;
    /**
     * Six x positions 130 apart for the stage buttons, all on smallBlockY; draw re-applies them to
     * the buttons every frame.
     */
    private int[] smallBlockXs;
    /**
     * Task panel built in enter and dropped by enterLevel or releaseImages, so it can be null
     * after a stage has been chosen.
     */
    private TaskRewardPanel overlayScreen;
    /**
     * True while the sign-in popup owns input; cleared only by closePopup.
     */
    private boolean popupShown = false;
    /**
     * 0 for general, 1 for hell; setDifficulty keeps it equal to GameData.difficulty.
     */
    private int difficulty;
    /**
     * Map level whose row in the state table styles the stage buttons; enterLevel copies it to
     * GameData.curBigLevel.
     */
    private int selectedLevel;
    /**
     * Pulse scale of the new-stage badge, shared by all badges drawn in a frame.
     */
    private float scaleFactor = 1.0F;
    /**
     * fadeScale, fadeAlpha and fadingIn drive the hell hint: handleInput starts it and draw
     * advances and ends it.
     */
    private float fadeScale;
    private int fadeAlpha;
    private boolean fadingIn = false;
    private Image textImage0;
    private Image textImage1;
    private Image starImage;
    /**
     * Frame count used by draw for the casino image swap and the arrow drift.
     */
    private int frameCounter = 0;

    public Image hurtNumImage;

    private Image casinoImage1;
    private Image casinoImage2;
    private Image lockImage;
    private Image lockedImage;
    private Image levelNumImage;
    private Image newImage;
    private Image arrowImage;


    private Button casinoButton;
    private Button taskButton;

    private Image taskButtonImage;
    private Image taskButtonPressedImage;
    public boolean dialogShown = false;

    /**
     * 0 when idle; enterLevel sets 1 and handleInput counts it up until it passes
     * transitionFrames.
     */
    private int transitionTimer = 0;
    private int transitionFrames = 3;

    /**
     * Records the stage (button index) in GameData.curSmallLevel and the map level in
     * GameData.curBigLevel, then starts the transition counted in handleInput. The task panel is
     * exited and dropped here.
     */
    private void enterLevel(int level) {
        GameData.curSmallLevel = level;
        GameData.curBigLevel = this.selectedLevel;
        levelButtons[level].setImage(curSmallLevelBlockImage);
        this.transitionTimer = 1;
        this.dialogShown = false;
        // After this overlayScreen is null, which is why releaseImages checks it before calling
        // exit.
        this.overlayScreen.exit();
        this.overlayScreen = null;
    }

    /**
     * Plays the button sound, selects map level `level` and restyles the stage buttons from its
     * row: -1 shows the lock at full size, 0 clears the overlay so draw adds the new badge, and 1
     * to 3 show countImages[0] to [2] at half size. Any other value leaves a button as the
     * previous selection left it. For example a row {2, 1, 0, -1, -1, -1} gives two half-size
     * count images, one plain button and three locks.
     */
    private void selectLevel(int level) {
        SoundManager.playSound("Sound/Btn.mp3");
        this.selectedLevel = level;
        int i;
        if (GameData.difficulty == 0) {
            // The row is read to its own length and each index addresses levelButtons, which holds
            // six buttons, so a row may hold at most six entries.
            for (i = 0; i < GameData.generalLevelStates[this.selectedLevel].length; ++i) {
                switch (GameData.generalLevelStates[this.selectedLevel][i]) {
                    case -1:
                        levelButtons[i].scale = 1.0F;
                        levelButtons[i].overlayImage = this.lockImage;
                        break;
                    case 0:
                        levelButtons[i].scale = 1.0F;
                        levelButtons[i].overlayImage = null;
                        break;
                    case 1:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[0];
                        break;
                    case 2:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[1];
                        break;
                    case 3:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[2];
                }
            }
        } else {
            for (i = 0; i < GameData.hellLevelStates[this.selectedLevel].length; ++i) {
                switch (GameData.hellLevelStates[this.selectedLevel][i]) {
                    case -1:
                        levelButtons[i].scale = 1.0F;
                        levelButtons[i].overlayImage = this.lockImage;
                        break;
                    case 0:
                        levelButtons[i].scale = 1.0F;
                        levelButtons[i].overlayImage = null;
                        break;
                    case 1:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[0];
                        break;
                    case 2:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[1];
                        break;
                    case 3:
                        levelButtons[i].scale = 0.5F;
                        levelButtons[i].overlayImage = this.countImages[2];
                }
            }
        }
    }

    /**
     * Stores the difficulty and restyles the stage buttons exactly as selectLevel does, but
     * without the sound, and swaps the two difficulty buttons so the chosen one shows its Cur
     * image. A value other than 0 or 1 is still written to GameData.difficulty but changes no
     * button. It dereferences generalButton and hellButton, so loadImages must have run first.
     */
    private void setDifficulty(int value) {
        this.difficulty = value;
        // Written to GameData because selectLevel and draw read GameData.difficulty rather than
        // this field.
        GameData.difficulty = this.difficulty;
        int i;
        switch (this.difficulty) {
            case 0:
                generalButton.setImage(this.curGeneralImage);
                hellButton.setImage(this.otherHellImage);

                for (i = 0; i < GameData.generalLevelStates[this.selectedLevel].length; ++i) {
                    switch (GameData.generalLevelStates[this.selectedLevel][i]) {
                        case -1:
                            levelButtons[i].scale = 1.0F;
                            levelButtons[i].overlayImage = this.lockImage;
                            break;
                        case 0:
                            levelButtons[i].scale = 1.0F;
                            levelButtons[i].overlayImage = null;
                            break;
                        case 1:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[0];
                            break;
                        case 2:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[1];
                            break;
                        case 3:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[2];
                    }
                }
                break;
            case 1:
                generalButton.setImage(this.otherGeneralImage);
                hellButton.setImage(this.curHellImage);

                for (i = 0; i < GameData.hellLevelStates[this.selectedLevel].length; ++i) {
                    switch (GameData.hellLevelStates[this.selectedLevel][i]) {
                        case -1:
                            levelButtons[i].scale = 1.0F;
                            levelButtons[i].overlayImage = this.lockImage;
                            break;
                        case 0:
                            levelButtons[i].scale = 1.0F;
                            levelButtons[i].overlayImage = null;
                            break;
                        case 1:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[0];
                            break;
                        case 2:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[1];
                            break;
                        case 3:
                            levelButtons[i].scale = 0.5F;
                            levelButtons[i].overlayImage = this.countImages[2];
                    }
                }
        }

    }

    @Override
    public final void handleInput() {
        ++frameCounter;
        // Wrapping long before int overflow keeps frameCounter % 8 and % 12 in draw non-negative.
        if (frameCounter > 99999999) {
            frameCounter = 0;
        }
        int i;
        // 星星飞向目标点，速度过小或到达目标时重置到起点
        for (i = 0; i < starXs.length; ++i) {
            ++starTimers[i];
            // Scale and speed grow with height above y = 140 and cap at y = 480. For star 0 at y =
            // 310, delta is 170, so it moves 18 * 170 / 340 = 9 pixels per frame at half of its
            // 1.0 maximum scale.
            int delta = starYs[i] - 140;
            if (delta >= 340) {
                starCurScales[i] = starMaxScales[i];
                starCurSpeeds[i] = starSpeeds[i];
            } else {
                starCurScales[i] = delta * starMaxScales[i] / 340.0F;
                starCurSpeeds[i] = delta * starSpeeds[i] / 340.0F;
            }

            // The reset check comes before the move, so a star that has dropped below its target y
            // plus 30 jumps back to its reset point and waits a fresh delay of about 30 frames,
            // offset by GameUtils.randomInRange(-4, 4).
            if (starCurSpeeds[i] < 1.0F || starYs[i] < starTargetYs[i] + 30) {
                starXs[i] = starResetXs[i];
                starYs[i] = starResetYs[i];
                starTimers[i] = 0;
                starDelays[i] = GameUtils.randomInRange(-4, 4) + 30;
                continue;
            }
            // Until its timer reaches the delay a star stays at its reset point; the initial
            // delays of 30 to 150 frames stagger the first launches.
            if (starTimers[i] >= starDelays[i]) {
                float dx = starXs[i] - starTargetXs[i];
                float dy = starYs[i] - starTargetYs[i];
                // dist is the number of steps left at the current speed, so dividing dx and dy by
                // it moves the star about starCurSpeeds[i] pixels along the line to its target. If
                // approxDistance gives 500 for an offset of (300, 400) and the speed is 20, dist
                // is 25 and the step is (12, 16).
                float dist = GameUtils.approxDistance(starXs[i] - starTargetXs[i], starYs[i] - starTargetYs[i]) / starCurSpeeds[i];
                starXs[i] = (int) (starXs[i] - dx / dist);
                starYs[i] = (int) (starYs[i] - dy / dist);
                // The heading to the target becomes the rotation that draw passes to
                // GlTools.drawRegion.
                starAngles[i] = AngleUtils.angleOf(starTargetYs[i] - starYs[i], starTargetXs[i] - starXs[i]);
                starRotations[i] = 90 - starAngles[i];
            }
        }
        // Stars keep moving under every layer; only the input routing below depends on which layer
        // is open.
        if (this.popupShown) {
            this.popupScreen.handleInput();
        } else if (this.dialogShown) {
            this.overlayScreen.handleInput();
        } else {
            TutorialGuide guide = TutorialGuide.getInstance();
            // While the first tutorial step is pending only stage button 0 is live. The transition
            // count further down runs only outside this branch, so the move to ChooseGunScreen
            // waits until guideFlag[0] is no longer 0.
            if (guide.guideFlag[0] == 0) {
                levelButtons[0].update();
                if (levelButtons[0].clicked) {
                    this.enterLevel(0);
                    guide.markStepDone(0);
                }
            } else {
                if (!GameData.casinoMode) {
                    // A press is checked first and a release only when no press is recorded, so
                    // selection follows touch-down or, failing that, the lift. Tapping the area
                    // already selected calls nothing, so the sound does not replay.
                    if (GameUtils.downX != -1 && GameUtils.downY != -1) {
                        for (i = 0; i < hitAreas.length; ++i) {
                            for (int j = 0; j < hitAreas[i].length; ++j) {
                                if (GameUtils.pointInRect(GameUtils.downX, GameUtils.downY, hitAreas[i][j][0], hitAreas[i][j][1], hitAreas[i][j][2], hitAreas[i][j][3]) && this.selectedLevel != i) {
                                    this.selectLevel(i);
                                    GameUtils.resetSelections();
                                }
                            }
                        }
                    } else if (GameUtils.upX != -1 && GameUtils.upY != -1) {
                        for (i = 0; i < hitAreas.length; ++i) {
                            for (int j = 0; j < hitAreas[i].length; ++j) {
                                if (GameUtils.pointInRect(GameUtils.upX, GameUtils.upY, hitAreas[i][j][0], hitAreas[i][j][1], hitAreas[i][j][2], hitAreas[i][j][3]) && this.selectedLevel != i) {
                                    this.selectLevel(i);
                                    GameUtils.resetSelections();
                                }
                            }
                        }
                    }

                    // enterLevel sets transitionTimer to 1 after this check has already run. The
                    // count then goes 2, 3, 4 over the next three frames, and the gun screen loads
                    // on the third. Until then the pressed stage button is drawn with
                    // curSmallLevelBlockImage, and the buttons below take no taps, since the task
                    // panel is already gone.
                    if (transitionTimer > 0) {
                        ++transitionTimer;
                        if (transitionTimer > transitionFrames) {
                            transitionTimer = 0;
                            this.exiting = true;
                            GameData.openChooseGun = true;
                            MainActivity.getInstance().loadScreen(new ChooseGunScreen());
                        }
                        return;
                    }

                    // Stage buttons are polled in order; a click on a locked stage returns at
                    // once, skipping the remaining stage buttons and every control below for this
                    // frame.
                    for (i = 0; i < this.levelButtons.length; ++i) {
                        levelButtons[i].update();
                        if (levelButtons[i].clicked) {
                            if (this.difficulty == 0 && GameData.generalLevelStates[this.selectedLevel][i] == -1
                                    || this.difficulty == 1 && GameData.hellLevelStates[this.selectedLevel][i] == -1) {
                                return;
                            }

                            // The loop does not stop here, so the remaining stage buttons and the
                            // controls below are still polled in this frame.
                            this.enterLevel(i);
                        }
                    }

                    generalButton.update();
                    if (generalButton.clicked) {
                        this.setDifficulty(0);
                    }

                    hellButton.update();
                    if (hellButton.clicked) {
                        // Hell stays closed while the first hell stage of the first map is locked;
                        // the button then starts the hint that draw plays instead of switching
                        // difficulty.
                        if (GameData.hellLevelStates[0][0] == -1) {
                            this.fadingIn = true;
                            this.fadeAlpha = 255;
                            this.fadeScale = 2.0F;
                        } else {
                            this.setDifficulty(1);
                        }
                    }

                    returnButton.update();
                    if (returnButton.clicked) {
                        // Unlike the casino path this does not return, so the casino and task
                        // buttons are still polled in this frame.
                        this.exiting = true;
                        MainActivity.getHost().setScreen(new MainMenuScreen());
                        GameUtils.resetSelections();
                    }

                    casinoButton.update();
                    if (casinoButton.clicked) {
                        // Logs a Umeng analytics event before switching to the casino layer.
                        MobclickAgent.onEvent(MainActivity.getContext(), "Casino", "ChooseLevel");
                        // Setting casinoMode routes later frames to GameData.casinoScreen, and the
                        // return skips the task button this frame.
                        GameData.casinoMode = true;
                        GameData.casinoScreen.resetState();
                        GameUtils.resetSelections();
                        return;
                    }

                    taskButton.update();
                    if (taskButton.clicked) {
                        // reset is called on each opening; from the next frame the panel takes
                        // input instead of this screen.
                        dialogShown = true;
                        this.overlayScreen.reset();
                        GameUtils.resetSelections();
                    }
                    return;
                } else {
                    // While casinoMode is set the casino screen takes all input; enter clears the
                    // flag on the next visit.
                    GameData.casinoScreen.handleInput();
                }
            }
        }
    }

    @Override
    public final void loadImages() {
        // Everything handleInput, draw and setDifficulty dereference is created in this method.
        this.hellTipImage = GlTools.createImage("ChooseLevel/HellTipsImg.png");
        this.casinoImage1 = GlTools.createImage("MainMenu/Casino/Casino1.png");
        this.casinoImage2 = GlTools.createImage("MainMenu/Casino/Casino2.png");
        this.casinoButton = new Button(this.casinoImage1, 720, 300, 16 | 65536);
        this.hurtNumImage = GlTools.createImage("ChooseGun/HurtNum.png");
        this.newImage = GlTools.createImage("ChooseLevel/New.png");
        this.levelNumImage = GlTools.createImage("ChooseLevel/LevelNum.png");
        this.starImage = GlTools.createImage("MainMenu/Star.png");
        this.menuGroundImage = GlTools.createImage("MainMenu/MenuGround.png");
        this.returnImage = GlTools.createImage("ChooseLevel/Return.png");
        this.returnButton = new Button(this.returnImage, 10, 10, 4097);

        for (int i = 0; i < this.bigLevelImages.length; ++i) {
            this.bigLevelImages[i] = GlTools.createImage("ChooseLevel/BigLevel" + String.valueOf(i) + ".png");
        }

        this.smallLevelBlockImage = GlTools.createImage("ChooseLevel/SmallLevelBlock.png");
        this.curSmallLevelBlockImage = GlTools.createImage("ChooseLevel/CurSmallLevelBlock.png");
        this.otherSmallLevelBlockImage = GlTools.createImage("ChooseLevel/OtherSmallLevelBlock.png");

        for (int i = 0; i < this.levelButtons.length; ++i) {
            // All six stage buttons start with otherSmallLevelBlockImage; enterLevel swaps only
            // the pressed one to curSmallLevelBlockImage.
            this.levelButtons[i] = new Button(this.otherSmallLevelBlockImage, smallBlockXs[i], this.smallBlockY, 16 | 65536);
        }

        this.textImage0 = GlTools.createImage("ChooseLevel/Text0.png");
        this.textImage1 = GlTools.createImage("ChooseLevel/Text1.png");
        // Indexed by stage state minus one in selectLevel and setDifficulty.
        this.countImages[0] = GlTools.createImage("MainGame/Ui/Result/Count_1.png");
        this.countImages[1] = GlTools.createImage("MainGame/Ui/Result/Count_2.png");
        this.countImages[2] = GlTools.createImage("MainGame/Ui/Result/Count_3.png");
        this.lockImage = GlTools.createImage("ChooseLevel/Lock.png");
        this.lockedImage = GlTools.createImage("ChooseLevel/Lock1.png");
        this.difficultyBlockImage = GlTools.createImage("ChooseLevel/DifficultyBlock.png");
        this.curGeneralImage = GlTools.createImage("ChooseLevel/CurGeneral.png");
        this.curHellImage = GlTools.createImage("ChooseLevel/CurHell.png");
        this.otherGeneralImage = GlTools.createImage("ChooseLevel/OtherGeneral.png");
        this.otherHellImage = GlTools.createImage("ChooseLevel/OtherHell.png");

        // generalButton starts as the chosen one; setDifficulty in enter sets both images from the
        // stored difficulty.
        this.generalButton = new Button(this.curGeneralImage, 325, 30, 65552);
        this.hellButton = new Button(this.otherHellImage, 475, 30, 65552);

        this.arrowImage = GlTools.createImage("ChooseLevel/Arrow.png");

        this.taskButtonImage = GlTools.createImage("ChooseLevel/Task/TaskButton.png");
        this.taskButtonPressedImage = GlTools.createImage("ChooseLevel/Task/TaskButton1.png");
        this.taskButton = new Button(this.taskButtonImage, 46, 120, 16 | 65536);
        // The pressed task image sits in overlayImage, the same slot the stage buttons use for
        // lock and count images.
        this.taskButton.overlayImage = this.taskButtonPressedImage;

        SoundManager.playMusic("Music/MainMenu.mp3");
        // The sound is loaded before selectLevel plays it, and selectLevel reopens the map level
        // held in GameData.curBigLevel.
        SoundManager.loadSound("Sound/Btn.mp3");
        this.selectLevel(GameData.curBigLevel);
    }

    @Override
    public final void draw(GraphicsGL gl) {
        // Drawn back to front: background, stars, side buttons, map, labels, stage bar, difficulty
        // bar, tutorial, then the modal layers and the hell hint.
        gl.drawImage(this.menuGroundImage, 0, 0, 4097);

        for (int i = 0; i < starXs.length; ++i) {
            GlTools.drawRegion(gl, this.starImage, starXs[i], starYs[i], false, starRotations[i], starCurScales[i]);
        }

        this.returnButton.draw(gl);
        // Counter values 0 to 5 of each 12 show Casino1 and 6 to 11 show Casino2, so the image
        // swaps every 6 frames.
        if (frameCounter % 12 < 6) {
            this.casinoButton.setImage(this.casinoImage1);
        } else {
            this.casinoButton.setImage(this.casinoImage2);
        }
        this.taskButton.draw(gl);
        this.casinoButton.draw(gl);

        int i;
        // The map is drawn in three passes so the selected area lands on top: unselected areas
        // whose first stage is open, then unselected areas whose first stage is locked in another
        // colour, then the selected one in a third colour.
        if (GameData.difficulty == 0) {
            for (i = 0; i < GameData.generalLevelStates.length; ++i) {
                if (this.selectedLevel != i && GameData.generalLevelStates[i][0] >= 0) {
                    gl.setColor(-10178325);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        } else {
            for (i = 0; i < GameData.hellLevelStates.length; ++i) {
                if (this.selectedLevel != i && GameData.hellLevelStates[i][0] >= 0) {
                    gl.setColor(-10178325);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        }

        if (GameData.difficulty == 0) {
            for (i = 0; i < GameData.generalLevelStates.length; ++i) {
                if (this.selectedLevel != i && GameData.generalLevelStates[i][0] < 0) {
                    gl.setColor(-2680576);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        } else {
            for (i = 0; i < GameData.hellLevelStates.length; ++i) {
                if (this.selectedLevel != i && GameData.hellLevelStates[i][0] < 0) {
                    gl.setColor(-2680576);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        }

        if (GameData.difficulty == 0) {
            for (i = 0; i < GameData.generalLevelStates.length; ++i) {
                if (this.selectedLevel == i) {
                    gl.setColor(-12648619);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        } else {
            for (i = 0; i < GameData.hellLevelStates.length; ++i) {
                if (this.selectedLevel == i) {
                    gl.setColor(-12648619);
                    gl.drawImage(this.bigLevelImages[i], levelPositions[i][0], levelPositions[i][1], 4097);
                }
            }
        }

        // Back to white so the labels and buttons are not tinted by the last map colour.
        gl.setColor(Color.WHITE);

        int w;
        int h;
        // levelStars supplies only the label count. Label i is cell i of a 12-cell strip, so for a
        // 600 pixel strip label 3 spans x 150 to 200; the selected label uses the second strip
        // plus two arrows that drift outwards 0 to 7 pixels as frameCounter % 8 cycles.
        for (i = 0; i < levelStars.length; ++i) {
            if (this.selectedLevel != i) {
                w = textImage0.getWidth() / 12;
                h = textImage0.getHeight();
                gl.drawRegion(textImage0, w * i, 0, w, h, 0, labelPositions[i][0] + 16, labelPositions[i][1] + 16, 16 | 65536);
            } else {
                w = textImage1.getWidth() / 12;
                h = textImage1.getHeight();
                gl.drawRegion(textImage1, w * i, 0, w, h, 0, labelPositions[i][0] + 16, labelPositions[i][1] + 16, 16 | 65536);
                gl.drawImage(this.arrowImage, labelPositions[i][0] + 16 - 15 - frameCounter % 8, labelPositions[i][1] + 16, 256 | 65536);
                w = this.arrowImage.getWidth();
                h = this.arrowImage.getHeight();
                gl.drawRegion(this.arrowImage, 0, 0, w, h, 2, frameCounter % 8 + labelPositions[i][0] + 16 + 15, labelPositions[i][1] + 16, 1 | 65536);
            }
        }

        gl.drawImage(this.smallLevelBlockImage, 400, this.smallBlockY, 16 | 65536);

        for (i = 0; i < this.levelButtons.length; ++i) {
            this.levelButtons[i].setPosition(smallBlockXs[i], this.smallBlockY);
            this.levelButtons[i].draw(gl);
            w = this.hurtNumImage.getWidth() / 10;
            h = this.hurtNumImage.getHeight();
            // Stage numbers come from a 10-cell strip; stage i uses cell i + 1, so the six buttons
            // show cells 1 to 6, offset from the button's position by half its image size minus 2.
            gl.drawRegion(this.hurtNumImage, (i + 1) * w, 0, w, h, 0, this.levelButtons[i].getX() + this.levelButtons[i].image.getWidth() / 2 - 2, this.levelButtons[i].getY() + this.levelButtons[i].image.getHeight() / 2 - 2, 256 | 1048576);
            // scaleFactor falls 0.01 per badge drawn and snaps back to 1.0 below 0.8, so one new
            // stage pulses about every 20 frames and two new stages cycle twice as fast.
            if (this.difficulty == 0 && GameData.generalLevelStates[this.selectedLevel][i] == 0 || this.difficulty == 1 && GameData.hellLevelStates[this.selectedLevel][i] == 0) {
                GlTools.drawRegion(gl, this.newImage, this.levelButtons[i].getX(), this.levelButtons[i].getY(), false, 0.0F, this.scaleFactor);
                this.scaleFactor = (float) ((double) this.scaleFactor - 0.01D);
                if (this.scaleFactor < 0.8F) {
                    this.scaleFactor = 1.0F;
                }
            }
        }

        gl.drawImage(this.difficultyBlockImage, 400, 0, 16 | 4096);
        this.generalButton.draw(gl);
        this.hellButton.draw(gl);
        // While hell is locked the lock image covers hellButton; once it is open, a hellButton
        // state of 2 is put back to 0 each frame.
        if (GameData.hellLevelStates[0][0] == -1) {
            gl.drawImage(this.lockedImage, this.hellButton.getX(), this.hellButton.getY(), 65552);
        } else if (this.hellButton.state == 2) {
            this.hellButton.setState(0);
        }

        TutorialGuide guide = TutorialGuide.getInstance();
        // guideState is set to 0 each frame the first step is pending, the same condition under
        // which handleInput allows only stage button 0.
        if (guide.guideFlag[0] == 0) {
            guide.guideState = 0;
            guide.draw(gl);
        }
        // Each modal layer first dims the whole 800 x 480 screen, then draws itself with the
        // colour reset to white. The hell hint is drawn after all of them.
        if (this.dialogShown) {
            gl.setColor(-1862270976);
            gl.fillRect(0, 0, 800, 480);
            gl.setColor(Color.WHITE);
            this.overlayScreen.draw(gl);
        }
        if (this.popupShown) {
            gl.setColor(-1862270976);
            gl.fillRect(0, 0, 800, 480);
            gl.setColor(Color.WHITE);
            popupScreen.draw(gl);
        }
        if (GameData.casinoMode) {
            gl.setColor(-1862270976);
            gl.fillRect(0, 0, 800, 480);
            gl.setColor(Color.WHITE);
            GameData.casinoScreen.draw(gl);
        }
        // Scale falls 0.2 per frame from 2.0 to 1.0 in about five frames, then alpha falls 11 per
        // frame from 255 and reaches -9 after 24 frames, which ends the hint and restores 255 for
        // the next use.
        if (this.fadingIn) {
            gl.setAlpha(this.fadeAlpha);
            GlTools.drawRegion(gl, this.hellTipImage, 400, 240, false, 0.0F, this.fadeScale);
            this.fadeScale -= 0.2F;
            if (this.fadeScale < 1.0F) {
                this.fadeScale = 1.0F;
                this.fadeAlpha -= 11;
                if (this.fadeAlpha <= 0) {
                    this.fadingIn = false;
                    this.fadeAlpha = 255;
                }
            }

            // Full alpha is restored so later drawing is not faded.
            gl.setAlpha(255);
        }
    }

    @Override
    public final void releaseImages() {
        System.out.println("清除选关");
        // Every image and button from loadImages is destroyed and nulled, so draw and handleInput
        // must not run after this.
        this.casinoImage1.destroy();
        this.casinoImage1 = null;
        this.casinoImage2.destroy();
        this.casinoImage2 = null;
        this.casinoButton.release();
        this.casinoButton = null;
        this.hellTipImage.destroy();
        this.hellTipImage = null;
        this.hurtNumImage.destroy();
        this.hurtNumImage = null;
        this.newImage.destroy();
        this.newImage = null;
        this.menuGroundImage.destroy();
        this.menuGroundImage = null;
        this.smallLevelBlockImage.destroy();
        this.smallLevelBlockImage = null;
        this.curSmallLevelBlockImage.destroy();
        this.curSmallLevelBlockImage = null;
        this.otherSmallLevelBlockImage.destroy();
        this.otherSmallLevelBlockImage = null;
        this.difficultyBlockImage.destroy();
        this.difficultyBlockImage = null;
        this.curGeneralImage.destroy();
        this.curGeneralImage = null;
        this.curHellImage.destroy();
        this.curHellImage = null;
        this.otherGeneralImage.destroy();
        this.otherGeneralImage = null;
        this.otherHellImage.destroy();
        this.otherHellImage = null;
        this.textImage0.destroy();
        this.textImage0 = null;
        this.textImage1.destroy();
        this.textImage1 = null;

        for (int i = 0; i < this.countImages.length; ++i) {
            this.countImages[i].destroy();
            this.countImages[i] = null;
        }

        // The countImages and levelButtons arrays are dropped too, so loadImages cannot run again
        // on this instance; bigLevelImages keeps its emptied array.
        this.countImages = null;
        this.lockImage.destroy();
        this.lockImage = null;
        this.lockedImage.destroy();
        this.lockedImage = null;
        this.returnImage.destroy();
        this.returnImage = null;
        this.returnButton.release();
        this.returnButton = null;

        for (int i = 0; i < this.levelButtons.length; ++i) {
            this.levelButtons[i].release();
            this.levelButtons[i] = null;
        }

        this.levelButtons = null;
        this.generalButton.release();
        this.generalButton = null;
        this.hellButton.release();
        this.hellButton = null;
        this.starImage.destroy();
        this.starImage = null;
        this.levelNumImage.destroy();
        this.levelNumImage = null;
        this.arrowImage.destroy();
        this.arrowImage = null;
        for (int i = 0; i < this.bigLevelImages.length; ++i) {
            this.bigLevelImages[i].destroy();
            this.bigLevelImages[i] = null;
        }
        this.taskButtonImage.destroy();
        this.taskButtonImage = null;
        this.taskButtonPressedImage.destroy();
        this.taskButtonPressedImage = null;
        this.taskButton.release();
        this.taskButton = null;
        // overlayScreen is already null if enterLevel ran, and popupScreen is null once closePopup
        // ran, hence both checks.
        if (this.overlayScreen != null) {
            this.overlayScreen.exit();
            this.overlayScreen = null;
        }
        if (this.popupScreen != null) {
            this.closePopup();
        }
        SoundManager.stopMusic("Music/MainMenu.mp3");
        SoundManager.stopSound("Sound/Btn.mp3");
    }

    @Override
    public final void update() {
    }

    @Override
    public final void enter() {
        super.enter();
        TutorialGuide.getInstance();

        // A non-negative day count opens the sign-in popup, which takes input ahead of every other
        // layer until closePopup.
        int signDay = SignInScreen.daysSinceLastSign();
        if (signDay >= 0) {
            this.popupScreen = new SignInScreen(this, signDay);
            this.popupScreen.enter();
            this.popupShown = true;
        }

        // A new task panel is built on each entry; setDifficulty then restyles the buttons from
        // the stored difficulty and the selectedLevel chosen in loadImages.
        this.overlayScreen = new TaskRewardPanel(this);
        this.overlayScreen.enter();
        this.setDifficulty(GameData.difficulty);
        // Clearing casinoMode makes input and drawing start on this screen rather than the casino
        // layer.
        GameData.casinoMode = false;
        GameData.gameStatus = 1;
    }

    /**
     * Hands input back to the lower layers; popupScreen must be non-null when this runs.
     */
    public final void closePopup() {
        this.popupShown = false;
        this.popupScreen.exit();
        this.popupScreen = null;
    }

    @Override
    public final void onPause() {
        // Only the menu music follows pause and resume; onResume restarts the same track
        // loadImages plays.
        SoundManager.pauseMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void onResume() {
        SoundManager.playMusic("Music/MainMenu.mp3");
    }

    // 星星动画相关数据
    private int[] starXs;
    /**
     * Each star's values sit at the same index in these parallel arrays, all built with five
     * entries; handleInput loops over starXs.length, so they must keep the same length.
     */
    private int[] starYs;
    private int[] starResetXs;
    private int[] starResetYs;
    private float[] starCurSpeeds;
    private float[] starCurScales;
    private float[] starSpeeds;
    private float[] starMaxScales;
    private int[] starTimers;
    private int[] starDelays;
    private int[] starTargetXs;
    private int[] starTargetYs;
    private int[] starAngles;
    private int[] starRotations;

    /**
     * Three result images, filled in loadImages and destroyed in releaseImages.
     */
    private Image[] countImages;
    private Image curHellImage;
    private Image otherGeneralImage;
    private Image otherHellImage;
    private Image curGeneralImage;

    /**
     * Sets only fixed layout and star data; images and buttons come from loadImages.
     */
    public LevelSelectScreen() {
        this.bigLevelImages = new Image[12];
        this.levelPositions = new int[][]{{3, 154}, {40, 230}, {180, 283}, {301, 224}, {168, 128}, {71, 131}, {99, 172}, {177, 202}, {594, 30}, {592, 0}, {620, 0}, {662, 51}};
        this.levelStars = new int[]{2, 4, 3, 4, 1, 4, 0, 4, 5, 6, 7, 8};
        this.labelPositions = new int[][]{{48, 216}, {107, 302}, {266, 328}, {348, 276}, {278, 179}, {154, 146}, {142, 221}, {236, 254}, {648, 122}, {632, 29}, {721, 35}, {749, 125}};
        // One entry per map level, in the same order as levelPositions and labelPositions.
        this.hitAreas = new int[][][]{{{25, 197, 54, 75}, {78, 187, 37, 78}, {114, 187, 24, 31}}, {{70, 273, 71, 81}, {140, 292, 55, 68}}, {{199, 313, 122, 50}, {322, 333, 62, 30}}, {{325, 254, 63, 72}, {387, 241, 36, 103}}, {{273, 221, 112, 23}, {200, 172, 143, 48}, {231, 152, 108, 19}}, {{87, 141, 105, 45}, {192, 143, 23, 27}}, {{116, 218, 29, 47}, {145, 189, 51, 97}}, {{199, 225, 69, 87}, {268, 246, 54, 67}}, {{598, 77, 105, 125}}, {{604, 2, 89, 74}}, {{693, 0, 102, 75}}, {{704, 78, 94, 115}}};
        this.smallBlockY = 425;
        this.smallBlockXs = new int[]{75, 205, 335, 465, 595, 725};

        // Six slots, matching the six entries of smallBlockXs.
        this.levelButtons = new Button[6];
        this.countImages = new Image[3];
        this.scaleFactor = 1.0F;

        // Stars start, and later reset, at points outside the 800 x 480 screen, so they enter from
        // the right or bottom.
        this.starXs = new int[]{900, 700, 1000, 750, 950};
        this.starYs = new int[]{560, 534, 420, 550, 435};
        this.starResetXs = new int[]{620, 740, 890, 920, 950};
        this.starResetYs = new int[]{570, 600, 590, 395, 475};
        // Recomputed from starSpeeds and height on every frame before use, so these initial values
        // never move a star.
        this.starCurSpeeds = new float[]{20.0F, 22.0F, 24.0F, 22.0F, 20.0F};
        this.starCurScales = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
        this.starSpeeds = new float[]{18.0F, 20.0F, 21.0F, 19.0F, 22.0F};
        this.starMaxScales = new float[]{1.0F, 1.1F, 1.2F, 1.1F, 1.2F};
        this.starTimers = new int[5];
        this.starDelays = new int[]{30, 60, 90, 120, 150};
        this.starTargetXs = new int[]{440, 450, 450, 450, 460};
        this.starTargetYs = new int[]{160, 165, 160, 155, 160};
        this.starAngles = new int[5];
        this.starRotations = new int[5];
    }
}
