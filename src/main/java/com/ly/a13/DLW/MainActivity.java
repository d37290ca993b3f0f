/*
 * The activity creates the view, and through it the frame loop, and keeps one static instance for
 * the rest of the game. It stacks up to three layers: the current screen, the shop drawn over it
 * and a dialog on top. runFrame gives input only to the top layer, applies the screen changes that
 * setScreen defers, and shows just the shop background while loading is set. Purchases go through
 * a main-looper handler: callers set payCode and purchaseListener, then send message 3.
 */
package com.ly.a13.DLW;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import billing.BillingService;
import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.GameLogic;
import com.ly.a13.casino.BaseScreen;
import com.ly.a13.casino.GameHost;
import com.ly.a13.casino.LogoScreen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.casino.ShopScreen;
import com.ly.a13.level.Level;
import com.ly.a13.purchase.GameScreen;
import com.ly.a13.util2.SoundManager;

/**
 * The game's activity and host: it owns the view and its frame loop, the current screen, the one
 * dialog over it, the shop (the session, whose images the screens share) and the billing path.
 */
public class MainActivity extends Activity implements GameHost {
    /**
     * Set in onCreate; every static accessor reads it, so they need onCreate to have run.
     */
    private static MainActivity instance;
    public static int payCode;
    public static GameScreen purchaseListener;
    /**
     * Bound to the main looper, so BillingService.pay runs on the UI thread whichever thread sends
     * the message; other message codes are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 3) {
                BillingService.pay(payCode, (paid, code) -> purchaseListener.onPurchaseResult(paid, code));
            }
        }
    };
    private GameView gameView;
    /**
     * Created once in onCreate and released in onDestroy; opening and closing the shop only flips
     * shopOpen.
     */
    private ShopScreen session;
    private BaseScreen screen;
    private BaseScreen pendingScreen;
    private BaseScreen dialog;
    private boolean shopOpen;
    /**
     * While true, a frame handles no input and updates nothing; switchScreen and hideLoading clear
     * it.
     */
    private boolean loading;

    public static Context getContext() {
        return instance;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public static GameHost getHost() {
        return instance;
    }

    public static GameView getGameView() {
        return instance.gameView;
    }

    public static SharedPreferences getSharedPrefs(String name) {
        return instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void sendMessage(Message message) {
        instance.handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlTools.setAssets(getAssets());
        gameView = new GameView(this);
        setContentView(gameView);
        session = new ShopScreen();
        session.loadImages();
        // screen is still null, so this switches at once and onResume finds a screen.
        setScreen(new LogoScreen());
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.onResume();
        // The loop starts after the screen resumes, and onPause stops it before the screen pauses.
        gameView.loop.start();
    }

    @Override
    protected void onPause() {
        gameView.loop.stop();
        screen.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        // The loop is already stopped by onPause, so the release posted by closeDialog is run here
        // directly, before the screen exits and the shop images go.
        gameView.runResourceTasks();
        screen.exit();
        session.releaseImages();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SoundManager.adjustVolume(SoundManager.volumeStep);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SoundManager.adjustVolume(-SoundManager.volumeStep);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the dialog first, then the shop; with neither open it falls to the
                // default handling.
                if (dialog != null) {
                    closeDialog();
                    return true;
                }
                if (shopOpen) {
                    closeShop();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** One frame: a pending screen change, input to the top layer, then update and draw on a cleared frame. */
    public void runFrame(GraphicsGL g) {
        gameView.frameCanvas.drawColor(Color.BLACK);
        if (pendingScreen != null) {
            // Applies a change requested since the last frame before any layer gets input.
            switchScreen();
        }
        if (!loading) {
            (dialog != null ? dialog : shopOpen ? session : screen).handleInput();
        }
        // Checked again because handleInput may have called showLoading or loadScreen. loadLevel,
        // for example, sets loading and a pending screen, so this frame shows the background and
        // the next frame's switchScreen applies the battle and clears loading.
        if (loading) {
            session.drawBackground(g);
            return;
        }
        // Catches a setScreen made during handleInput without loading, so the new screen updates
        // and draws in this same frame.
        if (pendingScreen != null) {
            switchScreen();
        }
        // The screen keeps updating under an open shop; the shop is drawn but not updated here.
        screen.update();
        if (dialog != null) {
            dialog.update();
        }
        screen.draw(g);
        if (shopOpen) {
            session.draw(g);
        }
        if (dialog != null) {
            dialog.draw(g);
        }
    }

    /** While a battle runs unpaused with nothing over it, its logic thread takes the touches. */
    public boolean battleOwnsInput() {
        return screen != null && screen == MainGameScreen.instance && dialog == null && !shopOpen
                && !GameLogic.getInstance().isPaused();
    }

    private void switchScreen() {
        BaseScreen old = screen;
        screen = pendingScreen;
        pendingScreen = null;
        // The old screen exits before the new one enters, and loading is then cleared, so a
        // loadScreen ends once its screen has entered.
        if (old != null) {
            old.exit();
        }
        screen.enter();
        loading = false;
    }

    /** The old screen exits and the new one enters at the start of the next frame. */
    @Override
    public void setScreen(BaseScreen next) {
        pendingScreen = next;
        // With no current screen, as on the first call from onCreate, the switch happens now
        // instead of at the next frame.
        if (screen == null) {
            switchScreen();
        }
    }

    /** setScreen with the loading display shown while the next screen loads. */
    public void loadScreen(BaseScreen next) {
        showLoading();
        setScreen(next);
    }

    public BaseScreen getScreen() {
        return screen;
    }

    public BaseScreen getDialog() {
        return dialog;
    }

    public boolean isShopOpen() {
        return shopOpen;
    }

    /** The dialog loads its images itself; it takes all input until it is closed. */
    public void showDialog(BaseScreen next) {
        // The old dialog's release is only queued; its images go when GameView next runs its
        // resource tasks.
        closeDialog();
        dialog = next;
    }

    public void closeDialog() {
        if (dialog != null) {
            gameView.postResourceTask(dialog, 256);
            dialog = null;
        }
    }

    public void openShop() {
        // animFrame restarts at 0 each time the shop opens.
        session.animFrame = 0;
        shopOpen = true;
    }

    void closeShop() {
        shopOpen = false;
    }

    @Override
    public void clearScreens() {
        closeDialog();
        closeShop();
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void showLoading() {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    /** Starts the battle of level index: big level index / 6, small level index % 6. */
    @Override
    public void loadLevel(Level level, int index) {
        // Index 13 gives big level 2 and small level 1.
        GameData.curBigLevel = index / 6;
        GameData.curSmallLevel = index % 6;
        loadScreen(new MainGameScreen());
    }

    @Override
    public void pauseGame() {
        screen.onPause();
    }

    @Override
    public void pushScreen(BaseScreen next) {
        showDialog(next);
    }

    @Override
    public void popScreen(BaseScreen top) {
        // A top that is neither the dialog nor the shop session is ignored.
        if (top == dialog) {
            closeDialog();
        } else if (top == session) {
            closeShop();
        }
    }

    @Override
    public void requestRedraw() {
        gameView.invalidate();
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        SoundManager.setSoundEnabled(enabled);
    }

    @Override
    public ShopScreen getSession() {
        return session;
    }
}
