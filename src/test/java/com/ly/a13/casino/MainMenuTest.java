/*
 * Checks the main menu through taps and reflection: the logo gives way to MainMenuScreen within
 * 120 frames, the help and about buttons open HelpAboutScreen on page 0 or 1, and the music button
 * flips DeviceConfig.soundEnabled, a setting that survives a restart.
 */
package com.ly.a13.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ly.a13.GameDriver;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
    @Test
    public void startShowsLogoThenMenuAfterItsIntro() {
        GameDriver game = new GameDriver();
        assertTrue(game.activity.getScreen() instanceof LogoScreen);
        game.frames(120);
        assertTrue(game.activity.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void helpAndAboutTabsAndReturn() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // (755, 360) opens page 0 and (755, 430) opens page 1; (475, 30) switches tabs and (750,
        // 50) returns to the menu.
        game.tap(755, 360);
        game.frames(3);
        assertEquals(0, (int) ReflectionHelpers.getField(game.activity.getScreen(), "page"));
        game.tap(475, 30);
        game.frames(3);
        assertEquals(1, (int) ReflectionHelpers.getField(game.activity.getScreen(), "page"));
        game.tap(750, 50);
        game.frames(3);
        assertTrue(game.activity.getScreen() instanceof MainMenuScreen);
        // 80 frames let the menu's intro end before the next tap.
        game.frames(80);
        game.tap(755, 430);
        game.frames(3);
        assertEquals(1, (int) ReflectionHelpers.getField(game.activity.getScreen(), "page"));
    }

    @Test
    public void musicButtonTurnsSoundOffAndOn() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // (45, 50) is the music toggle.
        game.tap(45, 50);
        game.frames(3);
        assertFalse(DeviceConfig.soundEnabled);
        // the setting is saved: it is still off when the game starts again
        game.restart();
        game.frames(120);
        assertFalse(DeviceConfig.soundEnabled);
        game.tap(45, 50);
        game.frames(3);
        assertTrue(DeviceConfig.soundEnabled);
        SoundManager.playSound("Sound/Missing.mp3"); // a file that cannot be opened plays nothing
    }
}
