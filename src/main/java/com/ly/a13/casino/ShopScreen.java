/*
 * Shop popup that sells two gold packs, jewel packs and a final gun unlock through a purchase
 * request sent to the main activity. Each draw call advances its own animations. These are the
 * popup growing in, the rotating light, blinking jewel buttons and the success overlays.
 * handleInput moves shopState between browsing (0) and a confirm dialog (2), or a second dialog
 * (3). Confirming stores a pay code and registers this screen as purchaseListener.
 * onPurchaseResult then credits GameData using the still-set selectedIndex, saves, and runs the
 * first-purchase bonus through grantFirstReward.
 */
package com.ly.a13.casino;

import android.graphics.Color;
import android.os.Message;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.purchase.GameScreen;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

public final class ShopScreen extends BaseScreen implements GameScreen, Runnable {
    private Thread loopThread;
    private boolean showFirstSuccess = false;
    private int firstSuccessAlpha = 255;
    public int helpRow = 0;
    /**
     * Maps jewel button i to selectedIndex i + 1, so the gold pack keeps index 0 and the jewel
     * buttons use 1 to 4.
     */
    public static final int[] tierIds = {1, 2, 3, 4};
    /**
     * Indexed by selectedIndex 0 to 4, like prices. The confirm dialog shows this count next to
     * the price.
     */
    public static final int[] jewelCounts = {8, 3, 6, 12, 10};
    /**
     * For indexes 0 and 1, onPurchaseResult adds these values to gold, and the dialog shows them
     * divided by 10000 (150000 shows as 15). For the other indexes it adds them to jewels.
     */
    public static final int[] prices = {150000, 30000, 100, 300, 300};
    /**
     * 0 shows the shop and 2 the buy dialog for selectedIndex; 3 draws a dialog with only confirm
     * and back, and every way out of it returns to 0.
     */
    private int shopState;
    /**
     * Left unchanged when a dialog closes, so onPurchaseResult still reads the item that was
     * confirmed.
     */
    private int selectedIndex;
    private Button closeButton;
    private Button backButton;
    private Button goldButton;
    private Button[] jewelButtons = new Button[4];
    private Button cancelButton;
    private Button confirmButton;
    private Button firstShopButton;
    private Image loadingImage;
    private Image menuGroundImage;
    private Image loadPointImage;
    private Image helpImage;
    private Image tipsImage;
    private Image gunImage;
    private Image closeImage;
    private Image goldImage;
    /**
     * Indexes 0 to 3 are the normal jewel button frames and 4 to 7 the alternate frames, swapped
     * in by draw every 6 frames.
     */
    private Image[] jewelImages = new Image[8];
    private Image smallBlockImage;
    private Image cancelImage;
    private Image confirmImage;
    private Image[] buyStrImages = new Image[5];
    private Image goldButtonImage;
    private Image goldButton2Image;
    private Image firstShopImage;
    private Image firstShop2Image;
    private Image goldNumImage;
    private Image successStr1Image;
    private Image successStrImage;
    public Image successBlockImage;
    public Image buySuccessImage;
    public Image resultBlockImage;
    public int animFrame;
    private Image lightImage;
    private Image jewelBlockImage;
    private boolean showSuccess;
    /**
     * The success overlay starts at double size, shrinks to 1.0 and then fades out by
     * successAlpha.
     */
    private float successScale = 2.0f;
    private int successAlpha = 255;
    private int lightAngle;
    private int frameCount;
    public int blinkCounter;
    private int frameRate = 20;
    /**
     * 1000 / 20 gives a 50 ms delay per loop pass in run.
     */
    private int frameDelay = 1000 / frameRate;

    /**
     * Always replays the purchase-success overlay. Only the first call ever, while
     * GameData.firstPurchaseDone is false, adds 10000 gold, 20 jewels and one bonus item and
     * starts the first-success text fade.
     */
    private void grantFirstReward() {
        showSuccess = true;
        successAlpha = 255;
        successScale = 2.0f;
        if (!GameData.firstPurchaseDone) {
            GameData.firstPurchaseDone = true;
            GameData.gold += 10000;
            GameData.jewels += 20;
            GameData.bonusItemCount++;
            showFirstSuccess = true;
            firstSuccessAlpha = 255;
        }
    }

