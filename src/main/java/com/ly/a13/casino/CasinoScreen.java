/*
 * Runs a prize wheel of eight cells that the player spins for gold or jewels. handleInput reads
 * the spin buttons and charges the cost, and setPhase picks the result before the pointer moves.
 * While phase is 1, handleInput steps the pointer round the cells and slows it until it rests on
 * that result. setPhase(2) pays the prize, then draw blinks the pointer, fades the reward banner
 * and returns to phase 0. draw also plays an opening zoom from GameData.popupScales, and input is
 * ignored until it ends; loadImages must run before draw or handleInput, since both use what it
 * creates.
 */
package com.ly.a13.casino;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.MathUtil;
import com.ly.a13.util2.SoundManager;

public final class CasinoScreen extends BaseScreen {
    /**
     * Percent weights per wheel cell, indexed like goldPositions; setPhase compares the roll with
     * running totals, these add up to 100, and a zero entry can never be picked. Example: a roll
     * of 50 passes 28 and 44 and falls under 81, giving cell 2.
     */
    private static final int[] goldChances = new int[]{28, 16, 37, 0, 1, 15, 0, 3};
    /**
     * Same scheme for jewel spins, also adding up to 100; a roll of 50 passes 19, 34 and 37 and
     * falls under 73, giving cell 3.
     */
    private static final int[] jewelChances = new int[]{19, 15, 3, 36, 0, 1, 20, 6};

    /**
     * Frame counter shared by both loops: handleInput counts ticks between pointer steps in phase
     * 1, and draw counts blink and fade frames in phases 0 and 2.
     */
    private int tick;
    /**
     * Ticks since the spin began; crossing 30 and then 50 lengthens the step interval.
     */
    private int spinTicks;
    /**
     * Ticks between pointer steps: 2, then 5, then 10 for the final approach; the value 10 is also
     * required before the pointer may stop.
     */
    private int slowdownThreshold;
    public Image goldNumImage;
    public Image hurtNumImage;
    /**
     * 0 waits for a spin button, 1 spins the pointer, 2 shows the prize; setPhase runs each
     * phase's entry work, while resetState sets it directly.
     */
    public int phase;

    private Image groundImage;
    private Image rewardTitleImage;
    private Image goldIcon;
    private Image jewelIcon;
    private Image closeImage;
    private Image pointerImage;
    private Image goldStartImage;
    private Image goldStartAltImage;
    private Image jewelStartImage;
    private Image jewelStartAltImage;
    private Button goldButton;
    private Button jewelButton;
    private Button closeButton;

    /**
     * Cell the current spin will stop on, chosen when phase 1 starts.
     */
    private int resultIndex;
    /**
     * Cell the pointer is on, 0 to 7; it is not reset between spins, so each spin starts where the
     * last one stopped.
     */
    private int pointerIndex;
    /**
     * 0 means rewardAmount is gold, 1 means jewels; it picks the icon and digit image in draw.
     */
    private int rewardType;
    private int rewardAmount;
    /**
     * 0 for a gold spin, 1 for a jewel spin; it selects the weight table, the prize table and the
     * position table.
     */
    private int currencyMode = 0;

    /**
     * Banner opacity during the prize fade, from 255 down to 0.
     */
    private int rewardAlpha = 255;


    /**
     * Screen centres of the gold wheel's cells, ordered along the top row left to right, down the
     * right column, back along the bottom and up the left column, so incrementing pointerIndex
     * moves round the ring.
     */
    private int[][] goldPositions = new int[][]{
            {184, 152}, {292, 152}, {400, 152},
            {400, 249}, {400, 346}, {292, 346},
            {184, 346}, {184, 249}
    };
    /**
     * The same ring shifted 216 pixels to the right, used for jewel spins.
     */
    private int[][] jewelPositions = new int[][]{
            {400, 152}, {508, 152}, {616, 152},
            {616, 249}, {616, 346}, {508, 346},
            {400, 346}, {400, 249}
    };

    /**
     * Index into GameData.popupScales for the opening zoom; draw advances it once per frame and
     * handleInput waits for the last index.
     */
    public int introIndex = 0;

