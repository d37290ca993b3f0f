/*
 * Checks GameData's save file round trip, how equipping guns keeps gunStates in step with
 * equippedGuns, and how skill values grow with level. The tests read and write GameData's static
 * fields directly. newProcess clears the static loaded flag, so the next init() reloads the file
 * as a new process would.
 */
package com.ly.a13.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ly.a13.DLW.MainActivity;
import com.ly.a13.util2.DeviceConfig;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Before
    public void startApp() {
        // Runs MainActivity through its lifecycle before each test, because the save test takes
        // its Context from MainActivity.getContext().
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    // Makes the next init() read the file again, as in a new process.
    private static void newProcess() throws Exception {
        Field loaded = GameData.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // The field is static, so the target object is null.
        loaded.setBoolean(null, false);
    }

    @Test
    public void saveAndInitRoundTripThroughPrivateFile() throws Exception {
        Context context = MainActivity.getContext();
        // Deleting the file gives the fresh-install state: only general stage 0-0 is open (0), and
        // every other general or hell stage is locked (-1).
        context.deleteFile("saveData.wx");
        newProcess();
        GameData.init();
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 6; j++) {
                assertEquals(i == 0 && j == 0 ? 0 : -1, GameData.generalLevelStates[i][j]);
                assertEquals(-1, GameData.hellLevelStates[i][j]);
            }
        }

        GameData.gold = 1234;
        GameData.generalLevelStates[0][0] = 3;
        GameData.generalLevelStates[0][1] = 0;
        GameData.skillLevels[2] = 4;
        GameData.rewardReceived[1] = true;
        DeviceConfig.soundEnabled = false;
        GameData.save();
        assertTrue(context.getFileStreamPath("saveData.wx").exists());

        // Each value is set back to something other than what was saved, so each assertion below
        // proves the value came from the file.
        GameData.gold = 0;
        GameData.generalLevelStates[0][0] = 0;
        GameData.generalLevelStates[0][1] = -1;
        GameData.skillLevels[2] = 0;
        GameData.rewardReceived[1] = false;
        DeviceConfig.soundEnabled = true;
        newProcess();
        GameData.init();

        assertEquals(1234, GameData.gold);
        assertEquals(3, GameData.generalLevelStates[0][0]);
        assertEquals(0, GameData.generalLevelStates[0][1]);
        assertEquals(4, GameData.skillLevels[2]);
        assertTrue(GameData.rewardReceived[1]);
        assertFalse(DeviceConfig.soundEnabled);
    }

    @Test
    public void equipGunKeepsGunStatesConsistent() {
        int[] start = {0, -1, -1, -1, -1};
        // Gun 0 goes in slot 0 and the other slots are empty. A gunStates value of 1 means owned,
        // and 2 means equipped.
        System.arraycopy(start, 0, GameData.equippedGuns, 0, start.length);
        GameData.gunStates[2] = 1;
        GameData.gunStates[3] = 1;

        GameData.equipGun(1, 2);
        assertEquals(2, GameData.equippedGuns[1]);
        assertEquals(2, GameData.gunStates[2]);
        // Replacing gun 2 in slot 1 puts gun 2 back to owned (1).
        GameData.equipGun(1, 3);
        assertEquals(2, GameData.gunStates[3]);
        assertEquals(1, GameData.gunStates[2]);

        // The full-slots shift: slot 2 moves down over slot 1, then slot 2 is cleared.
        GameData.equipGun(2, 2);
        // For a moment gun 2 sits in both slots 1 and 2. Clearing slot 2 must leave it equipped
        // (2), because slot 1 still holds it.
        GameData.equipGun(1, GameData.equippedGuns[2]);
        GameData.clearSlot(2);
        assertEquals(-1, GameData.equippedGuns[2]);
        assertEquals(2, GameData.gunStates[2]);
        assertEquals(1, GameData.gunStates[3]);

        // Unequipping clears every slot holding the gun; it is owned again only after the last.
        GameData.equipGun(3, 2);
        for (int i = 0; i < GameData.equippedGuns.length; i++) {
            if (GameData.equippedGuns[i] == 2) {
                GameData.equipGun(i, -1);
            }
        }
        assertEquals(1, GameData.gunStates[2]);
        assertEquals(-1, GameData.equippedGuns[1]);
        assertEquals(-1, GameData.equippedGuns[3]);
    }

    @Test
    public void skillValueRisesWithLevelAndClamps() {
        for (int s = 0; s < 12; s++) {
            for (int level = 1; level <= 10; level++) {
                // Each skill's value rises strictly from level 0 to level 10.
                assertTrue(GameData.getSkillValue(s, level) > GameData.getSkillValue(s, level - 1));
            }
            // Levels above 10 and below 0 clamp to the end values.
            assertEquals(GameData.getSkillValue(s, 10), GameData.getSkillValue(s, 11));
            assertEquals(GameData.getSkillValue(s, 0), GameData.getSkillValue(s, -1));
        }
        // SkillEffects: ice 3000 + 500 * (level - 1) ms, radar 2000 + 1000 * (level - 1) ms
        assertEquals(7000, GameData.getSkillValue(4, 9));
        assertEquals(10000, GameData.getSkillValue(5, 9));
    }
}