    @Override
    public final void loadImages() {
        loopThread = new Thread(this);
        System.out.println("loadShop");
        loadingImage = GlTools.createImage("Public/Loading.png");
        loadPointImage = GlTools.createImage("Public/LoadPoint.png");
        menuGroundImage = GlTools.createImage("MainMenu/MenuGround.png");
        helpImage = GlTools.createImage("Help/Help.png");
        firstShopImage = GlTools.createImage("Shop/FirstShop.png");
        firstShop2Image = GlTools.createImage("Shop/FirstShop2.png");
        successStrImage = GlTools.createImage("Shop/FirstSuccessStr.png");
        // This banner is loaded only before the first purchase; draw shows it under the same
        // condition, and releaseImages checks it for null.
        if (!GameData.firstPurchaseDone) {
            successStr1Image = GlTools.createImage("Shop/FirstSuccessStr1.png");
        }
        tipsImage = GlTools.createImage("Public/Tips.png");
        successBlockImage = GlTools.createImage("ChooseGun/SuccessBlock.png");
        buySuccessImage = GlTools.createImage("ChooseGun/BuySuccess.png");
        resultBlockImage = GlTools.createImage("MainGame/Ui/Result/ResultBlock.png");
        gunImage = GlTools.createImage("Shop/Gun.png");
        lightImage = GlTools.createImage("Shop/Light.png");
        jewelBlockImage = GlTools.createImage("Shop/JewelBlock.png");
        goldButtonImage = GlTools.createImage("Shop/GoldButton.png");
        goldButton2Image = GlTools.createImage("Shop/GoldButton2.png");
        closeImage = GlTools.createImage("Shop/Close2.png");
        goldImage = GlTools.createImage("Shop/Gold.png");
        // Loads Shop/Jewel0.png to Jewel7.png, the four base frames followed by the four
        // alternates.
        for (int jewelIdx = 0; jewelIdx < jewelImages.length; jewelIdx++) {
            jewelImages[jewelIdx] = GlTools.createImage("Shop/Jewel" + String.valueOf(jewelIdx) + ".png");
        }
        smallBlockImage = GlTools.createImage("Shop/SmallBlock.png");
        cancelImage = GlTools.createImage("Shop/Cancel.png");
        confirmImage = GlTools.createImage("Shop/Confirm.png");
        for (int i = 0; i < buyStrImages.length; i++) {
            buyStrImages[i] = GlTools.createImage("Shop/BuyStr" + String.valueOf(i) + ".png");
        }
        goldNumImage = GlTools.createImage("ChooseGun/GoldNum.png");
        closeButton = new Button(closeImage, 685, 75, 65552);
        backButton = new Button(closeImage, 576, 128, 65552);
        goldButton = new Button(goldButtonImage, 560, 370, 65552);
        jewelButtons[0] = new Button(jewelImages[0], 220, 157, 65552);
        jewelButtons[1] = new Button(jewelImages[1], 340, 157, 65552);
        jewelButtons[2] = new Button(jewelImages[2], 460, 157, 65552);
        jewelButtons[3] = new Button(jewelImages[3], 580, 157, 65552);
        confirmButton = new Button(confirmImage, 300, 320, 65552);
        cancelButton = new Button(cancelImage, 500, 320, 65552);
        firstShopButton = new Button(firstShopImage, 160, 365, 65552);
    }

