package com.ly.a13.casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import billing.BillingService;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TutorialGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The choose-gun screen, reached from the level select and driven by taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseGunTest {
    private GameDriver game;

    /** Starts the game with the tutorial done and enters stage `small` of map level 0. */
    private ChooseGunScreen open(int small) {
        game = new GameDriver();
        toLevelSelect();
        return stage(small);
    }

    /** From the menu to the level select, with the tutorial done and stages 1-1 to 1-4 open. */
    private void toLevelSelect() {
        Arrays.fill(TutorialGuide.getInstance().guideFlag, 1);
        for (int i = 0; i < 4; i++) {
            GameData.generalLevelStates[0][i] = Math.max(0, GameData.generalLevelStates[0][i]);
        }
        game.frames(120);
        tap(400, 350);
        tap(400, 5); // the sign-in popup takes the first touch
    }

    private ChooseGunScreen stage(int small) {
        tap(75 + 130 * small, 425);
        game.frames(5);
        assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);
        return ChooseGunScreen.instance;
    }

    private void tap(int x, int y) {
        game.tap(x, y);
        game.frames(3);
    }

    /** Taps a dialog button once the dialog's pop-in has ended. */
    private void answer(int x, int y) {
        game.frames(5);
        tap(x, y);
    }

    private int dialogType() {
        BaseScreen dialog = game.activity.getDialog();
        return dialog == null ? -1 : (int) ReflectionHelpers.getField(dialog, "dialogType");
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(ChooseGunScreen.instance, name);
    }

    @Test
    public void selectRowAndBuyGunsWithGoldOrJewels() {
        ChooseGunScreen screen = open(0);
        GameData.gold = 5000;
        tap(60, 380); // row 2
        assertEquals(2, screen.selectedGun);
        tap(236, 239); // row 1's buy button: 3000 gold
        assertEquals(1, screen.selectedGun);
        assertEquals(0, dialogType());
        answer(303, 324); // confirm pays gold
        assertEquals(-1, dialogType());
        assertEquals(2000, GameData.gold);
        assertEquals(1, GameData.gunStates[1]);
        assertTrue(field("buySuccessActive"));
        GameData.gunStates[2] = 0; // 6000 gold or 6 jewels
        tap(236, 361);
        assertEquals(0, dialogType());
        answer(497, 324); // cancel pays jewels
        assertEquals(4, GameData.jewels);
        assertEquals(1, GameData.gunStates[2]);
        assertEquals(2000, GameData.gold);
    }

    @Test
    public void lockedGunsShowTheLockedIcon() throws Exception {
        open(0);
        game.frames(1);
        // row 2 (gun 2, locked): its icon's box starts at (33, 373); gun 2's cell starts at x 80
        Bitmap lock = BitmapFactory.decodeStream(game.activity.getAssets().open("ChooseGun/LockSmallGun.png"));
        assertEquals(lock.getPixel(87, 7), MainActivity.getGameView().getFrame().getPixel(40, 380));
    }

    @Test
    public void equipIntoFirstEmptySlotShiftWhenFullAndUnequip() {
        open(0);
        GameData.gunStates[1] = 1;
        tap(236, 269); // row 1's equip button
        assertArrayEquals(new int[] {0, 1, -1, -1, -1}, GameData.equippedGuns);
        assertEquals(2, GameData.gunStates[1]);
        tap(236, 269); // now unequip
        assertArrayEquals(new int[] {0, -1, -1, -1, -1}, GameData.equippedGuns);
        assertEquals(1, GameData.gunStates[1]);
        // all slots full: 2->1, 3->2, 4->3 and the new gun in 4; slot 1's gun is owned again
        GameData.equippedGuns = new int[] {0, 2, 3, 4, 5};
        for (int g = 2; g <= 5; g++) {
            GameData.gunStates[g] = 2;
        }
        tap(236, 269);
        assertArrayEquals(new int[] {0, 3, 4, 5, 1}, GameData.equippedGuns);
        assertEquals(1, GameData.gunStates[2]);
        // unequipping clears every slot that holds the gun
        GameData.equippedGuns = new int[] {0, 1, 3, 1, 5};
        tap(236, 269);
        assertArrayEquals(new int[] {0, -1, 3, -1, 5}, GameData.equippedGuns);
        assertEquals(1, GameData.gunStates[1]);
    }

    @Test
    public void shelfOpensScrollsPicksAndCloses() {
        open(0);
        for (int g = 1; g <= 6; g++) {
            GameData.gunStates[g] = 1;
        }
        tap(521, 353); // slot 1
        assertTrue(field("showShelf"));
        game.drag(700, 265, 540, 265);
        assertEquals(-140, (int) field("shelfScroll"));
        tap(705, 265); // the last entry, gun 6
        assertFalse(field("showShelf"));
        assertEquals(6, GameData.equippedGuns[1]);
        tap(521, 353);
        game.drag(540, 265, 700, 265); // back to the start
        assertEquals(0, (int) field("shelfScroll"));
        tap(495, 265); // entry 1, gun 1, replaces gun 6
        assertArrayEquals(new int[] {0, 1, -1, -1, -1}, GameData.equippedGuns);
        assertEquals(1, GameData.gunStates[6]);
        tap(521, 353);
        tap(425, 265); // entry 0 empties the slot
        assertEquals(-1, GameData.equippedGuns[1]);
        assertEquals(1, GameData.gunStates[1]);
        tap(521, 353);
        tap(560, 150); // a press outside the shelf and the slots closes it
        assertFalse(field("showShelf"));
        Arrays.fill(GameData.gunStates, 3, 7, -1);
        tap(521, 353); // a short shelf (empty, guns 1 and 2) does not scroll
        game.drag(700, 265, 540, 265);
        assertEquals(0, (int) field("shelfScroll"));
    }

    @Test
    public void lightGunUpgradeCosts88Jewels() {
        open(0);
        GameData.jewels = 100;
        tap(236, 147); // row 0: upgrade
        assertEquals(10, dialogType());
        answer(400, 324);
        assertEquals(12, GameData.jewels);
        assertEquals(1, GameData.lightGunLevel);
        assertEquals(-1, dialogType());
    }

    @Test
    public void listAndScrollBarDrag() {
        open(0);
        game.drag(150, 400, 150, 200);
        assertEquals(-200, (int) field("listScrollOffset"));
        game.drag(360, 150, 360, 250); // the bar moves the list the other way, faster
        assertEquals(-900, (int) field("listScrollOffset"));
        game.drag(150, 100, 150, 450);
        assertEquals(-550, (int) field("listScrollOffset"));
    }

    @Test
    public void newlyUnlockedGunIsAnnounced() {
        game = new GameDriver();
        GameData.generalLevelStates[0][3] = 1; // stage 1-4 won: gun 2's prerequisite
        GameData.unlockGuns();
        toLevelSelect();
        stage(0);
        assertEquals(0, GameData.gunStates[2]);
        assertEquals(2, GameData.newGunIndex);
        assertTrue(field("slideActive"));
        assertEquals(-122, (int) field("listScrollOffset"));
        tap(47, 450); // back: the announcement is over
        assertEquals(0, GameData.newGunIndex);
    }

    @Test
    public void charactersAttributesAndSkills() {
        ChooseGunScreen screen = open(0);
        GameData.gold = 100000;
        GameData.jewels = 50;
        tap(240, 36); // the characters tab
        assertEquals(1, (int) field("mode"));
        tap(150, 146); // a locked head: selected, not playable
        assertEquals(1, screen.selectedCharacter);
        assertEquals(0, GameData.currentCharacter);
        tap(150, 146); // again: buy it
        assertEquals(4, dialogType());
        answer(303, 324);
        assertEquals(80000, GameData.gold);
        assertEquals(1, GameData.currentCharacter);
        assertArrayEquals(new int[] {0, 1, -1, -1}, GameData.roleStates);
        tap(232, 146);
        tap(700, 366); // the buy button, paid in jewels: 40000 / 1000
        answer(497, 324);
        assertEquals(10, GameData.jewels);
        assertArrayEquals(new int[] {0, 0, 1, -1}, GameData.roleStates);
        tap(68, 146); // an owned head goes to battle
        assertEquals(0, GameData.currentCharacter);
        assertArrayEquals(new int[] {1, 0, 0, -1}, GameData.roleStates);

        int base = GameData.characterAttributes[0][0];
        tap(745, 150); // attribute 0's "+"
        assertEquals(5, dialogType());
        answer(303, 324);
        assertEquals(base + 10, GameData.characterAttributes[0][0]);
        assertEquals(79000, GameData.gold);
        assertTrue(field("upSkillSuccessActive"));
        GameData.characterAttributes[0][1] = 100;
        tap(745, 205);
        assertEquals(7, dialogType());
        answer(400, 324);
        assertEquals(-1, dialogType());

        int skill = GameData.roleSkills[0][0];
        ReflectionHelpers.setField(screen, "upSkillSuccessActive", false);
        tap(93, 275); // skill 0
        assertEquals(3, dialogType());
        answer(303, 324);
        assertEquals(1, GameData.skillLevels[skill]);
        assertEquals(78000, GameData.gold);
        assertTrue(field("upSkillSuccessActive"));
        GameData.skillLevels[GameData.roleSkills[0][1]] = 10;
        tap(193, 275);
        assertEquals(6, dialogType());
        answer(400, 324);
        assertEquals(-1, dialogType());
        tap(88, 36); // the guns tab
        assertEquals(0, (int) field("mode"));
        tap(236, 239); // the first tap after the tab reaches a row button
        assertEquals(0, dialogType());
    }

    @Test
    public void backAndShopInBothModes() {
        open(0);
        tap(756, 36);
        assertTrue(game.activity.isShopOpen());
        tap(685, 75); // the shop's close
        assertFalse(game.activity.isShopOpen());
        tap(47, 450);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        stage(0);
        tap(240, 36);
        tap(756, 36);
        assertTrue(game.activity.isShopOpen());
        tap(685, 75);
        tap(47, 450);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
    }

    @Test
    public void startOpensTheChosenLevelsBattle() {
        game = new GameDriver();
        GameData.generalLevelStates[2][1] = 0;
        toLevelSelect();
        tap(260, 338); // map level 2
        stage(1);
        GameData.gunStates[1] = 1;
        tap(236, 269); // equip gun 1
        tap(712, 451);
        game.frames(3);
        assertEquals(MainGameScreen.instance, game.activity.getScreen());
        assertEquals(2, GameData.curBigLevel);
        assertEquals(1, GameData.curSmallLevel);
        assertArrayEquals(new int[] {0, 1, -1, -1, -1}, GameData.equippedGuns);
    }

    @Test
    public void levelOneFourAsksForActivationFirst() {
        open(3);
        tap(712, 451);
        assertEquals(8, dialogType());
        answer(497, 324); // cancel
        assertEquals(-1, dialogType());
        tap(712, 451);
        BillingService.answerPaid(true);
        answer(303, 324); // pay
        game.frames(2);
        assertTrue(GameData.activated);
        tap(712, 451);
        game.frames(3);
        assertEquals(MainGameScreen.instance, game.activity.getScreen());
        assertEquals(3, GameData.curSmallLevel);
    }
}
