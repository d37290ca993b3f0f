/*
 * Runs the pre-battle loadout screen. Mode 0 lists guns to buy, equip and upgrade and fills five
 * equip slots; mode 1 shows the characters, their skills and their attribute bars. loadImages
 * builds every image and button and must run before enter, because enter can reach
 * selectCharacter, and selectCharacter uses buyButton. handleInput reads the touch coordinates in
 * GameUtils and changes GameData along with the local scroll, tap and shelf state. draw renders
 * from that state and also advances the zoom-and-fade overlays and the equip effect. Purchases and
 * upgrades go through ShopDialog, and TutorialGuide steps take over input while draw marks them
 * active.
 */
package com.ly.a13.casino;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.util.Animation;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Gun selection and character screen.
 *
 * Mode 0 shows a scrollable gun list, the gun details and the equip slots.
 * Mode 1 shows the characters with their skills and attributes.
 */
public final class ChooseGunScreen extends BaseScreen {

    // ========== Static Instance ==========
    public static ChooseGunScreen instance = null;

    // ========== UI Mode ==========
    private int mode;

    // ========== Skill effect animation ==========
    private boolean showSkillEffect;
    /**
     * Centre of the gun slot where the equip effect plays. It is set together with
     * showSkillEffect, and draw passes it to skillEffectPlayer each frame until the animation
     * finishes.
     */
    private int effectX;
    private int effectY;
    /**
     * Plays the skillEffect strip over a gun slot after an equip. Every equip path calls
     * setAction(0) to restart it, and draw clears showSkillEffect once finished becomes true.
     */
    private Animation skillEffectPlayer;
    private Image skillEffect;

    // ========== Frame counter ==========
    private int frameCounter;

    // ========== Selection state ==========
    public int selectedCharacter;
    /**
     * Index into the selected character's roleSkills row, from 0 to 6, set by selectSkill. The
     * button at this index is drawn with the lit frame.
     */
    public int selectedSkill;
    /**
     * Attribute row, from 0 to 3, whose add button was tapped last in the hero panel. It is
     * written before dialog 5 or 7 opens.
     */
    public int selectedDetail;
    /**
     * Gun shown in the detail panel and lit in the list. Gun 0 gets light-gun art that depends on
     * lightGunUpgraded and lightGunLevel. A shop button's first tap only moves this selection to
     * its row; the second tap acts on the gun.
     */
    public int selectedGun;

    // ========== Background images ==========
    private Image ground;
    private Image groundUp;
    private Image groundDown;
    private Image rightBlock;
    private Image startGame;
    private Image returnButtonImage;
    public Image roleName;
    public Image addSmall2;
    public Image add1;
    public Image jewel;
    public Image gold;

    // ========== Currency / stat display ==========
    private Image typeNameLight;
    private Image typeNameDark;
    private Image moneyBlock;
    private Image add;
    private Image gunsGroundBlock;
    public Image goldNum;
    public Image goldNum2;
    public Image hurtNum;
    public Image hurtNum2;

    // ========== Gun name / icon images ==========
    public Image gunName;
    public Image gunName2;
    public Image gunName3;
    public Image gunName4;
    private Image pointBlockDark;
    private Image pointBlockLight;
    private Image pointBlockLine;
    private Image unlockSmallGun;
    private Image oldLightGun1;
    private Image newLightGun1;
    private Image lockSmallGun;
    private Image clearPrerequisite;
    private Image clearPrerequisite1;
    private Image equip;
    private Image smallLight;
    private Image equipLight;
    private Image unEquip;
    private Image upgrade;
    private Image upgrade1;
    private Image buyImage;
    private Image levelNum;
    private Image levelNum1;

    // ========== Detail panel images ==========
    private Image dragRect;
    private Image dragButton;
    private Image ability;
    private Image abilityRectGround;
    private Image abilityRect;
    private Image gunAbilityBlock;
    public Image hurt;
    public Image levelIcon;
    private Image equipDown;
    private Image lock;
    private Image joinBattle;

    // ========== Big gun images ==========
    public Image[] bigGunImages = new Image[GameData.gunStats.length - 1];
    /**
     * Big gun 0 art at lightGunLevel 0. newLightGun is used once lightGunUpgraded is set or at
     * levels above 1, and level 1 falls back to bigGunImages[0].
     */
    public Image oldLightGun;
    public Image newLightGun;
    private Image gunCircleGround;
    /**
     * Index 0 is the backdrop of gun 0's strength strip. Index 1 is drawn when lightGunUpgraded is
     * set, 2 at level 0, 3 at level 1 and 4 at higher levels.
     */
    private Image[] lightStrImages = new Image[5];

    // ========== Buttons ==========
    private Button startButton;
    private Button backButton;
    /**
     * Five equip slots. Slot 0 uses gunCircleGround at a fixed spot and its icon has the light-gun
     * variants. Only slots 1 to 4 open the gun shelf when tapped.
     */
    private Button[] gunSlots = new Button[5];
    /**
     * One button per list row, created off screen at (-200, -200). draw moves and reskins each
     * button every frame from gunStates, so the hit tests in handleInput use the position of the
     * last drawn frame. Rows in state -1 never move their button, so it stays where it was last
     * placed.
     */
    private Button[] shopButtons = new Button[GameData.gunStats.length - 1];
    private Button addButton;

    // ========== Equip panel images ==========
    private Image changeGunBlock;
    private Image changeGunArrow;

    // ========== Hero panel images ==========
    private Image skillBigBlock;
    private Image addSmall;
    public Image downRect;
    public Image upRect;
    public Image upRect1;
    private Image downBack;
    private Image levelUp;
    public Image gunTypeName;

    // ========== Character images ==========
    public Image[] headLightImages = new Image[4];
    private Image[] headDarkImages = new Image[4];
    private Image headBlock;
    public Image[] characterImages = new Image[4];

    // ========== Skill panel images ==========
    public Image skillName;
    public Image skillLight;
    public Image skillSmallBlock2;
    public Image skillSmallBlock1;
    private Image cdRect;
    private Image skillSmallBlockDark2;
    private Image skillSmallBlockDark1;
    private Image skillNumLight;
    private Image skillNumDark;
    private Image upSkillArrow;
    public Image maxLight;
    private Image maxDark;

    // ========== Chapter / stage digits ==========
    private Image digits;
    private Image digits2;

    // ========== Buttons for hero mode ==========
    private Button[] skillButtons = new Button[7];
    private Button[] skillAddButtons = new Button[4];
    private Button buyButton;
    private Button[] characterButtons = new Button[4];

    // ========== Fade transition images ==========
    private Image fadeBackground;
    private Image buySuccessImage;
    private Image upSkillSuccess;
    private Image openNewGun;
    private Image openHell;

    // ========== Scale & alpha for fade animations ==========
    private float scale = 2.0F;
    /**
     * scale and alpha are shared by all four overlays. Each overlay zooms from 2.0 down by 0.2 per
     * frame until it is clamped at 1.0, and then fades. The two start methods reset both values;
     * the hell and new-gun overlays begin from whatever values are left.
     */
    private int alpha = 255;
    /**
     * Raised by startSuccessFade. After the zoom, alpha falls by 11 per frame, so the overlay ends
     * on the 24th fading frame: 255 - 11 * 23 = 2, and the next step goes below 0.
     */
    private boolean upSkillSuccessActive;
    private boolean buySuccessActive;
    /**
     * New-gun overlay. handleInput raises it once when newGunIndex is set. draw shows it only
     * while GameData.hellOpened is false, because the hell overlay takes the same if-else first.
     */
    private boolean slideActive;
    /**
     * Number of frames the hell or new-gun overlay holds at full size before fading at 7 alpha per
     * frame. It counts down from 10, only its initializer sets it, and both overlays share it.
     */
    private int fadeDelay = 10;

    /**
     * Lets the new-gun announcement, which is the overlay plus the list jump, fire once per screen
     * instance. handleInput clears it when the announcement starts.
     */
    private boolean slideAllowed = true;

    // ========== Tap detection ==========
    private int tapX = -1;
    /**
     * tapX and tapY hold the last release when it landed within 30 pixels of its touch start, and
     * -1 otherwise. They keep that value until the next release. In mode 0, the back button, the
     * shop buttons and the shelf slots act only while tapX is not -1, so a drag that ends on a
     * button does nothing.
     */
    private int tapY = -1;

    // ========== Equip slot picker state ==========
    private boolean showShelf;
    /**
     * Equip slot, from 1 to 4, whose tap opened the shelf. The chosen shelf entry is written into
     * this slot.
     */
    private int selectedSlot;
    /**
     * Shelf contents. Entry 0 is the remove-gun entry, and the rest are the indices of guns in
     * gunStates 1, in index order. This array is rebuilt together with shelfSlots each time a slot
     * opens the shelf.
     */
    private int[] shelfGunIndices;
    /**
     * Buttons parallel to shelfGunIndices. draw repositions them by shelfScroll each frame and
     * hides the ones outside the shelf's inner area.
     */
    private Button[] shelfSlots;

    // ========== Layout coordinates ==========
    private int leftTabX = 88;
    private int rightTabY = 36;
    private int rightTabX = 240;
    private int leftTabY = 36;
    private int moneyX = 440;
    private int jewelX = 640;
    private int moneyY = 36;
    private int gunSlotX = 414;
    private int gunSlotY = 317;
    private int gunSlotSpacing = 68;
    /**
     * List scroll in pixels, kept in [-scrollRange, 0]. It is added to every row's y, both in draw
     * and in the row hit tests.
     */
    private int listScrollOffset;
    private int rowSpacing = 122;
    private int listX = 10;
    private int listY = 80;
    /**
     * Last x used as the anchor for a shelf drag. 0 means no anchor, so the next move inside the
     * shelf seeds it. A release outside the other shelf cases clears it.
     */
    private int shelfTouchX;
    /**
     * Anchor y for dragging both the gun list and the scroll bar, with 0 meaning unset. A release
     * clears it.
     */
    private int listTouchY;
    /**
     * Start of the current touch, -1 when there is none. The tap test measures the release against
     * this point and then resets it.
     */
    private int touchStartX = -1;
    private int touchStartY = -1;
    /**
     * Last release position. It is reset to -1 whenever a new touch starts.
     */
    private int releaseX = -1;
    private int releaseY = -1;
    /**
     * Vertical move since the last anchor while the list is dragged. It is added to
     * listScrollOffset before clamping.
     */
    private int scrollDelta;
    /**
     * Thumb offset below scrollBarStartY, recomputed in draw as abs(listScrollOffset) * 296 /
     * scrollRange, so the thumb travels 0 to 296 pixels. With a scrollRange of 860 and an offset
     * of -430, the thumb sits 148 pixels down.
     */
    private int scrollBarOffset;
    /**
     * Top y of the thumb track. The track and thumb are drawn at x 360.
     */
    private int scrollBarStartY = 102;
    private int panelX = 380;
    private int panelY = 80;
    private int headX = 7;
    private int headY = 86;
    private int headSpacing = 82;
    private int skillBlockX = 7;
    private int skillBlockY = 226;

    // ========== Skill button positions ==========
    private int[][] skillButtonPositions = {
        {93, 275}, {193, 275}, {293, 275},
        {62, 357}, {147, 357}, {232, 357}, {317, 357}
    };

    // ========== Detail panel layout ==========
    int detailOffsetX = 208;
    /**
     * Hero-panel grid: rows start detailOffsetY below panelY and are detailRowHeight apart. With
     * panelY 80, the four attribute rows sit at y 150, 205, 260 and 315.
     */
    int detailOffsetY = 70;
    int detailRowHeight = 55;

    /**
     * Hero panel page. draw and handleInput only have a branch for 0, which is also its default
     * value.
     */
    private int heroTab;
    /**
     * Furthest the list can scroll: listY + gunStates.length * rowSpacing - 440. With 10 guns this
     * gives 80 + 1220 - 440 = 860. Field initializers run in textual order, so listY and
     * rowSpacing must stay declared above this line, or they would read as 0.
     */
    private int scrollRange = listY + GameData.gunStates.length * rowSpacing - 440;
    /**
     * Set each time the shelf opens, to max(0, 70 * available guns - 280). Six available guns give
     * 140. Four or fewer give 0, and then the shelf cannot scroll.
     */
    private int shelfMaxScroll;
    private int shelfX = 360;
    private int shelfY = 265;
    /**
     * x of shelf entry 0 at scroll 0, which is 360 + 65 = 425. shelfItemY copies shelfY, 265. Both
     * read fields declared above them.
     */
    private int shelfItemStartX = shelfX + 65;
    private int shelfItemY = shelfY;
    private int shelfItemSpacing = 70;
    /**
     * Horizontal shelf offset, kept in [-shelfMaxScroll, 0]. It keeps its value when the shelf is
     * closed and opened again.
     */
    private int shelfScroll = 0;
    /**
     * Added to every hero-panel x position. It stays 0 in this class.
     */
    private int panelOffsetX = 0;

