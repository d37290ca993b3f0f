package com.ly.a13;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import billing.BillingService;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.GameLogic;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the game as Android does and drives it: frames of the real loop, and touches in the
 * 800x480 game space fed through the game view.
 */
public final class GameDriver {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private static final Map<Field, Object> GAME_DATA_DEFAULTS = new HashMap<>();

    static {
        for (Field field : GameData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                GAME_DATA_DEFAULTS.put(field, copy(ReflectionHelpers.getStaticField(field)));
            }
        }
    }

    /** A fresh install: nothing saved yet, and the game's static state as a new process has it. */
    public GameDriver() {
        newProcess();
        start();
    }

    /** Puts the game's static state back as a new process has it; saved files stay. */
    private static void newProcess() {
        GameLogic.getInstance().stopLogic();
        for (int i = 0; i < 100 && GameLogic.getSkillEffects() != null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Map.Entry<Field, Object> entry : GAME_DATA_DEFAULTS.entrySet()) {
            ReflectionHelpers.setStaticField(entry.getKey(), copy(entry.getValue()));
        }
        TutorialGuide.self = null;
        MainGameScreen.instance = null;
        DeviceConfig.soundEnabled = true;
        BillingService.answerPaid(false);
        GameUtils.resetSelections();
        // The device's media player plays any of the game's silent tracks. They are an hour long:
        // each time a looping track restarts, Robolectric's player queues its next event twice.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    private static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value;
        }
        int length = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), length);
        for (int i = 0; i < length; i++) {
            Array.set(copy, i, copy(Array.get(value, i)));
        }
        return copy;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs n frames of 50 ms. While a battle runs, and until its logic thread has ended, each
     * frame also waits 50 ms of real time, because that thread ticks in real time. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (MainGameScreen.instance != null || GameLogic.getSkillEffects() != null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Down and up at (x, y); they reach the game on the next two frames. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Down at the first point, moves on the way, up at the second, a frame for each. */
    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(1);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * DeviceConfig.scaleX, y * DeviceConfig.scaleY, 0);
        MainActivity.getGameView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Saves the frame as target/play/NAME.png and tells what is on the screen. */
    public String shot(String name) throws IOException {
        File dir = new File("target/play");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            MainActivity.getGameView().getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return state();
    }

    public String state() {
        return "screen=" + activity.getScreen().getClass().getSimpleName()
                + " dialog=" + (activity.getDialog() == null ? "none" : activity.getDialog().getClass().getSimpleName())
                + " shop=" + activity.isShopOpen()
                + " gold=" + GameData.gold + " jewels=" + GameData.jewels;
    }

    /**
     * Destroys the activity and creates it again in the same app. The game's in-memory state is
     * dropped as when the process ends, so only what was saved comes back.
     */
    public void restart() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        newProcess();
        start();
    }
}
