/*
 * Drives level select with GameDriver taps and frame steps, sets GameData statics to shape the
 * levels, and reads the screen's private fields by reflection. It checks the sign-in popup and its
 * streak pay, the stage overlays and the hell tab, the hell colouring read from frame pixels, and
 * the one-time task rewards. ShopTest reuses toLevelSelect and skipTutorial, and the date in
 * SAVE_SIGN is rewritten to fake earlier visits.
 */
package com.ly.a13.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.util.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest {
    /** Menu, Start, and the day's sign-in taken with a tap on an empty spot. */
    static GameDriver toLevelSelect() {
        GameDriver game = new GameDriver();
        // 120 frames carry the logo through to the menu; (400, 350) is Start and (500, 300) closes
        // the sign-in popup, and each tap gets 3 frames.
        game.frames(120);
        skipTutorial();
        game.tap(400, 350);
        game.frames(3);
        game.tap(500, 300);
        game.frames(3);
        return game;
    }

    static void skipTutorial() {
        for (int i = 0; i < TutorialGuide.getInstance().guideFlag.length; i++) {
            // Writes 1 into every guideFlag slot of the TutorialGuide singleton; callers do this
            // before the Start tap.
            TutorialGuide.getInstance().guideFlag[i] = 1;
        }
    }

    private static <T> T get(GameDriver game, String name) {
        // Reads from whichever screen is current, so it must come after the frames of a screen
        // change; the field's type is taken from the call site, and a wrong one throws
        // ClassCastException there.
        return ReflectionHelpers.getField(game.activity.getScreen(), name);
    }

    private static Image overlay(GameDriver game, int stage) {
        // Stage buttons are tapped at y 425 and x = 75 + 130 × stage, so 465 is stage 3.
        return ((Button[]) get(game, "levelButtons"))[stage].overlayImage;
    }

    private static void signedDaysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // add rolls the month and year over, so 1 day before January 1 is December 31 of the year
        // before; commit writes at once, before the next visit reads the date.
        day.add(Calendar.DAY_OF_YEAR, -days);
        MainActivity.getSharedPrefs("SAVE_SIGN").edit().putInt("DATE_YEAR", day.get(Calendar.YEAR))
                .putInt("DATE_MONTH", day.get(Calendar.MONTH)).putInt("DATE_DAY", day.get(Calendar.DAY_OF_MONTH)).commit();
    }

    /** Return to the menu, wait for its intro, Start again. */
    private static void revisit(GameDriver game) {
        // (10, 10) goes back to the menu, and 90 frames let its intro end before Start.
        game.tap(10, 10);
        game.frames(90);
        game.tap(400, 350);
        game.frames(3);
    }

    @Test
    public void signInPaysByStreakOncePerDayAndRestartsAfterAMissedDay() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(400, 350);
        game.frames(3);
        // Without skipTutorial, Start still shows the popup; confirming it takes gold from 5000 to
        // 6000.
        assertTrue(get(game, "popupShown"));
        game.tap(500, 300);
        game.frames(3);
        assertFalse(get(game, "popupShown"));
        assertEquals(6000, GameData.gold);
        SharedPreferences sign = MainActivity.getSharedPrefs("SAVE_SIGN");
        assertEquals(2, sign.getInt("SIGN_COUNTER", 0));

        // saved; a second visit the same day shows no popup
        GameData.gold = 0;
        // Gold was just zeroed, so 6000 after the restart can only come from the save.
        game.restart();
        game.frames(120);
        skipTutorial();
        assertEquals(6000, GameData.gold);
        game.tap(400, 350);
        game.frames(3);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        assertFalse(get(game, "popupShown"));

        // the next day counts on
        signedDaysAgo(1);
        // Signed yesterday: the streak goes on and pays 3000 (6000 → 9000).
        revisit(game);
        assertTrue(get(game, "popupShown"));
        game.tap(500, 300);
        game.frames(3);
        assertEquals(9000, GameData.gold);

        // a missed day starts the streak again
        signedDaysAgo(2);
        // Signed two days ago: the pay falls back to 1000 (9000 → 10000) and the counter to 2.
        revisit(game);
        assertTrue(get(game, "popupShown"));
        game.tap(500, 300);
        game.frames(3);
        assertEquals(10000, GameData.gold);
        assertEquals(2, sign.getInt("SIGN_COUNTER", 0));
    }

    @Test
    public void mapLevelShowsItsStagesAndOnlyOpenStagesOpenChooseGun() {
        GameDriver game = toLevelSelect();
        // Stage state 2 shows countImages[1] at scale 0.5, 0 shows no overlay and -1 shows
        // lockImage; the states are set before (105, 313) selects level 1.
        GameData.generalLevelStates[1] = new int[]{2, 0, -1, -1, -1, -1};
        Image[] counts = get(game, "countImages");
        Image lock = get(game, "lockImage");
        game.tap(105, 313);
        game.frames(3);
        assertEquals(1, (int) get(game, "selectedLevel"));
        assertSame(counts[1], overlay(game, 0));
        assertEquals(0.5F, ((Button[]) get(game, "levelButtons"))[0].scale, 0);
        assertNull(overlay(game, 1));
        assertSame(lock, overlay(game, 2));

        // hell is locked: its tab only shows the hint
        game.tap(475, 30);
        game.frames(3);
        assertTrue(get(game, "fadingIn"));
        assertEquals(0, GameData.difficulty);
        // Opening stage 0 of hell rows 0 and 1 lets the next tab tap switch to difficulty 1, where
        // level 1's overlays follow hellLevelStates (stage 1 locked) rather than the normal table.
        GameData.hellLevelStates[0][0] = 0;
        GameData.hellLevelStates[1][0] = 0;
        game.tap(475, 30);
        game.frames(3);
        assertEquals(1, GameData.difficulty);
        assertNull(overlay(game, 0));
        assertSame(lock, overlay(game, 1));
        game.tap(205, 425); // locked in hell
        game.frames(6);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        game.tap(325, 30);
        game.frames(3);
        assertEquals(0, GameData.difficulty);
        assertNull(overlay(game, 1));

        game.tap(335, 425); // locked
        game.frames(6);
        assertTrue(game.activity.getScreen() instanceof LevelSelectScreen);
        // A shallow copy keeps the Image references reachable after the screen is left.
        Image[] bigLevels = ((Image[]) get(game, "bigLevelImages")).clone();
        game.tap(205, 425);
        game.tap(46, 120); // the task button, while the stage is being entered
        // Both taps come before any frame runs; level 1 stage 1 must still be entered, and every
        // big level bitmap must be released.
        game.frames(6);
        assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);
        for (Image image : bigLevels) {
            assertNull(ReflectionHelpers.getField(image, "bitmap"));
        }
        assertEquals(1, GameData.curBigLevel);
        assertEquals(1, GameData.curSmallLevel);
    }

    private static int pixel(int x, int y) {
        // ARGB colour of the last drawn frame.
        return MainActivity.getGameView().getFrame().getPixel(x, y);
    }

    @Test
    public void hellMapDrawsEveryLevelColouredFromTheHellTable() {
        GameDriver game = toLevelSelect();
        GameData.generalLevelStates[3][0] = 0;
        GameData.hellLevelStates[0][0] = 0;
        game.frames(2);
        // (410, 330) samples level 3; hell's level 3 row is left unopened.
        int openLevel3 = pixel(410, 330);
        int lockedLevel9 = pixel(600, 15);
        game.tap(475, 30);
        game.frames(3);
        assertEquals(1, GameData.difficulty);
        assertEquals(lockedLevel9, pixel(600, 15));
        int hellLevel3 = pixel(410, 330);
        assertNotEquals(openLevel3, hellLevel3);
        GameData.generalLevelStates[3][0] = -1;
        game.tap(325, 30);
        game.frames(3);
        // Once level 3 is locked again on the normal map, it matches its hell colour, so the hell
        // map took that colour from hellLevelStates.
        assertEquals(hellLevel3, pixel(410, 330));
    }

    @Test
    public void taskRowsPayOnceWhenReachedAndThePanelSlidesOut() {
        GameDriver game = toLevelSelect();
        // A progress of 1200 reaches the rows at y 120 and 220 but not the one at y 320.
        GameData.taskProgress = 1200;
        int gold = GameData.gold;
        game.tap(46, 120);
        game.frames(8);
        assertTrue(get(game, "dialogShown"));
        game.tap(420, 320); // 2500 not reached
        game.frames(3);
        // Row 1 pays 1000 gold only once; row 2 pays 2500 gold and no jewels, 3500 in all.
        game.tap(420, 120);
        game.frames(3);
        assertEquals(gold + 1000, GameData.gold);
        game.tap(420, 120);
        game.frames(3);
        assertEquals(gold + 1000, GameData.gold);
        game.tap(420, 220);
        game.frames(3);
        assertEquals(gold + 3500, GameData.gold);
        assertEquals(10, GameData.jewels);
        game.tap(490, 50);
        game.frames(10);
        assertFalse(get(game, "dialogShown"));

        // reopened: claimed rows stay claimed
        game.tap(46, 120);
        game.frames(8);
        game.tap(420, 120);
        game.frames(3);
        assertEquals(gold + 3500, GameData.gold);

        // a later visit with 2500 reached pays the third row
        GameData.taskProgress = 2500;
        // Progress was raised while the panel was open; after closing and a revisit, row 3 pays 5
        // jewels (10 → 15).
        game.tap(490, 50);
        game.frames(10);
        revisit(game);
        game.tap(46, 120);
        game.frames(8);
        game.tap(420, 320);
        game.frames(3);
        assertEquals(15, GameData.jewels);
        assertTrue(GameData.rewardReceived[2]);
    }
}
