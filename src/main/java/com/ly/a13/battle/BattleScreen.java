/*
 * Runs the in-battle HUD: it loads and frees the screen's images, draws the base and HUD each
 * frame, and advances a per-frame update that drives the gun wheel, the combo counter, the skill
 * buttons and the pause, shop and add-hp buttons. show or loadImages has to run before any draw
 * call, because every image and button field stays null until then, and releaseImages nulls them
 * again. The gun wheel is a four-state machine in `state`: 0 closed, 1 opening, 2 open, 3 closing.
 * update moves the five icon positions in skillPos, drawHud draws them and hitTest tests them.
 * Other game code feeds the screen through onKill, startWarning and onWin, and the animations
 * those start finish inside drawHud.
 */
package com.ly.a13.battle;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.core.Screen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.casino.ShopDialog;
import com.ly.a13.util.Animation;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Image and Button fields are filled only by loadImages. The int and array fields set in the
 * constructor hold layout and timing values that survive a releaseImages and loadImages cycle.
 */
public final class BattleScreen extends Screen {
    public static boolean flag = false;
    private Image oldGunImage;
    private Image newGunImage;
    private Image hpBackImage;
    private Image hpBarImage;
    private Image addHpImage;
    private Image addHpFlashImage;
    private Button addHpButton;
    private Image waveBackImage;
    private Image waveBarImage;
    private Image wavePointImage;
    private Image waveTargetImage;
    private Image comboNumImage;
    private Image comboImage;
    private Image comboRewardImage;
    private Image pauseImage;
    private Button pauseButton;
    /**
     * Counts update calls since the wheel entered state 1 or 3. setState sets it back to 0 on
     * entering either state.
     */
    private int dragTick;
    private Image hurtNumImage;
    private Image jewelImage;
    private Image goldImage;
    private Image jewelBlockImage;
    /**
     * Kills in the running combo. onKill raises it, and update or settleCombo sets it back to 0
     * when the combo is settled.
     */
    private int comboCount;
    /**
     * Time of the last kill, or of the last settlement check, taken from MainActivity.getTime().
     * It is compared against comboIntervalMs.
     */
    private long lastComboTime;
    private int comboX;
    private int comboY;
    /**
     * Draw scale of the combo number in percent. onKill sets it to 140 and update lowers it by 10
     * per call down to 100.
     */
    private int comboScale;
    /**
     * While true, drawHud shows the settled combo and its reward at comboRewardAlpha instead of
     * the live count, and update pauses combo settlement.
     */
    private boolean comboRewardShowing;
    private int settledCombo;
    /**
     * Fades by 2 per update call once a reward is shown, so a reward that starts at 255 stays
     * visible for 128 calls.
     */
    private int comboRewardAlpha;
    private int comboReward;
    private Image successBlockImage;
    private Image battleWinImage;
    private boolean winShowing;
    /**
     * Random offsets for the blood overlay sprites. drawHud picks new ones each time the overlay
     * has fully faded.
     */
    private int bloodOffsetX;
    private int bloodOffsetY;
    private Image shopImage;
    private Button shopButton;
    private Image hpNumImage;
    private Image levelNumImage;
    private Image levelNameImage;
    private Image extraLevelNumImage;
    private Image talkBlockImage;
    private Image talkStrImage;
    /**
     * Set by startWarning. drawHud clears it after the slide-out phase of the warning banner.
     */
    private boolean warnActive;
    /**
     * Warning banner phase: 0 slides in, 1 holds, 2 slides out.
     */
    private int warnPhase;
    private Image warnImage;
    /**
     * Counts drawHud calls while a message is on screen. It is zeroed when the message clears.
     */
    private int messageTimer;
    /**
     * Chooses the base image variant in drawUi: 0 draws the normal image, 1 draws the hit image
     * and restarts the blood overlay.
     */
    public int stage;
    /**
     * Gun wheel state. Only setState writes it, and setState also restarts dragTick.
     */
    public int state;
    /**
     * Center of the collapsed gun wheel. loadImages sets it to (528, 447), and the wheel icons
     * start and end their slide there.
     */
    public int centerX;
    public int centerY;
    /**
     * Size of one wheel icon, read from ChangeGunDown.png in loadImages and used for every wheel
     * hit box.
     */
    public int iconWidth;
    public int iconHeight;
    public Image goldNumImage;
    private Image bloodSmallImage;
    private Image bloodBigImage;
    /**
     * Indexed [baseIndex][hit]. loadImages creates a single row, so baseIndex has to stay 0.
     */
    private Image[][] baseImages;
    private Image skillLightImage;
    private Image cdRectImage;
    private Image skillEffectImage;
    private Image skillBlockImage;
    private Image uiImage;
    private Image cjwqEffectImage;
    private Image changeGunImage;
    private Image smallGunImage;
    private Image[] characterImages = new Image[4];
    private int baseIndex = 0;
    /**
     * Update calls counted since each skill button was last fired. drawSkillCooldowns compares it
     * with skillMax to decide when the skill is ready again.
     */
    private int[] skillCooldown = new int[3];
    /**
     * Cooldown length per skill button in update calls, computed in resetSkills from the base time
     * of the skill in that slot.
     */
    private int[] skillMax = new int[3];
    /**
     * True when a skill button can be fired. Firing clears it, and drawSkillCooldowns sets it
     * again once the cooldown passes skillMax.
     */
    private boolean[] skillReady = new boolean[3];
    private Animation[] skillAnimations = new Animation[3];
    /**
     * Per-frame x and y step for each of the five wheel icons between the center and its target
     * position, filled in loadImages.
     */
    private float[][] dragStep;
    /**
     * Current integer position of each of the five wheel icons. It moves by dragStep during states
     * 1 and 3 and is snapped at the end of each slide.
     */
    private int[][] skillPos;
    private Button[] skillButtons;
    /**
     * Number of update calls an opening or closing slide takes before the icons are snapped to
     * their end positions.
     */
    private int dragFrames;
    private int goldX;
    private int goldY;
    private int jewelX;
    private int jewelY;
    /**
     * Row of the talk string image to show, or -1 when no message is visible.
     */
    private int messageIndex;
    private int warnX;
    private int warnY;
    /**
     * Pixel step per frame for the warning banner slide. The ten entries add up to 800, so one
     * full slide moves the banner 800 pixels to the left.
     */
    private int[] warnStepSizes;
    private int warnStep;
    private int bloodAlpha;
    /**
     * Set to 255 by showMessage, which is the only place it is written.
     */
    private int messageAlpha;
    /**
     * Number of drawHud calls a message stays up before it clears.
     */
    private int messageDuration;
    /**
     * Anchor points of the three skill buttons. They are shared by the buttons, the skill icons,
     * the cooldown masks and the ready animations.
     */
    private int[][] skillPositions;
    private int selectedSkill;
    private int lastSkill;
    /**
     * Open-wheel positions of the five icons. dragStep is derived from these, so changing a target
     * also changes the slide path.
     */
    private int[][] targetPositions;
    /**
     * A combo is settled once this many milliseconds pass without a kill.
     */
    private int comboIntervalMs;
    /**
     * Rotation in degrees of the super weapon effect. It advances by 2 per drawUi call and wraps
     * at 360.
     */
    private int circleAngle;
    /**
     * Scale of the win banner. onWin starts it at 2.0 and drawHud shrinks it to 1.0.
     */
    private float winScale;
    private int winAlpha;