    @Override
    public final void draw(GraphicsGL g) {
        boolean isGold;
        // Drives the jewel button blink. It is reset well before int overflow so the modulo stays
        // meaningful.
        frameCount++;
        if (frameCount > 9999999) {
            frameCount = 0;
        }
        // Covers the full 800x480 screen with a fixed color before the popup is drawn on top.
        g.setColor(-1862270976);
        g.fillRect(0, 0, 800, 480);
        g.setColor(Color.WHITE);
        // animFrame indexes GameData.popupScales, one step per draw, so the popup grows in frame
        // by frame.
        g.drawRegion(resultBlockImage, 400, 240, false, 0.0f, GameData.popupScales[animFrame]);
        // Until the last scale is reached nothing else is drawn. The shop contents appear only
        // once the grow-in animation is done.
        if (animFrame < GameData.popupScales.length - 1) {
            animFrame++;
            return;
        }
        g.drawImage(gunImage, 250, 310, 65552);
        // The second gun is the same image drawn with transform 2 at the mirrored x position.
        g.drawRegion(gunImage, 0, 0, gunImage.getWidth(), gunImage.getHeight(), 2, 550, 310, 65552);
        g.drawImage(jewelBlockImage, 400, 157, 65552);
        // Turning 3 degrees per frame and wrapping at 360, the light makes a full turn every 120
        // frames.
        GlTools.drawRegion(g, lightImage, 400, 320, false, lightAngle, 1.0f);
        lightAngle += 3;
        if (lightAngle >= 360) {
            lightAngle = 0;
        }
        g.drawImage(goldImage, 400, 320, 65552);
        closeButton.draw(g);
        goldButton.draw(g);
        for (int buttonIdx = 0; buttonIdx < jewelButtons.length; buttonIdx++) {
            // frameCount % 12 below 6 uses the base frame and 6 to 11 the alternate, so each look
            // holds for 6 frames.
            if (frameCount % 12 < 6) {
                jewelButtons[buttonIdx].setImage(jewelImages[buttonIdx]);
            } else {
                jewelButtons[buttonIdx].setImage(jewelImages[buttonIdx + 4]);
            }
            jewelButtons[buttonIdx].draw(g);
        }
        g.drawImage(goldButton2Image, 560, 313, 65552);
        if (!GameData.firstPurchaseDone) {
            g.drawImage(successStr1Image, 400, 58, 1048592);
        }
        // Builds the line right to left from x = 569: the jewel count, then a label, then the
        // price, then the leading text. Each piece's x is 569 minus the widths to its right.
        if (shopState == 2) {
            int imgX;
            g.drawImage(smallBlockImage, 400, 240, 65552);
            // Indexes 0 and 1 are the gold packs, whose price is shown in units of 10000.
            if (selectedIndex == 0 || selectedIndex == 1) {
                isGold = true;
            } else {
                isGold = false;
            }
            if (isGold) {
                // Text width is the digit count times one tenth of goldNumImage's width; for index
                // 0, 150000 / 10000 = 15 gives two digits.
                imgX = String.valueOf(prices[selectedIndex] / 10000).length() * goldNumImage.getWidth() / 10;
            } else {
                imgX = String.valueOf(prices[selectedIndex]).length() * goldNumImage.getWidth() / 10;
            }
            // Width of the jewel count, which sits rightmost at x = 569, so every other piece is
            // shifted left by it.
            int jewelStrLen = String.valueOf(jewelCounts[selectedIndex]).length() * goldNumImage.getWidth() / 10;
            if (isGold) {
                g.drawImage(buyStrImages[0], 569 - jewelStrLen - buyStrImages[1].getWidth() - imgX, 175, 65792);
                TextUtil.drawNumber(g, goldNumImage, false, prices[selectedIndex] / 10000, 10, (569 - jewelStrLen) - buyStrImages[1].getWidth(), 175, 65792);
                g.drawImage(buyStrImages[1], 569 - jewelStrLen, 175, 65792);
            } else if (selectedIndex == 4) {
                g.drawImage(buyStrImages[0], 569 - buyStrImages[4].getWidth() - jewelStrLen, 175, 65792);
                g.drawImage(buyStrImages[4], 569 - jewelStrLen, 178, 65792);
            } else {
                g.drawImage(buyStrImages[0], (569 - jewelStrLen) - buyStrImages[2].getWidth() - imgX, 175, 65792);
                TextUtil.drawNumber(g, goldNumImage, false, prices[selectedIndex], 10, (569 - jewelStrLen) - buyStrImages[2].getWidth(), 175, 65792);
                g.drawImage(buyStrImages[2], 569 - jewelStrLen, 175, 65792);
            }
            TextUtil.drawNumber(g, goldNumImage, false, jewelCounts[selectedIndex], 10, 569, 175, 65792);
            g.drawImage(buyStrImages[3], 400, 236, 65552);
            // State 3 moves the shared confirm button to 400, 324, so it is put back at 300, 320
            // each frame here.
            confirmButton.setPosition(300, 320);
            confirmButton.draw(g);
            cancelButton.draw(g);
            backButton.draw(g);
        } else if (shopState == 3) {
            g.drawImage(smallBlockImage, 400, 240, 65552);
            g.drawImage(firstShop2Image, 400, 210, 65552);
            confirmButton.setPosition(400, 324);
            confirmButton.draw(g);
            backButton.draw(g);
        }
        // Shrinks 0.2 per frame from 2.0 until clamped at 1.0, then fades 11 alpha per frame. That
        // takes about 24 frames from 255 to at most 0, after which the flag clears and alpha
        // resets for the next purchase.
        if (showSuccess) {
            g.setAlpha(successAlpha);
            GlTools.drawRegion(g, successBlockImage, 400, 240, false, 0.0f, successScale);
            GlTools.drawRegion(g, buySuccessImage, 400, 240, false, 0.0f, successScale);
            successScale -= 0.2f;
            if (successScale < 1.0f) {
                successScale = 1.0f;
                successAlpha -= 11;
                if (successAlpha <= 0) {
                    showSuccess = false;
                    successAlpha = 255;
                }
            }
            // Alpha is restored so later drawing is not faded too.
            g.setAlpha(255);
        }
        // Fades 4 alpha per frame, 64 frames from 255 to -1, then clears itself.
        if (showFirstSuccess) {
            g.setAlpha(firstSuccessAlpha);
            GlTools.drawRegion(g, successStrImage, 400, 240, false, 0.0f, 1.0f);
            firstSuccessAlpha -= 4;
            if (firstSuccessAlpha <= 0) {
                showFirstSuccess = false;
                firstSuccessAlpha = 255;
            }
            g.setAlpha(255);
        }
    }