    /**
     * Switches phase and runs its entry work: phase 1 decides the outcome before the pointer
     * moves, and phase 2 credits the prize.
     */
    private void setPhase(int newPhase) {
        phase = newPhase;
        switch (phase) {
            case 0:
                GameUtils.resetSelections();
                break;
            case 1:
                tick = 0;
                spinTicks = 0;
                slowdownThreshold = 2;
                // Drawn for every spin but read only by the weighted tables; the three fixed gold
                // outcomes ignore it.
                int roll = MathUtil.randomInRange(0, 99);
                switch (currencyMode) {
                    case 0:
                        // The first three gold spins have fixed outcomes.
                        if (GameData.goldSpinCount == 1) {
                            // goldSpinCount is raised before setPhase(1), so the first paid gold
                            // spin sees 1 here and lands on cell 4 (3 jewels) or cell 5 (4800
                            // gold).
                            int pick = GameUtils.randomInRange(0, 1);
                            resultIndex = pick == 0 ? 4 : 5;
                        } else if (GameData.goldSpinCount == 2) {
                            // The second gold spin lands on cell 0 (500 gold) or cell 1 (100
                            // gold).
                            int pick = GameUtils.randomInRange(0, 1);
                            resultIndex = pick == 0 ? 0 : 1;
                        } else if (GameData.goldSpinCount == 3) {
                            // The third gold spin lands on cell 7, paying 8888 gold.
                            resultIndex = 7;
                        } else {
                            // From the fourth gold spin on, goldChances decides; each test adds
                            // one more weight to the running total.
                            if (roll < goldChances[0]) {
                                resultIndex = 0;
                            } else if (roll < goldChances[0] + goldChances[1]) {
                                resultIndex = 1;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2]) {
                                resultIndex = 2;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2] + goldChances[3]) {
                                resultIndex = 3;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2] + goldChances[3] + goldChances[4]) {
                                resultIndex = 4;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2] + goldChances[3] + goldChances[4] + goldChances[5]) {
                                resultIndex = 5;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2] + goldChances[3] + goldChances[4] + goldChances[5] + goldChances[6]) {
                                resultIndex = 6;
                            } else if (roll < goldChances[0] + goldChances[1] + goldChances[2] + goldChances[3] + goldChances[4] + goldChances[5] + goldChances[6] + goldChances[7]) {
                                resultIndex = 7;
                            }
                        }
                        break;
                    case 1:
                        // Jewel spins have no fixed outcomes and always use jewelChances.
                        if (roll < jewelChances[0]) {
                            resultIndex = 0;
                        } else if (roll < jewelChances[0] + jewelChances[1]) {
                            resultIndex = 1;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2]) {
                            resultIndex = 2;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2] + jewelChances[3]) {
                            resultIndex = 3;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2] + jewelChances[3] + jewelChances[4]) {
                            resultIndex = 4;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2] + jewelChances[3] + jewelChances[4] + jewelChances[5]) {
                            resultIndex = 5;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2] + jewelChances[3] + jewelChances[4] + jewelChances[5] + jewelChances[6]) {
                            resultIndex = 6;
                        } else if (roll < jewelChances[0] + jewelChances[1] + jewelChances[2] + jewelChances[3] + jewelChances[4] + jewelChances[5] + jewelChances[6] + jewelChances[7]) {
                            resultIndex = 7;
                        }
                        break;
                }
                break;
            case 2:
                // Restores full opacity before draw starts fading the banner.
                rewardAlpha = 255;
                switch (currencyMode) {
                    case 0:
                        // Prize per cell for a gold spin; the prize tables, the weight tables and
                        // the position arrays must keep the same cell order.
                        switch (resultIndex) {
                            case 0:
                                rewardType = 0;
                                rewardAmount = 500;
                                GameData.gold += rewardAmount;
                                break;
                            case 1:
                                rewardType = 0;
                                rewardAmount = 100;
                                GameData.gold += rewardAmount;
                                break;
                            case 2:
                                rewardType = 0;
                                rewardAmount = 1600;
                                GameData.gold += rewardAmount;
                                break;
                            case 3:
                                rewardType = 1;
                                rewardAmount = 10;
                                GameData.jewels += rewardAmount;
                                break;
                            case 4:
                                rewardType = 1;
                                rewardAmount = 3;
                                GameData.jewels += rewardAmount;
                                break;
                            case 5:
                                rewardType = 0;
                                rewardAmount = 4800;
                                GameData.gold += rewardAmount;
                                break;
                            case 6:
                                break;
                            case 7:
                                rewardType = 0;
                                rewardAmount = 8888;
                                GameData.gold += rewardAmount;
                                break;
                        }
                        break;
                    case 1:
                        // Jewel-spin prizes; cell 1 pays 9999 gold and cell 5 pays 50 jewels, the
                        // largest amount of each kind.
                        switch (resultIndex) {
                            case 0:
                                rewardType = 0;
                                rewardAmount = 1600;
                                GameData.gold += rewardAmount;
                                break;
                            case 1:
                                rewardType = 0;
                                rewardAmount = 9999;
                                GameData.gold += rewardAmount;
                                break;
                            case 2:
                                rewardType = 1;
                                rewardAmount = 20;
                                GameData.jewels += rewardAmount;
                                break;
                            case 3:
                                rewardType = 0;
                                rewardAmount = 5500;
                                GameData.gold += rewardAmount;
                                break;
                            case 4:
                                break;
                            case 5:
                                rewardType = 1;
                                rewardAmount = 50;
                                GameData.jewels += rewardAmount;
                                break;
                            case 6:
                                rewardType = 1;
                                rewardAmount = 3;
                                GameData.jewels += rewardAmount;
                                break;
                            case 7:
                                rewardType = 1;
                                rewardAmount = 10;
                                GameData.jewels += rewardAmount;
                                break;
                        }
                        break;
                }
                // Saving happens only here, after the prize is credited; handleInput deducts the
                // spin cost without a save of its own.
                GameData.save();
                // Restarts tick so the pointer blink in draw counts from zero.
                tick = 0;
                break;
        }
    }

    /**
     * Creates every image, button and sound the screen uses; releaseImages destroys the same set.
     */
    @Override
    public final void loadImages() {
        rewardTitleImage = GlTools.createImage("MainMenu/Casino/RewardStr.png");
        goldIcon = GlTools.createImage("ChooseGun/Gold.png");
        jewelIcon = GlTools.createImage("ChooseGun/Jewel.png");
        closeImage = GlTools.createImage("Shop/Close2.png");
        goldNumImage = GlTools.createImage("ChooseGun/GoldNum.png");
        hurtNumImage = GlTools.createImage("ChooseGun/HurtNum.png");
        groundImage = GlTools.createImage("MainMenu/Casino/CasinoGround.png");
        pointerImage = GlTools.createImage("MainMenu/Casino/CurPoint.png");
        goldStartImage = GlTools.createImage("MainMenu/Casino/GoldStart.png");
        goldStartAltImage = GlTools.createImage("MainMenu/Casino/GoldStart1.png");
        jewelStartImage = GlTools.createImage("MainMenu/Casino/JewelStart.png");
        jewelStartAltImage = GlTools.createImage("MainMenu/Casino/JewelStart1.png");
        // Each button starts on its first blink image; draw swaps the images while phase is 0.
        goldButton = new Button(goldStartImage, 290, 250, 65552);
        jewelButton = new Button(jewelStartImage, 512, 250, 65552);
        closeButton = new Button(closeImage, 685, 75, 65552);
        SoundManager.loadSound("Sound/Casino.mp3");
        SoundManager.loadSound("Sound/Casino1.mp3");
    }

    /**
     * Renders one frame and also advances the intro, the blinking and the prize fade, so those
     * animations run at the frame rate.
     */
    @Override
    public final void draw(GraphicsGL g) {
        // While the intro runs, only the scaled background is drawn; introIndex moves one scale
        // per frame, and the full screen first appears on the frame it reaches the last entry.
        g.drawRegion(groundImage, 400, 240, false, 0.0F, GameData.popupScales[introIndex]);
        if (introIndex < GameData.popupScales.length - 1) {
            introIndex++;
        } else {
            g.drawImage(groundImage, 400, 240, 65552);
            closeButton.draw(g);
            goldButton.draw(g);
            jewelButton.draw(g);
            // Current gold and jewel totals; the jewel count uses the hurtNumImage digits.
            TextUtil.drawNumber(g, goldNumImage, false, GameData.getGold(), 10, 390, 99, 65537);
            TextUtil.drawNumber(g, hurtNumImage, false, GameData.getJewels(), 10, 574, 99, 65537);
            switch (phase) {
                case 0:
                    tick++;
                    // Swaps both button images every 5 frames: remainders 0 to 4 show the first
                    // image, 5 to 9 the alternate one.
                    if (tick % 10 < 5) {
                        goldButton.setImage(goldStartImage);
                        jewelButton.setImage(jewelStartImage);
                    } else {
                        goldButton.setImage(goldStartAltImage);
                        jewelButton.setImage(jewelStartAltImage);
                    }
                    break;
                case 1:
                    // In phase 1 the pointer is drawn steadily at its current cell; only
                    // handleInput moves it.
                    if (currencyMode == 0) {
                        g.drawImage(pointerImage, goldPositions[pointerIndex][0], goldPositions[pointerIndex][1], 65552);
                    } else {
                        g.drawImage(pointerImage, jewelPositions[pointerIndex][0], jewelPositions[pointerIndex][1], 65552);
                    }
                    break;
                case 2:
                    tick++;
                    // tick is 1 on the first frame after setPhase(2), so the pointer shows on
                    // ticks 1 to 3, 8 to 11, 16 to 19 and 24.
                    if (tick <= 24 && tick % 8 < 4) {
                        if (currencyMode == 0) {
                            g.drawImage(pointerImage, goldPositions[pointerIndex][0], goldPositions[pointerIndex][1], 65552);
                        } else {
                            g.drawImage(pointerImage, jewelPositions[pointerIndex][0], jewelPositions[pointerIndex][1], 65552);
                        }
                    }
                    if (tick == 24) {
                        // Plays once, on the last blink frame, just before the banner appears.
                        SoundManager.playSound("Sound/Casino1.mp3");
                    }
                    if (tick > 24) {
                        // From tick 25 the banner fades by 6 per frame: alphas 255, 249, … 3 are
                        // drawn, then alpha reaches -3, is clamped to 0 and the screen returns to
                        // phase 0, 43 banner frames in all.
                        g.setAlpha(rewardAlpha);
                        g.drawImage(rewardTitleImage, 400, 240, 65552);
                        if (rewardType == 0) {
                            g.drawImage(goldIcon, 455, 240, 65792);
                            TextUtil.drawNumber(g, goldNumImage, false, rewardAmount, 10, 465, 240, 65537);
                        } else {
                            g.drawImage(jewelIcon, 455, 240, 65792);
                            TextUtil.drawNumber(g, hurtNumImage, false, rewardAmount, 10, 465, 240, 65537);
                        }
                        rewardAlpha -= 6;
                        if (rewardAlpha <= 0) {
                            rewardAlpha = 0;
                            setPhase(0);
                        }
                        // Puts opacity back to full so drawing after this frame is not faded.
                        g.setAlpha(255);
                    }
                    break;
            }
        }
    }

    /**
     * Restarts the intro and idle state; resultIndex, pointerIndex, currencyMode and the reward
     * fields keep their values.
     */
    public final void resetState() {
        introIndex = 0;
        tick = 0;
        spinTicks = 0;
        slowdownThreshold = 2;
        phase = 0;
    }

    /**
     * Destroys what loadImages created and nulls the fields, so draw and handleInput must not run
     * again until loadImages has.
     */
    @Override
    public final void releaseImages() {
        rewardTitleImage.destroy();
        rewardTitleImage = null;
        goldIcon.destroy();
        goldIcon = null;
        jewelIcon.destroy();
        jewelIcon = null;
        closeImage.destroy();
        closeImage = null;
        goldNumImage.destroy();
        goldNumImage = null;
        hurtNumImage.destroy();
        hurtNumImage = null;
        goldStartImage.destroy();
        goldStartImage = null;
        jewelStartImage.destroy();
        jewelStartImage = null;
        goldStartAltImage.destroy();
        goldStartAltImage = null;
        jewelStartAltImage.destroy();
        jewelStartAltImage = null;
        groundImage.destroy();
        groundImage = null;
        pointerImage.destroy();
        pointerImage = null;
        goldButton.release();
        goldButton = null;
        jewelButton.release();
        jewelButton = null;
        closeButton.release();
        closeButton = null;
        // Stops both sounds that loadImages loaded.
        SoundManager.stopSound("Sound/Casino.mp3");
        SoundManager.stopSound("Sound/Casino1.mp3");
    }

    /**
     * Each entry to the screen replays the intro from introIndex 0.
     */
    @Override
    public final void enter() {
        super.enter();
        resetState();
    }

    /**
     * Empty; the spin animation advances in handleInput instead.
     */
    @Override
    public final void update() {
    }

    /**
     * Checks buttons in phase 0 and drives the pointer in phase 1; nothing happens before the
     * intro ends or while the prize is shown.
     */
    @Override
    public final void handleInput() {
        if (introIndex >= GameData.popupScales.length - 1) {
            switch (phase) {
                case 0:
                    closeButton.update();
                    if (closeButton.clicked) {
                        // This only clears the flag; the spin buttons are still checked in this
                        // same call.
                        GameData.casinoMode = false;
                    }
                    goldButton.update();
                    // A gold spin costs 2000 gold. With enough gold the cost is taken, the counter
                    // behind the fixed first outcomes is raised and the spin starts; otherwise a
                    // shop dialog opens and the phase stays 0.
                    if (goldButton.clicked) {
                        currencyMode = 0;
                        if (GameData.getGold() >= 2000) {
                            GameData.gold -= 2000;
                            GameData.goldSpinCount++;
                            setPhase(1);
                        } else {
                            MainActivity.getInstance().showDialog(new ShopDialog(1));
                        }
                        // Clears the shared touch state whether or not the spin started.
                        GameUtils.resetSelections();
                    }
                    jewelButton.update();
                    // A jewel spin costs 5 jewels and leaves goldSpinCount unchanged.
                    if (jewelButton.clicked) {
                        currencyMode = 1;
                        if (GameData.getJewels() >= 5) {
                            GameData.jewels -= 5;
                            setPhase(1);
                        } else {
                            MainActivity.getInstance().showDialog(new ShopDialog(2));
                        }
                        GameUtils.resetSelections();
                    }
                    break;
                case 1:
                    tick++;
                    // For the first 29 ticks the pointer moves every 2 ticks, then every 5 until
                    // tick 50. After that the interval stays 5 until the pointer is 4 cells (half
                    // the ring) from the result, and from then on it stays 10.
                    spinTicks++;
                    // The pointer slows down over time and stops on the result.
                    if (spinTicks < 30) {
                        slowdownThreshold = 2;
                    } else if (spinTicks < 50) {
                        slowdownThreshold = 5;
                    } else if (Math.abs(resultIndex - pointerIndex) == 4) {
                        slowdownThreshold = 10;
                    }
                    if (tick >= slowdownThreshold) {
                        // Stopping needs both the target cell and the slow interval, so passing
                        // the result during the fast part does not end the spin. Example: result 7
                        // and pointer 3 after tick 50 give distance 4 and interval 10; the pointer
                        // steps through 4, 5, 6 and 7, then waits 10 ticks on 7 before phase 2.
                        if (pointerIndex == resultIndex && slowdownThreshold == 10) {
                            setPhase(2);
                            break;
                        }
                        tick = 0;
                        pointerIndex++;
                        SoundManager.playSound("Sound/Casino.mp3");
                        // Wraps from cell 7 back to cell 0.
                        if (pointerIndex >= 8) {
                            pointerIndex = 0;
                        }
                    }
                    break;
            }
        }
    }
}