    /**
     * Sets only layout and timing values. Every image and button is created later in loadImages.
     */
    public BattleScreen() {
        this.dragStep =
                new float[5][2];
        this.skillPos =
                new int[5][2];
        this.skillButtons =
                new Button[3];
        // With 5 frames, the icon for target (487, 390) moves by (-8.2, -11.4) per frame away from
        // the center (528, 447).
        this.dragFrames = 5;
        this.goldX = 612;
        this.goldY = 458;
        this.jewelX = 594;
        this.jewelY = 36;
        this.messageIndex = -1;
        this.warnX = 803;
        this.warnY = 240;
        // Starting at x 803, the ten slide-in steps bring the banner to 3, and the same ten steps
        // on slide-out bring it to -797 before it is reset to 803.
        this.warnStepSizes =
        new int[]{35, 45, 55, 65, 75, 85, 95, 105, 115, 125};
        this.warnStep = 0;
        this.bloodAlpha = 0;
        this.messageAlpha = 255;
        this.messageDuration = 30;
        this.skillPositions =
        new int[][]{{48, 475}, {140, 475}, {232, 475}};
        this.selectedSkill = -1;
        this.lastSkill = -1;
        this.targetPositions =
        new int[][]{{487, 390}, {528, 334}, {599, 331}, {643, 388}, {599, 443}};
        this.comboIntervalMs = 1500;
        this.circleAngle = 0;
        this.winScale = 2.0F;
        this.winAlpha = 255;
    }

    /**
     * Draws one icon per skill slot that has stock, taking the frame for the skill id from the
     * SkillLight strip. A ready slot gets the looping effect animation above it, and a slot on
     * cooldown gets a partial CdRect mask. This draw pass is also where a slot whose cooldown
     * count has passed skillMax becomes ready again, so cooldowns only finish while the HUD is
     * being drawn.
     */
    private void drawSkillCooldowns(GraphicsGL g) {
        int[] skillSlots = GameData.getSkillSlots();
        // The strip is read as square frames with a side equal to the image height. With a height
        // of 60, skill id 2 starts at x 120.
        int skillImageSize = this.skillLightImage.getHeight();
        for (int i = 0; i < skillSlots.length; i++) {
            // Slots whose skill has no stock are not drawn at all, neither icon nor mask.
            if (GameData.skillStock[skillSlots[i]] > 0) {
                g.drawRegion(this.skillLightImage,
                             skillSlots[i] * skillImageSize,
                             0, skillImageSize,
                             this.skillLightImage.getHeight(),
                             0,
                             this.skillPositions[i][0],
                             this.skillPositions[i][1],
                             1048592);
                if (this.skillReady[i]) {
                    this.skillAnimations[i].setPosition(this.skillPositions[i][0],
                                                        this.skillPositions[i][1] - 26);
                    this.skillAnimations[i].draw(g);
                    this.skillAnimations[i].update();
                } else {
                    // A strictly greater test: with skillMax 160 the slot turns ready on the first
                    // draw after the count reaches 161. spawn(3, ...) is called at the icon center
                    // shifted up by half the icon height.
                    if (this.skillCooldown[i] > this.skillMax[i]) {
                        this.skillReady[i] = true;
                        GameLogic.getEnemyManager().spawn(3,
                                                        this.skillPositions[i][0],
                                                        this.skillPositions[i][1] - this.skillLightImage.getHeight() / 2);
                    }
                    // the cooldown mask shrinks from the top as the skill recharges
                    int drawHeight = this.cdRectImage.getHeight() * this.skillCooldown[i] /
                            this.skillMax[i];
                    // Source rows drawHeight to the bottom are drawn at the icon anchor. With a
                    // mask height of 60, cooldown 100 and skillMax 200, drawHeight is 30 and the
                    // lower 30 rows show. skillMax has to be positive, which holds when the base
                    // time of the slot is at least 50.
                    g.drawRegion(this.cdRectImage,
                                 0,
                                 drawHeight,
                                 this.cdRectImage.getWidth(),
                                 this.cdRectImage.getHeight() - drawHeight,
                                 0,
                                 this.skillPositions[i][0],
                                 this.skillPositions[i][1],
                                 1048592);
                }
            }
        }
        // Tutorial hook. While guide flag 5 is 1, the control mode is 0 and the wave index is 1,
        // skill 1 gets one unit of stock whenever it has none, and onGunUnlocked is called each
        // time that happens.
        if (TutorialGuide.getInstance().guideFlag[5] == 1
                && GameLogic.getPlayerController().getControlMode() == 0
                && GameLogic.getPlayerController().getWaveIndex() == 1) {
            if (GameData.skillStock[1] <= 0) {
                GameData.skillStock[1] = 1;
                // The spawn uses the position of the first skill button, not a position looked up
                // for skill 1.
                GameLogic.getEnemyManager().spawn(
                        3,
                        this.skillPositions[0][0],
                        this.skillPositions[0][1]
                                - this.skillLightImage.getHeight() / 2);
                GameData.onGunUnlocked();
            }
        }
    }

    /**
     * Returns true when the given skill id is among the skill effects' skillSlots. update refuses
     * to fire a skill for which this holds.
     */
    public static boolean isSkillInUse(int skillIndex) {
        // Linear scan of the active skill slots that stops at the first match. An empty slot array
        // gives false.
        boolean inUse = false;
        SkillEffects skills = GameLogic.getSkillEffects();
        for (int i = 0; i < skills.skillSlots.length; i++) {
            if (skills.skillSlots[i] == skillIndex) {
                inUse = true;
                break;
            }
        }
        return inUse;
    }

    /**
     * Marks all three buttons ready, recomputes their cooldown lengths and puts the warning banner
     * and combo reward back to idle. loadImages and reset call it.
     */
    private void resetSkills() {
        for (int i = 0; i < this.skillReady.length; i++) {
            this.skillReady[i] = true;
        }
        for (int i = 0; i < this.skillMax.length; i++) {
            // getSkillSlots() has to return at least three entries, one per skill button.
            int slot = GameData.getSkillSlots()[
                    i];
            // Base time times 20 over 1000 in integer math. A base time of 8000 gives 160 update
            // calls, and anything under 50 gives 0.
            this.skillMax[i] =
                    GameData.skillBaseTimes[slot] *
                            20 / 1000;
        }
        this.warnStep = 0;
        this.warnPhase = 0;
        this.warnActive = false;
        // Back to the off-screen start point used by the slide-in phase.
        this.warnX = 803;
        this.comboRewardShowing = false;
    }

