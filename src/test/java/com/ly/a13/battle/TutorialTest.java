package com.ly.a13.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.casino.ChooseGunScreen;
import com.ly.a13.casino.LevelSelectScreen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.casino.ShopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tutorial from a fresh install, through the real controls. Battles run on GameLogic's thread
 * in real time, so the waits count frames up to a limit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
    private GameDriver game;

    private static TutorialGuide guide() {
        return TutorialGuide.getInstance();
    }

    /** Sets the steps before the one under test as done. */
    private static void done(int... steps) {
        for (int step : steps) {
            guide().guideFlag[step] = 1;
        }
    }

    private boolean until(int maxFrames, BooleanSupplier done) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            game.frames(1);
        }
        return done.getAsBoolean();
    }

    /** Taps the enemies, one tap every two frames, until done. */
    private boolean shoot(int maxFrames, BooleanSupplier done) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i += 2) {
            List<Enemy> enemies = Arrays.asList((Enemy[]) GameLogic.getActiveEntities().toArray(new Enemy[0]));
            if (!enemies.isEmpty()) {
                Enemy enemy = enemies.get(i / 2 % enemies.size());
                game.tap((int) enemy.x, (int) enemy.y);
            }
            game.frames(2);
        }
        return done.getAsBoolean();
    }

    /** Menu, Start, and the day's sign-in (only shown on the first visit of the day) taken. */
    private void toLevelSelect() {
        game.frames(120);
        game.tap(400, 350);
        game.frames(3);
        if (ReflectionHelpers.<Boolean>getField(game.activity.getScreen(), "popupShown")) {
            game.tap(500, 300);
            game.frames(3);
        }
    }

    private void toChooseGun(int stageX) {
        game.tap(stageX, 425);
        assertTrue(until(20, () -> game.activity.getScreen() instanceof ChooseGunScreen));
        game.frames(3);
    }

    private void startBattle() {
        game.tap(712, 451);
        assertTrue(until(30, () -> MainGameScreen.instance != null && GameLogic.getPlayerState() != null));
    }

    private static PlayerState base() {
        return GameLogic.getPlayerState();
    }

    /** Brightness of the last frame's pixel; the guide's shadow dims all but the control it points at. */
    private static int light(int x, int y) {
        int c = MainActivity.getGameView().getFrame().getPixel(x, y);
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    /** The power of the shot that a tap on an empty spot fires. */
    private int shotPower() {
        game.tap(600, 150);
        List<float[]> shots = ReflectionHelpers.getField(base(), "shots");
        assertTrue(until(3, () -> !shots.isEmpty()));
        return (int) shots.get(0)[6];
    }

    /** The game waits: no tick is played over ten frames. */
    private void assertWaits() {
        int ticks = base().ticksPlayed;
        game.frames(10);
        assertEquals(ticks, base().ticksPlayed);
    }

    @Test
    public void firstLevelSelectAnswersOnlyStageZeroAndEnteringItCompletesStepZero() {
        game = new GameDriver();
        toLevelSelect();
        assertEquals(0, guide().guideState);
        // the pointer's hole is over stage 1; stage 2 is in the shadow
        int stage1 = light(35, 460);
        int stage2 = light(165, 460);
        assertTrue(stage1 + " / " + stage2, stage1 > stage2 * 2);

        // Back, the task panel, the hell tab and the casino do not answer
        game.tap(30, 30);
        game.tap(46, 120);
        game.tap(475, 30);
        game.tap(720, 300);
        game.frames(10);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        assertFalse(ReflectionHelpers.<Boolean>getField(game.activity.getScreen(), "dialogShown"));
        assertFalse(GameData.casinoMode);
        assertEquals(0, guide().guideFlag[0]);

        toChooseGun(75);
        assertEquals(0, GameData.curSmallLevel);
        assertEquals(1, guide().guideFlag[0]);
    }

    @Test
    public void firstChooseGunVisitsLeadThroughStartBuyEquipStartAndAFreeSkillUpgrade() {
        game = new GameDriver();
        toLevelSelect();
        toChooseGun(75);
        // step 1: only the start answers, under the pointer
        assertEquals(1, guide().guideState);
        assertTrue(light(640, 470) > light(20, 470) * 2);
        game.tap(47, 450);
        game.tap(240, 36);
        game.frames(6);
        assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);
        assertEquals(0, (int) ReflectionHelpers.getField(game.activity.getScreen(), "mode"));
        startBattle();
        assertEquals(1, guide().guideFlag[1]);

        // after 0-0 is won: steps 6 and 7 buy gun 1 for free, step 8 equips it, step 9 starts
        done(2, 3, 4, 5);
        GameData.generalLevelStates[0][0] = 2;
        GameData.generalLevelStates[0][1] = 0;
        GameData.curSmallLevel = 1;
        MainActivity.getInstance().loadScreen(new ChooseGunScreen());
        assertTrue(until(20, () -> game.activity.getScreen() instanceof ChooseGunScreen));
        game.frames(3);
        assertEquals(6, guide().guideState);
        int gold = GameData.gold;
        game.tap(236, 239);
        game.frames(8);
        assertTrue(game.activity.getDialog() instanceof ShopDialog);
        assertEquals(7, guide().guideState);
        // the close button does not answer, the confirm does
        game.tap(576, 128);
        game.frames(3);
        assertTrue(game.activity.getDialog() instanceof ShopDialog);
        game.tap(303, 324);
        game.frames(3);
        assertNull(game.activity.getDialog());
        assertEquals(1, GameData.gunStates[1]);
        assertEquals(gold, GameData.gold);
        assertEquals(8, guide().guideState);
        game.tap(236, 269);
        game.frames(3);
        assertEquals(2, GameData.gunStates[1]);
        assertTrue(Arrays.stream(GameData.equippedGuns).anyMatch(g -> g == 1));
        assertEquals(9, guide().guideState);
        startBattle();
        assertEquals(1, guide().guideFlag[9]);
        assertEquals(1, GameLogic.getPlayerController().getCurSmallLevel());

        // after 0-1: step 12 leads to the character tab, skill 2 and its free upgrade
        done(10, 11);
        GameData.generalLevelStates[0][1] = 2;
        GameData.curSmallLevel = 2;
        MainActivity.getInstance().loadScreen(new ChooseGunScreen());
        assertTrue(until(20, () -> game.activity.getScreen() instanceof ChooseGunScreen));
        game.frames(3);
        assertEquals(12, guide().guideState);
        game.tap(240, 36);
        game.frames(3);
        assertEquals(1, (int) ReflectionHelpers.getField(game.activity.getScreen(), "mode"));
        assertEquals(1, guide().guideStep);
        game.tap(193, 275);
        game.frames(8);
        assertTrue(game.activity.getDialog() instanceof ShopDialog);
        assertEquals(2, guide().guideStep);
        game.tap(303, 324);
        game.frames(3);
        assertEquals(1, GameData.skillLevels[2]);
        assertEquals(gold, GameData.gold);
        assertEquals(1, guide().guideFlag[12]);
        assertEquals(0, guide().guideStep);
    }

    @Test
    public void firstBattleWaitsOnBubbleAndAttackThenGunTipLendsTheFirstSkill() {
        game = new GameDriver();
        toLevelSelect();
        toChooseGun(75);
        startBattle();
        game.frames(5);
        // step 2, the bubble, and step 3, the attack image: the game waits for a touch
        assertEquals(2, guide().guideState);
        assertWaits();
        game.tap(400, 200);
        game.frames(3);
        assertEquals(1, guide().guideFlag[2]);
        assertEquals(3, guide().guideState);
        assertWaits();
        game.tap(400, 200);
        game.frames(3);
        assertEquals(1, guide().guideFlag[3]);

        // the first wave: neither the gun tip nor the skill pointer
        boolean[] early = new boolean[1];
        assertTrue(shoot(900, () -> {
            int wave = GameLogic.getPlayerController().getWaveIndex();
            early[0] |= wave == 0 && (guide().guideState == 4 || guide().guideState == 5);
            return wave == 1;
        }));
        assertFalse(early[0]);
        // the second wave: the gun tip (step 5), then the super weapon lent and pointed at (step 4)
        assertTrue(until(5, () -> guide().guideState == 5));
        assertEquals(0, GameData.skillStock[1]);
        assertTrue(until(80, () -> guide().guideState == 4));
        assertEquals(1, guide().guideFlag[5]);
        assertEquals(1, GameData.skillStock[1]);
        game.tap(48, 440);
        game.frames(3);
        assertEquals(1, guide().guideFlag[4]);
        assertTrue(GameLogic.getSkillEffects().hasSuperWeapon());
    }

    @Test
    public void secondBattleWaitsOnTheGunWheelAndBigLevelsWaitOnTheirPlot() {
        game = new GameDriver();
        done(0, 1, 2, 3, 4, 5, 6, 7, 8);
        GameData.generalLevelStates[0][0] = 2;
        GameData.generalLevelStates[0][1] = 0;
        GameData.curSmallLevel = 1;
        GameData.equippedGuns[1] = 1;
        toLevelSelect();
        toChooseGun(205);
        startBattle();
        // step 10: the pointer is on the wheel, then on its slot 1; the game waits meanwhile
        assertTrue(until(10, () -> guide().guideState == 10));
        assertWaits();
        game.tap(528, 447);
        assertTrue(until(10, () -> GameLogic.getBattleScreen().state == 2));
        assertEquals(1, guide().guideStep);
        assertWaits();
        game.tap(528, 334);
        game.frames(3);
        assertEquals(1, guide().guideFlag[10]);
        assertEquals(1, GameData.curGunIndex);
        // step 11, the tip, shows for a while and lets the game go on
        assertEquals(11, guide().guideState);
        assertTrue(until(60, () -> guide().guideFlag[11] == 1));

        // steps 14..24: the plot bubble on the first small level of big level 1, 2 and so on
        done(9, 12, 13);
        GameData.generalLevelStates[1][0] = 0;
        GameData.curBigLevel = 1;
        GameData.curSmallLevel = 0;
        MainActivity.getInstance().setScreen(new LevelSelectScreen());
        assertTrue(until(20, () -> GameLogic.getSkillEffects() == null));
        toChooseGun(75);
        startBattle();
        game.frames(3);
        assertEquals(14, guide().guideState);
        assertWaits();
        game.tap(400, 200);
        game.frames(3);
        assertEquals(1, guide().guideFlag[14]);
        assertEquals(0, guide().guideFlag[15]);
        assertTrue(until(10, () -> base().ticksPlayed > 0));
    }

    @Test
    public void guidedReviveInLevelThreeLendsTheHeroAndAShieldUntilItIsCleared() {
        game = new GameDriver();
        done(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        GameData.generalLevelStates[0][0] = 2;
        GameData.generalLevelStates[0][1] = 2;
        GameData.generalLevelStates[0][2] = 0;
        GameData.curSmallLevel = 2;
        toLevelSelect();
        toChooseGun(335);
        startBattle();
        game.frames(5);
        base().hurt(1000);
        assertTrue(until(5, () -> MainGameScreen.state == 3));
        game.frames(8);
        // step 13: only the revive answers, for free
        assertEquals(13, guide().guideState);
        game.tap(210, 364);
        game.frames(3);
        assertEquals(3, MainGameScreen.state);
        game.tap(590, 364);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertEquals(1, GameData.reviveCount);
        assertEquals(100, base().getCurHp());
        assertEquals(GameData.heroTypes.length - 2, (int) ReflectionHelpers.getField(base(), "hero"));
        // the lent hero 1's attribute 0 (20%) sets the light gun's power: 4 of 20
        assertEquals(4, shotPower());

        // the shield outlasts its 6 s and every blow
        game.frames(140);
        base().hurt(1000);
        assertTrue(GameLogic.getSkillEffects().hasShield());
        assertEquals(100, base().getCurHp());

        // clearing 0-2 gives the player's hero back and completes step 13
        assertTrue(shoot(900, () -> MainGameScreen.state == 2));
        assertEquals(base().heroIndex, (int) ReflectionHelpers.getField(base(), "hero"));
        assertEquals(1, guide().guideFlag[13]);
        // replayed, the player's hero 0 shoots with its own 30%
        game.frames(8);
        game.tap(210, 364);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertEquals(6, shotPower());
    }

    @Test
    public void completedStepsDoNotShowAgainAfterRestart() {
        game = new GameDriver();
        toLevelSelect();
        int stage2 = light(165, 460);
        toChooseGun(75);
        int back = light(20, 470);
        startBattle();
        game.frames(5);
        game.tap(400, 200);
        game.frames(3);
        assertEquals(1, guide().guideFlag[2]);

        game.restart();
        toLevelSelect();
        assertTrue(light(165, 460) > stage2 * 2);
        toChooseGun(75);
        assertTrue(light(20, 470) > back * 2);
        // the battle goes on to step 3, the attack image
        startBattle();
        game.frames(5);
        assertEquals(3, guide().guideState);
    }

    @Test
    public void flagsAreSavedInSaveGuideAndReadBackByANewProcess() throws Exception {
        game = new GameDriver();
        guide().markStepDone(3);
        int[] saved = new int[25];
        try (DataInputStream in = new DataInputStream(new FileInputStream(MainActivity.getContext().getFileStreamPath("saveGuide.wx")))) {
            for (int i = 0; i < saved.length; i++) {
                saved[i] = in.readInt();
            }
            assertEquals(-1, in.read());
        }
        assertArrayEquals(guide().guideFlag, saved);
        assertEquals(1, saved[3]);

        TutorialGuide before = guide();
        game.restart();
        assertNotSame(before, guide());
        assertArrayEquals(saved, guide().guideFlag);

        // an older, shorter file gives its flags and leaves the rest undone
        try (DataOutputStream out = new DataOutputStream(MainActivity.getContext().openFileOutput("saveGuide.wx", 0))) {
            out.writeInt(1);
            out.writeInt(1);
        }
        game.restart();
        assertEquals(1, guide().guideFlag[1]);
        assertEquals(0, guide().guideFlag[3]);
    }
}