    public ChooseGunScreen() {
        instance = this;
    }

    // ========================================================================
    //  Rendering
    // ========================================================================

    private void drawCharacterView(GraphicsGL g) {
        // typeNameLight holds both tabs, as a top half and a bottom half. Here the dark top half
        // and the light bottom half are drawn, the reverse of mode 0, so the lit half marks the
        // open mode. Both regions are sized from typeNameLight.
        g.drawRegion(typeNameDark, 0, 0, typeNameLight.getWidth(),
                typeNameLight.getHeight() / 2, 0, leftTabX, leftTabY, 65552);
        g.drawRegion(typeNameLight, 0, typeNameLight.getHeight() / 2,
                typeNameLight.getWidth(), typeNameLight.getHeight() / 2, 0,
                rightTabX, rightTabY, 65552);
        // Money bar: a gold counter at moneyX and a jewel counter at jewelX. Each icon is drawn 20
        // pixels left of its number.
        g.drawImage(moneyBlock, moneyX - 100, moneyY, 65537);
        g.drawImage(gold, moneyX - 60, moneyY, 65552);
        TextUtil.drawNumber(g, goldNum, false, GameData.getGold(), 10,
                moneyX - 40, moneyY, 65537);
        g.drawImage(jewel, jewelX - 60, moneyY, 65552);
        TextUtil.drawNumber(g, hurtNum, false, GameData.getJewels(), 10,
                jewelX - 40, moneyY, 65537);
        // The shop add button stays on add at 5000 gold or more. Below that, it swaps between add
        // and add1 every 8 frames, because frameCounter % 16 < 8 picks add for 8 frames and add1
        // for the next 8.
        if (GameData.gold >= 5000) {
            addButton.setImage(add);
        } else if (frameCounter % 16 < 8) {
            addButton.setImage(add);
        } else {
            addButton.setImage(add1);
        }
        addButton.draw(g);
        g.drawImage(headBlock, headX, headY, 4097);
        // Character heads: the selected one gets its light image and the others their dark one.
        // roleStates 1 adds the joinBattle mark, -1 adds the lock mark, and 0 adds nothing; the
        // marks are centred on the button.
        for (int i = 0; i < 4; i++) {
            if (selectedCharacter == i) {
                characterButtons[i].setImage(headLightImages[i]);
            } else {
                characterButtons[i].setImage(headDarkImages[i]);
            }
            characterButtons[i].draw(g);
            switch (GameData.roleStates[i]) {
            case 1:
                g.drawImage(joinBattle, characterButtons[i].getX() + characterButtons[i].width / 2,
                        characterButtons[i].getY() + characterButtons[i].height / 2, 65552);
                break;
            case -1:
                g.drawImage(lock, characterButtons[i].getX() + characterButtons[i].width / 2,
                        characterButtons[i].getY() + characterButtons[i].height / 2, 65552);
                break;
            }
        }
        g.drawImage(skillBigBlock, skillBlockX, skillBlockY - 16, 4097);
        // skillLight is a strip of square icons, each as wide as the strip is high, picked by the
        // skill index from roleSkills. With a 40-pixel icon size, skill 3 reads from x 120.
        int iconSize = skillLight.getHeight();
        // Bobs the upgrade arrow: offset 0 for three frames, then -3 for the next three.
        int anchorOffset = frameCounter % 6 < 3 ? 0 : -3;
        // Skill buttons: a level of 10 or more uses the frames ending in 1 and the max label,
        // levels 1 to 9 show the level number, and 0 or less puts cdRect over the icon plus the
        // bobbing arrow. Lit frames mark selectedSkill.
        for (int i = 0; i < skillButtons.length; i++) {
            // Each roleSkills row needs at least seven entries, one per skill button.
            int skillIndex = GameData.roleSkills[selectedCharacter][i];
            int skillLevel = GameData.skillLevels[skillIndex];
            if (selectedSkill == i) {
                if (skillLevel >= 10) {
                    skillButtons[i].setImage(skillSmallBlock1);
                } else {
                    skillButtons[i].setImage(skillSmallBlock2);
                }
            } else {
                if (skillLevel >= 10) {
                    skillButtons[i].setImage(skillSmallBlockDark1);
                } else {
                    skillButtons[i].setImage(skillSmallBlockDark2);
                }
            }
            skillButtons[i].draw(g);
            g.drawRegion(skillLight, iconSize * skillIndex, 0, iconSize, iconSize, 0,
                    skillButtons[i].getX() + skillButtons[i].width / 2,
                    skillButtons[i].getY() + skillButtons[i].height / 2 + 1, 65552);
            if (skillLevel <= 0) {
                g.drawImage(cdRect, skillButtons[i].getX() + skillButtons[i].width / 2,
                        skillButtons[i].getY() + skillButtons[i].height / 2, 65552);
                g.drawRegion(upSkillArrow, 0, 0,
                        upSkillArrow.getWidth(), upSkillArrow.getHeight(),
                        0,
                        skillButtons[i].getX() + skillButtons[i].width,
                        skillButtons[i].getY() + skillButtons[i].height - 5 + anchorOffset,
                        1048832);
            }
            if (skillLevel >= 10) {
                g.drawImage(maxLight, skillButtons[i].getCenterX(),
                        skillButtons[i].getY() + skillButtons[i].height - 5,
                        1048592);
            } else if (skillLevel > 0) {
                TextUtil.drawNumber(g, skillNumLight, false, skillLevel, 10,
                        skillButtons[i].getX() + skillButtons[i].width - 5,
                        skillButtons[i].getY() + skillButtons[i].height - 5,
                        1048832);
            }
        }
        // Hero panel background. The rest of the panel is drawn only for heroTab 0.
        g.drawImage(rightBlock, panelX + panelOffsetX, panelY, 4097);
        switch (heroTab) {
        case 0:
            // gunTypeName holds four stacked labels, one per attribute row, each a quarter of the
            // image's height.
            int slotHeight = gunTypeName.getHeight() / 4;
            // Four downBack plates, one per attribute row, spaced detailRowHeight apart.
            g.drawImage(downBack, panelX + panelOffsetX + detailOffsetX + 48 - 1 + 18,
                    panelY + detailOffsetY, 65552);
            g.drawImage(downBack, panelX + panelOffsetX + detailOffsetX + 48 - 1 + 18,
                    panelY + detailOffsetY + detailRowHeight, 65552);
            g.drawImage(downBack, panelX + panelOffsetX + detailOffsetX + 48 - 1 + 18,
                    panelY + detailOffsetY + detailRowHeight * 2, 65552);
            g.drawImage(downBack, panelX + panelOffsetX + detailOffsetX + 48 - 1 + 18,
                    panelY + detailOffsetY + detailRowHeight * 3, 65552);
            g.drawRegion(gunTypeName, 0, 0,
                    gunTypeName.getWidth(), slotHeight, 0,
                    panelX + panelOffsetX + detailOffsetX + 11,
                    detailOffsetY + panelY, 65792);
            g.drawRegion(gunTypeName, 0, slotHeight,
                    gunTypeName.getWidth(), slotHeight, 0,
                    panelX + panelOffsetX + detailOffsetX + 11,
                    panelY + detailOffsetY + detailRowHeight, 65792);
            g.drawRegion(gunTypeName, 0, slotHeight * 2,
                    gunTypeName.getWidth(), slotHeight, 0,
                    panelX + panelOffsetX + detailOffsetX + 11,
                    detailOffsetY + panelY + detailRowHeight * 2, 65792);
            g.drawRegion(gunTypeName, 0, slotHeight * 3,
                    gunTypeName.getWidth(), slotHeight, 0,
                    panelX + panelOffsetX + detailOffsetX + 11,
                    detailOffsetY + panelY + detailRowHeight * 3, 65792);
            g.drawImage(downRect, panelX + panelOffsetX + detailOffsetX + 10,
                    panelY + detailOffsetY, 65537);
            // The bar fill scales upRect by value / 100, so a value of 45 on a 200-pixel bar shows
            // 90 pixels. A value of exactly 100 draws the whole upRect1 image instead. The same
            // pattern repeats for rows 1 to 3.
            int barWidth = upRect.getWidth() * GameData.characterAttributes[selectedCharacter][0] / 100;
            if (GameData.characterAttributes[selectedCharacter][0] == 100) {
                g.drawImage(upRect1, panelX + panelOffsetX + detailOffsetX + 11 + 3,
                        panelY + detailOffsetY, 65537);
            } else {
                g.drawRegion(upRect, 0, 0,
                        barWidth, upRect.getHeight(), 0,
                        panelX + panelOffsetX + detailOffsetX + 11 + 4,
                        panelY + detailOffsetY + 1, 65537);
            }
            // The attribute value in levelNum digits, followed by a fixed levelNum glyph drawn
            // with the flag set.
            TextUtil.drawNumber(g, levelNum, false, GameData.characterAttributes[selectedCharacter][0], 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 65,
                    panelY + detailOffsetY + 1, 65792);
            TextUtil.drawNumber(g, levelNum, true, 12, 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 60 + 8,
                    panelY + detailOffsetY + 1, 65537);
            g.drawImage(downRect, panelX + panelOffsetX + detailOffsetX + 10,
                    panelY + detailOffsetY + detailRowHeight, 65537);
            barWidth = upRect.getWidth() * GameData.characterAttributes[selectedCharacter][1] / 100;
            if (GameData.characterAttributes[selectedCharacter][1] == 100) {
                g.drawImage(upRect1, panelX + panelOffsetX + detailOffsetX + 11 + 3,
                        panelY + detailOffsetY + detailRowHeight, 65537);
            } else {
                g.drawRegion(upRect, 0, 0,
                        barWidth, upRect.getHeight(), 0,
                        panelX + panelOffsetX + detailOffsetX + 11 + 4,
                        panelY + detailOffsetY + detailRowHeight + 1, 65537);
            }
            TextUtil.drawNumber(g, levelNum, false, GameData.characterAttributes[selectedCharacter][1], 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 65,
                    panelY + detailOffsetY + detailRowHeight + 1, 65792);
            TextUtil.drawNumber(g, levelNum, true, 12, 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 60 + 8,
                    panelY + detailOffsetY + detailRowHeight + 1, 65537);
            g.drawImage(downRect, panelX + panelOffsetX + detailOffsetX + 10,
                    panelY + detailOffsetY + detailRowHeight * 2, 65537);
            barWidth = upRect.getWidth() * GameData.characterAttributes[selectedCharacter][2] / 100;
            if (GameData.characterAttributes[selectedCharacter][2] == 100) {
                g.drawImage(upRect1, panelX + panelOffsetX + detailOffsetX + 11 + 3,
                        panelY + detailOffsetY + detailRowHeight * 2, 65537);
            } else {
                g.drawRegion(upRect, 0, 0,
                        barWidth, upRect.getHeight(), 0,
                        panelX + panelOffsetX + detailOffsetX + 11 + 4,
                        panelY + detailOffsetY + detailRowHeight * 2 + 1, 65537);
            }
            TextUtil.drawNumber(g, levelNum, false, GameData.characterAttributes[selectedCharacter][2], 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 65,
                    panelY + detailOffsetY + detailRowHeight * 2 + 1, 65792);
            TextUtil.drawNumber(g, levelNum, true, 12, 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 60 + 8,
                    panelY + detailOffsetY + detailRowHeight * 2 + 1, 65537);
            g.drawImage(downRect, panelX + panelOffsetX + detailOffsetX + 10,
                    panelY + detailOffsetY + detailRowHeight * 3, 65537);
            barWidth = upRect.getWidth() * GameData.characterAttributes[selectedCharacter][3] / 100;
            if (GameData.characterAttributes[selectedCharacter][3] == 100) {
                g.drawImage(upRect1, panelX + panelOffsetX + detailOffsetX + 11 + 3,
                        panelY + detailOffsetY + detailRowHeight * 3, 65537);
            } else {
                g.drawRegion(upRect, 0, 0,
                        barWidth, upRect.getHeight(), 0,
                        panelX + panelOffsetX + detailOffsetX + 11 + 4,
                        panelY + detailOffsetY + detailRowHeight * 3 + 1, 65537);
            }
            TextUtil.drawNumber(g, levelNum, false, GameData.characterAttributes[selectedCharacter][3], 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 65,
                    panelY + detailOffsetY + detailRowHeight * 3 + 1, 65792);
            TextUtil.drawNumber(g, levelNum, true, 12, 12,
                    panelX + panelOffsetX + detailOffsetX + 11 + 4 + 60 + 8,
                    panelY + detailOffsetY + detailRowHeight * 3 + 1, 65537);
            // An add button blinks between addSmall2 and addSmall while the matching attribute of
            // GameData.currentCharacter is below 100. At 100 it stays on addSmall.
            for (int i = 0; i < skillAddButtons.length; i++) {
                if (GameData.characterAttributes[GameData.currentCharacter][i] < 100
                        && frameCounter % 16 < 8) {
                    skillAddButtons[i].setImage(addSmall2);
                } else {
                    skillAddButtons[i].setImage(addSmall);
                }
                skillAddButtons[i].draw(g);
            }
            // buyButton is placed here every frame, which replaces its loadImages position.
            // selectCharacter decides whether it is visible.
            buyButton.setPosition(panelX + 320, panelY + 286);
            buyButton.draw(g);
            // Portrait and name of the selected character. roleName holds four stacked names, each
            // a quarter of its height, picked by selectedCharacter.
            g.drawImage(characterImages[selectedCharacter],
                    panelX + panelOffsetX + 58 + 28 - 16, panelY + 162 - 10, 65552);
            barWidth = instance.roleName.getWidth();
            slotHeight = instance.roleName.getHeight() / 4;
            g.drawRegion(roleName, 0, selectedCharacter * slotHeight,
                    barWidth, slotHeight, 0,
                    panelX + panelOffsetX + 8 + 20 + 2,
                    panelY + rightBlock.getHeight() - 8 - 20 + 3, 1048577);
            break;
        default:
            break;
        }
    }

