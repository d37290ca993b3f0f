package com.ly.a13.battle;

import android.content.Context;

import com.ly.a13.DLW.MainActivity;
import com.ly.a13.casino.CasinoScreen;
import com.ly.a13.util2.DeviceConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The player's progress and the fixed game tables, all static. Progress is kept in the private
 * file "saveData.wx" (see save for the order of the values).
 */
public final class GameData {
    private static final String SAVE_FILE = "saveData.wx";

    // Set once the save file has been read in this process.
    private static boolean loaded = false;

    public static int gold = 5000;
    public static int jewels = 10;

    // Level progress: -1 locked, 0 open without a rank, 1..3 best rank
    public static int[][] generalLevelStates = new int[12][6];
    public static int[][] hellLevelStates = new int[12][6];
    public static int difficulty = 0; // 0 normal, 1 hell
    public static int curBigLevel = 0;
    public static int curSmallLevel = 0;
    public static boolean hellOpened = false;
    public static int normalReward = 5;
    public static int hellReward = 500;

    public static CasinoScreen casinoScreen;
    public static boolean casinoMode = false;
    public static int goldSpinCount = 0;

    // Guns: state -1 locked, 0 buyable, 1 owned, 2 equipped
    public static int[] gunStates = new int[20];
    public static int[] equippedGuns = {0, -1, -1, -1, -1};
    // {price type (0 gold, 1 jewels only), price, prerequisite stage big*6+small}
    public static int[][] gunPrices = new int[20][3];
    // {0..60 bar, attack, 0, fire interval in ticks, 0, 0, attribute index, 0, 0, 0, 0, 0..60 bar}
    public static int[][] gunStats = new int[21][12];
    public static int[] gunFrames = new int[20];
    public static int newGunIndex = 0; // 0 means no new gun
    public static int curGunIndex = 0;

    // Gun 0 is the light gun
    public static int lightGunLevel = 0;
    public static boolean lightGunUpgraded = false;
    public static boolean newGunFlag = false;
    public static boolean newGunReady = false;
    private static final int[] lightGunPowers = {1, 2, 3, 4, 5, 6};

    // Characters: state -1 locked, 0 owned, 1 owned and chosen
    public static int[] roleStates = {1, -1, -1, -1};
    public static int currentCharacter = 0;
    public static int[] rolePrices = {20000, 40000, 80000};
    public static int[][] baseAbilities = {
        {30, 20, 20, 10},
        {20, 30, 10, 20},
        {10, 20, 30, 20},
        {20, 10, 20, 30}
    };
    public static int[][] characterAttributes = new int[4][4];
    public static int[] abilityCosts = {1000, 2000, 3000, 4000, 6000, 8000, 10000, 13000, 16000};
    // Columns 0..2 are the battle skills (active ids 0..5), 3..6 passive skills
    public static int[][] roleSkills = {
        {1, 2, 3, 6, 7, 8, 9},
        {0, 2, 4, 6, 7, 10, 11},
        {0, 3, 5, 6, 8, 9, 10},
        {1, 4, 5, 7, 8, 9, 11}
    };
    public static int[] heroTypes = {0, 1, 2};

    public static int[] skillLevels = new int[12];
    public static int[] skillStock = new int[6];
    public static int[] skillUpgradeCosts = {1000, 2000, 3000, 5000, 7000, 10000, 13000, 17000, 21000, 26000};
    public static int[] skillBaseTimes = {6000, 8000, 5000, 6000, 7000, 5000};
    public static String[] skillDescriptions = {
        "Bombs rain down on the enemies.",
        "Your gun fires at top power for a while.",
        "A shield takes the enemies' hits.",
        "Lightning strikes the enemies.",
        "Freezes every enemy for a while.",
        "A radar beam sweeps the field.",
        "Raises the damage of every gun.",
        "Raises your maximum HP.",
        "Chance of a critical hit.",
        "Chance of a head shot.",
        "Bullets fly faster.",
        "Reloads faster."
    };
    // Value of each skill at levels 0..10; skills 4 and 5 are durations in ms
    private static final int[][] skillValues = {
        {0, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110},
        {0, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28},
        {0, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550},
        {0, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165},
        {0, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 6500, 7000, 7500},
        {0, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000},
        {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50},
        {0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200},
        {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30},
        {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30},
        {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50},
        {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50}
    };
    private static final int[] skillSlots = new int[3];
    public static int[] weaponLevels = {100, 150, 200, 300}; // power percent per weapon level