    @Override
    public final void onPurchaseResult(boolean isSuccess, int payCode) {
        if (isSuccess) {
            // handleInput sets pay code 2 for index 0, 1 for index 1, and 3, 4 and 5 for indexes
            // 2, 3 and 4.
            switch (payCode) {
                case 1:
                    MobclickAgent.onEvent(MainActivity.getContext(), "Buy2");
                    GameData.gold += prices[selectedIndex];
                    GameData.save();
                    SoundManager.playSound("Sound/Buy.mp3");
                    grantFirstReward();
                    return;
                case 2:
                    MobclickAgent.onEvent(MainActivity.getContext(), "Buy1");
                    GameData.gold += prices[selectedIndex];
                    GameData.save();
                    SoundManager.playSound("Sound/Buy.mp3");
                    grantFirstReward();
                    return;
                // Code 3 sends its own event, then shares the jewel crediting of code 4, which
                // sends the Buy4 event as well.
                case 3:
                    MobclickAgent.onEvent(MainActivity.getContext(), "Buy3");
                    // falls through to the jewel purchase handling
                case 4:
                    MobclickAgent.onEvent(MainActivity.getContext(), "Buy4");
                    GameData.jewels += prices[selectedIndex];
                    GameData.save();
                    SoundManager.playSound("Sound/Buy.mp3");
                    grantFirstReward();
                    return;
                case 5:
                    MobclickAgent.onEvent(MainActivity.getContext(), "Buy5");
                    // Code 5 credits no currency; it sets the state of the last entry in
                    // GameData.gunStates to 1.
                    GameData.gunStates[GameData.gunStates.length - 1] = 1;
                    GameData.save();
                    SoundManager.playSound("Sound/Buy.mp3");
                    grantFirstReward();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void releaseImages() {
        successBlockImage.destroy();
        successBlockImage = null;
        buySuccessImage.destroy();
        buySuccessImage = null;
        resultBlockImage.destroy();
        resultBlockImage = null;
        gunImage.destroy();
        gunImage = null;
        closeImage.destroy();
        closeImage = null;
        goldImage.destroy();
        goldImage = null;
        for (int buttonIdx = 0; buttonIdx < jewelImages.length; buttonIdx++) {
            jewelImages[buttonIdx].destroy();
            jewelImages[buttonIdx] = null;
        }
        jewelImages = null;
        smallBlockImage.destroy();
        smallBlockImage = null;
        cancelImage.destroy();
        cancelImage = null;
        confirmImage.destroy();
        confirmImage = null;
        lightImage.destroy();
        lightImage = null;
        jewelBlockImage.destroy();
        jewelBlockImage = null;
        goldButtonImage.destroy();
        goldButtonImage = null;
        goldButton2Image.destroy();
        goldButton2Image = null;
        for (int buttonIdx2 = 0; buttonIdx2 < buyStrImages.length; buttonIdx2++) {
            buyStrImages[buttonIdx2].destroy();
            buyStrImages[buttonIdx2] = null;
        }
        buyStrImages = null;
        goldNumImage.destroy();
        goldNumImage = null;
        closeButton.release();
        closeButton = null;
        backButton.release();
        backButton = null;
        loadingImage.destroy();
        loadingImage = null;
        menuGroundImage.destroy();
        menuGroundImage = null;
        loadPointImage.destroy();
        loadPointImage = null;
        helpImage.destroy();
        helpImage = null;
        tipsImage.destroy();
        tipsImage = null;
        firstShopImage.destroy();
        firstShopImage = null;
        firstShop2Image.destroy();
        firstShop2Image = null;
        successStrImage.destroy();
        successStrImage = null;
        // Null check needed because this image is loaded only before the first purchase.
        if (successStr1Image != null) {
            successStr1Image.destroy();
            successStr1Image = null;
        }
    }

    /**
     * Draws a loading backdrop: a trail of 0 to 3 dots cycling with blinkCounter, and one of nine
     * horizontal bands of the help image chosen by helpRow.
     */
    public final void drawBackground(GraphicsGL g) {
        g.drawImage(menuGroundImage, 400, 240, 65552);
        g.drawImage(loadingImage, 630, 440, 65552);
        if (blinkCounter % 4 != 0) {
            if (blinkCounter % 4 == 1) {
                g.drawImage(loadPointImage, 740, 450, 65552);
            } else if (blinkCounter % 4 == 2) {
                g.drawImage(loadPointImage, 740, 450, 65552);
                g.drawImage(loadPointImage, 760, 450, 65552);
            } else {
                g.drawImage(loadPointImage, 740, 450, 65552);
                g.drawImage(loadPointImage, 760, 450, 65552);
                g.drawImage(loadPointImage, 780, 450, 65552);
            }
        }
        int imgWidth = helpImage.getWidth();
        // The help image is cut into 9 equal bands; helpRow 2 starts at y = 2 * height / 9. Its
        // first 24 pixel columns are skipped.
        int sectionHeight = helpImage.getHeight() / 9;
        g.drawImage(tipsImage, 105, 55, 65792);
        g.drawRegion(helpImage, 24, helpRow * sectionHeight, imgWidth - 24, sectionHeight, 0, 105, 55, 65537);
        // Bounded well before int overflow so the % 4 cycle keeps working.
        blinkCounter++;
        if (blinkCounter > 99999999) {
            blinkCounter = 0;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleInput() {
        // Buy dialog: a press outside the dialog box, back or cancel returns to state 0. A downX
        // or downY of -1 counts as no press.
        if (shopState == 2) {
            int width = smallBlockImage.getWidth();
            int height = smallBlockImage.getHeight();
            // A touch outside the dialog closes it
            if (GameUtils.downX != -1 && GameUtils.downY != -1 && !GameUtils.pointInRect(GameUtils.downX,
                    GameUtils.downY, 400 - width / 2, 240 - height / 2, width, height)) {
                shopState = 0;
                GameUtils.resetSelections();
            }
            backButton.update();
            if (backButton.clicked) {
                shopState = 0;
                GameUtils.resetSelections();
            }
            confirmButton.update();
            if (confirmButton.clicked) {
                System.out.println("curBuyIndex==" + selectedIndex);
                // Translates the chosen item into the pay code that onPurchaseResult later
                // switches on.
                switch (selectedIndex) {
                    case 0:
                        MainActivity.payCode = 2;
                        System.out.println("购买大金币");
                        break;
                    case 1:
                        MainActivity.payCode = 1;
                        System.out.println("购买小金币");
                        break;
                    case 2:
                        System.out.println("购买小宝石");
                        MainActivity.payCode = 3;
                        break;
                    case 3:
                        System.out.println("购买中宝石");
                        MainActivity.payCode = 4;
                        break;
                    case 4:
                        MainActivity.payCode = 5;
                        System.out.println("购买大宝石");
                        break;
                    default:
                        break;
                }
                // Registering this screen lets the purchase outcome reach onPurchaseResult. The
                // message with what = 3 goes to MainActivity.
                MainActivity.purchaseListener = this;
                Message message = new Message();
                message.what = 3;
                MainActivity.sendMessage(message);
                // The dialog closes at once; selectedIndex stays set for the result callback.
                shopState = 0;
                GameUtils.resetSelections();
            }
            cancelButton.update();
            if (cancelButton.clicked) {
                shopState = 0;
                GameUtils.resetSelections();
            }
        } else {
            // Browsing state: close leaves the screen, and the gold button opens the dialog for
            // index 0. A tap on the central gold image does the same and plays a click sound.
            if (shopState != 3) {
                closeButton.update();
                if (closeButton.clicked) {
                    MainActivity.getGameView().goBack();
                    GameUtils.resetSelections();
                }
                goldButton.update();
                if (goldButton.clicked) {
                    shopState = 2;
                    selectedIndex = 0;
                    GameUtils.resetSelections();
                }
                if (GameUtils.pointInRect(GameUtils.downX, GameUtils.downY, 400 - goldImage.getWidth() / 2,
                        320 - goldImage.getHeight() / 2, goldImage.getWidth(), goldImage.getHeight())) {
                    shopState = 2;
                    selectedIndex = 0;
                    GameUtils.resetSelections();
                    SoundManager.playSound("Sound/Btn.mp3");
                }
                // Jewel button i opens the dialog for tierIds[i]; if several report clicked in one
                // pass, the last wins.
                for (int buttonIdx = 0; buttonIdx < jewelButtons.length; buttonIdx++) {
                    jewelButtons[buttonIdx].update();
                    if (jewelButtons[buttonIdx].clicked) {
                        shopState = 2;
                        selectedIndex = tierIds[buttonIdx];
                        GameUtils.resetSelections();
                    }
                }
                boolean firstPurchaseDone = GameData.firstPurchaseDone;
                return;
            }
            // State 3: a press outside the box, back or confirm returns to state 0, and nothing
            // else happens.
            int width = smallBlockImage.getWidth();
            int height = smallBlockImage.getHeight();
            if (GameUtils.downX != -1 && GameUtils.downY != -1 && !GameUtils.pointInRect(GameUtils.downX,
                    GameUtils.downY, 400 - width / 2, 240 - height / 2, width, height)) {
                shopState = 0;
                GameUtils.resetSelections();
            }
            backButton.update();
            if (backButton.clicked) {
                shopState = 0;
                GameUtils.resetSelections();
            }
            confirmButton.update();
            if (confirmButton.clicked) {
                shopState = 0;
                GameUtils.resetSelections();
            }
        }
    }

    @Override
    public final void run() {
        while (true) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                long remaining = currentTimeMillis + frameDelay - System.currentTimeMillis();
                if (remaining > 0L) {
                    Thread.sleep(remaining);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