    /**
     * Mode 0 sets gameStatus 2. Mode 1 first reselects the current character, so the hero panel
     * and buy button match it, then sets gameStatus 3.
     */
    private void setMode(int newMode) {
        // GameData.gameStatus records the open mode for code outside this class.
        mode = newMode;
        switch (mode) {
        case 0:
            GameData.gameStatus = 2;
            break;
        case 1:
            // If the current character has roleStates 0, this also marks it 1 and clears the
            // previous holder of the 1 mark.
            selectCharacter(GameData.currentCharacter);
            GameData.gameStatus = 3;
            break;
        default:
            break;
        }
    }

    /**
     * Opens dialog 6 when the tapped skill is at level 10 or more, and dialog 3 otherwise. The
     * level is looked up through the selected character's roleSkills row.
     */
    private void selectSkill(int skillIndex) {
        selectedSkill = skillIndex;
        int skillGunIndex = GameData.roleSkills[selectedCharacter][selectedSkill];
        if (GameData.skillLevels[skillGunIndex] >= 10) {
            MainActivity.getInstance().showDialog(new ShopDialog(6));
        } else {
            MainActivity.getInstance().showDialog(new ShopDialog(3));
        }
    }

    /**
     * Sends one analytics event per filled slot, tagged with the gun index, for example "Gun7".
     * Empty slots hold -1 and are skipped. It then marks the screen as exiting and loads the
     * battle screen.
     */
    private void startBattle() {
        for (int i = 0; i < GameData.equippedGuns.length; i++) {
            if (GameData.equippedGuns[i] != -1) {
                MobclickAgent.onEvent(
                        MainActivity.getContext(),
                        "Gun",
                        "Gun" + GameData.equippedGuns[i]);
            }
        }
        exiting = true;
        // battleStarting is set before the load, and loadImages clears it again on the next visit.
        GameData.battleStarting = true;
        MainActivity.getInstance().loadScreen(
                new MainGameScreen());
    }

    /**
     * Tutorial helper that always works on gun 1. In gunStates 0 it opens shop dialog 0, in state
     * 1 it equips the gun, and in any other state it does nothing. The effect position comes from
     * a separate first loop, so both loops must agree on which empty slot comes first.
     */
    private void assignGunToSlot() {
        switch (GameData.gunStates[1]) {
        case 0:
            MainActivity.getInstance().showDialog(new ShopDialog(0));
            break;
        case 1:
            // The first pass only aims the equip effect at the first empty slot; the second pass
            // does the actual equip.
            for (int i = 0; i < GameData.equippedGuns.length; i++) {
                if (GameData.equippedGuns[i] == -1) {
                    effectX = gunSlots[i].getCenterX();
                    effectY = gunSlots[i].getCenterY();
                    showSkillEffect = true;
                    skillEffectPlayer.setAction(0);
                    break;
                }
            }
            // The equipped gun is always index 1 here, whatever selectedGun holds.
            int gun = 1;
            for (int i = 0; i < GameData.equippedGuns.length; i++) {
                if (GameData.equippedGuns[i] == -1) {
                    GameData.equipGun(i, gun);
                    return;
                }
            }
            // All slots full: shift slots 2..4 down by one and put the gun in the last slot
            if (GameData.equippedGuns[2] != -1) {
                GameData.equipGun(1, GameData.equippedGuns[2]);
                GameData.clearSlot(2);
            }
            if (GameData.equippedGuns[3] != -1) {
                GameData.equipGun(2, GameData.equippedGuns[3]);
                GameData.clearSlot(3);
            }
            if (GameData.equippedGuns[4] != -1) {
                GameData.equipGun(3, GameData.equippedGuns[4]);
                GameData.clearSlot(4);
            }
            // Example: full slots {0, 3, 5, 7, 9} end as {0, 5, 7, 9, 1}. The gun from slot 1
            // leaves the loadout, and slot 0 keeps its gun.
            GameData.equipGun(4, gun);
            // The effect plays on slot 4 here, because the first pass found no empty slot.
            effectX = gunSlots[4].getCenterX();
            effectY = gunSlots[4].getCenterY();
            showSkillEffect = true;
            skillEffectPlayer.setAction(0);
            break;
        default:
            break;
        }
    }

    // ========================================================================
    //  Lifecycle
    // ========================================================================

    @Override
    public void loadImages() {
        // Loads every image this screen owns, then builds the buttons from them, so the button
        // loops must stay after the images they use. It also resets selectedGun to 0, syncs the
        // character selection, starts the menu music, preloads two sounds and resets two battle
        // flags in GameData.
        upSkillArrow = GlTools
                .createImage("ChooseGun/UpSkillArrow.png");
        digits = GlTools.createImage("MainGame/Ui/Num2.png");
        digits2 = GlTools.createImage("MainGame/Ui/Psfw.png");
        cdRect = GlTools.createImage("ChooseGun/CdRect.png");
        // Borrowed from the shared image set; releaseImages does not destroy these two.
        fadeBackground = MainActivity.getInstance().getSession().successBlockImage;
        buySuccessImage = MainActivity.getInstance().getSession().buySuccessImage;
        upSkillSuccess = GlTools
                .createImage("ChooseGun/UpSkillSuccess.png");
        openNewGun = GlTools.createImage("ChooseGun/OpenNewGun.png");
        openHell = GlTools.createImage("ChooseGun/OpenHell.png");
        smallLight = GlTools.createImage("ChooseGun/SmallLight.png");
        equip = GlTools.createImage("ChooseGun/Equip.png");
        skillEffect = GlTools.createImage("MainGame/Ui/SkillEffect.png");
        skillEffectPlayer = new Animation(skillEffect, 5);
        ground = GlTools.createImage("ChooseLevel/Ground.png");
        groundUp = GlTools.createImage("ChooseLevel/GroundUp.png");
        groundDown = GlTools.createImage("ChooseLevel/GroundDown.png");
        rightBlock = GlTools.createImage("ChooseGun/RightBlock.png");
        startGame = GlTools.createImage("ChooseGun/StartGame.png");
        returnButtonImage = GlTools.createImage("ChooseLevel/Return.png");
        typeNameLight = GlTools
                .createImage("ChooseGun/TypeNameLight.png");
        typeNameDark = GlTools
                .createImage("ChooseGun/TypeNameDark.png");
        moneyBlock = GlTools.createImage("ChooseGun/MoneyBlock.png");
        add = GlTools.createImage("ChooseGun/Add.png");
        gunsGroundBlock = GlTools
                .createImage("ChooseGun/GunsGroundBlock.png");
        changeGunBlock = GlTools
                .createImage("ChooseGun/ChangeGunBlock.png");
        changeGunArrow = GlTools
                .createImage("ChooseGun/ChangeGunArrow.png");
        equipDown = GlTools.createImage("ChooseGun/EquipDown.png");
        jewel = GlTools.createImage("ChooseGun/Jewel.png");
        gold = GlTools.createImage("ChooseGun/Gold.png");
        pointBlockDark = GlTools
                .createImage("ChooseGun/PointBlockDark.png");
        pointBlockLight = GlTools
                .createImage("ChooseGun/PointBlockLight.png");
        pointBlockLine = GlTools
                .createImage("ChooseGun/PointBlockLine.png");
        gunName = GlTools.createImage("ChooseGun/GunName.png");
        gunName2 = GlTools.createImage("ChooseGun/GunName2.png");
        gunName3 = GlTools.createImage("ChooseGun/GunName3.png");
        gunName4 = GlTools.createImage("ChooseGun/GunName4.png");
        unlockSmallGun = GlTools
                .createImage("ChooseGun/UnLockSmallGun.png");
        oldLightGun1 = GlTools
                .createImage("ChooseGun/OldLightGun1.png");
        newLightGun1 = GlTools
                .createImage("ChooseGun/NewLightGun1.png");
        lockSmallGun = GlTools
                .createImage("ChooseGun/LockSmallGun.png");
        clearPrerequisite = GlTools
                .createImage("ChooseGun/ClearPrerequisite.png");
        clearPrerequisite1 = GlTools
                .createImage("ChooseGun/ClearPrerequisite1.png");
        equipLight = GlTools.createImage("ChooseGun/EquipLight.png");
        unEquip = GlTools.createImage("ChooseGun/UnEquip.png");
        upgrade = GlTools.createImage("ChooseGun/Upgrade.png");
        upgrade1 = GlTools.createImage("ChooseGun/Upgrade1.png");
        buyImage = GlTools.createImage("ChooseGun/Buy.png");
        goldNum = GlTools.createImage("ChooseGun/GoldNum.png");
        goldNum2 = GlTools.createImage("ChooseGun/GoldNum2.png");
        levelNum = GlTools.createImage("ChooseGun/LevelNum.png");
        levelNum1 = GlTools.createImage("ChooseGun/LevelNum1.png");
        hurtNum = GlTools.createImage("ChooseGun/HurtNum.png");
        hurtNum2 = GlTools.createImage("ChooseGun/HurtNum2.png");
        dragRect = GlTools.createImage("ChooseGun/DragRect.png");
        dragButton = GlTools.createImage("ChooseGun/DragButton.png");
        // One big image per shop button row, from BigGun0.png up to gunStats.length - 2.
        for (int i = 0; i < bigGunImages.length; i++) {
            bigGunImages[i] = GlTools.createImage("ChooseGun/BigGun"
                    + String.valueOf(i) + ".png");
        }
        oldLightGun = GlTools
                .createImage("ChooseGun/OldLightGun.png");
        newLightGun = GlTools
                .createImage("ChooseGun/NewLightGun.png");
        lightStrImages[0] = GlTools
                .createImage("ChooseGun/LightStrGround.png");
        lightStrImages[1] = GlTools
                .createImage("ChooseGun/LightStr0.png");
        lightStrImages[2] = GlTools
                .createImage("ChooseGun/LightStr1.png");
        lightStrImages[3] = GlTools
                .createImage("ChooseGun/LightStr2.png");
        lightStrImages[4] = GlTools
                .createImage("ChooseGun/LightStr3.png");
        ability = GlTools.createImage("ChooseGun/Ability.png");
        abilityRectGround = GlTools
                .createImage("ChooseGun/AbilityRectGround.png");
        abilityRect = GlTools
                .createImage("ChooseGun/AbilityRect.png");
        gunAbilityBlock = GlTools
                .createImage("ChooseGun/GunAbilityBlock.png");
        hurt = GlTools.createImage("ChooseGun/Hurt.png");
        gunCircleGround = GlTools
                .createImage("ChooseGun/GunCircleGround.png");
        levelIcon = GlTools.createImage("ChooseGun/Lv.png");
        skillBigBlock = GlTools
                .createImage("ChooseGun/SkillBigBlock.png");
        addSmall = GlTools.createImage("ChooseGun/AddSmall.png");
        downRect = GlTools.createImage("ChooseGun/DownRect.png");
        upRect = GlTools.createImage("ChooseGun/UpRect.png");
        upRect1 = GlTools.createImage("ChooseGun/UpRect1.png");
        downBack = GlTools.createImage("ChooseGun/DownBack.png");
        levelUp = GlTools.createImage("ChooseGun/LevelUp.png");
        headLightImages[0] = GlTools
                .createImage("ChooseGun/HeadLight0.png");
        headLightImages[1] = GlTools
                .createImage("ChooseGun/HeadLight1.png");
        headLightImages[2] = GlTools
                .createImage("ChooseGun/HeadLight2.png");
        headLightImages[3] = GlTools
                .createImage("ChooseGun/HeadLight3.png");
        headDarkImages[0] = GlTools
                .createImage("ChooseGun/HeadDark0.png");
        headDarkImages[1] = GlTools
                .createImage("ChooseGun/HeadDark1.png");
        headDarkImages[2] = GlTools
                .createImage("ChooseGun/HeadDark2.png");
        headDarkImages[3] = GlTools
                .createImage("ChooseGun/HeadDark3.png");
        headBlock = GlTools.createImage("ChooseGun/HeadBlock.png");
        skillName = GlTools.createImage("ChooseGun/SkillName.png");
        skillLight = GlTools.createImage("ChooseGun/SkillLight.png");
        skillSmallBlock2 = GlTools
                .createImage("ChooseGun/SkillSmallBlock2.png");
        skillSmallBlock1 = GlTools
                .createImage("ChooseGun/SkillSmallBlock1.png");
        skillSmallBlockDark2 = GlTools
                .createImage("ChooseGun/SkillSmallBlockDark2.png");
        skillSmallBlockDark1 = GlTools
                .createImage("ChooseGun/SkillSmallBlockDark1.png");
        characterImages[0] = GlTools
                .createImage("ChooseGun/Character0.png");
        characterImages[1] = GlTools
                .createImage("ChooseGun/Character1.png");
        characterImages[2] = GlTools
                .createImage("ChooseGun/Character2.png");
        characterImages[3] = GlTools
                .createImage("ChooseGun/Character3.png");
        gunTypeName = GlTools.createImage("ChooseGun/GunTypeName.png");
        skillNumLight = GlTools
                .createImage("ChooseGun/SkillNumLight.png");
        skillNumDark = GlTools
                .createImage("ChooseGun/SkillNumDark.png");
        maxLight = GlTools.createImage("ChooseGun/MaxLight.png");
        maxDark = GlTools.createImage("ChooseGun/MaxDark.png");
        lock = GlTools.createImage("ChooseLevel/Lock.png");
        joinBattle = GlTools
                .createImage("ChooseGun/JoinBattle.png");
        roleName = GlTools.createImage("ChooseGun/RoleName.png");
        addSmall2 = GlTools.createImage("ChooseGun/AddSmall2.png");
        add1 = GlTools.createImage("ChooseGun/Add1.png");
        startButton = new Button(
                startGame, 712, 451, 65552);
        backButton = new Button(
                returnButtonImage, 47, 450, 65552);
        // Slot 0 sits at (409, 323). Slot i from 1 up is centred at x = 414 + 34 + 5 + 68 * i and
        // y = 317 + 2 + 34, so slot 1 is at (521, 353) and slot 4 at (725, 353).
        for (int i = 0; i < gunSlots.length; i++) {
            if (i == 0) {
                gunSlots[0] = new Button(
                        gunCircleGround, 409, 323, 4097);
            } else {
                gunSlots[i] = new Button(
                        skillSmallBlockDark2,
                        gunSlotX + gunSlotSpacing / 2 + 5 + gunSlotSpacing * i,
                        gunSlotY + 2 + gunSlotSpacing / 2, 65552);
            }
        }
        // Shop buttons start off screen until draw places each one on its row.
        for (int i = 0; i < shopButtons.length; i++) {
            shopButtons[i] = new Button(
                    buyImage, -200, -200, 65552);
        }
        addButton = new Button(add, 756, 36, 65552);
        for (int i = 0; i < skillButtons.length; i++) {
            skillButtons[i] = new Button(
                    skillSmallBlock2,
                    skillButtonPositions[i][0],
                    skillButtonPositions[i][1], 65552);
        }
        // Add buttons stack down the hero panel at x 745 and y 150 + 55 * i.
        for (int i = 0; i < skillAddButtons.length; i++) {
            skillAddButtons[i] = new Button(addSmall,
                    panelX + panelOffsetX + detailOffsetX + 7 + 150,
                    panelY + detailOffsetY + detailRowHeight * i, 65552);
        }
        buyButton = new Button(buyImage, panelX + 300, panelY + 235, 65552);
        // Character heads sit at x 68 + 82 * i (68, 150, 232 and 314) and y 146, and start with
        // their dark image.
        for (int i = 0; i < characterButtons.length; i++) {
            characterButtons[i] = new Button(
                    headDarkImages[i],
                    headX + 61 + headSpacing * i, headY + 60, 65552);
        }
        selectedGun = 0;
        // This must come after buyButton is created, because selectCharacter sets its visibility.
        selectCharacter(GameData.currentCharacter);
        showSkillEffect = false;
        SoundManager.playMusic("Music/MainMenu.mp3");
        SoundManager.loadSound("Sound/Buy.mp3");
        SoundManager.loadSound("Sound/Btn.mp3");
        // Clears battleStarting, which startBattle sets to true, and resets battleState to 0.
        GameData.battleStarting = false;
        GameData.battleState = 0;
    }