    public static int reviveCount = 1;
    public static boolean reviveGuideDone = false;
    public static int musicIndex = 0;
    public static int gameStatus = 0;
    public static float[] popupScales = {0.2F, 0.5F, 0.8F, 1.1F, 1.0F};
    public static float[] flashFrames = {0.3F, 0.6F, 0.9F, 1.2F, 1.1F, 1.0F};
    public static int[] bulletTypeIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public static boolean useNewBullet = false;
    public static int bulletStyle = 1;
    public static int[] enemyTypeIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    public static int[] dieImageTypes = {0, 1};
    // {0, 0, kill count}
    public static int[][] achievementRules = {
        {0, 0, 10}, {0, 0, 30}, {0, 0, 60}, {0, 0, 100}, {0, 0, 140}
    };
    public static int[] achievementStates = {-1, -1, -1, -1, -1};
    public static int newAchievementIndex = 0;
    public static boolean tutorialEnabled = true;

    public static boolean firstPurchaseDone = false;
    public static int bonusItemCount = 0;
    public static boolean activated = false;
    public static boolean activationPending = false;
    public static int taskProgress = 0;
    public static boolean[] rewardReceived = new boolean[3];
    public static int signState = 0;

    public static int helpPage = 0;
    public static boolean openCharacterView = false;
    public static boolean openChooseGun = false;
    public static boolean openLevelSelect = false;
    public static boolean isDrawLoading = false;
    public static int loadProgress = 0;
    public static boolean battleStarting = false;
    public static int battleState = 0;

    // [big*6+small][wave] = {ticks between spawns, warning banner, 0 x6, seven (type, count) pairs}
    public static int[][][] levelEnemyData = new int[72][][];
    // [big*6+small] = the map object {x, y, hp}, then an item a row {x, y, hp, goods (0 gold,
    // 1 jewels), amount}
    public static int[][][] levelMapData = new int[72][][];

