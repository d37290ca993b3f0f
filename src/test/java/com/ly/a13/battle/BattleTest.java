package com.ly.a13.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.casino.ChooseGunScreen;
import com.ly.a13.casino.LevelSelectScreen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.casino.ShopDialog;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SweptCollision;
import com.ly.a13.util2.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Battles run on GameLogic's thread in real time, so the waits below count frames up to a limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    private GameDriver game;

    private void startGame() {
        game = new GameDriver();
        Arrays.fill(TutorialGuide.getInstance().guideFlag, 1);
    }

    private void battle(int big, int small) {
        GameData.curBigLevel = big;
        GameData.curSmallLevel = small;
        MainActivity.getInstance().loadScreen(new MainGameScreen());
        assertTrue(until(20, () -> MainGameScreen.instance != null && GameLogic.getPlayerState() != null));
    }

    private boolean until(int maxFrames, BooleanSupplier done) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            game.frames(1);
        }
        return done.getAsBoolean();
    }

    private static List<Enemy> field() {
        return Arrays.asList((Enemy[]) GameLogic.getActiveEntities().toArray(new Enemy[0]));
    }

    /** Taps the enemies, one tap every two frames, until done. */
    private boolean shoot(int maxFrames, BooleanSupplier done) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i += 2) {
            List<Enemy> enemies = field();
            if (!enemies.isEmpty()) {
                Enemy enemy = enemies.get(i / 2 % enemies.size());
                game.tap((int) enemy.x, (int) enemy.y);
            }
            game.frames(2);
        }
        return done.getAsBoolean();
    }

    private static PlayerState base() {
        return GameLogic.getPlayerState();
    }

    private static PlayerController level() {
        return GameLogic.getPlayerController();
    }

    private static int shots() {
        return ReflectionHelpers.<List<?>>getField(base(), "shots").size();
    }

    @Test
    public void hitTestsFindBoxesMetOnADiagonalStepAndOnShortSegments() {
        // the x gap of 50 closes at 0.625 of the step, when the boxes still overlap on y
        assertNotNull(SweptCollision.clipSweptBox(0, 0, 10, 10, 80, 40, 60, 30, 10, 10, 0, 0));
        // faster on y, the box has passed above the other when the x gap closes
        assertNull(SweptCollision.clipSweptBox(0, 0, 10, 10, 80, 80, 60, 30, 10, 10, 0, 0));
        assertTrue(GameUtils.segmentHitsRect(0, 0, 5, 0, -5, -5, 10, 10));
    }

    @Test
    public void levelWonByTappingFromChooseGunRanksItAndReplayRestartsIt() {
        startGame();
        menuToChooseGun();
        startBattle();

        // waves: 0-0's rows are two waves of three type-0 enemies, the second with a warning
        assertEquals(2, level().getWaveCount());
        assertEquals(3, level().getWaveGoal());
        assertTrue(until(80, () -> !field().isEmpty()));
        assertEquals(0, field().get(0).type);
        BattleScreen hud = GameLogic.getBattleScreen();
        assertTrue(shoot(600, () -> level().getWaveIndex() == 1));
        assertEquals(3, level().getKillCount());
        assertTrue(until(3, () -> ReflectionHelpers.<Boolean>getField(hud, "warnActive")));
        assertTrue(shoot(900, () -> MainGameScreen.state == 2));

        // the win was settled once: six kills, 0-0 ranked and 0-1 open
        assertEquals(6, level().getKillCount());
        assertEquals(6, GameData.taskProgress);
        assertTrue(GameData.generalLevelStates[0][0] >= 1);
        assertEquals(0, GameData.generalLevelStates[0][1]);
        assertEquals(1, GameData.curSmallLevel);
        int gold = GameData.gold;
        level().start();
        level().start();
        assertEquals(gold, GameData.gold);

        // replay: the played level again from wave 0
        game.frames(8);
        game.tap(210, 364);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertEquals(0, GameData.curSmallLevel);
        assertEquals(0, level().getCurSmallLevel());
        assertEquals(0, level().getWaveIndex());
        assertEquals(0, level().getKillCount());
        assertEquals(100, base().getCurHp());
        assertTrue(field().isEmpty());

        // the pause menu's main menu leads to the level select, which shows the result
        leaveBattle();
        Button[] stages = ReflectionHelpers.getField(game.activity.getScreen(), "levelButtons");
        Object[] ranks = ReflectionHelpers.getField(game.activity.getScreen(), "countImages");
        assertTrue(Arrays.asList(ranks).contains(stages[0].overlayImage));
        assertNull(stages[1].overlayImage);
        assertNotNull(stages[2].overlayImage);
    }

    /** The hp that one tap's shot takes from the first enemy on the field. */
    private int shotDamage() {
        assertTrue(until(120, () -> !field().isEmpty()));
        Enemy enemy = field().get(0);
        int hp = enemy.hp;
        game.tap((int) enemy.x, (int) enemy.y);
        assertTrue(until(20, () -> enemy.hp != hp));
        return hp - enemy.hp;
    }

    /** From the menu to 0-0's choose-gun screen. */
    private void menuToChooseGun() {
        game.frames(120);
        game.tap(400, 350);
        assertTrue(until(10, () -> game.activity.getScreen() instanceof LevelSelectScreen));
        stageZero();
    }

    private void stageZero() {
        game.tap(75, 425);
        assertTrue(until(20, () -> game.activity.getScreen() instanceof ChooseGunScreen));
        game.frames(5);
    }

    private void startBattle() {
        game.tap(712, 451);
        assertTrue(until(20, () -> MainGameScreen.instance != null && GameLogic.getPlayerState() != null));
    }

    /** The pause menu's main menu, which leads to the level select. */
    private void leaveBattle() {
        game.tap(764, 31);
        assertTrue(until(10, () -> MainGameScreen.state == 1));
        game.frames(8);
        game.tap(400, 328);
        assertTrue(until(20, () -> game.activity.getScreen() instanceof LevelSelectScreen));
    }

    /** Taps a choose-gun control, then the confirm button of the dialog it opens. */
    private void buy(int x, int y) {
        game.tap(x, y);
        game.frames(8);
        game.tap(303, 324);
        game.frames(3);
    }

    @Test
    public void shotsDealTheChooseGunPanelsDamageWithTheHerosAttributeAndSkillSix() {
        startGame();
        menuToChooseGun();
        startBattle();
        // the light gun's 20 at hero 0's attribute 0 (30%)
        assertEquals(6, shotDamage());
        leaveBattle();
        stageZero();
        game.tap(240, 36);
        game.frames(3);
        buy(745, 150);
        assertEquals(40, GameData.characterAttributes[0][0]);
        startBattle();
        assertEquals(8, shotDamage());
        // skill 6 (hero 0's fourth skill button) adds 5% at level 1
        leaveBattle();
        stageZero();
        game.tap(240, 36);
        game.frames(3);
        buy(62, 357);
        assertEquals(1, GameData.skillLevels[6]);
        startBattle();
        assertEquals(9, shotDamage());
    }

    @Test
    public void baseLeftAloneFallsOnceAndGameOverOffersReviveBillingAndLevels() {
        startGame();
        battle(0, 0);
        long start = System.currentTimeMillis();
        boolean[] hitShown = new boolean[1];
        assertTrue(until(900, () -> {
            hitShown[0] |= GameLogic.getBattleScreen().stage == 1;
            return MainGameScreen.state == 3;
        }));
        long seconds = (System.currentTimeMillis() - start) / 1000;
        assertTrue("lost after " + seconds + " s", seconds >= 15 && seconds <= 40);
        assertTrue(hitShown[0]);
        assertEquals(0, base().getCurHp());

        // a later blow does not end the battle again (entering game over restarts its animation)
        game.frames(8);
        base().hurt(10);
        assertEquals(5, (int) ReflectionHelpers.getField(MainGameScreen.instance, "animFrame"));

        // revive: full hp, shield and lightning; the shield takes the blows before the base
        game.tap(590, 364);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertEquals(0, GameData.reviveCount);
        assertEquals(100, base().getCurHp());
        SkillEffects skills = GameLogic.getSkillEffects();
        assertTrue(skills.hasShield());
        assertTrue(Arrays.stream(skills.skillSlots).anyMatch(id -> id == 3));
        base().hurt(30);
        assertEquals(100, base().getCurHp());
        // the lightning kills the enemies at the base
        assertTrue(until(40, () -> level().getKillCount() == 3));
        base().hurt(1000);
        assertFalse(skills.hasShield());
        assertEquals(100, base().getCurHp());
        base().hurt(100);
        assertTrue(until(3, () -> MainGameScreen.state == 3));

        // no revive left: the purchase goes to billing, which answers unpaid
        game.frames(8);
        game.tap(590, 364);
        game.frames(5);
        assertEquals(3, MainGameScreen.state);
        assertEquals(0, GameData.reviveCount);
        game.tap(400, 364);
        assertTrue(until(20, () -> game.activity.getScreen() instanceof ChooseGunScreen));
    }

    @Test
    public void tapsFireTheCurrentGunHudTapsDoNotAndTheWheelSwitchesGuns() {
        startGame();
        GameData.equippedGuns[1] = 3;
        battle(0, 0);
        assertTrue(until(120, () -> !field().isEmpty()));
        Enemy first = field().get(0);
        // the light gun: 6 of the type-0 enemy's 20 hp (power 20 at 30% for hero 0's attribute 0)
        game.tap((int) first.x, (int) first.y);
        assertTrue(until(3, () -> shots() == 1));
        assertTrue(until(20, () -> first.hp == 14));

        // the HUD's controls take their taps: the skill button (no stock), add hp, the wheel
        int jewels = GameData.jewels;
        game.tap(48, 437);
        game.tap(218, 38);
        game.tap(528, 447);
        game.frames(8);
        assertEquals(0, shots());
        assertFalse(GameLogic.getSkillEffects().hasSuperWeapon());
        assertEquals(jewels - 3, GameData.jewels);
        assertTrue(until(10, () -> GameLogic.getBattleScreen().state == 2));
        // the wheel's slot 1 makes gun 3 the current gun: 44 at attribute 3's 10%, so 4 a shot
        game.tap(528, 334);
        game.frames(3);
        assertEquals(1, GameData.curGunIndex);
        assertEquals(0, shots());
        for (int i = 0; i < 20 && level().getKillCount() == 0; i++) {
            game.tap((int) first.x, (int) first.y);
            game.frames(2);
        }
        assertEquals(-2, first.hp);

        // a kill counts once, however many hits follow
        assertTrue(until(120, () -> !field().isEmpty()));
        Enemy second = field().get(0);
        second.addHp(-100);
        second.checkDeath();
        second.addHp(-5);
        second.onHit();
        second.checkDeath();
        assertEquals(2, level().getKillCount());
        assertEquals(2, GameData.taskProgress);
        assertEquals(2, level().getWaveProgress());
        assertTrue(until(3, () -> !field().contains(second)));
    }

    /** Advance per logic tick (PlayerState.ticksPlayed counts them) of a walking enemy, over 10 frames. */
    private float speed(Enemy enemy) {
        float y = enemy.y;
        int tick = base().ticksPlayed;
        game.frames(10);
        return (enemy.y - y) / (base().ticksPlayed - tick);
    }

    @Test
    public void skillButtonsFireFromStockAndEachSkillActs() {
        startGame();
        Arrays.fill(GameData.skillLevels, 5);
        Arrays.fill(GameData.skillStock, 1);
        int[] wave = new int[22];
        wave[0] = 1;
        wave[9] = 6;
        GameData.levelEnemyData[0] = new int[][]{wave, wave};
        GameData.currentCharacter = 1;
        battle(0, 0);
        assertTrue(until(120, () -> field().size() == 6));
        SkillEffects skills = GameLogic.getSkillEffects();
        BattleScreen hud = GameLogic.getBattleScreen();

        // ice (character 1's third skill) freezes the enemies while it holds
        game.tap(232, 437);
        assertTrue(until(5, skills::hasIce));
        List<Enemy> enemies = field();
        assertEquals(0, speed(enemies.get(0)), 0);
        // lightning hurts the enemies within 150 of the base, here the first one
        for (int i = 0; i < 6; i++) {
            enemies.get(i).x = 150 + i * 100;
            enemies.get(i).y = i == 0 ? 330 : 80;
        }
        enemies.get(0).x = 400;
        GameData.currentCharacter = 0;
        hud.resetSkillFlags();
        game.tap(232, 437);
        assertTrue(until(30, () -> level().getKillCount() == 1));
        game.frames(5);
        for (int i = 1; i < 6; i++) {
            assertEquals(20, enemies.get(i).hp);
        }
        // the shield takes the base's blows
        game.tap(140, 437);
        assertTrue(until(5, skills::hasShield));
        base().hurt(10);
        assertEquals(100, base().getCurHp());
        skills.clearAll();

        // the super weapon triples the light gun's 9 (20 at 45%: hero 1's 20 and skill 6's 25)
        hud.resetSkillFlags();
        game.tap(48, 437);
        assertTrue(until(5, skills::hasSuperWeapon));
        game.tap(100, 300);
        assertTrue(until(3, () -> shots() == 1));
        assertEquals(27, ReflectionHelpers.<List<float[]>>getField(base(), "shots").get(0)[6], 0);
        // radar (character 2's third skill) halves the enemies' pace
        float pace = speed(enemies.get(5));
        GameData.currentCharacter = 2;
        hud.resetSkillFlags();
        game.tap(232, 437);
        assertTrue(until(5, skills::hasRadar));
        float slowed = speed(enemies.get(5));
        assertTrue(pace + " then " + slowed, slowed > pace * 0.3 && slowed < pace * 0.7);
        // bombs hurt every enemy under them
        game.tap(48, 437);
        assertTrue(until(120, () -> level().getKillCount() == 6));
        // the gun comes back after the super weapon's 6 s
        assertTrue(until(150, () -> !skills.hasSuperWeapon()));
        assertEquals(0, (int) ReflectionHelpers.getField(base(), "weaponLevel"));
    }

    @Test
    public void addHpRefillsForThreeJewelsAndThePauseMenuAnswers() {
        startGame();
        battle(0, 0);
        game.frames(5);
        base().hurt(40);
        game.tap(218, 38);
        assertTrue(until(5, () -> base().getCurHp() == 100));
        assertEquals(7, GameData.jewels);

        // the pause button and the activity's pause open the pause menu; continue goes on
        game.tap(764, 31);
        assertTrue(until(5, () -> MainGameScreen.state == 1));
        assertTrue(GameLogic.getInstance().isPaused());
        game.frames(8);
        game.tap(400, 148);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        game.controller.pause();
        game.controller.resume();
        assertEquals(1, MainGameScreen.state);
        game.frames(8);
        game.tap(400, 268);
        game.frames(3);
        assertFalse(DeviceConfig.soundEnabled);
        game.tap(400, 268);
        game.frames(3);
        assertTrue(DeviceConfig.soundEnabled);
        // play again
        base().hurt(30);
        game.tap(400, 208);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertEquals(100, base().getCurHp());

        // with fewer than 3 jewels the game pauses and the jewel-shortage dialog opens
        GameData.jewels = 2;
        game.tap(218, 38);
        assertTrue(until(5, () -> game.activity.getDialog() instanceof ShopDialog));
        assertTrue(GameLogic.getInstance().isPaused());
        assertEquals(2, GameData.jewels);
        assertEquals(100, base().getCurHp());
    }

    /** Taps the point every two frames until done, then lets the shots in flight land. */
    private boolean tapUntil(int[] at, BooleanSupplier done) {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            game.tap(at[0], at[1]);
            game.frames(2);
        }
        return until(20, done);
    }

    private static int pixel(int[] at) {
        return MainActivity.getGameView().getFrame().getPixel(at[0], at[1]);
    }

    @Test
    public void tappingAMapItemUntilItBreaksCreditsItsGoodsOnce() {
        startGame();
        menuToChooseGun();
        startBattle();
        int[] item = GameData.levelMapData[0][1];
        assertEquals(0, item[3]);
        game.frames(1);
        assertEquals(0xFFF0C020, pixel(item));
        int gold = GameData.gold;
        assertTrue(tapUntil(item, () -> GameData.gold != gold));
        assertEquals(gold + item[4], GameData.gold);
        // broken, it is neither drawn nor hit: the shots fly to the point and give nothing more
        tapUntil(item, () -> false);
        assertEquals(gold + item[4], GameData.gold);
        assertTrue(pixel(item) != 0xFFF0C020);
    }

    @Test
    public void bombsBreakTheMapObjectAndTheItemsUnderThem() {
        startGame();
        GameData.currentCharacter = 1; // its first skill is the bombs
        GameData.skillStock[0] = 1;
        GameData.skillLevels[0] = 5; // 60 a bomb
        int gold = GameData.gold;
        int jewels = GameData.jewels;
        battle(0, 0);
        game.frames(3);
        game.tap(48, 437);
        int[][] map = GameData.levelMapData[0];
        assertTrue(until(120, () -> GameData.jewels != jewels));
        game.frames(20);
        assertEquals(jewels + map[3][4], GameData.jewels);
        assertEquals(gold + map[1][4] + map[2][4], GameData.gold);
        assertTrue(MapManager.hasBonus());
    }

    @Test
    public void aBrokenMapObjectMakesTheWinPayHellRewardMore() {
        startGame();
        GameData.generalLevelStates[0][1] = 0; // each win of 0-0 pays as a replay's
        int[] wave = new int[22];
        wave[0] = 40;
        wave[9] = 1;
        GameData.levelEnemyData[0] = new int[][]{wave};
        battle(0, 0);
        assertTrue(tapUntil(GameData.levelMapData[0][0], MapManager::hasBonus));
        int gold = GameData.gold;
        assertTrue(shoot(300, () -> MainGameScreen.state == 2));
        int withBonus = GameData.gold - gold;

        game.frames(8);
        game.tap(210, 364);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        gold = GameData.gold;
        assertTrue(shoot(300, () -> MainGameScreen.state == 2));
        assertEquals(GameData.hellReward, withBonus - (GameData.gold - gold));
    }

    @Test
    public void playingALevelAgainPutsTheMapObjectAndItemsBack() {
        startGame();
        battle(0, 0);
        int[][] rows = GameData.levelMapData[0];
        int jewels = GameData.jewels;
        assertTrue(tapUntil(rows[3], () -> GameData.jewels != jewels));
        assertTrue(tapUntil(rows[0], MapManager::hasBonus));

        // the pause menu's "play again"
        game.tap(764, 31);
        assertTrue(until(10, () -> MainGameScreen.state == 1));
        game.frames(8);
        game.tap(400, 208);
        assertTrue(until(5, () -> MainGameScreen.state == 0));
        assertFalse(MapManager.hasBonus());
        MapManager map = GameLogic.getMapManager();
        assertTrue(map.collides(rows[0][0], rows[0][1], 1, 1, 0, 0));
        assertEquals(3, map.findHitItem(rows[3][0], rows[3][1], 1, 1, 0, 0)[4]);
        assertTrue(tapUntil(rows[3], () -> GameData.jewels == jewels + 2));
    }
}
