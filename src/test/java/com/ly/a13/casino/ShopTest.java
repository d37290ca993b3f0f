/*
 * Tests the shop panel and the paid items through the billing stub. shopState and selectedIndex
 * are read from the activity's session, lastPay reads the stub's last log line, and
 * BillingService.answerPaid(true) switches the stub to paid. The tests open the shop from each
 * screen and tap every item's panel; they check that unpaid answers grant nothing while paid ones
 * grant goods and one first-purchase bonus, and they cover the activation dialog and the revive
 * pay point.
 */
package com.ly.a13.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import billing.BillingService;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.GameDriver;
import com.ly.a13.battle.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    private static int shopState(GameDriver game) {
        // The value is 2 while an item's panel is open and 0 once the panel closes.
        return ReflectionHelpers.getField(game.activity.getSession(), "shopState");
    }

    private static void back(GameDriver game) {
        // Only a key-down is sent; two frames let the shop close.
        game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.frames(2);
    }

    /** Level select, stage 0 of the selected level, the choose-gun screen. */
    static GameDriver toChooseGun() {
        GameDriver game = LevelSelectTest.toLevelSelect();
        // (75, 425) is stage 0 of the selected level.
        game.tap(75, 425);
        game.frames(6);
        assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);
        return game;
    }

    /** Shop from the menu, then a tap on an item; the confirm panel must open for it. */
    private static void openItem(GameDriver game, int x, int y, int item) {
        game.tap(x, y);
        game.frames(3);
        assertEquals(2, shopState(game));
        assertEquals(item, (int) ReflectionHelpers.getField(game.activity.getSession(), "selectedIndex"));
    }

    private static String lastPay() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BillingService");
        // Gives an empty string when the stub has logged nothing yet, otherwise its "pay N: paid"
        // or "pay N: unpaid" line.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void shopOpensFromMenuChooseGunAndBattleAndClosesBackToThem() {
        GameDriver game = new GameDriver();
        game.frames(120);
        // (45, 430) opens the shop from the menu, (756, 36) from choose gun and (766, 448) from
        // battle; (685, 75) or the back key closes it, and the same screen stays.
        game.tap(45, 430);
        game.frames(8);
        assertTrue(game.activity.isShopOpen());
        game.tap(685, 75);
        game.frames(3);
        assertFalse(game.activity.isShopOpen());
        assertTrue(game.activity.getScreen() instanceof MainMenuScreen);

        LevelSelectTest.skipTutorial();
        game.tap(400, 350);
        game.frames(3);
        game.tap(500, 300);
        game.frames(3);
        game.tap(75, 425);
        game.frames(6);
        game.tap(756, 36);
        game.frames(8);
        assertTrue(game.activity.isShopOpen());
        back(game);
        assertFalse(game.activity.isShopOpen());
        assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);

        // The battle screen is loaded directly, and 30 frames let it start.
        game.activity.loadScreen(new MainGameScreen());
        game.frames(30);
        game.tap(766, 448);
        game.frames(8);
        assertTrue(game.activity.isShopOpen());
        game.tap(685, 75);
        game.frames(3);
        assertFalse(game.activity.isShopOpen());
        assertTrue(game.activity.getScreen() instanceof MainGameScreen);
    }

    @Test
    public void everyItemOpensItsPanelAndUnpaidBillingGrantsNothing() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(45, 430);
        game.frames(8);
        // Each row holds tap x, tap y, the expected selectedIndex and the expected payCode; the
        // first two spots both select item 0 with pay code 2.
        int[][] items = {{560, 370, 0, 2}, {400, 320, 0, 2}, {220, 157, 1, 1}, {340, 157, 2, 3}, {460, 157, 3, 4}, {580, 157, 4, 5}};
        for (int[] item : items) {
            openItem(game, item[0], item[1], item[2]);
            // (300, 320) pays: the panel closes, MainActivity stores the pay code and the session
            // as listener, and the stub answers unpaid.
            game.tap(300, 320);
            game.frames(3);
            assertEquals(0, shopState(game));
            assertEquals(item[3], MainActivity.payCode);
            assertSame(game.activity.getSession(), MainActivity.purchaseListener);
            assertEquals("pay " + item[3] + ": unpaid", lastPay());
        }
        // Unpaid answers leave the starting 5000 gold and 10 jewels, the last gun at -1 and no
        // first purchase.
        assertEquals(5000, GameData.gold);
        assertEquals(10, GameData.jewels);
        assertEquals(-1, GameData.gunStates[GameData.gunStates.length - 1]);
        assertFalse(GameData.firstPurchaseDone);

        // cancel, the small close button and a tap outside close the panel without paying
        int[][] closers = {{500, 320}, {576, 128}, {60, 450}};
        for (int[] closer : closers) {
            openItem(game, 220, 157, 1);
            game.tap(closer[0], closer[1]);
            game.frames(3);
            assertEquals(0, shopState(game));
            assertTrue(game.activity.isShopOpen());
        }
        // Closing a panel reaches no billing, so the last log line is still item 4's pay code 5.
        assertEquals("pay 5: unpaid", lastPay());
    }

    @Test
    public void paidShopItemsGrantTheGoodsAndTheFirstPurchaseBonusOnce() {
        GameDriver game = new GameDriver();
        game.frames(120);
        game.tap(45, 430);
        game.frames(8);
        // From here on the stub answers paid.
        BillingService.answerPaid(true);
        openItem(game, 340, 157, 2);
        game.tap(300, 320);
        game.frames(3);
        // Item 2 (pay code 3) adds 10000 gold and 120 jewels (100 + 20) and sets
        // firstPurchaseDone; item 0 then adds 150000 gold and no jewels.
        assertEquals(10 + 100 + 20, GameData.jewels);
        assertEquals(5000 + 10000, GameData.gold);
        assertTrue(GameData.firstPurchaseDone);
        assertTrue(ReflectionHelpers.getField(game.activity.getSession(), "showSuccess"));
        openItem(game, 560, 370, 0);
        game.tap(300, 320);
        game.frames(3);
        assertEquals(5000 + 10000 + 150000, GameData.gold);
        assertEquals(130, GameData.jewels);
        // Item 4 sets the last gun's state to 1.
        openItem(game, 580, 157, 4);
        game.tap(300, 320);
        game.frames(3);
        assertEquals(1, GameData.gunStates[GameData.gunStates.length - 1]);

        // saved
        GameData.gold = 0;
        game.restart();
        game.frames(45);
        // 165000 = 5000 + 10000 + 150000, reloaded from the save.
        assertEquals(165000, GameData.gold);
        assertTrue(GameData.firstPurchaseDone);
    }

    @Test
    public void activationAtLevel1To4StaysInForceUntilPaid() {
        GameDriver game = LevelSelectTest.toLevelSelect();
        // Opens stage 3 of level 0; (465, 425) enters it, and on choose gun (712, 451) brings up
        // dialog type 8, whose confirm asks billing for pay code 0.
        GameData.generalLevelStates[0][3] = 0;
        game.tap(465, 425);
        game.frames(6);
        assertEquals(3, GameData.curSmallLevel);
        for (int attempt = 0; attempt < 2; attempt++) {
            game.tap(712, 451);
            game.frames(8);
            assertEquals(8, (int) ReflectionHelpers.getField(game.activity.getDialog(), "dialogType"));
            game.tap(303, 324);
            game.frames(3);
            assertNull(game.activity.getDialog());
            assertEquals("pay 0: unpaid", lastPay());
            assertFalse(GameData.activated);
            assertTrue(game.activity.getScreen() instanceof ChooseGunScreen);
        }
        // The two unpaid tries leave activation off, the screen in place and gold at the sign-in's
        // 6000.
        assertEquals(5000 + 1000, GameData.gold);

        BillingService.answerPaid(true);
        game.tap(712, 451);
        game.frames(8);
        game.tap(303, 324);
        game.frames(3);
        assertTrue(GameData.activated);
        // Paid activation adds 5000 gold and gun 4, while hero 1 stays at 0.
        assertEquals(6000 + 5000, GameData.gold);
        assertEquals(1, GameData.gunStates[4]);
        assertEquals(0, GameData.roleStates[1]);
    }

    @Test
    public void reviveWithNoneLeftAsksBillingForPayPoint6AndUnpaidAddsNone() {
        GameDriver game = toChooseGun();
        game.activity.loadScreen(new MainGameScreen());
        game.frames(30);
        // With no revives left and state 3 set directly, (590, 364) asks billing for pay code 6
        // with the battle screen as listener; the unpaid answer leaves revives at 0 and the state
        // at 3.
        GameData.reviveCount = 0;
        MainGameScreen.instance.setState(3);
        game.frames(8);
        game.tap(590, 364);
        game.frames(3);
        assertEquals("pay 6: unpaid", lastPay());
        assertSame(MainGameScreen.instance, MainActivity.purchaseListener);
        assertEquals(0, GameData.reviveCount);
        assertEquals(3, MainGameScreen.state);
    }
}