    /**
     * Creates every image, animation and button the screen draws. It fills the existing
     * skillButtons array rather than allocating a new one, and it ends by setting the wheel
     * collapsed at its center and resetting the skills.
     */
    @Override
    public final void loadImages() {
        this.bloodSmallImage =
                GlTools.createImage("MainGame/Ui/BloodSmall.png");
        this.bloodBigImage =
                GlTools.createImage("MainGame/Ui/BloodBig.png");
        this.characterImages = new Image[4];
        for (int i = 0; i < this.characterImages.length; i++) {
            this.characterImages[i] =
                    GlTools.createImage(
                            "MainGame/Ui/Character" + i + ".png");
        }
        this.cjwqEffectImage =
                GlTools.createImage("MainGame/Ui/CjwqEffect.png");
        this.successBlockImage =
                GlTools.createImage("ChooseGun/SuccessBlock.png");
        this.battleWinImage =
                GlTools.createImage("MainGame/Ui/BattleWin.png");
        this.talkBlockImage =
                GlTools.createImage("MainGame/Ui/TalkBlock.png");
        this.talkStrImage =
                GlTools.createImage("MainGame/Ui/TalkStr.png");
        this.shopImage = GlTools.createImage("MainGame/Ui/Shop.png");
        this.jewelBlockImage =
                GlTools.createImage("MainGame/Ui/JewelBlock.png");
        this.goldNumImage =
                GlTools.createImage("ChooseGun/GoldNum2.png");
        this.hurtNumImage =
                GlTools.createImage("ChooseGun/HurtNum.png");
        this.jewelImage =
                GlTools.createImage("ChooseGun/Jewel.png");
        this.goldImage =
                GlTools.createImage("ChooseGun/Gold.png");
        this.comboImage =
                GlTools.createImage("MainGame/Ui/Carom.png");
        this.comboRewardImage =
                GlTools.createImage("MainGame/Ui/CaromReward.png");
        this.hpNumImage = GlTools.createImage("MainGame/Ui/Num3.png");
        this.levelNumImage = GlTools.createImage("MainGame/Ui/Num2.png");
        this.levelNameImage =
                GlTools.createImage("MainGame/Ui/LevelName.png");
        this.extraLevelNumImage =
                GlTools.createImage("MainGame/Ui/Psfw.png");
        this.addHpImage =
                GlTools.createImage("MainGame/Ui/AddHp.png");
        this.addHpFlashImage =
                GlTools.createImage("MainGame/Ui/AddHp2.png");
        this.addHpButton =
                new Button(this.addHpImage, 218, 38, 65552);
        // Insets the add-hp hit box by 20 pixels on the left and top and by 10 on the right and
        // bottom, so it is smaller than the image.
        this.addHpButton.hitLeft += 20;
        this.addHpButton.hitRight -= 10;
        this.addHpButton.hitTop += 20;
        this.addHpButton.hitBottom -= 10;
        this.warnImage =
                GlTools.createImage("MainGame/Ui/Warn.png");
        this.cdRectImage = GlTools.createImage("ChooseGun/CdRect.png");
        this.skillEffectImage =
                GlTools.createImage("ChooseGun/SkillEffect.png");
        this.skillAnimations = new Animation[3];
        // Each skill button gets its own animation over the same 13-frame image, so the three
        // ready effects can sit at different frames.
        this.skillAnimations[0] =
                new Animation(this.skillEffectImage, 13);
        this.skillAnimations[1] =
                new Animation(this.skillEffectImage, 13);
        this.skillAnimations[2] =
                new Animation(this.skillEffectImage, 13);
        // A frameStep of 2 for all three animations.
        this.skillAnimations[0].frameStep = 2;
        this.skillAnimations[1].frameStep = 2;
        this.skillAnimations[2].frameStep = 2;
        this.skillLightImage =
                GlTools.createImage("ChooseGun/SkillLight.png");
        this.skillBlockImage =
                GlTools.createImage("ChooseGun/SkillSmallBlock.png");
        for (int i = 0; i < this.skillButtons.length; i++) {
            this.skillButtons[i] =
                    new Button(this.skillBlockImage, this.skillPositions[i][0],
                               this.skillPositions[i][1], 1048592);
        }
        // Only one base row is created, which matches baseIndex being set to 0 below.
        this.baseImages =
                new Image[1][2];
        for (int i = 0; i < this.baseImages.length; i++) {
            this.baseImages[i][0] =
                    GlTools.createImage(
                            "MainGame/Ui/Base" + i + "No.png");
            this.baseImages[i][1] =
                    GlTools.createImage(
                            "MainGame/Ui/Base" + i + "Hit.png");
        }
        this.uiImage =
                GlTools.createImage("MainGame/Ui/Ui.png");
        this.changeGunImage =
                GlTools.createImage("MainGame/Ui/ChangeGunDown.png");
        // The icon size is taken from the wheel background image, so replacing that image resizes
        // every wheel hit box.
        this.iconWidth = this.changeGunImage.getWidth();
        this.iconHeight = this.changeGunImage.getHeight();
        this.smallGunImage =
                GlTools.createImage("ChooseGun/UnLockSmallGun.png");
        this.hpBackImage =
                GlTools.createImage("MainGame/Ui/HpDown.png");
        this.hpBarImage =
                GlTools.createImage("MainGame/Ui/HpUp.png");
        this.waveBackImage =
                GlTools.createImage("MainGame/Ui/WaveDown.png");
        this.waveBarImage
                =
                GlTools.createImage("MainGame/Ui/WaveUp.png");
        this.wavePointImage
                =
                GlTools.createImage("MainGame/Ui/WavePoint.png");
        this.waveTargetImage
                =
                GlTools.createImage("MainGame/Ui/WaveTarget.png");
        this.comboNumImage =
                GlTools.createImage("MainGame/Ui/Num0.png");
        this.pauseImage =
                GlTools.createImage("MainGame/Ui/Pause.png");
        this.oldGunImage =
                GlTools.createImage("ChooseGun/OldLightGun1.png");
        this.newGunImage =
                GlTools.createImage("ChooseGun/NewLightGun1.png");
        this.pauseButton =
                new Button(this.pauseImage, 788, 7, 4352);
        this.shopButton =
                new Button(this.shopImage, 766, 448, 65552);
        // Resets the collapsed-wheel layout each time the images are loaded.
        this.baseIndex = 0;
        this.centerX = 528;
        this.centerY = 447;
        int[] offsets = new int[5];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = 140 - i * 27;
        }
        // per-frame step for sliding each icon from the center to its target
        for (int i = 0; i < this.dragStep.length; i++) {
            // Step = (target - center) / dragFrames as a float. For target x 599 it is (599 - 528)
            // / 5 = 14.2.
            this.dragStep[
                    i][
                    0] =
                    (float) (targetPositions[i][0] -
                            this.centerX) / this.dragFrames;
            this.dragStep[
                    i][
                    1] =
                    (float) (targetPositions[i][1] -
                            this.centerY) / this.dragFrames;
        }
        // All five icons start stacked on the center, which matches state 0.
        for (int i = 0; i < this.skillPos.length; i++) {
            this.skillPos[i][
                    0] = this.centerX;
            this.skillPos[i][
                    1] = this.centerY;
        }
        // Must come after the assignments above, and it recomputes skillMax from the current skill
        // slots.
        resetSkills();
    }

    /**
     * The index picks a row of the 10-row talk string image. messageTimer is not touched here, so
     * a message set while another is showing keeps the timer count already reached.
     */
    public final void showMessage(int index) {
        this.messageIndex = index;
        this.messageAlpha = 255;
    }

    /**
     * Draws the UI background and the player's base at the position from PlayerState. While a
     * super weapon is active it also draws the rotating effect around the player.
     */
    public final void drawUi(GraphicsGL g) {
        g.drawImage(this.uiImage, 400, 480, 1048592);
        PlayerState base = GameLogic.getPlayerState();
        switch (this.stage) {
            case 0:
                g.drawImage(this.baseImages[this.baseIndex][0],
                            base.getPlayerX(),
                            base.getPlayerY(),
                            1048592);
                break;
            // Stage 1 also restarts the blood overlay, but only after the last one has faded to 0,
            // so repeated hits during a fade do not reset its alpha.
            case 1:
                g.drawImage(this.baseImages[this.baseIndex][1],
                            base.getPlayerX(),
                            base.getPlayerY(),
                            1048592);
                if (this.bloodAlpha <= 0) {
                    this.bloodAlpha = 255;
                }
                break;
            default:
                break;
        }
        if (GameLogic.getSkillEffects().hasSuperWeapon()) {
            PlayerState player = GameLogic.getPlayerState();
            GlTools.drawRegion(g,
                               this.cjwqEffectImage,
                               player.getPlayerX(),
                               player.getPlayerY(), false, this.circleAngle, 1.0F);
            // At 2 degrees per call, one full turn takes 180 drawUi calls.
            this.circleAngle += 2;

            if (this.circleAngle >= 360) {
                this.circleAngle = 0;
            }
        }
    }

    /**
     * Tells whether a point falls on the gun wheel. In state 0 only the center box counts, and in
     * the other states each icon box (iconWidth by iconHeight around skillPos) counts as well as
     * the center. The center box is a square of side iconWidth.
     */
    public final boolean hitTest(int x, int y) {
        boolean isHit = false;
        // Icons are tested first, and the first icon hit returns at once.
        if (this.state != 0) {
            for (int i = 0; i < this.skillPos.length; i++) {
                if (GameUtils.pointInRect(x, y,
                                          this.skillPos[
                                                  i][
                                                  0] -
                                                  this.iconWidth / 2,
                                          this.skillPos[
                                                  i][
                                                  1] -
                                                  this.iconHeight / 2,
                                          this.iconWidth,
                                          this.iconHeight)) {
                    isHit = true;
                    return isHit;
                }
            }
            boolean centerHit =
                    GameUtils.pointInRect(x, y,
                                          this.centerX -
                                                  this.iconWidth / 2,
                                          this.centerY -
                                                  this.iconWidth / 2,
                                          this.iconWidth,
                                          this.iconWidth);
            if (centerHit) {
                isHit = true;
                return isHit;
            }
        } else {
            boolean centerHit =
                    GameUtils.pointInRect(x, y,
                                          this.centerX -
                                                  this.iconWidth / 2,
                                          this.centerY -
                                                  this.iconWidth / 2,
                                          this.iconWidth,
                                          this.iconWidth);
            if (centerHit) {
                isHit = true;
            }
        }
        return isHit;
    }

    /**
     * Destroys every image and releases every animation and button that loadImages created, then
     * nulls the fields. After this the draw methods need loadImages again.
     */
    @Override
    public final void releaseImages() {
        this.bloodSmallImage.destroy();
        this.bloodSmallImage = null;
        this.bloodBigImage.destroy();
        this.bloodBigImage = null;
        for (int i = 0; i < this.characterImages.length; i++) {
            this.characterImages[i].destroy();
            this.characterImages[i] = null;
        }
        // The array is dropped, and loadImages allocates a new one.
        this.characterImages = null;
        this.cjwqEffectImage.destroy();
        this.cjwqEffectImage = null;
        this.successBlockImage.destroy();
        this.successBlockImage = null;
        this.battleWinImage.destroy();
        this.battleWinImage = null;
        this.comboRewardImage.destroy();
        this.comboRewardImage = null;
        this.comboImage.destroy();
        this.comboImage = null;
        this.comboNumImage.destroy();
        this.comboNumImage = null;
        this.uiImage.destroy();
        this.uiImage = null;
        this.changeGunImage.destroy();
        this.changeGunImage = null;
        this.smallGunImage.destroy();
        this.smallGunImage = null;
        this.hpBackImage.destroy();
        this.hpBackImage = null;
        this.hpBarImage.destroy();
        this.hpBarImage = null;
        this.waveBackImage.destroy();
        this.waveBackImage = null;
        this.waveBarImage.destroy();
        this.waveBarImage = null;
        this.wavePointImage.destroy();
        this.wavePointImage = null;
        this.waveTargetImage.destroy();
        this.waveTargetImage = null;
        // Each destroyed image is nulled, then the row, then the outer array, matching the array
        // that loadImages creates.
        for (int i = 0; i < this.baseImages.length; i++) {
            for (int j = 0; j < this.baseImages[i].length;
                 j++) {
                this.baseImages[i][j].destroy();
                this.baseImages[i][j] = null;
            }
            this.baseImages[i] = null;
        }
        this.baseImages = null;
        this.pauseImage.destroy();
        this.pauseImage = null;
        this.skillLightImage.destroy();
        this.skillLightImage = null;
        this.cdRectImage.destroy();
        this.cdRectImage = null;
        this.goldNumImage.destroy();
        this.goldNumImage = null;
        this.hurtNumImage.destroy();
        this.hurtNumImage = null;
        this.jewelImage.destroy();
        this.jewelImage = null;
        this.goldImage.destroy();
        this.goldImage = null;
        this.jewelBlockImage.destroy();
        this.jewelBlockImage = null;
        this.shopImage.destroy();
        this.shopImage = null;
        this.hpNumImage.destroy();
        this.hpNumImage = null;
        this.levelNumImage.destroy();
        this.levelNumImage = null;
        this.levelNameImage.destroy();
        this.levelNameImage = null;
        this.extraLevelNumImage.destroy();
        this.extraLevelNumImage = null;
        this.addHpImage.destroy();
        this.addHpImage = null;
        this.addHpFlashImage.destroy();
        this.addHpFlashImage = null;
        this.addHpButton.release();
        this.addHpButton = null;
        this.talkBlockImage.destroy();
        this.talkBlockImage = null;
        this.talkStrImage.destroy();
        this.talkStrImage = null;
        this.warnImage.destroy();
        this.warnImage = null;
        this.oldGunImage.destroy();
        this.oldGunImage = null;
        this.newGunImage.destroy();
        this.newGunImage = null;
        this.skillEffectImage.destroy();
        this.skillEffectImage = null;
        // The animations are released here, and the effect image they share was destroyed just
        // above.
        for (int i = 0; i < this.skillAnimations.length; i++) {
            this.skillAnimations[i].release();
            this.skillAnimations[i] = null;
        }
        this.skillAnimations = null;
        this.skillBlockImage.destroy();
        this.skillBlockImage = null;
        // Only the entries are nulled and the array is kept, because loadImages fills this same
        // array.
        for (int i = 0; i < this.skillButtons.length; i++) {
            this.skillButtons[i].release();
            this.skillButtons[i] = null;
        }
        this.pauseButton.release();
        this.pauseButton = null;
        this.shopButton.release();
        this.shopButton = null;
    }

    /**
     * Any state can be set. Entering opening (1) or closing (3) restarts dragTick so the slide
     * runs its full dragFrames steps.
     */
    public final void setState(int newState) {
        this.state = newState;
        switch (this.state) {
            case 1:
                this.dragTick = 0;
                break;
            case 3:
                this.dragTick = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the whole battle overlay in a fixed order: gold and jewels, the wheel icons and center
     * gun, skill cooldowns, the hp bar with the add-hp button, wave progress, level label, combo,
     * message, warning banner, win banner, buttons and finally the blood overlay. It also advances
     * the message, warning, win and blood timers, so each of those animations moves only while
     * this method is called.
     */
    public final void drawHud(GraphicsGL g) {
        g.drawImage(this.goldImage, this.goldX - 20,
                    this.goldY + 4, 65552);
        TextUtil.drawNumber(g, this.goldNumImage,
                            false, GameData.getGold(),
                            10, this.goldX,
                            this.goldY + 4, 65537);
        g.drawImage(this.jewelBlockImage, this.jewelX + 40,
                    this.jewelY, 65552);
        g.drawImage(this.jewelImage, this.jewelX - 20,
                    this.jewelY, 65552);
        TextUtil.drawNumber(g, this.hurtNumImage, false,
                            GameData.getJewels(), 10,
                            this.jewelX,
                            this.jewelY, 65537);
        PlayerState player =
                GameLogic.getPlayerState();
        // Each of the five wheel icons gets the wheel background and then a gun picture chosen
        // from the player's level for that slot.
        for (int i = 0; i < this.skillPos.length; i++) {
            g.drawImage(this.changeGunImage, this.skillPos[i][0],
                        this.skillPos[i][1],
                        65552);
            // The gun strip is divided into one frame per gunFrames entry, and the slot level
            // selects the frame.
            int frameWidth = this.smallGunImage.getWidth() / GameData.gunFrames.length;
            int frameHeight =
                    this.smallGunImage.getHeight();
            // For level 0: newGunFlag with newGunReady false shows NewLightGun1. Without
            // newGunFlag, lightGunLevel 0 shows OldLightGun1 and any value other than 1 shows
            // NewLightGun1. The remaining cases fall through to frame 0 of the strip.
            if (player.getSlotLevel(i) == 0) {
                if (GameData.newGunFlag) {
                    if (!GameData.newGunReady) {
                        g.drawImage(this.newGunImage, this.skillPos[i][0], this.skillPos[i][1], 65552);
                        continue;
                    }
                }
                else {
                    if(GameData.lightGunLevel == 0) {
                        g.drawImage(this.oldGunImage, this.skillPos[i][0], this.skillPos[i][1], 65552);
                        continue;
                    }
                    else if(GameData.lightGunLevel != 1){
                         g.drawImage(this.newGunImage, this.skillPos[i][0], this.skillPos[i][1], 65552);
                         continue;
                    }
                }
            }
            // With a 400-pixel strip and 8 frames, frameWidth is 50, and level 3 draws source x
            // 150 to 199.
            g.drawRegion(
                    this.smallGunImage,
                    player.getSlotLevel(i) * frameWidth, 0, frameWidth,
                    frameHeight, 0,
                    this.skillPos[
                            i][
                            0],
                    this.skillPos[
                            i][
                            1],
                    65552);
        }
        g.drawImage(this.changeGunImage, this.centerX,
                    this.centerY, 65552);
        int frameWidth = this.smallGunImage.getWidth() /
                GameData.gunFrames.length;
        int frameHeight =
                this.smallGunImage.getHeight();
        // While hasSuperWeapon() holds, a non-zero gunOverride picks the center frame. Otherwise
        // the placeholder rules apply here even when the current gun's level is above 0.
        if (GameLogic.getSkillEffects().hasSuperWeapon()) {
            // The override frame replaces the current gun's frame. With gunOverride 2 and
            // frameWidth 50 the source x is 100.
            if (player.gunOverride != 0) {
                g.drawRegion(this.smallGunImage,
                             player.gunOverride * frameWidth,
                             0, frameWidth, frameHeight,
                             0,
                             this.centerX,
                             this.centerY,
                             65552);
                System.out.println("555 role.getGunId = " + player.getSlotLevel(GameData.curGunIndex) + " Data.curGunIndex = " + GameData.curGunIndex);
            } else if (GameData.newGunFlag) {
                // The same placeholder chain as the wheel icons, applied to the current gun index.
                if (!GameData.newGunReady) {
                    System.out.println("111");
                    g.drawImage(this.newGunImage, this.centerX, this.centerY, 65552);
                } else {
                    System.out.println("000");
                    g.drawRegion(this.smallGunImage, player.getSlotLevel(GameData.curGunIndex) * frameWidth, 0, frameWidth, frameHeight, 0, this.centerX, this.centerY, 65552);
                }
            } else if (GameData.lightGunLevel == 0) {
                System.out.println("222");
                g.drawImage(this.oldGunImage, this.centerX, this.centerY, 65552);
            } else if (GameData.lightGunLevel != 1) {
                System.out.println("444");
                g.drawImage(this.newGunImage, this.centerX, this.centerY, 65552);
            } else {
                System.out.println("333");
                g.drawRegion(this.smallGunImage, player.getSlotLevel(GameData.curGunIndex) * frameWidth, 0, frameWidth, frameHeight, 0,
                        this.centerX,
                        this.centerY,
                        65552);
            }
        }else if(player.getSlotLevel(GameData.curGunIndex)==0) {
            // Without a super weapon, a placeholder is considered only when the current gun's
            // level is 0. Any other level goes straight to its frame in the else branch below.
            if (GameData.newGunFlag) {
                if (!GameData.newGunReady) {
                    g.drawImage(this.newGunImage,this.centerX,this.centerY,65552);
                } else {
                    g.drawRegion(this.smallGunImage,player.getSlotLevel(GameData.curGunIndex)*frameWidth,0,frameWidth,frameHeight,0,this.centerX,this.centerY,65552);
                }
            }else if (GameData.lightGunLevel == 0) {
                g.drawImage(this.oldGunImage, this.centerX, this.centerY, 65552);
            } else if (GameData.lightGunLevel != 1) {
                g.drawImage(this.newGunImage, this.centerX, this.centerY, 65552);
            } else {
                g.drawRegion(this.smallGunImage, player.getSlotLevel(GameData.curGunIndex) * frameWidth, 0, frameWidth, frameHeight, 0, this.centerX, this.centerY, 65552);
            }
        }else{
            g.drawRegion(
                    this.smallGunImage,
                    player.getSlotLevel(GameData.curGunIndex) * frameWidth, 0,
                    frameWidth, frameHeight,
                    0, this.centerX,
                    this.centerY,
                    65552);
        }
        // Cooldowns are drawn after the wheel. This call also turns skills ready again and spawns
        // their effect, as described at drawSkillCooldowns.
        this.drawSkillCooldowns(g);
        PlayerState hpOwner = GameLogic.getPlayerState();
        g.drawImage(this.hpBackImage, 5, 0,
                    4097);
        // The hp fill is clipped to cur over max of its width. With a 200-pixel bar and 45 of 100
        // hp, 90 pixels show. getMaxHp has to be non-zero.
        g.drawRegion(this.hpBarImage, 0, 0,
                     this.hpBarImage.getWidth() *
                             hpOwner.getCurHp() /
                             hpOwner.getMaxHp(),
                     this.hpBarImage.getHeight(),
                     0, 81,
                     28,
                     4097);
        TextUtil.drawNumber(g, this.hpNumImage,
                            false, hpOwner.getCurHp(), 10,
                            101, 30,
                            4097);
        // the add-hp button flashes while hp is below 30%
        if (hpOwner.getCurHp() * 100 /
                hpOwner.getMaxHp() < 30 &&
                MainGameScreen.frameCount % 16 < 8) {
            // Integer percent, so 29 of 100 flashes and 30 does not. frameCount % 16 < 8 swaps in
            // the flash image for 8 of every 16 frames.
            this.addHpButton.setImage(addHpFlashImage);
        } else {
            this.addHpButton.setImage(addHpImage);
        }
        // currentCharacter has to be 0 to 3, the range of the four loaded character images.
        g.drawImage(this.characterImages[
                GameData.currentCharacter], 43, 69,
                    1048592);
        this.addHpButton.draw(g);
        // The wave bar has one segment per wave. targetX is the right end of the current wave's
        // segment, and pointX moves toward it as the wave's progress reaches its goal.
        int waveLeft = 400 -
                this.waveBarImage.getWidth() / 2;
        int waveCount =
                GameLogic.getPlayerController().getWaveCount();
        // With a 300-pixel bar, 3 waves and wave index 1, waveLeft is 250 and targetX is 250 + 2 *
        // 300 / 3 = 450.
        int targetX = waveLeft +
                (GameLogic.getPlayerController().getWaveIndex()
                        + 1) *
                        this.waveBarImage.getWidth() /
                        waveCount;
        int waveGoal =
                GameLogic.getPlayerController().getWaveGoal();
        int waveProgress =
                GameLogic.getPlayerController().getWaveProgress();
        // Continuing that example with goal 20 and progress 5: pointX = 450 - 100 * 15 / 20 = 375,
        // so 125 pixels of the bar fill. waveCount and waveGoal have to be non-zero.
        int pointX = targetX -
                this.waveBarImage.getWidth() /
                        waveCount * (waveGoal - waveProgress) /
                waveGoal;
        g.drawImage(this.waveBackImage, 400, 45,
                    65552);
        int barLeft = 400 -
                this.waveBarImage.getWidth() / 2;
        int barHeight =
                this.waveBarImage.getHeight();
        g.drawRegion(this.waveBarImage, 0, 0,
                     pointX - barLeft, barHeight,
                     0,
                     barLeft,
                     35,
                     65537);
        g.drawImage(this.wavePointImage, pointX, 35,
                    65552);
        g.drawImage(this.waveTargetImage, targetX, 44,
                    1048592);
        // The level digit strip is read as 11 equal cells. Cell n + 1 is drawn for a zero-based
        // level n, and cell 10 is drawn between the big and small level.
        int digitWidth = this.levelNumImage.getWidth() / 11;
        int digitHeight = this.levelNumImage.getHeight();
        int bigLevel = GameLogic.getPlayerController().getCurBigLevel();
        int smallLevel =
                GameLogic.getPlayerController().getCurSmallLevel();
        // The level name image is read as 12 equal rows, and row bigLevel is drawn.
        g.drawRegion(this.levelNameImage, 0,
                     this.levelNameImage.getHeight() * bigLevel / 12,
                     this.levelNameImage.getWidth(),
                     this.levelNameImage.getHeight() / 12,
                     0,
                     409,
                     55,
                     65792);
        // Big levels 0 to 7 use cells 1 to 8 of the digit strip. From 8 on, cell bigLevel - 8 of
        // Psfw.png is used, sliced with the digit strip's cell width. For big level 2, small level
        // 0 the cells drawn are 3, 10 and 1.
        if (bigLevel <= 7) {
            g.drawRegion(this.levelNumImage, digitWidth * (bigLevel + 1),
                         0, digitWidth,
                         digitHeight, 0,
                         409, 55,
                         65537);
        } else {
            g.drawRegion(this.extraLevelNumImage,
                         digitWidth * (bigLevel - 8), 0, digitWidth,
                         digitHeight, 0,
                         409, 55,
                         65537);
        }
        g.drawRegion(this.levelNumImage, digitWidth * 10, 0, digitWidth,
                     digitHeight, 0, 423, 55,
                     65537);
        g.drawRegion(this.levelNumImage, digitWidth * (smallLevel + 1),
                     0, digitWidth, digitHeight,
                     0, 437, 55,
                     65537);
        // While a reward is showing, the settled count, the reward and the combo label fade
        // together at comboRewardAlpha, and alpha goes back to 255 afterwards so later drawing is
        // opaque.
        if (this.comboRewardShowing) {
            g.setAlpha(this.comboRewardAlpha);
            g.drawImage(this.comboRewardImage, 170, 284, 65552);
            TextUtil.drawNumberScaled(g, this.comboNumImage, false, this.comboReward, 11, 186, 300, 100,
                                      65537);
            g.drawImage(this.comboImage, this.comboX + 16,
                        this.comboY - 16, 65552);
            TextUtil.drawNumberScaled(g, this.comboNumImage, false, this.settledCombo, 11, this.comboX, this.comboY, this.comboScale,
                                      65792);
            g.setAlpha(255);
        } else if (this.comboCount >= 5) {
            // A live combo is shown only from 5 kills on, with label and digits both scaled by
            // comboScale, so 140 draws them at 1.4 times.
            GlTools.drawRegion(g, this.comboImage, this.comboX + 20, this.comboY - 16, false, 0.0F, this.comboScale / 100.0F);

            TextUtil.drawNumberScaled(g, this.comboNumImage, false, this.comboCount, 11, this.comboX, this.comboY, this.comboScale, 65792);
        }
        if (this.messageIndex != -1) {
            // The talk string image is read as 10 equal rows, one message per row.
            int width =
                    this.talkStrImage.getWidth();
            int lineHeight =
                    this.talkStrImage.getHeight() /
                            10;
            g.drawImage(this.talkBlockImage, 300, 318, 4112);
            g.drawRegion(this.talkStrImage, 0, this.messageIndex * lineHeight, width,
                         lineHeight, 4112,
                         300, 370,
                         false, -17, 100);
            // The timer counts up before the test, so a message stays for 31 calls from a zeroed
            // timer and then clears.
            ++this.messageTimer;
            if (this.messageTimer > this.messageDuration) {
                this.messageTimer = 0;
                this.messageIndex = -1;
            }
        }
        // warning banner: slides in, holds for 40 frames, slides out
        if (this.warnActive) {
            // warnStep counts the slide steps in phases 0 and 2 and the hold frames in phase 1,
            // and it is zeroed at each phase change.
            switch (this.warnPhase) {
                case 0:
                    // The phase 0 position is moved before drawing, so the first frame already
                    // shows the banner 35 pixels in from 803.
                    this.warnX -= warnStepSizes[this.warnStep];
                    g.drawImage(this.warnImage, this.warnX, this.warnY, 65537);
                    ++this.warnStep;
                    if (this.warnStep >= warnStepSizes.length) {
                        this.warnStep = 0;
                        this.warnPhase = 1;
                    }
                    break;
                case 1:
                    g.drawImage(this.warnImage, this.warnX, this.warnY, 65537);
                    ++this.warnStep;
                    if (this.warnStep >= 40) {
                        this.warnStep = 0;
                        this.warnPhase = 2;
                    }
                    break;
                case 2:
                    this.warnX -= warnStepSizes[this.warnStep];
                    g.drawImage(this.warnImage, this.warnX, this.warnY, 65537);
                    ++this.warnStep;
                    if (this.warnStep >= warnStepSizes.length) {
                        this.warnStep = 0;
                        this.warnPhase = 0;
                        this.warnActive = false;
                        // After slide-out the banner returns to x 803. With newGunFlag set, the
                        // player state is also told that a gun switch may proceed.
                        this.warnX = 803;
                        if (GameData.newGunFlag) {
                            GameLogic.getPlayerState().gunSwitchReady = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The win banner shrinks from 2.0 by 0.2 per draw, about five draws, then holds at 1.0 and
        // fades by 10 per draw. From 255 the fade reaches 0 or below after 26 draws.
        if (this.winShowing) {
            g.setAlpha(this.winAlpha);
            GlTools.drawRegion(g, this.successBlockImage, 400, 240, false, 0.0F, this.winScale);
            GlTools.drawRegion(g, this.battleWinImage, 400, 240, false, 0.0F, this.winScale);
            this.winScale -= 0.2F;
            if (this.winScale < 1.0F) {
                this.winScale = 1.0F;
                this.winAlpha -= 10;
                if (this.winAlpha <= 0) {
                    this.winShowing = false;
                    this.winAlpha = 255;
                    // On the last fade step the running combo is paid out and the main game screen
                    // is moved to its won state. winAlpha is set back to 255 first, ready for the
                    // next onWin.
                    GameLogic.getBattleScreen().settleCombo();
                    MainGameScreen.instance.setState(MainGameScreen.STATE_GAME_WON);
                }
            }
            g.setAlpha(255);
        }
        this.pauseButton.draw(g);
        this.shopButton.draw(g);
        if (MainGameScreen.state == MainGameScreen.STATE_PLAYING) {
            // The blood overlay is drawn only while the main game state is STATE_PLAYING, though
            // this alpha is set in every case and put back to 255 at the end.
            g.setAlpha(this.bloodAlpha);
            if (this.bloodAlpha > 0) {
                g.drawRegion(this.bloodSmallImage, 0, 0, this.bloodSmallImage.getWidth(),
                             this.bloodSmallImage.getHeight(),
                             3, 0 - this.bloodOffsetX * 3,
                             0 - this.bloodOffsetY * 6,
                             4097);
                g.drawRegion(this.bloodBigImage, 0, 0, this.bloodBigImage.getWidth(),
                             this.bloodBigImage.getHeight(),
                             2,
                             this.bloodOffsetX + 800,
                             0 - this.bloodOffsetY, 4352);
                g.drawRegion(this.bloodSmallImage, 0, 0, this.bloodSmallImage.getWidth(),
                             this.bloodSmallImage.getHeight(),
                             2, 0 -
                                     this.bloodOffsetX, this.bloodOffsetY + 480, 1048577);
                g.drawImage(this.bloodSmallImage, this.bloodOffsetX * 5 + 800,
                            this.bloodOffsetY * 5 + 480,
                            1048832);
                // Fades by 9 per draw, so a full 255 overlay lasts 29 draws.
                this.bloodAlpha -= 9;
                if (this.bloodAlpha <= 0) {
                    this.bloodAlpha = 0;
                    // New offsets are picked only when a fade ends, so each hit's overlay keeps
                    // one placement for its whole fade.
                    this.bloodOffsetX = GameUtils.randomInRange(5, 10);
                    this.bloodOffsetY = GameUtils.randomInRange(5, 10);
                }
            }
            g.setAlpha(255);
        }
    }

    /**
     * Called once per frame. It advances the gun wheel state machine using the last touch point in
     * GameUtils.downX and downY, settles combos by elapsed time, counts skill cooldowns and fires
     * skills, and handles the pause, shop and add-hp buttons.
     */
    public final void update() {
        TutorialGuide guide = TutorialGuide.getInstance();
        switch (this.state) {
            case 0:
                // The wheel opens only while hasSuperWeapon() is false, and only when the tap
                // lands in the center box.
                if (!GameLogic.getSkillEffects().hasSuperWeapon()) {
                    // The center box is a square of side iconWidth around centerX and centerY.
                    boolean centerHit = GameUtils.pointInRect(GameUtils.downX,
                                                              GameUtils.downY,
                                                              this.centerX -
                                                                      this.iconWidth / 2,
                                                              this.centerY -
                                                                      this.iconWidth / 2,
                                                              this.iconWidth,
                                                              this.iconWidth);
                    if (centerHit) {
                        // The shared touch selection is cleared before the wheel starts opening.
                        GameUtils.resetSelections();
                        this.setState(1);
                        // In the skill guide, opening the wheel moves the guide from step 0 to
                        // step 1.
                        if (guide.canShowSkillGuide()) {
                            if (guide.guideStep == 0) {
                                guide.guideStep = 1;
                            }
                        }
                    }
                }
                break;
            case 1:
                // Calls 1 to 5 move each icon by its dragStep, and call 6 snaps the icons to their
                // targets and enters state 2.
                ++this.dragTick;
                if (this.dragTick > this.dragFrames) {
                    this.setState(2);
                    for (int i = 0; i < this.skillPos.length;
                         i++) {
                        // Snapping is needed because skillPos holds ints. Each += truncates, so
                        // 528 + (-8.2) gives 519, and five such steps end at 487 only by chance.
                        this.skillPos[i][0] =
                                this.targetPositions[i][0];
                        this.skillPos[i][1] =
                                this.targetPositions[i][1];
                    }
                } else {
                    for (int i = 0; i < this.skillPos.length;
                         i++) {
                        this.skillPos[i][0] += this.dragStep[i][0];
                        this.skillPos[i][1] += this.dragStep[i][1];
                    }
                }
                break;
            case 2:
                // In the open state a tap on the center, or on any icon, closes the wheel.
                boolean centerHit = GameUtils.pointInRect(GameUtils.downX,
                                                          GameUtils.downY,
                                                          this.centerX -
                                                                  this.iconWidth / 2,
                                                          this.centerY -
                                                                  this.iconWidth / 2,
                                                          this.iconWidth,
                                                          this.iconWidth);
                if (centerHit) {
                    GameUtils.resetSelections();
                    this.setState(3);
                } else {
                    // Icon boxes use iconWidth for both sides, unlike hitTest, which uses
                    // iconHeight for the height.
                    for (int slot = 0; slot < this.skillPos.length;
                         slot++) {
                        if (GameUtils.pointInRect(GameUtils.downX,
                                                  GameUtils.downY,
                                                  this.skillPos[
                                                          slot][
                                                          0] -
                                                          this.iconWidth / 2,
                                                  this.skillPos[
                                                          slot][
                                                          1] -
                                                          this.iconWidth / 2,
                                                  this.iconWidth,
                                                  this.iconWidth)) {
                            // The wheel closes on any icon tap, even when the slot's level is -1
                            // and nothing is upgraded.
                            GameUtils.resetSelections();
                            this.setState(3);
                            PlayerState player = GameLogic.getPlayerState();
                            // A level of -1 skips the upgrade. Otherwise the slot is upgraded, the
                            // skill guide moves from step 1 back to 0 and marks step 10 done, and
                            // a slot other than 0 can switch the guide to state 11.
                            if (player.getSlotLevel(slot) != -1) {
                                player.upgradeSlot(slot);
                                if (guide.canShowSkillGuide() &&
                                        guide.guideStep == 1) {
                                    guide.guideStep = 0;
                                    guide.markStepDone(10);
                                }
                                if (slot != 0) {
                                    if (guide.canShowUpgradeGuide()) {
                                        guide.guideState = 11;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 3:
                // The closing slide runs the opening slide in reverse. Truncation again leaves the
                // icons off the center, hence the snap after dragFrames calls.
                ++this.dragTick;
                if (this.dragTick > this.dragFrames) {
                    this.setState(0);
                    for (int i = 0; i < this.skillPos.length;
                         i++) {
                        this.skillPos[i][0] =
                                this.centerX;
                        this.skillPos[i][1] =
                                this.centerY;
                    }
                } else {
                    for (int i = 0; i < this.skillPos.length;
                         i++) {
                        this.skillPos[i][0] -= this.dragStep[i][0];
                        this.skillPos[i][1] -= this.dragStep[i][1];
                    }
                }
                break;
            default:
                break;
        }
        // Time comes from MainActivity rather than the system clock, so comboIntervalMs is
        // measured on that clock.
        long now = MainActivity.getInstance().getTime();
        // 140 falls to 100 in four calls, which gives the pop after each kill.
        this.comboScale -= 10;
        if (this.comboScale <= 100) {
            this.comboScale = 100;
        }
        // While a reward is showing the settlement check is skipped, so kills made then keep
        // adding to comboCount and are settled later.
        if (this.comboRewardShowing) {
            this.comboRewardAlpha -= 2;
            if (this.comboRewardAlpha <= 0) {
                this.comboRewardShowing = false;
            }
        } else {
            // a combo ends when no kill happened within the interval
            if (now - this.lastComboTime >= this.comboIntervalMs) {
                // Moving lastComboTime forward means that without kills the check runs again every
                // 1500 ms and settles a count of 0.
                this.lastComboTime = now;
                // reward = count + (count / 10 + 1)^2 * 3 / 2 in integer math. 5 kills give 5 + 1
                // = 6, 12 give 12 + 6 = 18, and 25 give 25 + 13 = 38.
                this.comboReward = this.comboCount * 1 +
                        (this.comboCount / 10 + 1) *
                                (this.comboCount / 10 + 1) * 3 / 2;
                this.settledCombo = this.comboCount;
                this.comboCount = 0;
                // Only combos of 5 or more kills show the reward and add it to gold. Smaller
                // counts are dropped.
                if (this.settledCombo >= 5) {
                    this.comboRewardShowing = true;
                    this.comboRewardAlpha = 255;
                    GameData.gold += this.comboReward;
                }
            }
        }
        // Each button is tied to one of the first three skill slots, and the slot's skill id
        // indexes skillStock.
        int[] skillSlots = GameData.getSkillSlots();
        for (int i = 0; i < this.skillButtons.length; i++) {
            this.skillButtons[i].update();
            // A skill fires only on a click while it is ready, not among the active skill effects,
            // and in stock. Any other case falls to the cooldown branch.
            if (!this.skillButtons[i].clicked ||
                    !this.skillReady[i]
                    || isSkillInUse(GameData.getSkillSlots()[i])
                    || GameData.skillStock[skillSlots[i]] <= 0) {
                // The cooldown counts one per update only while the button is not ready and its
                // skill has stock. An out-of-stock slot does not count, and it is not drawn in
                // drawSkillCooldowns either.
                if (!this.skillReady[i] &&
                        GameData.skillStock[skillSlots[i]] > 0) {
                    this.skillCooldown[i]++;
                }
            } else {
                // Firing clears readiness and restarts the cooldown count. drawSkillCooldowns
                // turns the button ready again after skillMax more counted updates.
                this.skillReady[i] = false;
                this.skillCooldown[i] = 0;
                int skillId =
                        GameData.getSkillSlots()[
                                i];
                GameLogic.getSkillEffects().activateWithLevel(
                        skillId);
                // Sends a "UseSkill" analytics event with one label per skill id 0 to 5. Other ids
                // send nothing.
                switch (skillId) {
                    case 0:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "KuangHongLuanZha");
                        break;
                    case 1:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "ChaoJiWuQi");
                        break;
                    case 2:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "NengLiangHuDun");
                        break;
                    case 3:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "DianShanLeiMing");
                        break;
                    case 4:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "ShiJianTingZhi");
                        break;
                    case 5:
                        MobclickAgent.onEvent(MainActivity.getContext(),
                                "UseSkill",
                                "ChiHuanGuangXian");
                        break;
                    default:
                        break;
                }

                TutorialGuide skillGuide
                        = TutorialGuide.getInstance();
                // The first skill use marks tutorial step 4 done, only while its flag is still 0.
                if (skillGuide.guideFlag[4] ==
                        0) {
                    skillGuide.markStepDone(4);
                }
            }
        }
        // Pause moves the main game screen to STATE_PAUSED.
        this.pauseButton.update();
        if (this.pauseButton.clicked) {
            System.out.println("pause");
            MainGameScreen.instance
                    .setState(MainGameScreen.STATE_PAUSED);
        }
        // The shop button logs the enemy count and a "Shop" analytics event, opens the shop and
        // clears the touch selection.
        this.shopButton.update();
        if (this.shopButton.clicked) {
            System.out.println("enemyNum = " +
                    GameLogic.getActiveEntities()
                            .size());
            MobclickAgent.onEvent(
                    MainActivity.getContext(),
                    "Shop", "Battle");
            MainActivity.getInstance()
                    .openShop();
            GameUtils.resetSelections();
        }
        this.addHpButton.update();
        if (this.addHpButton.clicked) {
            // A refill costs 3 jewels and restores hp through refillHp.
            if (GameData.getJewels() >= 3) {
                GameData.jewels -= 3;
                GameLogic.getPlayerState()
                        .refillHp();
                int bigLevel =
                        GameLogic.getPlayerController().getCurBigLevel();
                int smallLevel = GameLogic.getPlayerController().getCurSmallLevel();
                // The event label uses one-based levels, so big level 0 and small level 2 give
                // "Level1-3".
                MobclickAgent.onEvent(
                        MainActivity.getContext(), "AddHp", "Level" +
                                (bigLevel + 1) + "-" +
                                (smallLevel + 1));
            } else {
                System.out.println("穷鬼，你连一个宝石都没有 快去商城买点吧");
                // With fewer than 3 jewels the game logic is paused and ShopDialog(2) is shown
                // instead.
                GameLogic.getInstance().setPaused(true);
                MainActivity.getInstance().showDialog(new ShopDialog(2));
            }
        }
    }

    /**
     * drawUi reads the stage on every call, so the base image changes on the next frame. Stage
     * values other than 0 and 1 draw no base.
     */
    public final void setStage(int index) {
        this.stage = index;
    }

    /**
     * With asyncLoad, a resource task with flag 16 loads the images. Otherwise they are loaded here
     * directly.
     */
    public final void show() {
        // Flag 16 with a resource task, or a direct load without asyncLoad.
        if(DeviceConfig.asyncLoad) {
            MainActivity.getGameView().postResourceTask(this,16);
        }else {
            loadImages();
        }
    }

    /**
     * Mirrors show: flag 0x100 with asyncLoad, a direct release otherwise.
     */
    public final void hide() {
        // Flag 0x100 with a resource task, or a direct release without asyncLoad.
        if(DeviceConfig.asyncLoad) {
            MainActivity.getGameView().postResourceTask(this,0x100);
        }else {
            releaseImages();
        }
    }

    /**
     * Marks all skill buttons ready, recomputes their cooldown lengths and idles the warning
     * banner and combo reward. Unlike loadImages, it does not touch the wheel layout.
     */
    public final void reset() {
        resetSkills();
    }

    /**
     * Settles the running combo at once, with the same formula and 5-kill threshold as update.
     * drawHud calls it when the win banner finishes.
     */
    public final void settleCombo() {
        this.comboReward = this.comboCount * 1 +
                (this.comboCount / 10 + 1) *
                        (this.comboCount / 10 + 1) * 3 / 2;
        this.settledCombo = this.comboCount;
        this.comboCount = 0;
        if (this.settledCombo >= 5) {
            this.comboRewardShowing = true;
            this.comboRewardAlpha = 255;
            GameData.gold += this.comboReward;
        }
    }

    /**
     * Adds a kill to the combo and restarts the 1500 ms window measured in update.
     */
    public final void onKill() {
        ++this.comboCount;
        // Message row 0 is shown at every 30th kill of a combo: 30, 60 and so on.
        if (this.comboCount % 30 == 0) {
            this.showMessage(0);
        }
        // The combo display is always drawn at (120, 200). These values are set on every kill.
        this.comboX = 120;
        this.comboY = 200;
        // The pop to 140 is skipped while a reward is showing, so the reward display is not
        // rescaled.
        if (!this.comboRewardShowing) {
            this.comboScale = 140;
        }
        this.lastComboTime = MainActivity.getInstance().getTime();
    }

    /**
     * Calling it while the banner is already running does not restart it. The current slide or
     * hold continues from its phase.
     */
    public final void startWarning() {
        this.warnActive = true;
    }

    /**
     * Only the ready flags are set. Cooldown counts and skillMax are left as they are, unlike
     * resetSkills.
     */
    public final void resetSkillFlags() {
        for (int i = 0; i < this.skillReady.length; i++) {
            this.skillReady[i] = true;
        }
    }

    public final boolean isFirstSkillReady() {
        return this.skillReady[0];
    }

    /**
     * The level is settled before the win banner starts. The banner then fades in drawHud, which
     * settles the combo and switches to the won state at the end.
     */
    public final void onWin() {
        MainGameScreen.instance.settleLevel();
        this.winShowing = true;
        SoundManager.playSound("Sound/Win.mp3");
        this.winAlpha = 255;
        this.winScale = 2.0F;
    }

    /**
     * Returns the add-hp button, which sits next to the hp bar.
     */
    public final Button getHpBar() {
        return this.addHpButton;
    }

    public final Button getPauseButton() {
        return this.pauseButton;
    }

    /**
     * A variant of the open-wheel icon tap in update that tests only icon 1 and runs the same
     * close, upgrade and guide steps when it is touched.
     */
    public final void checkSkillTouch() {
        TutorialGuide guide = TutorialGuide.getInstance();
        for (int i = 0; i < this.skillPos.length; i++) {
            boolean touched;
            // Icon 1's box is a square of side iconWidth around its current skillPos, and every
            // other icon counts as not touched.
            if (i == 1) {
                touched = GameUtils.pointInRect(
                        GameUtils.downX,
                        GameUtils.downY,
                        this.skillPos[
                                i][0]
                                - this.iconWidth / 2,
                        this.skillPos[
                                i][1]
                                - this.iconWidth / 2,
                        this.iconWidth, this.iconWidth);
            } else {
                touched = false;
            }
            if (touched) {
                GameUtils.resetSelections();
                this.setState(3);
                PlayerState player = GameLogic.getPlayerState();
                // A level of -1 skips the upgrade and the guide changes, but the wheel still
                // starts closing.
                if (player.getSlotLevel(i) != -1) {
                    player.upgradeSlot(i);
                    if (guide.canShowSkillGuide() &&
                            guide.guideStep == 1) {
                        guide.guideStep = 0;
                        guide.markStepDone(10);
                    }
                    if (i != 0
                            && guide.canShowUpgradeGuide()) {
                        guide.guideState = 11;
                    }
                }
                break;
            }
        }
    }
}
