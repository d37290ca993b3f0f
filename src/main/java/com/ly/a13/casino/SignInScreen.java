/*
 * Daily sign-in popup shown over the level select screen. daysSinceLastSign compares today with
 * the date stored in the SAVE_SIGN preferences. enter uses the constructor's dayOffset to read or
 * reset the consecutive-day counter, and saves the reward tier. draw shows one to three day boxes
 * and the matching gold reward. A tap in handleInput pays that tier unless today was already
 * signed, stores today's date, bumps the counter and closes the popup through the parent.
 */
package com.ly.a13.casino;

import android.content.SharedPreferences;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class SignInScreen extends BaseScreen {
    /**
     * Gold paid for reward tiers 0, 1 and 2, meaning the first, second and third-or-later
     * consecutive day.
     */
    private static int[] dailyRewards = {1000, 3000, 5000};
    private int signDays;
    /**
     * 0 continues the stored streak and a positive value restarts it at day 1. A negative value
     * leaves no reward tier (-1) and signDays at its current value.
     */
    private int dayOffset;
    private int rewardTier;
    private Image signBlockImage;
    private Image dayNumImage;
    private Image rewardNumImage;
    private Image dayImage;
    private Image[] dayRectImages = new Image[3];
    /**
     * Per day box i: the first two values place dayRectImages[i], the last two place row i of
     * dayImage.
     */
    private int[][] dayRects = {new int[]{234, 294, 308, 292}, new int[]{327, 294, 424, 292}, new int[]{444, 294, 541, 292}};

    /**
     * Returns 0 when the stored sign date is yesterday, a negative value when it is today, and a
     * positive count of skipped days otherwise. With nothing stored, the stored date defaults to
     * the day before today, giving 0.
     */
    public static int daysSinceLastSign() {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        SharedPreferences signPrefs = MainActivity.getSharedPrefs("SAVE_SIGN");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // One less than today's day of month; with a lenient Calendar, day 0 rolls back to the
        // last day of the previous month.
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.set(signPrefs.getInt("DATE_YEAR", year), signPrefs.getInt("DATE_MONTH", month), signPrefs.getInt("DATE_DAY", day));
        // The days of the years in between count too, so 31 December is the day before 1 January.
        for (int y = calendar.get(Calendar.YEAR); y < year; y++) {
            currentDay += new GregorianCalendar(y, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR);
        }
        // Example: stored day 364 of a 365-day previous year, today day 5, gives 5 + 365 - (364 +
        // 1) = 5.
        return currentDay - (calendar.get(Calendar.DAY_OF_YEAR) + 1);
    }

    @Override
    public final void loadImages() {
        signBlockImage = GlTools.createImage("ChooseLevel/Sign/SignBlock.png");
        dayNumImage = GlTools.createImage("ChooseLevel/Sign/SignDayNum.png");
        rewardNumImage = GlTools.createImage("ChooseLevel/Sign/SignRewardNum.png");
        dayImage = GlTools.createImage("ChooseLevel/Sign/Day.png");
        for (int i = 0; i < dayRectImages.length; i++) {
            dayRectImages[i] = GlTools.createImage("ChooseLevel/Sign/DayRect" + String.valueOf(i) + ".png");
        }
    }

    @Override
    public final void draw(GraphicsGL g) {
        g.drawImage(signBlockImage, 400, 240, 65552);
        TextUtil.drawNumber(g, dayNumImage, false, signDays, 10, 479, 148, 65552);
        int dayImgWidth = dayImage.getWidth();
        // dayImage holds three stacked rows, one per day box.
        int dayImgHeight = dayImage.getHeight() / 3;
        // signDays 1 and 2 light that many boxes. Any other value, including 3 or more, lights all
        // three and shows the largest reward.
        if (signDays == 1) {
            TextUtil.drawNumber(g, rewardNumImage, false, dailyRewards[0], 10, 438, 230, 65537);
            g.drawImage(dayRectImages[0], dayRects[0][0], dayRects[0][1], 65537);
            g.drawRegion(dayImage, 0, 0, dayImgWidth, dayImgHeight, 0, dayRects[0][2], dayRects[0][3], 65552);
        } else if (signDays == 2) {
            TextUtil.drawNumber(g, rewardNumImage, false, dailyRewards[1], 10, 438, 230, 65537);
            g.drawImage(dayRectImages[0], dayRects[0][0], dayRects[0][1], 65537);
            g.drawImage(dayRectImages[1], dayRects[1][0], dayRects[1][1], 65537);
            g.drawRegion(dayImage, 0, 0, dayImgWidth, dayImgHeight, 0, dayRects[0][2], dayRects[0][3], 65552);
            g.drawRegion(dayImage, 0, dayImgHeight, dayImgWidth, dayImgHeight, 0, dayRects[1][2], dayRects[1][3], 65552);
        } else {
            TextUtil.drawNumber(g, rewardNumImage, false, dailyRewards[2], 10, 438, 230, 65537);
            g.drawImage(dayRectImages[0], dayRects[0][0], dayRects[0][1], 65537);
            g.drawImage(dayRectImages[1], dayRects[1][0], dayRects[1][1], 65537);
            g.drawImage(dayRectImages[2], dayRects[2][0], dayRects[2][1], 65537);
            g.drawRegion(dayImage, 0, 0, dayImgWidth, dayImgHeight, 0, dayRects[0][2], dayRects[0][3], 65552);
            g.drawRegion(dayImage, 0, dayImgHeight, dayImgWidth, dayImgHeight, 0, dayRects[1][2], dayRects[1][3], 65552);
            g.drawRegion(dayImage, 0, dayImgHeight * 2, dayImgWidth, dayImgHeight, 0, dayRects[2][2], dayRects[2][3], 65552);
        }
    }

    @Override
    public final void releaseImages() {
        System.out.println("清除签到");
        signBlockImage.destroy();
        signBlockImage = null;
        dayNumImage.destroy();
        dayNumImage = null;
        rewardNumImage.destroy();
        rewardNumImage = null;
        dayImage.destroy();
        dayImage = null;
        for (int i = 0; i < dayRectImages.length; i++) {
            dayRectImages[i].destroy();
            dayRectImages[i] = null;
        }
        dayRectImages = null;
    }

    @Override
    public final void enter() {
        super.enter();
        SharedPreferences signPrefs = MainActivity.getSharedPrefs("SAVE_SIGN");
        SharedPreferences.Editor signEditor = signPrefs.edit();
        rewardTier = -1;
        // Counter 1 or less gives tier 0, 2 gives tier 1, and 3 or more gives tier 2; an unset
        // counter reads as 1.
        if (dayOffset == 0) {
            signDays = signPrefs.getInt("SIGN_COUNTER", 1);
            if (signDays <= 1) {
                rewardTier = 0;
            } else if (signDays <= 2) {
                rewardTier = 1;
            } else {
                rewardTier = 2;
            }
        } else if (dayOffset > 0) {
            signDays = 1;
            signEditor.putInt("SIGN_COUNTER", signDays);
            rewardTier = 0;
        }
        System.out.println("连续登录天数 m_nSignCounter = " + signDays);
        // Stores -1 when dayOffset is negative, so handleInput's switch then adds no gold.
        signEditor.putInt("REWARD_SIGN", rewardTier);
        signEditor.commit();
    }

    @Override
    public final void exit() {
        if (DeviceConfig.asyncLoad) {
            MainActivity.getGameView().postResourceTask(this, 256);
        } else {
            releaseImages();
        }
    }

    public SignInScreen(LevelSelectScreen levelSelectScreen, int dayOffset) {
        parentScreen = levelSelectScreen;
        this.dayOffset = dayOffset;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleInput() {
        if (GameUtils.downX != -1 || GameUtils.upX != -1) {
            SoundManager.playSound("Sound/Btn.mp3");
            if (daysSinceLastSign() >= 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                SharedPreferences signPrefs = MainActivity.getSharedPrefs("SAVE_SIGN");
                SharedPreferences.Editor signEditor = signPrefs.edit();
                switch (signPrefs.getInt("REWARD_SIGN", -1)) {
                    case 0:
                        GameData.gold += dailyRewards[0];
                        break;
                    case 1:
                        GameData.gold += dailyRewards[1];
                        break;
                    case 2:
                        GameData.gold += dailyRewards[2];
                        break;
                }
                GameData.signState = 0;
                GameData.save();
                // Counter goes up by one, and today's date becomes the new sign date. REWARD_SIGN
                // is cleared to -1, so a reward can't be paid twice.
                signEditor.putInt("SIGN_COUNTER", signPrefs.getInt("SIGN_COUNTER", 1) + 1);
                signEditor.putInt("DATE_YEAR", calendar.get(Calendar.YEAR));
                signEditor.putInt("DATE_MONTH", calendar.get(Calendar.MONTH));
                signEditor.putInt("DATE_DAY", calendar.get(Calendar.DAY_OF_MONTH));
                signEditor.putInt("REWARD_SIGN", -1);
                signEditor.commit();
            }
            ((LevelSelectScreen) parentScreen).closePopup();
        }
    }
}
