/*
 * Tests the prize wheel opened from the menu and from level select. spin waits on CasinoScreen's
 * phase and pointer fields, and the tests check each spin's charge and prize, the fixed results of
 * the first gold spins, the shortage dialogs and their buttons, the save across a restart, and
 * that closing the wheel hands taps back to the screen below.
 */
package com.ly.a13.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ly.a13.GameDriver;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TutorialGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuCasinoTest {
    private static int field(Object o, String name) {
        return (int) ReflectionHelpers.getField(o, name);
    }

    private static CasinoScreen casino() {
        // The wheel is reached through the GameData static, not the current screen.
        return GameData.casinoScreen;
    }

    /** Taps a spin button; returns the result index once the pointer stops, then waits for the wheel to be idle. */
    private static int spin(GameDriver game, int x, int y) {
        game.tap(x, y);
        // If phase 2 is not reached within 400 frames, the assert after the loop fails; the wait
        // for phase 0 has no assert after it.
        for (int i = 0; i < 400 && casino().phase != 2; i++) {
            game.frames(1);
        }
        assertEquals(2, casino().phase);
        int result = field(casino(), "resultIndex");
        // The pointer must rest on the index the wheel chose.
        assertEquals(result, field(casino(), "pointerIndex"));
        for (int i = 0; i < 200 && casino().phase != 0; i++) {
            game.frames(1);
        }
        return result;
    }

    @Test
    public void introEndsWithTheGameOpenAndGoldSpinsPayTheFixedFirstPrizes() {
        GameDriver game = new GameDriver();
        // 200 frames go past the intro, and the activity must still be running.
        game.frames(200);
        assertTrue(game.activity.getScreen() instanceof MainMenuScreen);
        assertFalse(game.activity.isFinishing());
        GameData.gold = 10000;
        game.tap(45, 360);
        game.frames(8);
        assertTrue(GameData.casinoMode);

        // A gold spin at (290, 250) costs 2000. From 10000, result 5 pays 4800 gold (12800) and
        // result 4 pays 3 jewels; the second spin pays 500 or 100, and the third always pays 8888.
        int r = spin(game, 290, 250);
        assertTrue(r == 4 || r == 5);
        assertEquals(8000 + (r == 5 ? 4800 : 0), GameData.gold);
        assertEquals(10 + (r == 4 ? 3 : 0), GameData.jewels);
        int gold = GameData.gold;
        r = spin(game, 290, 250);
        assertTrue(r == 0 || r == 1);
        assertEquals(gold - 2000 + (r == 0 ? 500 : 100), GameData.gold);
        gold = GameData.gold;
        assertEquals(7, spin(game, 290, 250));
        assertEquals(gold - 2000 + 8888, GameData.gold);
        assertEquals(3, GameData.goldSpinCount);

        // close gives the input back to the menu below
        game.tap(685, 75);
        game.frames(3);
        assertFalse(GameData.casinoMode);
        game.tap(755, 360);
        game.frames(3);
        assertTrue(game.activity.getScreen() instanceof HelpAboutScreen);

        // the prizes were saved
        gold = GameData.gold;
        int jewels = GameData.jewels;
        GameData.gold = 0;
        GameData.jewels = 0;
        GameData.goldSpinCount = 0;
        game.restart();
        // 45 frames are enough for the restart to reload gold, jewels and goldSpinCount.
        game.frames(45);
        assertEquals(gold, GameData.gold);
        assertEquals(jewels, GameData.jewels);
        assertEquals(3, GameData.goldSpinCount);
    }

    @Test
    public void wheelFromLevelSelectPaysJewelSpinsAndOffersTheShopOnShortage() {
        GameDriver game = new GameDriver();
        game.frames(120);
        for (int i = 0; i < TutorialGuide.getInstance().guideFlag.length; i++) {
            TutorialGuide.getInstance().guideFlag[i] = 1;
        }
        game.tap(400, 350);
        game.frames(3);
        game.tap(500, 300); // takes the day's sign-in
        game.frames(3);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        // (720, 300) on level select opens the wheel.
        game.tap(720, 300);
        game.frames(8);
        assertTrue(GameData.casinoMode);

        int gold = GameData.gold;
        // A jewel spin at (512, 250) costs 5 of the 10 jewels, and the result index picks one
        // entry from each prize table; result 1, for example, gives 9999 gold and leaves 5 jewels.
        int r = spin(game, 512, 250);
        int[] goldPrize = {1600, 9999, 0, 5500, 0, 0, 0, 0};
        int[] jewelPrize = {0, 0, 20, 0, 0, 50, 3, 10};
        assertEquals(gold + goldPrize[r], GameData.gold);
        assertEquals(10 - 5 + jewelPrize[r], GameData.jewels);

        // too few jewels: the jewel shortage dialog; its cancel closes it
        GameData.jewels = 4;
        game.tap(512, 250);
        game.frames(8);
        assertEquals(2, field(game.activity.getDialog(), "dialogType"));
        game.tap(497, 324);
        game.frames(3);
        assertEquals(null, game.activity.getDialog());
        // Cancel at (497, 324) charges nothing and leaves the wheel idle.
        assertEquals(4, GameData.jewels);
        assertEquals(0, casino().phase);

        // too little gold: the gold shortage dialog; its confirm opens the shop
        GameData.gold = 1999;
        game.tap(290, 250);
        game.frames(8);
        // 1999 is one short of a gold spin's 2000; confirm at (303, 324) opens the shop and leaves
        // gold unchanged.
        assertEquals(1, field(game.activity.getDialog(), "dialogType"));
        game.tap(303, 324);
        game.frames(8);
        assertEquals(null, game.activity.getDialog());
        assertTrue(game.activity.isShopOpen());
        assertEquals(1999, GameData.gold);
        // The first close shuts only the shop and the second shuts the wheel; (10, 10) then leaves
        // level select for the menu.
        game.tap(685, 75);
        game.frames(3);
        assertFalse(game.activity.isShopOpen());
        assertTrue(GameData.casinoMode);

        game.tap(685, 75);
        game.frames(3);
        assertFalse(GameData.casinoMode);
        game.tap(10, 10);
        game.frames(3);
        assertTrue(game.activity.getScreen() instanceof MainMenuScreen);
    }
}