    /** Switch selected character and update buy/select button state. */
    public void selectCharacter(int charIndex) {
        // selectedCharacter changes in every case, so a locked character's skills and attributes
        // still display. roleStates 0 makes the character current and moves the 1 mark to it, 1
        // only hides the buy button, and -1 shows the buy button. Any other value leaves the buy
        // button as it was.
        selectedCharacter = charIndex;
        switch (GameData.roleStates[charIndex]) {
        case 0:
            GameData.currentCharacter = charIndex;
            buyButton.setVisible(false);
            // Only the first 1 found is cleared, which keeps a single 1 in the array as long as
            // there was at most one before.
            for (int i = 0; i < GameData.roleStates.length; i++) {
                if (GameData.roleStates[i] == 1) {
                    GameData.roleStates[i] = 0;
                    break;
                }
            }
            GameData.roleStates[charIndex] = 1;
            break;
        case 1:
            buyButton.setVisible(false);
            break;
        case -1:
            buyButton.setVisible(true);
            break;
        default:
            break;
        }
    }

    /**
     * Draws the mode's content first, then the start and back buttons, the stage digits, the equip
     * effect, the tutorial layer and the overlays, so each later item is drawn over the earlier
     * ones. It also advances the effect animation and the overlay fades, so those run at the rate
     * draw is called.
     */
    @Override
    public void draw(GraphicsGL g) {
        g.drawImage(ground, 0, 0, 4097);
        int slotWidth;
        int slotHeight;
        switch (mode) {
        default:
            break;
        case 0:
            g.drawImage(rightBlock, panelX, panelY, 4097);
            slotWidth = gunName.getWidth();
            // gunName strips have one row per gun, each gunName.getHeight() / gunStates.length
            // high. Gun 0 reads gunName3 instead: row 0 at level 0, and row 1 when upgraded or
            // above level 1. Only level 1 uses the plain row 0.
            slotHeight = gunName.getHeight() / GameData.gunStates.length;
            if (selectedGun == 0) {
                if (GameData.lightGunUpgraded) {
                    g.drawRegion(gunName3, 0, slotHeight * 1,
                            slotWidth, slotHeight, 0, panelX + 35 + 3,
                            panelY + 35, 4097);
                } else {
                    if (GameData.lightGunLevel == 0) {
                        g.drawRegion(gunName3, 0, slotHeight * 0, slotWidth,
                                slotHeight, 0, panelX + 35 + 3, panelY + 35,
                                4097);
                    } else if (GameData.lightGunLevel == 1) {
                        g.drawRegion(gunName, 0, selectedGun * slotHeight,
                                slotWidth, slotHeight, 0, panelX + 35 + 3,
                                panelY + 35, 4097);
                    } else {
                        g.drawRegion(gunName3, 0, slotHeight * 1,
                                slotWidth, slotHeight, 0, panelX + 35 + 3,
                                panelY + 35, 4097);
                    }
                }
            } else {
                g.drawRegion(gunName, 0, selectedGun * slotHeight,
                        slotWidth, slotHeight, 0, panelX + 35 + 3,
                        panelY + 35, 4097);
            }
            // The big gun image follows the same gun 0 rules as the name.
            if (selectedGun == 0) {
                if (GameData.lightGunUpgraded) {
                    g.drawImage(newLightGun, panelX + 37 + 64 - 5,
                            panelY + 55 + 65 + 20 - 10, 65552);
                } else {
                    if (GameData.lightGunLevel == 0) {
                        g.drawImage(oldLightGun, panelX + 37 + 64 - 5,
                                panelY + 55 + 65 + 20 - 10, 65552);
                    } else if (GameData.lightGunLevel == 1) {
                        g.drawImage(bigGunImages[selectedGun], panelX + 37
                                + 64 - 5, panelY + 55 + 65 + 20 - 10, 65552);
                    } else {
                        g.drawImage(newLightGun, panelX + 37 + 64 - 5,
                                panelY + 55 + 65 + 20 - 10, 65552);
                    }
                }
            } else {
                g.drawImage(bigGunImages[selectedGun], panelX + 37 + 64 - 5,
                        panelY + 55 + 65 + 20 - 10, 65552);
            }
            // ability holds three stacked labels, a third of its height each, for the three bars
            // drawn for guns other than 0. Gun 0 shows a lightStr image chosen by its upgrade
            // state and level instead.
            int stateRowH = ability.getHeight() / 3;
            if (selectedGun == 0) {
                int lightStrX = panelX + 263;
                int lightStrY = panelY + 55 + 65 + 20 - 13;
                g.drawImage(lightStrImages[0], lightStrX, lightStrY, 65552);
                if (GameData.lightGunUpgraded) {
                    g.drawImage(lightStrImages[1], lightStrX, lightStrY, 65552);
                } else {
                    if (GameData.lightGunLevel == 0) {
                        g.drawImage(lightStrImages[2], lightStrX, lightStrY, 65552);
                    } else if (GameData.lightGunLevel == 1) {
                        g.drawImage(lightStrImages[3], lightStrX, lightStrY, 65552);
                    } else {
                        g.drawImage(lightStrImages[4], lightStrX, lightStrY, 65552);
                    }
                }
            } else {
                g.drawImage(gunAbilityBlock, panelX + 220 - 60 + 3, panelY + 70 + 12, 65537);
                g.drawRegion(ability, 0, 0, ability.getWidth(), stateRowH, 0, panelX + 220, panelY + 70 + 12, 65792);
                g.drawImage(abilityRectGround, panelX + 220 + 10, panelY + 70 + 12, 65537);
                // First bar: gunStats[g][0] out of 60. A value of 30 fills half of abilityRect and
                // prints 30.
                int fillWidth = abilityRect.getWidth() * GameData.gunStats[selectedGun][0] / 60;
                int fillMax = selectedGun == 0 ? abilityRect.getWidth() : fillWidth;
                g.drawRegion(abilityRect, 0, 0, fillMax, abilityRect.getHeight(), 0, panelX + 220 + 11, panelY + 70 + 12, 65537);
                int lvParam = GameData.gunStats[selectedGun][0];
                int lvMax = selectedGun == 0 ? 60 : lvParam;
                TextUtil.drawNumber(g, levelNum, false, lvMax, 12, panelX + 220 + 10 + abilityRectGround.getWidth() / 2, panelY + 70 + 1 + 12, 65552);
                g.drawImage(gunAbilityBlock, panelX + 220 - 60 + 3, panelY + 70 + 40 + 12, 65537);
                g.drawRegion(ability, 0, stateRowH, ability.getWidth(), stateRowH, 0, panelX + 220, panelY + 70 + 40 + 12, 65792);
                g.drawImage(abilityRectGround, panelX + 220 + 10, panelY + 70 + 40 + 12, 65537);
                // The second bar is inverted: 12 - gunStats[g][3] out of 12. A value of 4 fills
                // 8/12 of the bar and prints 8.
                fillWidth = abilityRect.getWidth() * (12 - GameData.gunStats[selectedGun][3]) / 12;
                g.drawRegion(abilityRect, 0, 0, fillWidth, abilityRect.getHeight(), 0, panelX + 220 + 11, panelY + 70 + 40 + 12, 65537);
                TextUtil.drawNumber(g, levelNum, false, 12 - GameData.gunStats[selectedGun][3], 12, panelX + 220 + 10 + abilityRectGround.getWidth() / 2, panelY + 70 + 1 + 12 + 40, 65552);
                g.drawImage(gunAbilityBlock, panelX + 220 - 60 + 3, panelY + 70 + 80 + 12, 65537);
                g.drawRegion(ability, 0, stateRowH * 2, ability.getWidth(), stateRowH, 0, panelX + 220, panelY + 70 + 80 + 12, 65792);
                g.drawImage(abilityRectGround, panelX + 220 + 10, panelY + 70 + 80 + 12, 65537);
                // Third bar: gunStats[g][11] out of 60.
                fillWidth = abilityRect.getWidth() * GameData.gunStats[selectedGun][11] / 60;
                g.drawRegion(abilityRect, 0, 0, fillWidth, abilityRect.getHeight(), 0, panelX + 220 + 11, panelY + 70 + 80 + 12, 65537);
                TextUtil.drawNumber(g, levelNum, false, GameData.gunStats[selectedGun][11], 12, panelX + 220 + 10 + abilityRectGround.getWidth() / 2, panelY + 70 + 1 + 12 + 80, 65552);
            }
            g.drawImage(hurt, panelX + 130, panelY + 210, 65792);
            // The shown attack is twice gunStats[g][1]. Guns 6 and 18 get another 3/2, so a stat
            // of 15 gives 30 and then 45. Gun 0 uses getLightGunPower times 20, at its level, or
            // at 2 once upgraded.
            int attackVal = GameData.gunStats[selectedGun][1] * 2;
            if (selectedGun == 6 || selectedGun == 18) {
                attackVal = attackVal * 3 / 2;
            } else if (selectedGun == 0) {
                if (GameData.lightGunUpgraded) {
                    attackVal = GameData.getLightGunPower(2) * 20;
                } else {
                    attackVal = GameData.getLightGunPower(GameData.lightGunLevel) * 20;
                }
            }
            TextUtil.drawNumber(g, hurtNum, false, attackVal, 10, panelX + 130 + 10, panelY + 210, 65537);
            // The bonus glyph, column 10 of the 11-column hurtNum2 strip, goes after the attack
            // digits: digit count times one hurtNum glyph width, plus 5. With a 20-pixel glyph and
            // an attack of 145 that is 65, and the total then starts 25 pixels further right, at
            // 90.
            int startX = String.valueOf(attackVal).length() * hurtNum.getWidth() / 10 + 5;
            slotWidth = hurtNum2.getWidth() / 11;
            slotHeight = hurtNum2.getHeight();
            g.drawRegion(hurtNum2, 10 * slotWidth, 0, slotWidth, slotHeight, 0, panelX + 130 + 10 + startX, panelY + 210, 65537);
            startX += hurtNum.getWidth() / 10 + 5;
            // Total shown = (skill 6 value + the current character's attribute picked by
            // gunStats[g][6]) * attack / 100. For example, (100 + 20) * 30 / 100 = 36. The
            // attribute index must fall within that character's characterAttributes row.
            int bonusVal = GameData.getSkillValue(6, GameData.skillLevels[6]);
            int attributeIndex = GameData.gunStats[selectedGun][6];
            bonusVal = bonusVal + GameData.characterAttributes[GameData.currentCharacter][attributeIndex];
            int totalDamage = bonusVal * attackVal / 100;
            TextUtil.drawNumber(g, hurtNum2, false, totalDamage, 11, panelX + 130 + 10 + startX, panelY + 210, 65537);
            // Equip strip: each filled slot shows its gun's icon from unlockSmallGun, which has
            // one column per gun. Slot 0 shows the light-gun variants at (440, 367).
            g.drawImage(gunsGroundBlock, gunSlotX + 66, gunSlotY, 4097);
            for (int i = 0; i < gunSlots.length; i++) {
                gunSlots[i].draw(g);
                if (GameData.equippedGuns[i] != -1) {
                    int gunIconWidth = unlockSmallGun.getWidth() / GameData.gunStates.length;
                    int gunH = unlockSmallGun.getHeight();
                    if (i == 0) {
                        if (GameData.lightGunUpgraded) {
                            g.drawImage(newLightGun1, 440, 367, 65552);
                        } else {
                            if (GameData.lightGunLevel == 0) {
                                g.drawImage(oldLightGun1, 440, 367, 65552);
                            } else if (GameData.lightGunLevel == 1) {
                                g.drawRegion(unlockSmallGun, gunIconWidth * GameData.equippedGuns[i], 0, gunIconWidth, gunH, 0, 440, 367, 65552);
                            } else {
                                g.drawImage(newLightGun1, 440, 367, 65552);
                            }
                        }
                    } else {
                        g.drawRegion(unlockSmallGun, gunIconWidth * GameData.equippedGuns[i], 0, gunIconWidth, gunH, 0, gunSlots[i].getX() + gunSlots[i].width / 2, gunSlots[i].getY() + gunSlots[i].height / 2, 65552);
                    }
                }
            }
            // Rows are rowSpacing (122) apart and shifted by listScrollOffset. With an offset of
            // -100, row 2 sits at y 80 + 244 - 100 = 224. Every row is drawn.
            for (int i = 0; i < GameData.gunStates.length; i++) {
                int rowX = listX;
                int rowY = listY + rowSpacing * i + listScrollOffset;
                if (selectedGun == i) {
                    g.drawImage(pointBlockLight, rowX, rowY - 2, 4097);
                } else {
                    g.drawImage(pointBlockDark, rowX + 3, rowY - 2 + 5, 4097);
                }
                // Separator line above every row except the first.
                if (i != 0) {
                    g.drawImage(pointBlockLine, 0, rowY - 8, 4097);
                }
                slotWidth = gunName.getWidth();
                slotHeight = gunName.getHeight() / GameData.gunStates.length;
                if (selectedGun == i) {
                    if (i == 0) {
                        if (GameData.lightGunUpgraded) {
                            g.drawRegion(gunName3, 0, slotHeight * 1, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else if (GameData.lightGunLevel == 0) {
                            g.drawRegion(gunName3, 0, slotHeight * 0, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else if (GameData.lightGunLevel == 1) {
                            g.drawRegion(gunName, 0, i * slotHeight, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else {
                            g.drawRegion(gunName3, 0, slotHeight * 1, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        }
                    } else {
                        g.drawRegion(gunName, 0, i * slotHeight, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                    }
                } else {
                    if (i == 0) {
                        if (GameData.lightGunUpgraded) {
                            g.drawRegion(gunName4, 0, slotHeight * 1, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else if (GameData.lightGunLevel == 0) {
                            g.drawRegion(gunName4, 0, slotHeight * 0, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else if (GameData.lightGunLevel == 1) {
                            g.drawRegion(gunName2, 0, i * slotHeight, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        } else {
                            g.drawRegion(gunName4, 0, slotHeight * 1, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                        }
                    } else {
                        g.drawRegion(gunName2, 0, i * slotHeight, slotWidth, slotHeight, 0, rowX + 14, rowY + 14, 4097);
                    }
                }
                // newGunIndex puts the smallLight glow behind that gun's icon. Index 0 is never
                // marked.
                if (GameData.newGunIndex != 0 && GameData.newGunIndex == i) {
                    g.drawImage(smallLight, 14 + rowX + 29, 40 + rowY + 29, 65552);
                }
                int gunIconWidth = unlockSmallGun.getWidth() / GameData.gunStates.length;
                // Row body by gunStates: -1 draws the lock icon and the stage that unlocks the
                // gun, 0 draws the buy button and price, 1 draws the equip button, and 2 draws the
                // equipped mark with an unequip button, or an upgrade button for gun 0.
                switch (GameData.gunStates[i]) {
                case -1:
                    g.drawRegion(lockSmallGun, gunIconWidth * i, 0, gunIconWidth, lockSmallGun.getHeight(), 0, 14 + rowX + 29, 40 + rowY + 29, 65552);
                    // gunPrices[g][2] is shown as two numbers, value / 6 + 1 and value % 6 + 1,
                    // with a glyph between them. A value of 8 shows 2 and 3. The selected row uses
                    // the larger digits.
                    int completeStage = GameData.gunPrices[i][2];
                    if (selectedGun == i) {
                        g.drawImage(clearPrerequisite, rowX + 110, rowY + 40, 4097);
                        TextUtil.drawNumber(g, levelNum, false, completeStage / 6 + 1, 12, rowX + 110, rowY + 70, 4097);
                        TextUtil.drawNumber(g, levelNum, true, 11, 12, rowX + 110 + 20, rowY + 70, 4097);
                        TextUtil.drawNumber(g, levelNum, false, completeStage % 6 + 1, 12, rowX + 110 + 40, rowY + 70, 4097);
                    } else {
                        g.drawImage(clearPrerequisite1, rowX + 110, rowY + 40, 4097);
                        TextUtil.drawNumber(g, levelNum1, false, completeStage / 6 + 1, 11, rowX + 110, rowY + 70, 4097);
                        TextUtil.drawNumber(g, levelNum1, true, 11, 11, rowX + 110 + 20, rowY + 70, 4097);
                        TextUtil.drawNumber(g, levelNum1, false, completeStage % 6 + 1, 11, rowX + 110 + 40, rowY + 70, 4097);
                    }
                    break;
                case 0:
                    g.drawRegion(unlockSmallGun, gunIconWidth * i, 0, gunIconWidth, unlockSmallGun.getHeight(), 0, 14 + rowX + 29, 40 + rowY + 29, 65552);
                    shopButtons[i].setPosition(rowX + 170 + 56, rowY + 15 + 22);
                    shopButtons[i].setImage(buyImage);
                    shopButtons[i].draw(g);
                    // gunPrices[g][0] of 0 means a gold price; anything else means jewels. Gold
                    // prices of 100000 or more are moved 24 pixels left.
                    int purchaseType = GameData.gunPrices[i][0];
                    int purchaseCost = GameData.gunPrices[i][1];
                    if (purchaseType == 0) {
                        if (purchaseCost >= 100000) {
                            g.drawImage(gold, 150 + rowX - 24, 65 + rowY, 4097);
                            TextUtil.drawNumber(g, goldNum, false, purchaseCost, 10, 150 + rowX + 40 - 24, 69 + rowY, 4097);
                        } else {
                            g.drawImage(gold, 150 + rowX, 65 + rowY, 4097);
                            TextUtil.drawNumber(g, goldNum, false, purchaseCost, 10, 150 + rowX + 40, 69 + rowY, 4097);
                        }
                    } else {
                        g.drawImage(jewel, 150 + rowX, 65 + rowY - 6, 4097);
                        TextUtil.drawNumber(g, hurtNum, false, purchaseCost, 10, 150 + rowX + 40, 69 + rowY, 4097);
                    }
                    break;
                case 1:
                    g.drawRegion(unlockSmallGun, gunIconWidth * i, 0, gunIconWidth, unlockSmallGun.getHeight(), 0, 14 + rowX + 29, 40 + rowY + 29, 65552);
                    // Equip buttons sit 30 pixels lower in the row than buy buttons: 45 instead of
                    // 15.
                    shopButtons[i].setPosition(rowX + 170 + 56, rowY + 45 + 22);
                    shopButtons[i].setImage(equipLight);
                    shopButtons[i].draw(g);
                    break;
                case 2:
                    g.drawImage(equip, pointBlockDark.getWidth() / 2 + rowX - 3, pointBlockDark.getHeight() / 2 + rowY, 65552);
                    if (i == 0) {
                        if (GameData.lightGunUpgraded) {
                            g.drawImage(newLightGun1, 14 + rowX + 29, 40 + rowY + 29, 65552);
                        } else {
                            if (GameData.lightGunLevel == 0) {
                                g.drawImage(oldLightGun1, 14 + rowX + 29, 40 + rowY + 29, 65552);
                            } else if (GameData.lightGunLevel == 1) {
                                g.drawRegion(unlockSmallGun, gunIconWidth * i, 0, gunIconWidth, unlockSmallGun.getHeight(), 0, 14 + rowX + 29, 40 + rowY + 29, 65552);
                            } else {
                                g.drawImage(newLightGun1, 14 + rowX + 29, 40 + rowY + 29, 65552);
                            }
                        }
                    } else {
                        g.drawRegion(unlockSmallGun, gunIconWidth * i, 0, gunIconWidth, unlockSmallGun.getHeight(), 0, 14 + rowX + 29, 40 + rowY + 29, 65552);
                    }
                    shopButtons[i].setPosition(rowX + 170 + 56, rowY + 45 + 22);
                    // Gun 0's upgrade button blinks every 8 frames at every lightGunLevel. It is
                    // not drawn once lightGunUpgraded is set, and handleInput skips it then too.
                    if (i == 0) {
                        switch (GameData.lightGunLevel) {
                        case 0:
                            if (frameCounter % 16 < 8) {
                                shopButtons[i].setImage(upgrade);
                            } else {
                                shopButtons[i].setImage(upgrade1);
                            }
                            break;
                        case 1:
                            if (frameCounter % 16 < 8) {
                                shopButtons[i].setImage(upgrade);
                            } else {
                                shopButtons[i].setImage(upgrade1);
                            }
                            break;
                        default:
                            if (frameCounter % 16 < 8) {
                                shopButtons[i].setImage(upgrade);
                            } else {
                                shopButtons[i].setImage(upgrade1);
                            }
                            break;
                        }
                    } else {
                        shopButtons[i].setImage(unEquip);
                    }
                    if (i != 0 || !GameData.lightGunUpgraded) {
                        shopButtons[i].draw(g);
                    }
                    break;
                }
            }
            // groundUp and groundDown are drawn after the rows, over them.
            g.drawImage(groundUp, 0, 0, 4097);
            g.drawImage(groundDown, 0, 480, 1048577);
            g.drawImage(dragRect, 360, 82, 4112);
            scrollBarOffset = Math.abs(listScrollOffset) * 296 / scrollRange;
            g.drawImage(dragButton, 360, scrollBarStartY + scrollBarOffset, 65552);
            // Mode 0 tabs: the light top half on the left tab and the dark bottom half on the
            // right.
            g.drawRegion(typeNameLight, 0, 0, typeNameLight.getWidth(), typeNameLight.getHeight() / 2, 0, leftTabX, leftTabY, 65552);
            g.drawRegion(typeNameDark, 0, typeNameLight.getHeight() / 2, typeNameLight.getWidth(), typeNameLight.getHeight() / 2, 0, rightTabX, rightTabY, 65552);
            g.drawImage(moneyBlock, moneyX - 100, moneyY, 65537);
            g.drawImage(gold, moneyX - 60, moneyY, 65552);
            TextUtil.drawNumber(g, goldNum, false, GameData.getGold(), 10, moneyX - 40, moneyY, 65537);
            g.drawImage(jewel, jewelX - 60, moneyY, 65552);
            TextUtil.drawNumber(g, hurtNum, false, GameData.getJewels(), 10, jewelX - 40, moneyY, 65537);
            if (GameData.getGold() >= 5000) {
                addButton.setImage(add);
            } else if (frameCounter % 16 < 8) {
                addButton.setImage(add);
            } else {
                addButton.setImage(add1);
            }
            addButton.draw(g);
            // An entry whose x falls left of shelfX + 50 or right of the shelf's right edge minus
            // 50 is hidden. Each hidden entry on the left sets isHide: at shelfScroll -30, entry 0
            // sits at 395, below 410. Entry 0 shows equipDown, and the others show their gun icon.
            if (showShelf) {
                g.drawImage(changeGunBlock, shelfX, shelfY, 65537);
                boolean isHide = false;
                for (int i = 0; i < shelfGunIndices.length; i++) {
                    shelfSlots[i].setPosition(shelfScroll + shelfItemStartX + shelfItemSpacing * i, shelfItemY);
                    if (shelfScroll + shelfItemStartX + shelfItemSpacing * i < shelfX + 50) {
                        isHide = true;
                        shelfSlots[i].setVisible(false);
                    } else if (shelfScroll + shelfItemStartX + shelfItemSpacing * i > shelfX + changeGunBlock.getWidth() - 50) {
                        shelfSlots[i].setVisible(false);
                    } else {
                        shelfSlots[i].setVisible(true);
                    }
                    shelfSlots[i].draw(g);
                    int gunWidth = unlockSmallGun.getWidth() / GameData.gunStates.length;
                    int gunHeight = unlockSmallGun.getHeight();
                    if (i == 0 && shelfSlots[i].visible) {
                        g.drawImage(equipDown, shelfSlots[i].getX() + shelfSlots[i].width / 2, shelfSlots[i].getY() + shelfSlots[i].height / 2, 65552);
                    } else if (shelfSlots[i].visible) {
                        g.drawRegion(unlockSmallGun, gunWidth * shelfGunIndices[i], 0, gunWidth, gunHeight, 0, shelfSlots[i].getX() + shelfSlots[i].width / 2, shelfSlots[i].getY() + shelfSlots[i].height / 2, 65552);
                    }
                }
                // The arrow at the left edge shows until the shelf is scrolled fully, so with
                // shelfMaxScroll 0 it never shows. The arrow at the right edge shows when an entry
                // is hidden off the left side.
                if (shelfScroll != -shelfMaxScroll) {
                    g.drawRegion(changeGunArrow, 0, 0, changeGunArrow.getWidth(), changeGunArrow.getHeight(), 2, shelfX + 10, shelfY, 65537);
                }
                if (isHide) {
                    g.drawImage(changeGunArrow, shelfX + changeGunBlock.getWidth() - 10, shelfY, 65792);
                }
            }
            break;
        case 1:
            drawCharacterView(g);
            break;
        }
        startButton.draw(g);
        backButton.draw(g);
        // digits is an 11-glyph strip. curBigLevel up to 7 draws glyph curBigLevel + 1, and higher
        // values read digits2 at column curBigLevel - 8, using the glyph width of digits. For
        // example, curBigLevel 2 and curSmallLevel 4 draw glyphs 3, 10 and 5, while curBigLevel 9
        // reads digits2 column 1.
        slotWidth = digits.getWidth() / 11;
        slotHeight = digits.getHeight();
        if (GameData.curBigLevel <= 7) {
            g.drawRegion(digits, slotWidth * (GameData.curBigLevel + 1), 0, slotWidth, slotHeight, 0, 379, 450, 65537);
        } else {
            g.drawRegion(digits2, slotWidth * (GameData.curBigLevel - 8), 0, slotWidth, slotHeight, 0, 379, 450, 65537);
        }
        g.drawRegion(digits, slotWidth * 10, 0, slotWidth, slotHeight, 0, 393, 450, 65537);
        g.drawRegion(digits, slotWidth * (GameData.curSmallLevel + 1), 0, slotWidth, slotHeight, 0, 407, 450, 65537);
        // Draws the equip effect and then advances it. It stops showing once the animation reports
        // finished.
        if (showSkillEffect) {
            skillEffectPlayer.setPosition(effectX, effectY);
            skillEffectPlayer.draw(g);
            skillEffectPlayer.update();
            if (skillEffectPlayer.finished) {
                showSkillEffect = false;
            }
        }
        // guide.guideState is set here while drawing. handleInput's tutorial branches for steps 1, 6, 8
        // and 9 test that state, so a step only accepts input after a frame has drawn it. Steps 6,
        // 8 and 9 also need generalLevelStates[0][0] > 0.
        TutorialGuide guide = TutorialGuide.getInstance();
        if (guide.guideFlag[1] == 0) {
            guide.guideState = 1;
            guide.draw(g);
        } else if (guide.guideFlag[1] == 1 && guide.guideFlag[6] == 0 && GameData.generalLevelStates[0][0] > 0) {
            guide.guideState = 6;
            guide.draw(g);
        } else if (guide.guideFlag[7] == 1 && guide.guideFlag[8] == 0 && GameData.generalLevelStates[0][0] > 0) {
            guide.guideState = 8;
            guide.draw(g);
        } else if (guide.guideFlag[8] == 1 && guide.guideFlag[9] == 0 && GameData.generalLevelStates[0][0] > 0) {
            guide.guideState = 9;
            guide.draw(g);
        } else if (guide.guideFlag[9] == 1 && guide.guideFlag[12] == 0 && (guide.guideStep == 0 || guide.guideStep == 1)) {
            guide.guideState = 12;
            guide.draw(g);
        }
        // Zoom, then fade: scale drops 0.2 per frame from 2.0 and is clamped to 1.0 once below it.
        // After that, alpha falls 11 per frame, and when it ends the flag clears and alpha returns
        // to 255. The closing setAlpha(255) keeps the fade off anything drawn later.
        if (upSkillSuccessActive) {
            g.setAlpha(alpha);
            GlTools.drawRegion(g, fadeBackground, 400, 240, false, 0.0F, scale);
            GlTools.drawRegion(g, upSkillSuccess, 400, 240, false, 0.0F, scale);
            scale -= 0.2F;
            if (scale < 1.0F) {
                scale = 1.0F;
                alpha -= 11;
                if (alpha <= 0) {
                    upSkillSuccessActive = false;
                    alpha = 255;
                }
            }
            g.setAlpha(255);
        }
        // At 17 per frame the buy-success overlay fades from 255 in 15 frames.
        if (buySuccessActive) {
            g.setAlpha(alpha);
            GlTools.drawRegion(g, fadeBackground, 400, 240, false, 0.0F, scale);
            GlTools.drawRegion(g, buySuccessImage, 400, 240, false, 0.0F, scale);
            scale -= 0.2F;
            if (scale < 1.0F) {
                scale = 1.0F;
                alpha -= 17;
                if (alpha <= 0) {
                    buySuccessActive = false;
                    alpha = 255;
                }
            }
            g.setAlpha(255);
        }
        // The hell overlay takes priority over the new-gun overlay. After the zoom it holds at
        // full size while fadeDelay counts down from 10, which takes 11 frames. It then loses 7
        // alpha per frame, 37 frames from 255, and ends by clearing GameData.hellOpened.
        if (GameData.hellOpened) {
            g.setAlpha(alpha);
            GlTools.drawRegion(g, openHell, 400, 240, false, 0.0F, scale);
            scale -= 0.2F;
            if (scale < 1.0F) {
                scale = 1.0F;
                fadeDelay--;
                if (fadeDelay < 0) {
                    alpha -= 7;
                    if (alpha <= 0) {
                        GameData.hellOpened = false;
                        alpha = 255;
                    }
                }
            }
            g.setAlpha(255);
        } else if (slideActive) {
            g.setAlpha(alpha);
            GlTools.drawRegion(g, openNewGun, 400, 240, false, 0.0F, scale);
            int gunWidth = unlockSmallGun.getWidth() / GameData.gunStates.length;
            int gunIndex = GameData.newGunIndex;
            scale -= 0.2F;
            if (scale < 1.0F) {
                scale = 1.0F;
                g.drawImage(smallLight, 600 + 20, 250, 65552);
                g.drawRegion(unlockSmallGun, gunWidth * gunIndex, 0, gunWidth, lockSmallGun.getHeight(), 0, 600 + 20, 250, 65552);
                fadeDelay--;
                if (fadeDelay < 0) {
                    alpha -= 7;
                    if (alpha <= 0) {
                        slideActive = false;
                        alpha = 255;
                    }
                }
            }
            g.setAlpha(255);
        }
    }

    // ========================================================================
    //  Unload
    // ========================================================================

    @Override
    public void releaseImages() {
        // Destroys every image and button that loadImages made, except the two borrowed session
        // images, and stops the menu music and both sounds. Several arrays are set to null, so
        // loadImages cannot run again on this instance.
        System.out.println("清理选枪界面");
        // Clearing newGunIndex keeps the new-gun announcement from repeating on the next visit.
        GameData.newGunIndex = 0;
        upSkillArrow.destroy();
        upSkillArrow = null;
        digits.destroy();
        digits = null;
        digits2.destroy();
        digits2 = null;
        cdRect.destroy();
        cdRect = null;
        equip.destroy();
        equip = null;
        smallLight.destroy();
        smallLight = null;
        skillEffect.destroy();
        skillEffect = null;
        ground.destroy();
        ground = null;
        groundUp.destroy();
        groundUp = null;
        groundDown.destroy();
        groundDown = null;
        rightBlock.destroy();
        rightBlock = null;
        typeNameLight.destroy();
        typeNameLight = null;
        typeNameDark.destroy();
        typeNameDark = null;
        moneyBlock.destroy();
        moneyBlock = null;
        add.destroy();
        add = null;
        gunsGroundBlock.destroy();
        gunsGroundBlock = null;
        jewel.destroy();
        jewel = null;
        gold.destroy();
        gold = null;
        pointBlockDark.destroy();
        pointBlockDark = null;
        pointBlockLight.destroy();
        pointBlockLight = null;
        pointBlockLine.destroy();
        pointBlockLine = null;
        gunName.destroy();
        gunName = null;
        gunName2.destroy();
        gunName2 = null;
        gunName3.destroy();
        gunName3 = null;
        gunName4.destroy();
        gunName4 = null;
        unlockSmallGun.destroy();
        unlockSmallGun = null;
        oldLightGun1.destroy();
        oldLightGun1 = null;
        newLightGun1.destroy();
        newLightGun1 = null;
        lockSmallGun.destroy();
        lockSmallGun = null;
        clearPrerequisite.destroy();
        clearPrerequisite = null;
        clearPrerequisite1.destroy();
        clearPrerequisite1 = null;
        equipLight.destroy();
        equipLight = null;
        unEquip.destroy();
        unEquip = null;
        upgrade.destroy();
        upgrade = null;
        upgrade1.destroy();
        upgrade1 = null;
        buyImage.destroy();
        buyImage = null;
        goldNum.destroy();
        goldNum = null;
        goldNum2.destroy();
        goldNum2 = null;
        levelNum.destroy();
        levelNum = null;
        levelNum1.destroy();
        levelNum1 = null;
        hurtNum.destroy();
        hurtNum = null;
        dragRect.destroy();
        dragRect = null;
        dragButton.destroy();
        dragButton = null;
        for (int i = 0; i < bigGunImages.length; i++) {
            bigGunImages[i].destroy();
            bigGunImages[i] = null;
        }
        oldLightGun.destroy();
        oldLightGun = null;
        newLightGun.destroy();
        newLightGun = null;
        bigGunImages = null;
        ability.destroy();
        ability = null;
        abilityRectGround.destroy();
        abilityRectGround = null;
        abilityRect.destroy();
        abilityRect = null;
        hurt.destroy();
        hurt = null;
        levelIcon.destroy();
        levelIcon = null;
        skillBigBlock.destroy();
        skillBigBlock = null;
        addSmall.destroy();
        addSmall = null;
        downRect.destroy();
        downRect = null;
        upRect1.destroy();
        upRect1 = null;
        upRect.destroy();
        upRect = null;
        levelUp.destroy();
        levelUp = null;
        for (int i = 0; i < headLightImages.length; i++) {
            headLightImages[i].destroy();
            headLightImages[i] = null;
        }
        headLightImages = null;
        for (int i = 0; i < headDarkImages.length; i++) {
            headDarkImages[i].destroy();
            headDarkImages[i] = null;
        }
        headDarkImages = null;
        headBlock.destroy();
        headBlock = null;
        skillName.destroy();
        skillName = null;
        skillLight.destroy();
        skillLight = null;
        skillSmallBlock2.destroy();
        skillSmallBlock2 = null;
        skillSmallBlockDark2.destroy();
        skillSmallBlockDark2 = null;
        skillSmallBlock1.destroy();
        skillSmallBlock1 = null;
        skillSmallBlockDark1.destroy();
        skillSmallBlockDark1 = null;
        for (int i = 0; i < characterImages.length; i++) {
            characterImages[i].destroy();
            characterImages[i] = null;
        }
        characterImages = null;
        gunTypeName.destroy();
        gunTypeName = null;
        changeGunBlock.destroy();
        changeGunBlock = null;
        changeGunArrow.destroy();
        changeGunArrow = null;
        equipDown.destroy();
        equipDown = null;
        skillNumLight.destroy();
        skillNumLight = null;
        skillNumDark.destroy();
        skillNumDark = null;
        maxLight.destroy();
        maxLight = null;
        maxDark.destroy();
        maxDark = null;
        gunAbilityBlock.destroy();
        gunAbilityBlock = null;
        lock.destroy();
        lock = null;
        joinBattle.destroy();
        joinBattle = null;
        roleName.destroy();
        roleName = null;
        gunCircleGround.destroy();
        gunCircleGround = null;
        downBack.destroy();
        downBack = null;
        addSmall2.destroy();
        addSmall2 = null;
        add1.destroy();
        add1 = null;
        openHell.destroy();
        openHell = null;
        upSkillSuccess.destroy();
        upSkillSuccess = null;
        openNewGun.destroy();
        openNewGun = null;
        // Buttons are released after the images they show have been destroyed.
        startButton.release();
        startButton = null;
        backButton.release();
        backButton = null;
        for (int i = 0; i < gunSlots.length; i++) {
            gunSlots[i].release();
            gunSlots[i] = null;
        }
        gunSlots = null;
        for (int i = 0; i < shopButtons.length; i++) {
            shopButtons[i].release();
            shopButtons[i] = null;
        }
        shopButtons = null;
        addButton.release();
        addButton = null;
        for (int i = 0; i < skillButtons.length; i++) {
            skillButtons[i].release();
            skillButtons[i] = null;
        }
        skillButtons = null;
        for (int i = 0; i < skillAddButtons.length; i++) {
            skillAddButtons[i].release();
            skillAddButtons[i] = null;
        }
        skillAddButtons = null;
        buyButton.release();
        buyButton = null;
        for (int i = 0; i < characterButtons.length; i++) {
            characterButtons[i].release();
            characterButtons[i] = null;
        }
        characterButtons = null;
        skillEffectPlayer.release();
        skillEffectPlayer = null;
        hurtNum2.destroy();
        hurtNum2 = null;
        for (int i = 0; i < lightStrImages.length; i++) {
            lightStrImages[i].destroy();
            lightStrImages[i] = null;
        }
        // Stops the music and sounds started or loaded in loadImages.
        SoundManager.stopMusic("Music/MainMenu.mp3");
        SoundManager.stopSound("Sound/Buy.mp3");
        SoundManager.stopSound("Sound/Btn.mp3");
    }

    // ========================================================================
    //  Accessors
    // ========================================================================

    public void setSelectedGun(int gunIndex) {
        // The index must be a valid row of gunStats and gunStates, because draw indexes both with
        // it.
        selectedGun = gunIndex;
    }

    /** Start the buy-success overlay (called externally). */
    public void startBuySuccessFade() {
        // Starts the buy overlay. Resetting alpha and scale restarts the shared zoom from 2.0,
        // even if another overlay is in the middle of a fade.
        buySuccessActive = true;
        alpha = 255;
        scale = 2.0F;
    }

    /** Start the upgrade-success overlay (called externally). */
    public void startSuccessFade() {
        // Starts the skill-upgrade overlay, which draw fades at 11 alpha per frame after its zoom.
        // It resets the same shared alpha and scale as the buy overlay.
        upSkillSuccessActive = true;
        alpha = 255;
        scale = 2.0F;
    }

    /**
     * Consumes GameData.openCharacterView: when it is set, the screen opens on the character view
     * and the flag is cleared; otherwise it opens on the gun list. setMode(1) calls
     * selectCharacter, so loadImages must already have run.
     */
    @Override
    public void enter() {
        super.enter();
        if (GameData.openCharacterView) {
            setMode(1);
            GameData.openCharacterView = false;
        } else {
            setMode(0);
        }
        // The tutorial plot phase starts after the mode is chosen.
        TutorialGuide.getInstance().startPlotPhase();
    }

    // ========================================================================
    //  Update & Input
    // ========================================================================

    @Override
    public void update() {
    }

    /**
     * Tutorial steps come first. Each step branch handles only the one control its step allows and
     * ignores all other input, and frameCounter does not advance, so blinking stops. Otherwise the
     * start button and then the current mode's controls run, and resetSelections is called at the
     * end.
     */
    @Override
    public void handleInput() {
        TutorialGuide guide = TutorialGuide.getInstance();
        // Steps 1 and 9 take only the start button, and steps 6 and 8 take only the row-1 shop
        // button, which equips gun 1 through assignGunToSlot. markStepDone records each finished
        // step.
        if (guide.guideFlag[1] == 0
                && guide.guideState == 1) {
            startButton.update();
            if (startButton.clicked) {
                startBattle();
                guide.markStepDone(1);
                GameUtils.resetSelections();
            }
        } else if (guide.guideFlag[6] == 0
                && guide.guideState == 6) {
            shopButtons[1].update();
            if (shopButtons[1].clicked) {
                // Step 6 also moves the selection to gun 1. Step 8 keeps whatever is selected.
                selectedGun = 1;
                assignGunToSlot();
                guide.markStepDone(6);
                GameUtils.resetSelections();
            }
        } else if (guide.guideFlag[8] == 0
                && guide.guideState == 8) {
            shopButtons[1].update();
            if (shopButtons[1].clicked) {
                assignGunToSlot();
                guide.markStepDone(8);
                GameUtils.resetSelections();
            }
        } else if (guide.guideFlag[9] == 0
                && guide.guideState == 9) {
            startButton.update();
            if (startButton.clicked) {
                startBattle();
                guide.markStepDone(9);
                GameUtils.resetSelections();
            }
        } else if (guide.guideFlag[12] == 0
                && guide.guideFlag[9] == 1) {
            switch (guide.guideStep) {
            default:
                break;
            case 0:
                if (mode == 0) {
                    if (GameUtils.pointInRect(
                            GameUtils.upX,
                            GameUtils.upY,
                            rightTabX
                            - typeNameLight.getWidth() / 2,
                            rightTabY
                            - typeNameLight.getHeight() / 4,
                            typeNameLight.getWidth(),
                            typeNameLight.getHeight() / 2)) {
                        setMode(1);
                        SoundManager.playSound("Sound/Btn.mp3");
                        guide.guideStep = 1;
                    }
                } else {
                    guide.guideStep = 1;
                }
                break;
            case 1:
                skillButtons[1].update();
                if (skillButtons[1].clicked) {
                    selectSkill(1);
                    guide.guideStep = 2;
                }
                break;
            }
        } else {
            frameCounter++;
            // Wraps to 0 so the counter never overflows.
            if (frameCounter > 999999999) {
                frameCounter = 0;
            }
            startButton.update();
            if (startButton.clicked) {
                // At chapter 0, stage 3, the start button shows dialog 8 instead of starting,
                // until GameData.activated is true.
                if (GameData.curBigLevel == 0 && GameData.curSmallLevel == 3 && !GameData.activated) {
                    MainActivity.getInstance().showDialog(new ShopDialog(8));
                } else {
                    GameData.beforeBattle();
                    startBattle();
                    GameUtils.resetSelections();
                }
            }
            // Any break inside case 0 that is not inside a loop leaves this whole switch and skips
            // the rest of that mode's input for the frame. break modeSwitch does the same from
            // inside the equip loop. resetSelections still runs after the switch.
            modeSwitch:
            switch (mode) {
            default:
                break;
            case 0:
                // newGunIndex 0 means no new gun, so gun 0 is never announced. releaseImages sets
                // it back to 0.
                if (GameData.newGunIndex != 0 && slideAllowed) {
                    slideActive = true;
                    slideAllowed = false;
                    // Scrolls so that row newGunIndex - 1 lands at listY. newGunIndex 4 from
                    // offset 0 gives -366, which puts row 3 at y 80 and the new gun directly below
                    // it. The result is then clamped to [-scrollRange, 0].
                    listScrollOffset -= rowSpacing * (GameData.newGunIndex - 1);
                    if (listScrollOffset > 0) {
                        listScrollOffset = 0;
                    } else if (listScrollOffset < -scrollRange) {
                        listScrollOffset = -scrollRange;
                    }
                }
                // Right tab hit box: the full tab width and half the texture height, centred on
                // (rightTabX, rightTabY). A release there switches mode and ends this frame's mode
                // 0 input.
                if (GameUtils.pointInRect(
                        GameUtils.upX, GameUtils.upY,
                        rightTabX - typeNameLight.getWidth() / 2,
                        rightTabY - typeNameLight.getHeight() / 4,
                        typeNameLight.getWidth(),
                        typeNameLight.getHeight() / 2)) {
                    setMode(1);
                    SoundManager.playSound("Sound/Btn.mp3");
                    break;
                }
                // Opens the shop after an analytics event tagged with this view.
                addButton.update();
                if (addButton.clicked) {
                    MobclickAgent.onEvent(MainActivity.getContext(),
                            "Shop", "ChooseGun");
                    MainActivity.getInstance().openShop();
                }
                // A release within 30 pixels of the touch start counts as a tap
                if (GameUtils.downX != -1) {
                    touchStartX = GameUtils.downX;
                    touchStartY = GameUtils.downY;
                    releaseX = -1;
                    releaseY = -1;
                } else if (GameUtils.moveX != -1 && touchStartX == -1) {
                    touchStartX = GameUtils.moveX;
                    touchStartY = GameUtils.moveY;
                    releaseX = -1;
                    releaseY = -1;
                } else if (GameUtils.upX != -1) {
                    releaseX = GameUtils.upX;
                    releaseY = GameUtils.upY;
                    // A down at (100, 200) and an up at (120, 215) differ by 20 and 15, so they
                    // count as a tap. An up at (100, 260) is 60 away, and tapX is cleared.
                    if (Math.abs(releaseX - touchStartX) <= 30
                            && Math.abs(releaseY - touchStartY) <= 30) {
                        tapX = GameUtils.upX;
                        tapY = GameUtils.upY;
                    } else {
                        tapX = -1;
                        tapY = -1;
                    }
                    touchStartX = -1;
                    touchStartY = -1;
                }
                backButton.update();
                // Back acts only on a tap, so a list drag that ends over it does not leave the
                // screen. Mode 1's back button has no tap check.
                if (backButton.clicked && tapX != -1) {
                    exiting = true;
                    MainActivity.getHost().setScreen(
                            new LevelSelectScreen());
                    GameUtils.resetSelections();
                }
                if (showShelf) {
                    // A down inside the shelf anchors the drag. A move inside scrolls by the x
                    // change since the anchor and then leaves the switch, so slot, shelf and list
                    // input is skipped for that frame. When the scroll hits either limit, the
                    // anchor stays where it was.
                    if (GameUtils.pointInRect(GameUtils.downX,
                            GameUtils.downY,
                            shelfX,
                            shelfY - changeGunBlock.getHeight() / 2,
                            changeGunBlock.getWidth(),
                            changeGunBlock.getHeight())) {
                        shelfTouchX = GameUtils.downX;
                    } else if (GameUtils.pointInRect(
                            GameUtils.moveX,
                            GameUtils.moveY,
                            shelfX,
                            shelfY - changeGunBlock.getHeight()
                            / 2, changeGunBlock
                            .getWidth(),
                            changeGunBlock
                            .getHeight())) {
                        if (shelfTouchX == 0) {
                            shelfTouchX = GameUtils.moveX;
                        }
                        // Example: an anchor of 500 and a move to 470 lower shelfScroll by 30, but
                        // not below -shelfMaxScroll.
                        shelfScroll += GameUtils.moveX - shelfTouchX;
                        if (shelfScroll > 0) {
                            shelfScroll = 0;
                            break;
                        }
                        if (shelfScroll < -shelfMaxScroll) {
                            shelfScroll = -shelfMaxScroll;
                            break;
                        }
                        shelfTouchX = GameUtils.moveX;
                        break;
                    } else if (GameUtils.upX != -1
                            && GameUtils.upY != -1) {
                        // A release outside the shelf clears the drag anchor.
                        shelfTouchX = 0;
                    }
                    // A down outside both the shelf and the equip strip closes the shelf. touchX
                    // -1 means there was no down this frame.
                    int touchX;
                    int touchY;
                    if (GameUtils.downX != -1) {
                        touchX = GameUtils.downX;
                        touchY = GameUtils.downY;
                    } else {
                        touchY = 0;
                        touchX = -1;
                    }
                    if (touchX >= 0
                            && touchY >= 0
                            && !GameUtils.pointInRect(
                                    touchX,
                                    touchY,
                                    shelfX,
                                    shelfY
                                    - changeGunBlock
                                    .getHeight()
                                    / 2,
                                    changeGunBlock
                                    .getWidth(),
                                    changeGunBlock
                                    .getHeight())
                                    && !GameUtils.pointInRect(touchX,
                                            touchY, gunSlotX,
                                            gunSlotY,
                                            gunsGroundBlock
                                            .getWidth(),
                                            gunsGroundBlock
                                            .getHeight())) {
                        showShelf = false;
                    }
                    // Entry 0 empties selectedSlot. Any other entry equips its gun there and plays
                    // the effect on that slot. Both need a tap, and both close the shelf.
                    for (int i = 0; i < shelfGunIndices.length; i++) {
                        shelfSlots[i].update();
                        if (shelfSlots[i].clicked && tapX != -1
                                && tapY != -1) {
                            if (i == 0) {
                                GameData.equipGun(selectedSlot, -1);
                            } else {
                                GameData.equipGun(selectedSlot, shelfGunIndices[i]);
                                effectX = gunSlots[selectedSlot].getCenterX();
                                effectY = gunSlots[selectedSlot].getCenterY();
                                showSkillEffect = true;
                                skillEffectPlayer.setAction(0);
                            }
                            showShelf = false;
                            GameUtils.resetSelections();
                        }
                    }
                }
                // Tapping slot 1 to 4 opens the shelf for it and rebuilds the entries from the
                // current gunStates. With guns 2, 5 and 7 in state 1, shelfGunIndices becomes {0,
                // 2, 5, 7} and shelfMaxScroll becomes max(0, 210 - 280) = 0.
                for (int i = 1; i < gunSlots.length; i++) {
                    gunSlots[i].update();
                    if (gunSlots[i].clicked) {
                        selectedSlot = i;
                        showShelf = true;
                        int availCount = 0;
                        for (int j = 0; j < GameData.gunStates.length; j++) {
                            if (GameData.gunStates[j] == 1) {
                                availCount++;
                            }
                        }
                        shelfGunIndices = new int[availCount + 1];
                        shelfGunIndices[0] = 0;
                        int idx = 1;
                        for (int j = 0; j < GameData.gunStates.length; j++) {
                            if (GameData.gunStates[j] == 1) {
                                shelfGunIndices[idx] = j;
                                idx++;
                            }
                        }
                        // New shelf buttons start at scroll 0; draw then applies the kept
                        // shelfScroll.
                        shelfSlots = new Button[availCount + 1];
                        for (int j = 0; j < shelfSlots.length; j++) {
                            shelfSlots[j] = new Button(
                                    skillSmallBlockDark2,
                                    shelfItemStartX + shelfItemSpacing
                                    * j, shelfItemY, 65552);
                        }
                        shelfMaxScroll = Math.max(0, shelfItemSpacing * availCount - 280);
                        GameUtils.resetSelections();
                    }
                }
                // A down or an up inside a row's pointBlockDark box selects that gun. The first
                // matching row wins.
                for (int i = 0; i < shopButtons.length; i++) {
                    if (GameUtils.pointInRect(
                            GameUtils.downX,
                            GameUtils.downY,
                            listX,
                            listY + rowSpacing
                            * i + listScrollOffset,
                            pointBlockDark
                            .getWidth(),
                            pointBlockDark
                            .getHeight())) {
                        selectedGun = i;
                        break;
                    }
                    if (GameUtils.pointInRect(
                            GameUtils.upX,
                            GameUtils.upY,
                            listX,
                            listY + rowSpacing
                            * i + listScrollOffset,
                            pointBlockDark
                            .getWidth(),
                            pointBlockDark
                            .getHeight())) {
                        selectedGun = i;
                        break;
                    }
                }
                // Gun 0's button is skipped once lightGunUpgraded is set, to match draw, which
                // stops drawing it.
                int gunIdx;
                if (GameData.lightGunUpgraded) {
                    gunIdx = 1;
                } else {
                    gunIdx = 0;
                }
                while (gunIdx < shopButtons.length) {
                    shopButtons[gunIdx].update();
                    // Actions take two taps. The first tap on another row's button only selects
                    // that gun; the second tap, with the gun selected, acts according to
                    // gunStates.
                    if (shopButtons[gunIdx].clicked && tapX != -1
                            && selectedGun != gunIdx) {
                        selectedGun = gunIdx;
                        break;
                    }
                    if (shopButtons[gunIdx].clicked && tapX != -1
                            && selectedGun == gunIdx) {
                        switch (GameData.gunStates[gunIdx]) {
                        case 0:
                            MainActivity.getInstance().showDialog(
                                    new ShopDialog(0));
                            break;
                        case 1:
                            // Same equip rule as assignGunToSlot, applied to gunIdx: the effect
                            // goes on the first empty slot and the gun is equipped there, or else
                            // slots 2 to 4 shift down and slot 4 is used.
                            for (int i = 0; i < GameData.equippedGuns.length; i++) {
                                if (GameData.equippedGuns[i] != -1) {
                                    continue;
                                }
                                effectX = gunSlots[i].getCenterX();
                                effectY = gunSlots[i].getCenterY();
                                showSkillEffect = true;
                                skillEffectPlayer.setAction(0);
                                break;
                            }
                            for (int i = 0; i < GameData.equippedGuns.length; i++) {
                                if (GameData.equippedGuns[i] == -1) {
                                    GameData
                                    .equipGun(i,
                                            gunIdx);
                                    break modeSwitch;
                                }
                            }
                            // All slots full: shift slots 2..4 down by one and put the gun in the last slot
                            if (GameData.equippedGuns[2] != -1) {
                                GameData
                                .equipGun(1,
                                        GameData.equippedGuns[2]);
                                GameData
                                .clearSlot(2);
                            }
                            if (GameData.equippedGuns[3] != -1) {
                                GameData
                                .equipGun(2,
                                        GameData.equippedGuns[3]);
                                GameData
                                .clearSlot(3);
                            }
                            if (GameData.equippedGuns[4] != -1) {
                                GameData
                                .equipGun(3,
                                        GameData.equippedGuns[4]);
                                GameData
                                .clearSlot(4);
                            }
                            GameData.equipGun(
                                    4,
                                    gunIdx);
                            effectX = gunSlots[4]
                                            .getCenterX();
                            effectY = gunSlots[4]
                                            .getCenterY();
                            showSkillEffect = true;
                            skillEffectPlayer.setAction(0);
                            break;
                        case 2:
                            // Gun 0 opens dialog 10 at every lightGunLevel. Any other gun is
                            // removed from every slot that holds it, so it is cleared even when it
                            // sits in more than one slot.
                            if (gunIdx == 0) {
                                switch (GameData.lightGunLevel) {
                                case 0:
                                    MainActivity
                                    .getInstance()
                                    .showDialog(
                                            new ShopDialog(10));
                                    break;
                                case 1:
                                    MainActivity
                                    .getInstance()
                                    .showDialog(
                                            new ShopDialog(10));
                                    break;
                                default:
                                    MainActivity
                                    .getInstance()
                                    .showDialog(
                                            new ShopDialog(10));
                                    break;
                                }
                            } else {
                                for (int i = 0; i < GameData.equippedGuns.length; i++) {
                                    if (GameData.equippedGuns[i] == selectedGun) {
                                        GameData.equipGun(i, -1);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    gunIdx++;
                }
                // List drag: when the x test passes, a down anchors the y and each move adds its y
                // change. The anchor follows only while the offset is not clamped, and a release
                // clears it.
                if (GameUtils.downY != -1
                        && GameUtils.moveX < listX
                        + pointBlockDark.getWidth()) {
                    listTouchY = GameUtils.downY;
                } else if (GameUtils.moveY != -1
                        && GameUtils.moveX < listX
                        + pointBlockDark.getWidth()) {
                    if (listTouchY == 0) {
                        listTouchY = GameUtils.moveY;
                    }
                    scrollDelta = GameUtils.moveY - listTouchY;
                    listScrollOffset += scrollDelta;
                    if (listScrollOffset > 0) {
                        listScrollOffset = 0;
                    } else if (listScrollOffset < -scrollRange) {
                        listScrollOffset = -scrollRange;
                    } else {
                        listTouchY = GameUtils.moveY;
                    }
                }
                if (GameUtils.upX != -1) {
                    listTouchY = 0;
                }
                // Dragging on the scroll bar moves the list proportionally
                if (GameUtils.downY != -1
                        && GameUtils.moveX > listX
                        + pointBlockDark.getWidth()
                        && GameUtils.moveX < 395) {
                    listTouchY = GameUtils.downY;
                    break;
                }
                if (GameUtils.moveY != -1
                        && GameUtils.moveX > listX
                        + pointBlockDark.getWidth()
                        && GameUtils.moveX < 395) {
                    if (listTouchY == 0) {
                        listTouchY = GameUtils.moveY;
                    }
                    // Bar drags are scaled by scrollRange / 296. With a scrollRange of 860,
                    // dragging 37 pixels down lowers listScrollOffset by 37 * 860 / 296 = 107.
                    listScrollOffset -= (GameUtils.moveY - listTouchY)
                            * scrollRange / 296;
                    if (listScrollOffset > 0) {
                        listScrollOffset = 0;
                        break;
                    }
                    if (listScrollOffset < -scrollRange) {
                        listScrollOffset = -scrollRange;
                        break;
                    }
                    listTouchY = GameUtils.moveY;
                }
                break;
            case 1:
                // In mode 1, back acts on any click, without the tap check.
                backButton.update();
                if (backButton.clicked) {
                    exiting = true;
                    MainActivity.getHost().setScreen(
                            new LevelSelectScreen());
                    GameUtils.resetSelections();
                }
                // The left tab box uses leftTabX with rightTabY; both tabs share y 36.
                if (GameUtils.pointInRect(
                        GameUtils.upX,
                        GameUtils.upY,
                        leftTabX - typeNameLight.getWidth() / 2,
                        rightTabY - typeNameLight.getHeight() / 4,
                        typeNameLight.getWidth(),
                        typeNameLight.getHeight() / 2)) {
                    setMode(0);
                    SoundManager.playSound("Sound/Btn.mp3");
                }
                addButton.update();
                if (addButton.clicked) {
                    MobclickAgent.onEvent(MainActivity.getContext(),
                            "Shop", "Character");
                    MainActivity.getInstance().openShop();
                }
                // Tapping another head selects it. Tapping the selected head again opens dialog 4,
                // but only if it is locked (roleStates -1).
                for (int i = 0; i < characterButtons.length; i++) {
                    characterButtons[i].update();
                    if (!characterButtons[i].clicked) {
                        continue;
                    }
                    if (selectedCharacter != i) {
                        selectCharacter(i);
                    } else if (GameData.roleStates[i] == -1) {
                        MainActivity.getInstance().showDialog(
                                new ShopDialog(4));
                    }
                }
                switch (heroTab) {
                default:
                    break;
                case 0:
                    // Opens dialog 7 for an attribute already at 100 and dialog 5 otherwise.
                    // selectedDetail records the row first.
                    for (int i = 0; i < skillAddButtons.length; i++) {
                        skillAddButtons[i].update();
                        if (skillAddButtons[i].clicked) {
                            selectedDetail = i;
                            if (GameData.characterAttributes
                                    [selectedCharacter]
                                     [i] >= 100) {
                                MainActivity
                                .getInstance()
                                .showDialog(
                                        new ShopDialog(7));
                            } else {
                                MainActivity
                                .getInstance()
                                .showDialog(
                                        new ShopDialog(5));
                            }
                        }
                    }
                    buyButton.update();
                    if (buyButton.clicked) {
                        // resetSelections runs before dialog 4 opens.
                        GameUtils.resetSelections();
                        MainActivity.getInstance().showDialog(
                                new ShopDialog(4));
                    }
                    break;
                }
                // A tapped skill button opens its dialog through selectSkill.
                for (int i = 0; i < skillButtons.length; i++) {
                    skillButtons[i].update();
                    if (skillButtons[i].clicked) {
                        selectSkill(i);
                    }
                }
                break;
            }
            // Runs once per frame in the non-tutorial branch, after the start button and the
            // mode's input.
            GameUtils.resetSelections();
        }
    }

    /**
     * Pauses the menu music. onResume starts it again through playMusic.
     */
    @Override
    public void onPause() {
        SoundManager.pauseMusic("Music/MainMenu.mp3");
    }

    @Override
    public void onResume() {
        SoundManager.playMusic("Music/MainMenu.mp3");
    }
}