    static {
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 6; j++) {
                generalLevelStates[i][j] = -1;
                hellLevelStates[i][j] = -1;
            }
        }
        generalLevelStates[0][0] = 0;

        // Gun 0 equipped, gun 1 buyable, the rest open by stage
        for (int g = 0; g < gunStates.length; g++) {
            gunStates[g] = -1;
            gunPrices[g][0] = 0;
            gunPrices[g][1] = g * 3000;
            gunPrices[g][2] = g < 2 ? 0 : (g - 1) * 4 - 1;
        }
        gunStates[0] = 2;
        gunStates[1] = 0;
        gunPrices[4][0] = 1;
        gunPrices[4][1] = 50;
        gunPrices[19][0] = 1;
        gunPrices[19][1] = 200;
        for (int g = 0; g < gunStats.length; g++) {
            gunStats[g][0] = 10 + g * 2;
            gunStats[g][1] = 10 + g * 4;
            gunStats[g][3] = Math.max(1, 10 - g / 2);
            gunStats[g][6] = g % 4;
            gunStats[g][11] = 12 + g * 2;
        }

        for (int c = 0; c < 4; c++) {
            for (int a = 0; a < 4; a++) {
                characterAttributes[c][a] = baseAbilities[c][a];
            }
        }

        // Level 0 is two waves of three type-0 enemies; later levels get more waves, faster
        // spawns and newer types (the three newest up to min(15, L/5+1)).
        for (int l = 0; l < levelEnemyData.length; l++) {
            int waves = Math.min(6, 2 + l / 12);
            int maxType = Math.min(15, l / 5 + 1);
            levelEnemyData[l] = new int[waves][22];
            for (int w = 0; w < waves; w++) {
                int[] row = levelEnemyData[l][w];
                row[0] = 40 - l / 3;
                row[1] = w == waves - 1 ? 1 : 0;
                if (l == 0) {
                    row[8] = 0;
                    row[9] = 3;
                    continue;
                }
                for (int p = 0; p < 3 && maxType - p >= 0; p++) {
                    row[8 + p * 2] = maxType - p;
                    row[9 + p * 2] = 2 + l / 12 + w / 2;
                }
            }
        }

        // The map object stands low on one side of the base, the items low on both sides, below
        // the enemies' ways in; each level they get tougher and the gold richer.
        for (int l = 0; l < levelMapData.length; l++) {
            int side = l % 2 == 0 ? 1 : -1;
            levelMapData[l] = new int[][]{
                {400 + side * 300, 365, 60 + l * 10},
                {400 - side * 220, 375, 20 + l * 2, 0, 100 + l * 20},
                {400 - side * 330, 375, 20 + l * 2, 0, 100 + l * 20},
                {400 + side * 190, 375, 30 + l * 3, 1, 1}
            };
        }
    }

    public static int getGold() {
        return gold;
    }

    public static int getJewels() {
        return jewels;
    }

    public static int getLightGunPower(int level) {
        return lightGunPowers[Math.min(level, lightGunPowers.length - 1)];
    }

    public static int getSkillValue(int skill, int level) {
        if (level < 0) {
            level = 0;
        } else if (level > 10) {
            level = 10;
        }
        return skillValues[skill][level];
    }

    /** The three battle skills of the current character; the same array every call. */
    public static int[] getSkillSlots() {
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = roleSkills[currentCharacter][i];
        }
        return skillSlots;
    }

    /**
     * Puts gun (or -1 for none) in slot. The gun that was there goes back to owned unless it is
     * still in another slot.
     */
    public static void equipGun(int slot, int gun) {
        int old = equippedGuns[slot];
        equippedGuns[slot] = gun;
        if (old != -1) {
            boolean stillEquipped = false;
            for (int i = 0; i < equippedGuns.length; i++) {
                if (equippedGuns[i] == old) {
                    stillEquipped = true;
                }
            }
            if (!stillEquipped) {
                gunStates[old] = 1;
            }
        }
        if (gun != -1) {
            gunStates[gun] = 2;
        }
        save();
    }

    /** Empties slot without touching gun states; the gun was just moved to another slot. */
    public static void clearSlot(int slot) {
        equippedGuns[slot] = -1;
    }

    /** Makes every locked gun whose prerequisite stage has a rank buyable. */
    public static void unlockGuns() {
        for (int g = 0; g < gunStates.length; g++) {
            int v = gunPrices[g][2];
            if (gunStates[g] == -1 && generalLevelStates[v / 6][v % 6] >= 1) {
                gunStates[g] = 0;
                newGunIndex = g;
            }
        }
    }

    /** A learned active skill can be fired in battle; its cooldown limits it. */
    public static void beforeBattle() {
        for (int s = 0; s < skillStock.length; s++) {
            skillStock[s] = skillLevels[s];
        }
    }

    public static void onGunUnlocked() {
        newGunFlag = true;
    }

    /** Loads the save file once per process; without a file the defaults stay. */
    public static void init() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            FileInputStream fis = MainActivity.getContext().openFileInput(SAVE_FILE);
            DataInputStream dis = new DataInputStream(fis);
            DeviceConfig.soundEnabled = dis.readBoolean();
            gold = dis.readInt();
            jewels = dis.readInt();
            for (int i = 0; i < gunStates.length; i++) {
                gunStates[i] = dis.readInt();
            }
            for (int i = 0; i < equippedGuns.length; i++) {
                equippedGuns[i] = dis.readInt();
            }
            lightGunLevel = dis.readInt();
            lightGunUpgraded = dis.readBoolean();
            for (int i = 0; i < skillLevels.length; i++) {
                skillLevels[i] = dis.readInt();
            }
            for (int i = 0; i < characterAttributes.length; i++) {
                for (int j = 0; j < characterAttributes[i].length; j++) {
                    characterAttributes[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < roleStates.length; i++) {
                roleStates[i] = dis.readInt();
            }
            currentCharacter = dis.readInt();
            for (int i = 0; i < generalLevelStates.length; i++) {
                for (int j = 0; j < generalLevelStates[i].length; j++) {
                    generalLevelStates[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < hellLevelStates.length; i++) {
                for (int j = 0; j < hellLevelStates[i].length; j++) {
                    hellLevelStates[i][j] = dis.readInt();
                }
            }
            curBigLevel = dis.readInt();
            curSmallLevel = dis.readInt();
            difficulty = dis.readInt();
            for (int i = 0; i < achievementStates.length; i++) {
                achievementStates[i] = dis.readInt();
            }
            reviveCount = dis.readInt();
            goldSpinCount = dis.readInt();
            firstPurchaseDone = dis.readBoolean();
            bonusItemCount = dis.readInt();
            activated = dis.readBoolean();
            for (int i = 0; i < rewardReceived.length; i++) {
                rewardReceived[i] = dis.readBoolean();
            }
            taskProgress = dis.readInt();
            signState = dis.readInt();
            dis.close();
            fis.close();
        } catch (Exception e) {}
    }

    /** Writes the progress in the order init reads it. Errors are ignored. */
    public static void save() {
        try {
            FileOutputStream fos = MainActivity.getContext().openFileOutput(SAVE_FILE, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeBoolean(DeviceConfig.soundEnabled);
            dos.writeInt(gold);
            dos.writeInt(jewels);
            for (int i = 0; i < gunStates.length; i++) {
                dos.writeInt(gunStates[i]);
            }
            for (int i = 0; i < equippedGuns.length; i++) {
                dos.writeInt(equippedGuns[i]);
            }
            dos.writeInt(lightGunLevel);
            dos.writeBoolean(lightGunUpgraded);
            for (int i = 0; i < skillLevels.length; i++) {
                dos.writeInt(skillLevels[i]);
            }
            for (int i = 0; i < characterAttributes.length; i++) {
                for (int j = 0; j < characterAttributes[i].length; j++) {
                    dos.writeInt(characterAttributes[i][j]);
                }
            }
            for (int i = 0; i < roleStates.length; i++) {
                dos.writeInt(roleStates[i]);
            }
            dos.writeInt(currentCharacter);
            for (int i = 0; i < generalLevelStates.length; i++) {
                for (int j = 0; j < generalLevelStates[i].length; j++) {
                    dos.writeInt(generalLevelStates[i][j]);
                }
            }
            for (int i = 0; i < hellLevelStates.length; i++) {
                for (int j = 0; j < hellLevelStates[i].length; j++) {
                    dos.writeInt(hellLevelStates[i][j]);
                }
            }
            dos.writeInt(curBigLevel);
            dos.writeInt(curSmallLevel);
            dos.writeInt(difficulty);
            for (int i = 0; i < achievementStates.length; i++) {
                dos.writeInt(achievementStates[i]);
            }
            dos.writeInt(reviveCount);
            dos.writeInt(goldSpinCount);
            dos.writeBoolean(firstPurchaseDone);
            dos.writeInt(bonusItemCount);
            dos.writeBoolean(activated);
            for (int i = 0; i < rewardReceived.length; i++) {
                dos.writeBoolean(rewardReceived[i]);
            }
            dos.writeInt(taskProgress);
            dos.writeInt(signState);
            dos.close();
            fos.close();
        } catch (Exception e) {}
    }
}
