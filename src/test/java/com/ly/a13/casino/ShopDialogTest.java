/*
 * Tests the buy dialogs on the choose-gun screen. open taps and waits for the pop-in before
 * reading dialogType, tap presses a button and waits 3 frames, and shows compares one bitmap pixel
 * with one frame pixel to check where an image is drawn. (303, 324) pays gold or confirms, (497,
 * 324) pays jewels or cancels, and (400, 324) is a dialog's single button. Prices are read from
 * balance changes, and GameData statics are set to reach each case.
 */
package com.ly.a13.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.battle.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopDialogTest {
    /** Taps (x, y) and waits for the dialog's pop-in; returns its type. */
    private static int open(GameDriver game, int x, int y) {
        game.tap(x, y);
        return dialogType(game);
    }

    private static int dialogType(GameDriver game) {
        game.frames(8);
        return ReflectionHelpers.getField(game.activity.getDialog(), "dialogType");
    }

    private static void tap(GameDriver game, int x, int y) {
        game.tap(x, y);
        game.frames(3);
    }

    private static boolean overlay(String name) {
        // Reads a boolean flag from the choose-gun screen's static instance.
        return ReflectionHelpers.getField(ChooseGunScreen.instance, name);
    }

    /** The frame shows the image's pixel (ix, iy) at (x, y). */
    private static void shows(Image image, int ix, int iy, int x, int y) {
        // If image pixel (ix, iy) shows at frame point (x, y), the image's top-left is at (x − ix,
        // y − iy); for skillLight that is (193, 140).
        Bitmap bitmap = ReflectionHelpers.getField(image, "bitmap");
        assertEquals(bitmap.getPixel(ix, iy), MainActivity.getGameView().getFrame().getPixel(x, y));
    }

    @Test
    public void gunDialogBuysWithGoldOrJewelsAndShortagesOfferTheShop() {
        GameDriver game = ShopTest.toChooseGun();
        assertEquals(0, open(game, 236, 239)); // gun 1: 3000 gold or 3 jewels
        // Gold starts at 6000 after the sign-in, so the gold button leaves 3000.
        tap(game, 303, 324);
        assertNull(game.activity.getDialog());
        assertEquals(3000, GameData.gold);
        assertEquals(1, GameData.gunStates[1]);
        assertTrue(overlay("buySuccessActive"));

        GameData.gunStates[2] = 0; // 6000 gold or 6 jewels
        assertEquals(0, open(game, 236, 361));
        // The jewel button takes 10 − 6 = 4.
        tap(game, 497, 324);
        assertEquals(4, GameData.jewels);
        assertEquals(1, GameData.gunStates[2]);

        // With gun 2 back on sale, 3000 gold is short of 6000, so the gold button brings up the
        // type 1 dialog without charging anything; its confirm opens the shop.
        GameData.gunStates[2] = 0;
        assertEquals(0, open(game, 236, 361));
        game.tap(303, 324);
        assertEquals(1, dialogType(game)); // too little gold: type 1
        assertEquals(3000, GameData.gold);
        assertEquals(0, GameData.gunStates[2]);
        tap(game, 303, 324);
        assertTrue(game.activity.isShopOpen());
        tap(game, 685, 75);

        // 4 jewels are short of 6, which gives type 2; its confirm also opens the shop and closes
        // the dialog.
        assertEquals(0, open(game, 236, 361));
        game.tap(497, 324);
        assertEquals(2, dialogType(game)); // too few jewels: type 2
        tap(game, 303, 324);
        assertTrue(game.activity.isShopOpen());
        assertNull(game.activity.getDialog());

        // saved
        GameData.gunStates[1] = 0;
        // Values are zeroed before the restart, so those seen after 45 frames come from the save.
        GameData.jewels = 0;
        game.restart();
        game.frames(45);
        assertEquals(1, GameData.gunStates[1]);
        assertEquals(4, GameData.jewels);
    }

    @Test
    public void skillRoleAttributeAndLightGunDialogsChargeTheirPricesOrSayMaxed() {
        GameDriver game = ShopTest.toChooseGun();
        // From 200 jewels, the light gun upgrade at the middle button takes 88 and leaves 112.
        GameData.jewels = 200;
        assertEquals(10, open(game, 236, 147)); // light gun upgrade, 88 jewels
        tap(game, 400, 324);
        assertEquals(112, GameData.jewels);
        assertEquals(1, GameData.lightGunLevel);

        tap(game, 240, 36); // heroes
        ChooseGunScreen screen = ChooseGunScreen.instance;
        assertEquals(3, open(game, 93, 275)); // skill 1 of hero 0
        // skillLight's top-left is at (193, 140) and skillSmallBlock1's at (221, 128).
        shows(screen.skillLight, 40 + 20, 20, 253, 160);
        shows(screen.skillSmallBlock1, 4, 32, 253 - 28, 160);
        tap(game, 303, 324);
        assertEquals(6000 - 1000, GameData.gold);
        assertEquals(1, GameData.skillLevels[1]);
        assertTrue(overlay("upSkillSuccessActive"));
        assertEquals(3, open(game, 93, 275));
        // The gold buy took 1000 and the jewel buy takes 2 (112 → 110); each buy raises
        // skillLevels[1] by 1.
        tap(game, 497, 324);
        assertEquals(110, GameData.jewels);
        assertEquals(2, GameData.skillLevels[1]);
        // At level 10 the skill opens type 6 instead, and its middle button closes it with no
        // change.
        GameData.skillLevels[1] = 10;
        assertEquals(6, open(game, 93, 275));
        shows(screen.skillLight, 40 + 20, 20, 253, 160);
        tap(game, 400, 324);
        assertNull(game.activity.getDialog());
        assertEquals(10, GameData.skillLevels[1]);

        assertEquals(5, open(game, 745, 150)); // attribute 0: 1000 gold or 1 jewel
        tap(game, 303, 324);
        // The jewel buy of an attribute adds 10 (40 → 50) for 2 jewels (110 → 108); at 100 the
        // dialog becomes type 7.
        assertEquals(4000, GameData.gold);
        assertEquals(40, GameData.characterAttributes[0][0]);
        assertEquals(5, open(game, 745, 150));
        tap(game, 497, 324);
        assertEquals(108, GameData.jewels);
        assertEquals(50, GameData.characterAttributes[0][0]);
        GameData.characterAttributes[0][0] = 100;
        assertEquals(7, open(game, 745, 150));
        tap(game, 400, 324);
        assertNull(game.activity.getDialog());

        tap(game, 150, 146); // selects hero 1; a second click offers it
        assertEquals(4, open(game, 150, 146));
        // roleName's top-left is at (180, 77).
        shows(screen.roleName, 100, 28 + 14, 180 + 100, 105 + 14);
        GameData.gold = 25000;
        // Hero 1 costs 20000 gold (25000 → 5000).
        tap(game, 303, 324);
        assertEquals(5000, GameData.gold);
        assertEquals(1, GameData.roleStates[1]); // bought and chosen
    }
}
