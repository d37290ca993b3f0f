/*
 * Runs a modal popup over the gun, role and skill selection screen. It reads the current selection
 * from ChooseGunScreen.instance and prices it from static GameData tables. After a purchase it
 * calls back into that screen to re-select the item and start a success fade. draw is called every
 * frame and grows the panel through GameData.popupScales by advancing frameIndex; handleInput
 * stays inert until that growth reaches its last entry. Two tutorial steps take over both drawing
 * and input while their TutorialGuide flags match, and type 8 hands a payment request to
 * MainActivity and gets the outcome back through onPurchaseResult.
 */
package com.ly.a13.casino;

import android.graphics.Color;
import android.os.Message;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.battle.GameLogic;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.purchase.GameScreen;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Modal dialog for the shop screens, with a layout chosen by dialogType 0 to 10. loadImages,
 * draw, releaseImages and handleInput all switch on the same type, so a new type needs a case in
 * each. A purchase deducts GameData gold or jewels, saves, and closes the dialog. A shortfall
 * swaps in type 1 for gold or type 2 for jewels.
 */
public final class ShopDialog extends BaseScreen implements GameScreen {
	/**
	 * Set once in the constructor and never changed afterwards. It chooses which images load,
	 * which layout is drawn and which buttons react, so every switch in the class reads the same
	 * value.
	 */
	private int dialogType;
	/**
	 * Left edge of the panel, computed in loadImages as 400 minus half the background width. For a
	 * 500-pixel-wide background it is 400 - 250 = 150.
	 */
	private int dialogX;
	/**
	 * Top edge of the panel, computed the same way from the screen centre line at 240. For a
	 * 300-pixel-high background it is 240 - 150 = 90.
	 */
	private int dialogY;
	/**
	 * Index into GameData.popupScales. It starts at 0, rises by one per drawn frame and stops at
	 * the last index; handleInput compares against that last index before it accepts any touch.
	 */
	private int frameIndex;
	/**
	 * Taken from the session instead of being created here, which is why releaseImages never
	 * destroys it. Its size also fixes dialogX, dialogY and the outside-tap rectangle.
	 */
	private Image dialogBackground;
	private Image dialogButtonImage;
	/**
	 * Loaded for every type except 8, and drawn 32 pixels below dialogY by each of those layouts.
	 */
	private Image dialogGroundImage;
	private Image closeImage;
	private Image confirmImage;
	private Image cancelImage;
	private Image jewelNoImage;
	private Image goldNoImage;
	/**
	 * Loaded only for type 0. It is laid over the gold button when the selected gun is not
	 * gold-priced.
	 */
	private Image canNotUseImage;
	private Image curLevelImage;
	/**
	 * Treated as a strip of 12 equal cells: the digit width in draw is its width divided by 12,
	 * and cells 11 and 12 hold the suffixes chosen by groupOfSlot.
	 */
	private Image curLevelNumImage;
	private Image nextLevelNumImage;
	private Image curHpImage;
	private Image upgradeStrImage;
	/**
	 * Loaded from the result-screen folder and used only by type 10 for the power figure after an
	 * upgrade, with 11 passed as the cell count.
	 */
	private Image rewardNumImage;
	private Image nextLevelImage;
	private Image nextHpImage;
	private Image gunNameImage;
	private Image addAtkImage;
	private Image percentImage;
	private Image arrowImage;
	private Image specializationImage;
	private Image activateGameImage;
	private Image orImage;
	/**
	 * All three buttons are created in loadImages for every type, even where a layout never draws
	 * cancel, and they are released for every type.
	 */
	private Button closeButton;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Moves price digits left of the default 52-pixel offset inside a button. Together with the
	 * extra -2 used for gold, the digits start at button x + 52 - 8 - 2 = x + 42.
	 */
	private int labelOffset = -8;
	int[][] placeholderSlots = { {}, {}, {}, {} };

	/**
	 * 构造函数
	 */
	public ShopDialog(int type) {
		// With asyncLoad the images load as a resource task and stay null until loadImages runs.
		// Otherwise loadImages runs here, before the constructor returns.
		dialogType = type;
		// The scale animation always begins at the first entry of popupScales, so each new dialog
		// plays it from the start.
		frameIndex = 0;
		if (DeviceConfig.asyncLoad) {
			MainActivity.getGameView().postResourceTask(this, 16);
		} else {
			loadImages();
		}
	}

	/**
	 * Maps a global skill index to a suffix group: 4 and 5 give 0; 6, 8, 9, 10 and 11 give 1; any
	 * other index, including 7, gives -1. draw adds 11 to a non-negative group to pick a cell of
	 * the 12-cell number strip and draws it after the value. Skill 4 therefore draws cell 11 and
	 * skill 9 draws cell 12, while -1 draws nothing.
	 */
	private static int groupOfSlot(int slot) {
		int group = -1;
		switch (slot) {
		case 4:
			group = 0;
			break;
		case 5:
			group = 0;
			break;
		case 6:
			group = 1;
			break;
		case 8:
			group = 1;
			break;
		case 9:
			group = 1;
			break;
		case 10:
			group = 1;
			break;
		case 11:
			group = 1;
			break;
		}
		return group;
	}

	/**
	 * Handles the type 4 role purchase. Confirm pays in gold and cancel pays in jewels, and each
	 * branch returns, so at most one purchase happens per call. The price tier comes from how many
	 * roles are already owned, so buying one role raises the price of the next.
	 */
	private void purchaseRole() {
		// selectedCharacter on this shared screen picks both the roleStates entry to change and
		// the analytics label to log.
		ChooseGunScreen screen = ChooseGunScreen.instance;
		confirmButton.update();
		if (confirmButton.clicked) {
			int purchaseCount = 0;
			// A role state of -1 means not owned; every other value counts toward the price tier.
			for (int i = 0; i < GameData.roleStates.length; i++) {
				if (GameData.roleStates[i] != -1) {
					purchaseCount++;
				}
			}
			// The tier index is one less than the owned count. With three owned roles this reads
			// rolePrices[2].
			int costToAdd = GameData.rolePrices[purchaseCount - 1];
			if (GameData.getGold() >= costToAdd) {
				GameData.gold -= costToAdd;
				// State 0 is written for a newly bought role. Prices and ownership checks here
				// only tell -1 apart from any other value.
				GameData.roleStates[screen.selectedCharacter] = 0;
				// Logs an analytics event only for characters 1 to 3; buying any other index logs
				// nothing.
				switch (screen.selectedCharacter) {
				case 1:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"YuJie");
					break;
				case 2:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"DaShu");
					break;
				case 3:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"LuoLi");
					break;
				}
				// Re-applies the current selection on the screen now that ownership has changed.
				// The save that follows writes the new gold and role state together.
				screen.selectCharacter(screen.selectedCharacter);
				GameData.save();
				SoundManager.playSound("Sound/Buy.mp3");
				screen.startBuySuccessFade();
				MainActivity.getInstance().closeDialog();
			} else {
				// On a gold shortfall this dialog closes first and a fresh type 1 prompt is opened
				// in its place. Nothing is deducted or changed.
				MainActivity.getInstance().closeDialog();
				MainActivity.getInstance().showDialog(new ShopDialog(1));
			}
			return;
		}
		cancelButton.update();
		if (cancelButton.clicked) {
			int purchaseCount = 0;
			for (int i = 0; i < GameData.roleStates.length; i++) {
				if (GameData.roleStates[i] != -1) {
					purchaseCount++;
				}
			}
			// The jewel price is the gold price divided by 1000 with integer division. A
			// 15000-gold role costs 15 jewels, and a price below 1000 costs 0.
			int costToAdd = GameData.rolePrices[purchaseCount - 1] / 1000;
			if (GameData.getJewels() >= costToAdd) {
				GameData.jewels -= costToAdd;
				GameData.roleStates[screen.selectedCharacter] = 0;
				switch (screen.selectedCharacter) {
				case 1:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"YuJie");
					break;
				case 2:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"DaShu");
					break;
				case 3:
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"LuoLi");
					break;
				}
				screen.selectCharacter(screen.selectedCharacter);
				GameData.save();
				SoundManager.playSound("Sound/Buy.mp3");
				screen.startBuySuccessFade();
				MainActivity.getInstance().closeDialog();
			} else {
				MainActivity.getInstance().closeDialog();
				MainActivity.getInstance().showDialog(new ShopDialog(2));
			}
			return;
		}
	}

	/**
	 * 载入资源
	 */
	@Override
	public void loadImages() {
		System.out.println("load Dialog-----------------------");

		// 资源
		dialogBackground = MainActivity.getInstance().getSession().resultBlockImage;
		// These three images and the three buttons are shared by every type, and releaseImages
		// frees them for every type.
		closeImage = GlTools.createImage("Shop/Close.png");
		dialogButtonImage = GlTools
				.createImage("ChooseGun/Dialog/DialogButton.png");
		orImage = GlTools.createImage("ChooseGun/Dialog/Or.png");
		// 按钮
		closeButton = new Button(closeImage, 576, 128, 65552);
		confirmButton = new Button(dialogButtonImage, 303, 324, 65552);
		cancelButton = new Button(dialogButtonImage, 497, 324, 65552);
		// 位置
		dialogX = 400 - dialogBackground.getWidth() / 2;
		dialogY = 240 - dialogBackground.getHeight() / 2;

		// Fields that the current type does not load stay null. Each draw case must use only
		// images its own case loads here, or images owned by ChooseGunScreen.
		switch (dialogType) {
		case 0: // 购买枪
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			canNotUseImage = GlTools.createImage("ChooseGun/Dialog/CanNotUse.png");
			break;
		// Types 1 and 2 load the same set, both the gold and the jewel shortage images. draw shows
		// Gold_No for type 1 and Jewel_No for type 2.
		case 1:
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			goldNoImage = GlTools.createImage("ChooseGun/Dialog/Gold_No.png");
			jewelNoImage = GlTools.createImage("ChooseGun/Dialog/Jewel_No.png");
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			cancelImage = GlTools.createImage("ChooseGun/Dialog/Cancel.png");
			confirmButton.setLabel(confirmImage);
			cancelButton.setLabel(cancelImage);
			break;
		case 2:
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			goldNoImage = GlTools.createImage("ChooseGun/Dialog/Gold_No.png");
			jewelNoImage = GlTools.createImage("ChooseGun/Dialog/Jewel_No.png");
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			cancelImage = GlTools.createImage("ChooseGun/Dialog/Cancel.png");
			confirmButton.setLabel(confirmImage);
			cancelButton.setLabel(cancelImage);
			break;
		case 3:
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			curLevelImage = GlTools
					.createImage("ChooseGun/Dialog/CurLevel.png");
			nextLevelImage = GlTools
					.createImage("ChooseGun/Dialog/NextLevel.png");
			curLevelNumImage = GlTools
					.createImage("ChooseGun/Dialog/CurLevelNum.png");
			nextLevelNumImage = GlTools
					.createImage("ChooseGun/Dialog/NextLevelNum.png");
			curHpImage = GlTools.createImage("ChooseGun/Dialog/CurHp.png");
			nextHpImage = GlTools.createImage("ChooseGun/Dialog/NextHp.png");
			break;
		case 4:
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			break;
		case 5:
			specializationImage = GlTools
					.createImage("ChooseGun/Dialog/Specialization.png");
			gunNameImage = GlTools.createImage("ChooseGun/Dialog/GunName.png");
			addAtkImage = GlTools.createImage("ChooseGun/Dialog/AddAtk.png");
			arrowImage = GlTools.createImage("ChooseGun/Dialog/Arrow.png");
			percentImage = GlTools.createImage("ChooseGun/Dialog/Percent.png");
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			break;
		// Type 6 moves confirm to the centre, x 400, because it is the only button this layout
		// draws.
		case 6:
			curLevelImage = GlTools
					.createImage("ChooseGun/Dialog/CurLevel.png");
			curLevelNumImage = GlTools
					.createImage("ChooseGun/Dialog/CurLevelNum.png");
			curHpImage = GlTools.createImage("ChooseGun/Dialog/CurHp.png");
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			confirmButton.setPosition(400, 324);
			confirmButton.setLabel(confirmImage);
			break;
		// Type 7 also has only one button, so confirm moves to the centre like type 6.
		case 7:
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			confirmButton.setPosition(400, 324);
			confirmButton.setLabel(confirmImage);
			specializationImage = GlTools
					.createImage("ChooseGun/Dialog/Specialization.png");
			gunNameImage = GlTools.createImage("ChooseGun/Dialog/GunName.png");
			addAtkImage = GlTools.createImage("ChooseGun/Dialog/AddAtk.png");
			percentImage = GlTools.createImage("ChooseGun/Dialog/Percent.png");
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			break;
		// Clearing the flag on load means a newly shown type 8 dialog plays the scale animation
		// and shows its buttons, instead of the bare dimmed state that draw uses while activation
		// is pending.
		case 8:
			activateGameImage = GlTools
					.createImage("ChooseGun/Dialog/ActivateGame.png");
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			cancelImage = GlTools.createImage("ChooseGun/Dialog/Cancel.png");
			confirmButton.setLabel(confirmImage);
			cancelButton.setLabel(cancelImage);
			GameData.activationPending = false;
			break;
		case 9: // 修复光束
			System.out.println("修复光束");
			confirmImage = GlTools.createImage("ChooseGun/Dialog/Confirm.png");
			confirmButton.setPosition(400, 324);
			confirmButton.setLabel(confirmImage);
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			break;
		// Type 10 moves confirm to the centre. draw then places the jewel icon and the 88 price
		// onto it.
		case 10: // 升级光束
			System.out.println("升级光束");
			confirmButton.setPosition(400, 324);
			dialogGroundImage = GlTools
					.createImage("ChooseGun/Dialog/DialogGround.png");
			upgradeStrImage = GlTools
					.createImage("ChooseGun/Dialog/UpgradeStr.png");
			addAtkImage = GlTools.createImage("ChooseGun/Dialog/AddAtk.png");
			arrowImage = GlTools.createImage("ChooseGun/Dialog/Arrow.png");
			rewardNumImage = GlTools
					.createImage("MainGame/Ui/Result/RewardNum.png");
			break;
		}
	}

	/**
	 * 绘制
	 */
	@Override
	public void draw(GraphicsGL g) {
		// 半透明黑色背景
		g.setColor(-1862270976);
		// Dims the whole 800x480 screen before the panel, so the screen underneath shows through
		// as semi-transparent.
		g.fillRect(0, 0, 800, 480);
		g.setColor(Color.WHITE);

		// While a type 8 dialog has activationPending set, the panel, the animation, the content,
		// the close button and the tutorial overlays are all skipped, and only the dim layer
		// remains.
		if ((dialogType == 8) && GameData.activationPending) {
		} else {
			// 弹出缩放动画
			g.drawRegion(dialogBackground, 400, 240,
					false, 0.0F, GameData.popupScales[frameIndex]);
			// frameIndex advances once per draw through popupScales. Until the last scale is
			// reached, draw returns before any content or buttons. handleInput ignores input for
			// the same frames.
			if (frameIndex < GameData.popupScales.length - 1) {
				frameIndex++;
				return;
			}
		}
		switch (dialogType) {
		case 0: { // 购买枪
			// Type 0 previews the selected gun with its damage and offers it for gold or jewels.
			int y = dialogY;
			g.drawImage(dialogGroundImage, 400, y + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			// 枪名字
			int cellW = screen.gunName.getWidth();
			// gunName is a vertical strip with one row per entry of gunStates. With 20 guns and a
			// 600-pixel strip each row is 30 pixels, and row selectedGun starts at selectedGun *
			// 30.
			int cellH = screen.gunName.getHeight() / GameData.gunStates.length;
			g.drawRegion(screen.gunName, 0, screen.selectedGun * cellH, cellW,
					cellH, 0, 230, 135, 4097);

			// 枪
			g.drawImage(screen.bigGunImages[screen.selectedGun], 355, 222,
					65552);

			// 伤害
			g.drawImage(screen.hurt, 455, 266, 65792);
			// The damage shown is twice column 1 of gunStats, and guns 6 and 18 get a further 3/2.
			// A stat of 25 shows 50, or 75 for those two guns.
			int hurt = GameData.gunStats[screen.selectedGun][1] * 2;
			if ((screen.selectedGun == 6) || (screen.selectedGun == 18)) {
				hurt = hurt * 3 / 2;
			}
			TextUtil.drawNumber(
					g,
					screen.hurtNum,
					false,
					hurt,
					10,
					465,
					266, 65537);

			g.drawImage(orImage, 400, 324, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			// 金币、钻石
			g.drawImage(screen.gold,
					confirmButton.getX() + 30 - 4,
					confirmButton.getY() + confirmButton.height / 2, 65552);
			g.drawImage(screen.jewel,
					cancelButton.getX() + 30,
					cancelButton.getY() + cancelButton.height / 2, 65552);

			// Each gunPrices row holds the currency type in column 0 and the amount in column 1.
			// Type 0 means gold-priced, with a jewel alternative of amount / 1000.
			int type = GameData.gunPrices[screen.selectedGun][0];
			int value = GameData.gunPrices[screen.selectedGun][1];
			if (type == 0) {
				// Amounts above 100000 use the goldNum2 digit strip instead of goldNum; the drawn
				// value is the same.
				if (value > 100000) {
					TextUtil.drawNumber(
							g,
							screen.goldNum2,
							false,
							value,
							10,
							confirmButton.getX() + 52 + labelOffset - 2,
							confirmButton.getY()
									+ (confirmButton.height / 2), 65537);
				} else {
					TextUtil.drawNumber(
							g,
							screen.goldNum,
							false,
							value,
							10,
							confirmButton.getX() + 52 + labelOffset - 2,
							confirmButton.getY()
									+ (confirmButton.height / 2), 65537);
				}

				TextUtil.drawNumber(
						g,
						screen.hurtNum,
						false,
						value / 1000,
						10,
						cancelButton.getX() + 52 + labelOffset, cancelButton.getY()
								+ (cancelButton.height / 2), 65537);
			} else {
				// For guns that are not gold-priced, confirm is put into state 2 and covered by
				// canNotUseImage, and the fixed figure 10000 is drawn on it. The jewel button
				// shows the stored amount without division. Because this happens in draw, the
				// button state is set again every frame.
				confirmButton.setState(2);
				TextUtil.drawNumber(g, screen.goldNum,
						false, 10000, 10,
						confirmButton.getX() + 52
								+ labelOffset - 2,
						confirmButton.getY() + (confirmButton.height / 2),
						65537);
				g.drawImage(canNotUseImage, confirmButton.getCenterX(),
						confirmButton.getCenterY(), 65552);

				TextUtil.drawNumber(
						g,
						screen.hurtNum,
						false,
						value,
						10,
						cancelButton.getX() + 52 + labelOffset, cancelButton.getY()
								+ (cancelButton.height / 2), 65537);
			}
			break;
		}
		// Shortage prompts show only the message image and the two buttons that loadImages
		// labelled.
		case 1:
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			g.drawImage(goldNoImage, 400, 210, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			break;
		case 2:
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			g.drawImage(jewelNoImage, 400, 210, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			break;
		case 3: {
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			g.drawImage(screen.skillSmallBlock1, 253, 160, 65552);

			// roleSkills maps the character's skill slot to a global skill index. That index then
			// selects the icon, the level, the name row, the description and the price.
			int skillIndex = GameData.roleSkills[screen.selectedCharacter][screen.selectedSkill];
			// skillLight is a horizontal strip of square icons whose side equals the strip height,
			// so icon n starts at x = n * height.
			int skillIconW = screen.skillLight.getHeight();
			g.drawRegion(screen.skillLight, skillIndex * skillIconW, 0,
					skillIconW, skillIconW, 0, 253, 160, 65552);

			int level = GameData.skillLevels[skillIndex];
			g.drawImage(screen.levelIcon, 360, 160, 65792);
			TextUtil.drawNumber(g, screen.goldNum, false, level, 10, 365,
					160, 65537);

			// skillName is cut into 12 rows, one per global skill index.
			int skillNameH = screen.skillName.getHeight() / 12;
			g.drawRegion(screen.skillName, 0, skillNameH * skillIndex,
					screen.skillName.getWidth(), skillNameH, 0,
					476, 160, 65552);

			g.setFontSize(24);
			g.setColor(Color.WHITE);
			g.drawString(GameData.skillDescriptions[skillIndex], 400,
					195, 4112);

			g.drawImage(curLevelImage, 326, 258, 65792);
			// The shown value is getSkillValue times 3 for skill 1, times 2 for skills 0 and 3,
			// and unscaled for every other skill. The next-level figure and the type 6 layout
			// repeat the same rule.
			int curCost = 0;
			if (skillIndex == 1) {
				curCost = GameData.getSkillValue(skillIndex, level) * 3;
			} else if ((skillIndex == 0) || (skillIndex == 3)) {
				curCost = GameData.getSkillValue(skillIndex, level) * 2;
			} else {
				curCost = GameData.getSkillValue(skillIndex, level);
			}
			TextUtil
					.drawNumber(g, curLevelNumImage, false, curCost, 12,
							331, 258,
							65537);

			// The suffix cell goes right after the digits. Three digits from a 240-wide strip give
			// 3 * 240 / 12 + 8 = 68, so it lands at x 331 + 68 = 399, 15 pixels lower than the
			// number.
			if (groupOfSlot(skillIndex) != -1) {
				int addX = String.valueOf(curCost).length()
						* curLevelNumImage.getWidth() / 12 + 8;
				TextUtil
						.drawNumberScaled(
								g,
								curLevelNumImage,
								true,
								groupOfSlot(skillIndex) + 11,
								12,
								addX + 331,
								273,
								100, 65537);
			}

			// The right half repeats the current-level drawing for level + 1, which is the level
			// an upgrade would reach, starting at x 498.
			g.drawImage(nextLevelImage, 410, 258, 65537);

			int nextCost = 0;
			if (skillIndex == 1) {
				nextCost = GameData.getSkillValue(skillIndex, level + 1) * 3;
			} else if ((skillIndex == 0) || (skillIndex == 3)) {
				nextCost = GameData.getSkillValue(skillIndex, level + 1) * 2;
			} else {
				nextCost = GameData.getSkillValue(skillIndex, level + 1);
			}
			TextUtil.drawNumber(g, nextLevelNumImage, false, nextCost,
					12, 498, 258,
					65537);

			// Same suffix placement as the current-level figure, measured from base x 498.
			if (groupOfSlot(skillIndex) != -1) {
				int addX = String.valueOf(nextCost).length()
						* curLevelNumImage.getWidth() / 12 + 8;
				TextUtil
						.drawNumberScaled(
								g,
								nextLevelNumImage,
								true,
								groupOfSlot(skillIndex) + 11,
								12,
								addX + 498,
								273,
								100, 65537);
			}

			g.drawImage(orImage, 400, 324, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			// 金币、钻石
			g.drawImage(screen.gold,
					confirmButton.getX() + 30 - 4,
					confirmButton.getY() + confirmButton.height / 2, 65552);
			g.drawImage(screen.jewel,
					cancelButton.getX() + 30,
					cancelButton.getY() + cancelButton.height / 2, 65552);

			// The upgrade price is indexed by the current level, so a level-0 skill costs
			// skillUpgradeCosts[0]. handleInput reads the same entry before it raises the level,
			// which keeps the shown price and the charged price equal.
			int upCost = GameData.skillUpgradeCosts[GameData.skillLevels[skillIndex]];

			TextUtil.drawNumber(g, screen.goldNum, false, upCost,
					10, confirmButton.getX() + 52 - 10, confirmButton
							.getY()
							+ (confirmButton.height / 2), 65537);

			// The jewel figure is the gold cost divided by 1000 with integer division, the same
			// conversion handleInput charges.
			TextUtil.drawNumber(g, screen.hurtNum, false,
					upCost / 1000, 10, cancelButton.getX() + 52,
					cancelButton.getY() + (cancelButton.height / 2),
					65537);
			break;
		}
		// Type 4 previews the selected role with its gold and jewel prices.
		case 4: {
			int y = dialogY;
			g.drawImage(dialogGroundImage, 400, y + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			int x = 400 - dialogBackground.getWidth() / 2;

			// roleName is cut into four rows, one per character index.
			int cellW = screen.roleName.getWidth();
			int cellH = screen.roleName.getHeight() / 4;
			g.drawRegion(screen.roleName, 0,
					screen.selectedCharacter * cellH, cellW, cellH, 0,
					x + 40, y + 35, 4097);

			// Only the top 270 pixels of the character art are drawn, at (400, 170).
			int imageW = screen.characterImages[screen.selectedCharacter]
					.getWidth();
			g.drawRegion(screen.characterImages[screen.selectedCharacter], 0,
					0, imageW, 270, 0, 400, 170,
					65552);

			g.drawImage(orImage, 400, 324, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			// 金币、钻石
			g.drawImage(screen.gold,
					confirmButton.getX() + 30 - 4,
					confirmButton.getY() + confirmButton.height / 2, 65552);
			g.drawImage(screen.jewel,
					cancelButton.getX() + 30,
					cancelButton.getY() + cancelButton.height / 2, 65552);

			// 金币
			int ownedCount = 0;
			for (int i = 0; i < GameData.roleStates.length; i++) {
				if (GameData.roleStates[i] != -1) {
					ownedCount++;
				}
			}
			int money = 0;
			// With no owned role the price stays 0 instead of reading rolePrices at index -1.
			if (ownedCount > 0) {
				money = GameData.rolePrices[ownedCount - 1];
			}
			TextUtil.drawNumber(
					g,
					screen.goldNum,
					false,
					money,
					10,
					confirmButton.getX() + 52 + labelOffset - 2, confirmButton
							.getY()
							+ (confirmButton.height / 2), 65537);
			// 钻石
			TextUtil.drawNumber(
					g,
					screen.hurtNum,
					false,
					money / 1000,
					10,
					cancelButton.getX() + 52 + labelOffset, cancelButton.getY()
							+ (cancelButton.height / 2), 65537);
			break;
		}
		// Type 5 shows a specialization and its value before and after one purchase.
		case 5: { // 专精
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			// specializationImage and gunNameImage each have four rows, one per selectedDetail.
			int cellW = specializationImage.getWidth();
			int cellH = specializationImage.getHeight() / 4;
			g.drawRegion(specializationImage, 0, screen.selectedDetail
					* cellH, cellW, cellH, 0, dialogX + 40,
					dialogY + 40, 4097);

			// 枪名字
			int characterW = gunNameImage.getWidth();
			int nameCellH = gunNameImage.getHeight() / 4;
			g.drawRegion(gunNameImage, 0, screen.selectedDetail * nameCellH,
					characterW, nameCellH, 0, dialogX + 40, dialogY + 40 + 85,
					1048577);
			g.drawImage(addAtkImage, dialogX + 40 + characterW + 10, dialogY
					+ 40 + 85, 1048577);

			// The preview shows the current value and then that value plus 10, which matches the
			// += 10 handleInput applies on purchase.
			int addAttack = GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail];
			TextUtil.drawNumber(
					g,
					screen.hurtNum,
					false,
					addAttack,
					10,
					dialogX + 90, dialogY + 40 + 120,
					65537);

			// x just past the current digits. Each digit is a tenth of the hurtNum strip width, so
			// with a 200-wide strip and a value of 30 this gives dialogX + 90 + 2 * 20 + 5 =
			// dialogX + 135.
			int centerX = dialogX + 90
					+ (screen.hurtNum.getWidth() / 10 * String.valueOf(addAttack).length()) + 5;
			// percentImage holds two cells side by side. The left cell follows the current value
			// and the right cell follows the new value.
			int rectCellW = percentImage.getWidth() / 2;
			int rectCellH = percentImage.getHeight();
			g.drawRegion(percentImage, 0, 0, rectCellW, rectCellH, 0, centerX,
					dialogY + 40 + 120, 65537);

			int arrowX = centerX + rectCellW + 10;
			int arrowY = dialogY + 40 + 120;
			g.drawImage(arrowImage, arrowX, arrowY, 65537);

			int afterAddAttackX = centerX + rectCellW + 10 + arrowImage.getWidth() + 10;
			int afterAddAttackY = dialogY + 40 + 120;
			// The new value uses the hurtNum2 strip with 11 cells, unlike the 10 used for the
			// current value.
			TextUtil.drawNumber(g, screen.hurtNum2, false, addAttack + 10
					, 11, afterAddAttackX, afterAddAttackY, 65537);

			// centerX moves on by the width of the new value's digits, so the second percent cell
			// follows the wider number.
			centerX = centerX + (screen.hurtNum.getWidth() / 10 * String.valueOf(addAttack + 10).length()) + 5;
			g.drawRegion(percentImage, rectCellW, 0, rectCellW, rectCellH, 0,
					centerX + rectCellW + 10 + arrowImage.getWidth() + 10,
					dialogY + 40 + 120, 65537);

			g.drawImage(orImage, 400, 324, 65552);

			confirmButton.draw(g);
			cancelButton.draw(g);
			// 金币、钻石
			g.drawImage(screen.gold,
					confirmButton.getX() + 30 - 4,
					confirmButton.getY() + confirmButton.height / 2, 65552);
			g.drawImage(screen.jewel,
					cancelButton.getX() + 30,
					cancelButton.getY() + cancelButton.height / 2, 65552);

			// 金币
			int ability = GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail];
			int baseAbility = GameData.baseAbilities[screen.selectedCharacter][screen.selectedDetail];
			// The cost tier is the number of 10-point steps already bought above the base. An
			// ability of 50 over a base of 30 reads abilityCosts[(50 - 30) / 10] =
			// abilityCosts[2].
			int cost = GameData.abilityCosts[(ability - baseAbility) / 10];
			TextUtil.drawNumber(g, screen.goldNum, false, cost,
					10, confirmButton.getX() + 52 - 9, confirmButton
							.getY()
							+ (confirmButton.height / 2), 65537);
			// 钻石
			TextUtil.drawNumber(g, screen.hurtNum, false,
					cost / 1000, 10, cancelButton.getX() + 52,
					cancelButton.getY() + (cancelButton.height / 2),
					65537);
			break;
		}
		// Type 6 shows the skill block and its current value only. It has no price, and its single
		// confirm button just closes the dialog.
		case 6: {
			g.drawImage(dialogGroundImage, 400,
					dialogY + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			g.drawImage(screen.skillSmallBlock1, 253, 160, 65552);

			int skillIndex = GameData.roleSkills[screen.selectedCharacter][screen.selectedSkill];
			int skillIconW = screen.skillLight.getHeight();
			g.drawRegion(screen.skillLight, skillIndex * skillIconW, 0,
					skillIconW, skillIconW, 0, 253, 160, 65552);

			int level = GameData.skillLevels[skillIndex];
			g.drawImage(screen.levelIcon, 354, 160, 65792);
			TextUtil.drawNumber(g, screen.goldNum, false, level, 10, 356,
					160, 65537);

			int skillNameH = screen.skillName.getHeight() / 12;
			g.drawRegion(screen.skillName, 0, skillNameH * skillIndex,
					screen.skillName.getWidth(), skillNameH, 0,
					479, 160, 65552);

			g.setFontSize(24);
			g.setColor(Color.WHITE);
			g.drawString(GameData.skillDescriptions[skillIndex], 400,
					195, 4112);

			g.drawImage(curLevelImage, 390, 258, 65792);
			int curCost = 0;
			if (skillIndex == 1) {
				curCost = GameData.getSkillValue(skillIndex, level) * 3;
			} else if ((skillIndex == 0) || (skillIndex == 3)) {
				curCost = GameData.getSkillValue(skillIndex, level) * 2;
			} else {
				curCost = GameData.getSkillValue(skillIndex, level);
			}
			TextUtil.drawNumber(g, curLevelNumImage, false, curCost, 12,
					400, 258, 65537);

			if (groupOfSlot(skillIndex) != -1) {
				int addX = String.valueOf(curCost).length()
						* curLevelNumImage.getWidth() / 12 + 8;
				TextUtil
						.drawNumberScaled(
								g,
								curLevelNumImage,
								true,
								groupOfSlot(skillIndex) + 11,
								12,
								addX + 400,
								273,
								100, 65537);
			}

			confirmButton.draw(g);
			break;
		}
		// Type 7 shows the specialization and its current value only, with one confirm button that
		// just closes.
		case 7: {
			g.drawImage(dialogGroundImage, 400,
					dialogY + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			int cellW = specializationImage.getWidth();
			int cellH = specializationImage.getHeight() / 4;
			g.drawRegion(specializationImage, 0, screen.selectedDetail * cellH,
					cellW, cellH, 0, dialogX + 40, dialogY + 40, 4097);

			int characterW = gunNameImage.getWidth();
			int nameCellH = gunNameImage.getHeight() / 4;
			g.drawRegion(gunNameImage, 0, screen.selectedDetail * nameCellH,
					characterW, nameCellH, 0, dialogX + 40, dialogY + 40 + 85,
					1048577);
			g.drawImage(addAtkImage, dialogX + 40 + characterW + 10, dialogY
					+ 40 + 85, 1048577);

			int addAttack = GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail];
			TextUtil.drawNumber(
					g,
					screen.hurtNum,
					false,
					addAttack,
					10,
					dialogX + 90 + 50, dialogY + 40 + 120,
					65537);

			int centerX = dialogX + 90
					+ (screen.hurtNum.getWidth() / 10 * String.valueOf(addAttack).length()) + 5;
			int rectCellW = percentImage.getWidth() / 2;
			int rectCellH = percentImage.getHeight();
			g.drawRegion(percentImage, 0, 0, rectCellW, rectCellH, 0, centerX
					+ 50, dialogY + 40 + 120, 65537);

			confirmButton.draw(g);
			break;
		}
		// Draws the activation image and both buttons only when nothing is pending.
		case 8: {
			if (((dialogType == 8) && GameData.activationPending)
					|| (frameIndex < GameData.popupScales.length - 1)) {
			} else {
				g.drawImage(activateGameImage, 400, 215, 65552);

				confirmButton.draw(g);
				cancelButton.draw(g);
			}
			break;
		}
		// Type 9 draws only the ground and the confirm button. Its charge appears in handleInput
		// alone.
		case 9: { // 修复光束
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			confirmButton.draw(g);
			break;
		}
		case 10: {
			g.drawImage(dialogGroundImage, 400, dialogY + 32, 4112);

			ChooseGunScreen screen = ChooseGunScreen.instance;

			// Three layouts by lightGunLevel. Level 0 shows oldLightGun beside bigGunImages[0];
			// level 1 shows bigGunImages[0] beside newLightGun; any higher level shows newLightGun
			// alone with numeric before and after figures.
			if (GameData.lightGunLevel == 0) {
				GlTools.drawRegion(g, screen.oldLightGun, 290,
						216, false, 0.0F, 0.8F);

				GlTools.drawRegion(g, screen.bigGunImages[0], 490,
						216, false, 0.0F, 0.8F);

				// The power shown is getLightGunPower times 20 for the current level. The
				// right-hand figure uses level + 1, the level a purchase reaches.
				int power = GameData.getLightGunPower(GameData.lightGunLevel) * 20;
				TextUtil.drawNumber(g, screen.goldNum, false, power, 10,
						290, dialogY + 40 + 130,
						65537);

				// The -40 and +40 cancel, so the arrow's y is dialogY + 160.
				g.drawImage(arrowImage, 380, dialogY + 40 + 120
						- 40 + 40, 65537);

				power = GameData.getLightGunPower(GameData.lightGunLevel + 1) * 20;
				TextUtil.drawNumber(g, rewardNumImage, false, power, 11,
						490, dialogY + 40 + 130,
						65537);

				GlTools.drawRegion(g, upgradeStrImage, dialogX + 26
						+ (upgradeStrImage.getWidth() / 2), dialogY + 30 + (upgradeStrImage.getHeight() / 2),
						false, 0.0F, 0.8F);
				GlTools.drawRegion(g, addAtkImage, dialogX + 26
						+ (upgradeStrImage.getWidth() / 2) + upgradeStrImage.getWidth() - 22
						, dialogY + 30 + (upgradeStrImage.getHeight() / 2) + 55,
						false, 0.0F, 0.8F);
			} else if (GameData.lightGunLevel == 1) {
				GlTools.drawRegion(g, screen.bigGunImages[0], 270,
						216, false, 0.0F, 0.8F);

				GlTools.drawRegion(g, screen.newLightGun, 470,
						216, false, 0.0F, 0.8F);

				int power = GameData.getLightGunPower(GameData.lightGunLevel) * 20;
				TextUtil.drawNumber(g, screen.goldNum, false, power, 10,
						270, dialogY + 40 + 130,
						65537);

				g.drawImage(arrowImage, 375, dialogY + 40 + 120
						- 40 + 40, 65537);

				power = GameData.getLightGunPower(GameData.lightGunLevel + 1) * 20;
				TextUtil.drawNumber(g, rewardNumImage, false, power, 11,
						470, dialogY + 40 + 130,
						65537);

				GlTools.drawRegion(g, upgradeStrImage, dialogX + 26
						+ (upgradeStrImage.getWidth() / 2), dialogY + 30
						+ (upgradeStrImage.getHeight() / 2), false, 0.0F, 0.8F);

				// Level 1 moves the attack label 20 pixels further left than level 0 does.
				GlTools.drawRegion(g, addAtkImage, dialogX + 26
						+ (upgradeStrImage.getWidth() / 2) + upgradeStrImage.getWidth() - 22 - 20, dialogY + 30
						+ (upgradeStrImage.getHeight() / 2) + 55, false, 0.0F, 0.8F);
			} else {
				g.drawImage(screen.newLightGun, 300, 210,
						65552);

				g.drawImage(upgradeStrImage, dialogX + 40 + 10 + 140, dialogY
						+ 42, 4097);
				g.drawImage(addAtkImage, dialogX + 40 + 10 + 140, dialogY + 40
						+ 85, 1048577);

				int power = GameData.getLightGunPower(GameData.lightGunLevel) * 20;
				TextUtil.drawNumber(g, screen.hurtNum, false, power, 10, dialogX
						+ 90 + 140 - 110, dialogY + 40 + 120,
						65537);
				int centerX = dialogX + 90
						+ (screen.hurtNum.getWidth() / 10 * String.valueOf(power).length()) + 5;
				g.drawImage(arrowImage, centerX + 10 + 140 - 110, dialogY + 40
						+ 120, 65537);
				power = GameData.getLightGunPower(GameData.lightGunLevel + 1) * 20;
				TextUtil
						.drawNumber(g, rewardNumImage, false, power, 11, centerX
								+ 10 + arrowImage.getWidth() + 10 + 140 - 110,
								dialogY + 40 + 120, 65537);
			}

			confirmButton.draw(g);
			// 购买费用
			g.drawImage(screen.jewel,
					confirmButton.getX() + 30,
					confirmButton.getY() + confirmButton.height / 2, 65552);

			// The 88 drawn here must match the jewel charge in handleInput case 10; changing one
			// without the other shows a wrong price.
			TextUtil.drawNumber(g, screen.hurtNum, false, 88, 10,
					confirmButton.getX() + 52, confirmButton.getY()
							+ (confirmButton.height / 2), 65537);
			break;
		}
		}

		// After the layout, the close button and any tutorial overlay are drawn for every type,
		// except while type 8 is pending.
		if ((dialogType == 8) && GameData.activationPending) {
		} else {
			closeButton.draw(g);

			// 操作引导
			TutorialGuide tutorialGuide = TutorialGuide.getInstance();
			// Overlay for tutorial step 7, shown once step 6 is done and step 7 is not. Setting
			// guideState 7 here is what arms the scripted gun purchase in handleInput.
			if ((tutorialGuide.guideFlag[6] == 1)
					&& (tutorialGuide.guideFlag[7] == 0)) {
				tutorialGuide.guideState = 7;
				tutorialGuide.draw(g);
				// Returning here means at most one tutorial overlay is drawn per frame.
				return;
			}
			// Overlay for step 12, shown once step 9 is done while guideStep is 2. handleInput's
			// matching branch upgrades the skill without charging.
			if ((tutorialGuide.guideFlag[9] == 1)
					&& (tutorialGuide.guideFlag[12] == 0)
					&& (tutorialGuide.guideStep == 2)) {
				tutorialGuide.guideState = 12;
				tutorialGuide.draw(g);
				return;
			}
		}
	}

	/**
	 * Receives the payment outcome registered by type 8. Only a success with index 0 changes
	 * state: it marks the game activated, adds 5000 gold, unlocks gun 4 and grants role 1, then
	 * saves. If role 1 is already owned, 10000 more gold is added instead, so that case adds 15000
	 * gold in total.
	 */
	@Override
	public void onPurchaseResult(boolean flag, int i) {
		if (flag)
			switch (i) {
			case 0:
				MobclickAgent.onEvent(MainActivity.getContext(), "Buy0");
				System.out.println("购买激活");
				GameData.activated = true;
				GameData.gold += 5000;
				// A gun 4 state of 2 is kept; otherwise the state becomes 1.
				if (GameData.gunStates[4] != 2) {
					GameData.gunStates[4] = 1;
				}

				if (GameData.roleStates[1] == -1) {
					GameData.roleStates[1] = 0;
					MobclickAgent.onEvent(MainActivity.getContext(), "BuyRole",
							"YuJie");
				} else {
					GameData.gold += 10000;
				}
				GameData.save();
				break;
			}
	}

	/**
	 * 清除
	 */
	@Override
	public void releaseImages() {
		// Images are destroyed per dialogType. An image added to a case in loadImages needs a matching
		// destroy here, and every field released here is null afterwards.
		System.err.println("清除弹板");
		// The shared images and all three buttons are freed whatever the type. The session-owned
		// dialogBackground is not destroyed here.
		dialogButtonImage.destroy();
		dialogButtonImage = null;
		closeImage.destroy();
		closeImage = null;
		closeButton.release();
		closeButton = null;
		orImage.destroy();
		orImage = null;
		confirmButton.release();
		confirmButton = null;
		cancelButton.release();
		cancelButton = null;

		// Destroying an image that the type's loadImages case did not create would dereference
		// null, so both switches must list the same images for each type.
		switch (dialogType) {
		case 0:
			canNotUseImage.destroy();
			canNotUseImage = null;
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		case 1:
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			goldNoImage.destroy();
			goldNoImage = null;
			jewelNoImage.destroy();
			jewelNoImage = null;
			confirmImage.destroy();
			confirmImage = null;
			cancelImage.destroy();
			cancelImage = null;
			break;
		case 2:
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			goldNoImage.destroy();
			goldNoImage = null;
			jewelNoImage.destroy();
			jewelNoImage = null;
			confirmImage.destroy();
			confirmImage = null;
			cancelImage.destroy();
			cancelImage = null;
			break;
		case 3:
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			curLevelImage.destroy();
			curLevelImage = null;
			nextLevelImage.destroy();
			nextLevelImage = null;
			curLevelNumImage.destroy();
			curLevelNumImage = null;
			nextLevelNumImage.destroy();
			nextLevelNumImage = null;
			curHpImage.destroy();
			curHpImage = null;
			nextHpImage.destroy();
			nextHpImage = null;
			break;
		case 4:
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		case 5:
			specializationImage.destroy();
			specializationImage = null;
			gunNameImage.destroy();
			gunNameImage = null;
			addAtkImage.destroy();
			addAtkImage = null;
			arrowImage.destroy();
			arrowImage = null;
			percentImage.destroy();
			percentImage = null;
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		case 6:
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			confirmImage.destroy();
			confirmImage = null;
			curLevelImage.destroy();
			curLevelImage = null;
			curLevelNumImage.destroy();
			curLevelNumImage = null;
			curHpImage.destroy();
			curHpImage = null;
			break;
		case 7:
			confirmImage.destroy();
			confirmImage = null;
			specializationImage.destroy();
			specializationImage = null;
			gunNameImage.destroy();
			gunNameImage = null;
			addAtkImage.destroy();
			addAtkImage = null;
			percentImage.destroy();
			percentImage = null;
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		case 8:
			activateGameImage.destroy();
			activateGameImage = null;
			confirmImage.destroy();
			confirmImage = null;
			cancelImage.destroy();
			cancelImage = null;
			break;
		case 9:
			confirmImage.destroy();
			confirmImage = null;
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		case 10:
			upgradeStrImage.destroy();
			upgradeStrImage = null;
			addAtkImage.destroy();
			addAtkImage = null;
			arrowImage.destroy();
			arrowImage = null;
			rewardNumImage.destroy();
			rewardNumImage = null;
			dialogGroundImage.destroy();
			dialogGroundImage = null;
			break;
		}
	}

	/**
	 * Nothing runs per tick. The animation advances in draw, and all purchases happen in
	 * handleInput.
	 */
	@Override
	public void update() {
	}

	/**
	 * 按键
	 */
	@Override
	public void handleInput() {
		// Input is accepted only once the scale animation has reached its last entry, or at once
		// while type 8 is pending. These are the same frames in which draw shows the content.
		if (((dialogType == 8) && GameData.activationPending)
				|| (frameIndex >= GameData.popupScales.length - 1)) {
			// 操作引导
			TutorialGuide tutorialGuide = TutorialGuide.getInstance();
			// Tutorial step 7 branch, armed by draw setting guideState 7. Confirm gives gun 1
			// without deducting gold, provided gun 1 is gold-priced, then marks the step done. No
			// other button is read while this branch applies.
			if ((tutorialGuide.guideFlag[7] == 0)
					&& (tutorialGuide.guideState == 7)) {
				ChooseGunScreen screen = ChooseGunScreen.instance;
				confirmButton.update();
				if (confirmButton.clicked) {
					// Forces gun 1 whatever the screen had selected.
					screen.selectedGun = 1;

					int type = GameData.gunPrices[screen.selectedGun][0];
					if (type == 0) {
						GameData.gunStates[screen.selectedGun] = 1;
						screen.setSelectedGun(screen.selectedGun);
						MobclickAgent.onEvent(MainActivity.getContext(), "BuyGun", "BuyGun" + 1);

						GameData.save();
						SoundManager.playSound("Sound/Buy.mp3");
						screen.startBuySuccessFade();
						tutorialGuide.markStepDone(7);
						MainActivity.getInstance().closeDialog();
					}
				}
			} else if ((tutorialGuide.guideFlag[12] == 0)
					&& (tutorialGuide.guideFlag[9] == 1)
					&& (tutorialGuide.guideStep == 2)) {
				ChooseGunScreen screen = ChooseGunScreen.instance;
				confirmButton.update();
				if (confirmButton.clicked) {
					int skillIndex = GameData.roleSkills[screen.selectedCharacter][screen.selectedSkill];
					GameData.skillLevels[skillIndex]++;
					MobclickAgent.onEvent(MainActivity.getContext(), "UpSkill",
							"NengLiangHuDun");
					GameData.save();
					SoundManager.playSound("Sound/Buy.mp3");
					screen.startSuccessFade();

					tutorialGuide.markStepDone(12);
					// Resetting guideStep from 2 stops both this branch and the step 12 overlay in
					// draw from matching again.
					tutorialGuide.guideStep = 0;

					MainActivity.getInstance().closeDialog();
				}
			} else {
				// The outside-tap test uses the full background rectangle centred on (400, 240). A
				// press whose coordinates are both not -1 and fall outside it counts as dismissal.
				int dialogW = dialogBackground.getWidth();
				int dialogH = dialogBackground.getHeight();
				if ((GameUtils.downX != -1) && (GameUtils.downY != -1)
						&& !GameUtils.pointInRect(GameUtils.downX, GameUtils.downY, 400
								- dialogW / 2, 240 - dialogH / 2, dialogW, dialogH)) {
					// 点击其他区域关闭弹板
					if ((dialogType == 2) && (MainGameScreen.instance != null)
							&& GameLogic.getInstance().isPaused()) {
						// Dismissing a type 2 prompt while the main game is paused resumes the
						// game. The close button and the cancel button of type 2 do the same.
						GameLogic.getInstance().setPaused(false);
					}
					// A pending type 8 dialog ignores outside taps and stays open.
					if ((dialogType != 8) || !GameData.activationPending) {
						MainActivity.getInstance().closeDialog();
					}
				} else {
					// Close is checked before any type-specific button, so a click on it never
					// reaches the switch below.
					closeButton.update();
					if (closeButton.clicked) {
						MainActivity.getInstance().closeDialog();
						if ((dialogType == 2) && (MainGameScreen.instance != null)
								&& GameLogic.getInstance().isPaused()) {
							GameLogic.getInstance().setPaused(false);
						}
					} else {
						switch (dialogType) {
						case 0: { // 购买枪
							ChooseGunScreen screen = ChooseGunScreen.instance;
							confirmButton.update();
							if (confirmButton.clicked) {
								int type = GameData.gunPrices[screen.selectedGun][0];
								int value = GameData.gunPrices[screen.selectedGun][1];
								// Confirm acts only for gold-priced guns. For other guns the click
								// changes nothing and control continues to the jewel button check.
								if (type == 0) {
									if (GameData.getGold() >= value) {
										GameData.gold -= value;
										// Sets the gun's state to 1 and re-selects it on the
										// screen, then saves.
										GameData.gunStates[screen.selectedGun] = 1;
										screen
												.setSelectedGun(screen.selectedGun);
										MobclickAgent.onEvent(MainActivity.getContext(),
												"BuyGun", "BuyGun" + screen.selectedGun);

										GameData.save();
										SoundManager.playSound("Sound/Buy.mp3");
										screen.startBuySuccessFade();
										MainActivity.getInstance().closeDialog();
									} else {
										MainActivity.getInstance().closeDialog();
										MainActivity.getInstance().showDialog(new ShopDialog(1));
									}
									return;
								}
							}
							cancelButton.update();
							if (cancelButton.clicked) {
								int type = GameData.gunPrices[screen.selectedGun][0];
								int value = GameData.gunPrices[screen.selectedGun][1];
								if (type == 0) {
									// Gold-priced guns convert to jewels by dividing by 1000.
									// Jewel-priced guns charge their stored amount directly, so an
									// amount of 12 costs 12 jewels.
									value = value / 1000;
								}
								// A jewel shortfall closes this dialog and opens a type 2 prompt;
								// nothing is deducted.
								if (GameData.getJewels() >= value) {
									GameData.jewels -= value;
									GameData.gunStates[screen.selectedGun] = 1;
									screen
											.setSelectedGun(screen.selectedGun);
									MobclickAgent.onEvent(MainActivity.getContext(),
											"BuyGun", "BuyGun" + screen.selectedGun);
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startBuySuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(2));
								}
								return;
							}
							break;
						}
						// Gold shortage prompt: confirm logs the event, opens the shop through
						// MainActivity and closes this dialog, while cancel only closes it.
						case 1:
							confirmButton.update();
							if (confirmButton.clicked) {
								MobclickAgent.onEvent(MainActivity.getContext(), "Shop", "NoGold");
								MainActivity.getInstance().openShop();
								MainActivity.getInstance().closeDialog();
								return;
							}
							cancelButton.update();
							if (cancelButton.clicked) {
								MainActivity.getInstance().closeDialog();
							}
							break;
						// Jewel shortage prompt: confirm opens the shop the same way, and cancel
						// also resumes a paused main game before closing.
						case 2:
							confirmButton.update();
							if (confirmButton.clicked) {
								MobclickAgent.onEvent(MainActivity.getContext(), "Shop", "NoJewel");
								MainActivity.getInstance().openShop();
								MainActivity.getInstance().closeDialog();
								return;
							}
							cancelButton.update();
							if (cancelButton.clicked) {
								if ((dialogType == 2)
										&& (MainGameScreen.instance != null)
										&& GameLogic.getInstance().isPaused()) {
									GameLogic.getInstance().setPaused(false);
								}

								MainActivity.getInstance().closeDialog();
							}
							break;
						case 3: {// 升级技能
							ChooseGunScreen screen = ChooseGunScreen.instance;
							confirmButton.update();
							if (confirmButton.clicked) {
								// The cost reads the entry for the current level before the
								// increment below, which matches the price draw showed.
								int skillIndex = GameData.roleSkills[screen.selectedCharacter][screen.selectedSkill];
								int cost = GameData.skillUpgradeCosts[GameData.skillLevels[skillIndex]];
								if (GameData.getGold() >= cost) {
									GameData.gold -= cost;
									GameData.skillLevels[skillIndex]++;
									// Logs one analytics label per skill index from 0 to 11. An
									// index outside that range is still upgraded but logs nothing.
									switch (skillIndex) {
									case 0:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "KuangHongLuanZha");
										break;
									case 1:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ChaoJiWuQi");
										break;
									case 2:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "NengLiangHuDun");
										break;
									case 3:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "DianShanLeiMing");
										break;
									case 4:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ShiJianTingZhi");
										break;
									case 5:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ChiHuanGuangXian");
										break;
									case 6:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "HuoLiQuanKai");
										break;
									case 7:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ZengXueShangXian");
										break;
									case 8:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "LengXueShaLu");
										break;
									case 9:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "QingQingBaoTou");
										break;
									case 10:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ZiDanSuDu");
										break;
									case 11:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "HuanDanSuDu");
										break;
									}
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startSuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(1));
								}
								return;
							}
							cancelButton.update();
							if (cancelButton.clicked) {
								int skillIndex = GameData.roleSkills[screen.selectedCharacter][screen.selectedSkill];
								// Jewel price: the same cost entry divided by 1000 with integer
								// division.
								int cost = GameData.skillUpgradeCosts[GameData.skillLevels[skillIndex]] / 1000;
								if (GameData.getJewels() >= cost) {
									GameData.jewels -= cost;
									GameData.skillLevels[skillIndex]++;
									switch (skillIndex) {
									case 0:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "KuangHongLuanZha");
										break;
									case 1:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ChaoJiWuQi");
										break;
									case 2:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "NengLiangHuDun");
										break;
									case 3:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "DianShanLeiMing");
										break;
									case 4:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ShiJianTingZhi");
										break;
									case 5:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ChiHuanGuangXian");
										break;
									case 6:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "HuoLiQuanKai");
										break;
									case 7:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ZengXueShangXian");
										break;
									case 8:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "LengXueShaLu");
										break;
									case 9:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "QingQingBaoTou");
										break;
									case 10:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "ZiDanSuDu");
										break;
									case 11:
										MobclickAgent.onEvent(MainActivity.getContext(),
												"UpSkill", "HuanDanSuDu");
										break;
									}
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startSuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(2));
								}
								return;
							}
							break;
						}
						// Role purchase logic lives in purchaseRole, which reads the buttons
						// itself.
						case 4:// 购买角色
							purchaseRole();
							break;
						case 5: {// 提升攻击力
							ChooseGunScreen screen = ChooseGunScreen.instance;
							confirmButton.update();
							if (confirmButton.clicked) {
								int ability = GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail];
								int baseAbility = GameData.baseAbilities[screen.selectedCharacter][screen.selectedDetail];
								// Same tier formula that draw uses to show the price, so the
								// charge equals the displayed figure.
								int cost = GameData.abilityCosts[(ability - baseAbility) / 10];
								if (GameData.getGold() >= cost) {
									GameData.gold -= cost;
									// Each purchase adds 10, which moves the next price one tier
									// up in abilityCosts.
									GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail] += 10;
									MobclickAgent
											.onEvent(
													MainActivity.getContext(),
													"AddAbility", "Ability" + screen.selectedCharacter
															+ screen.selectedDetail);
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startSuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(1));
								}
								return;
							}
							cancelButton.update();
							if (cancelButton.clicked) {
								int ability = GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail];
								int baseAbility = GameData.baseAbilities[screen.selectedCharacter][screen.selectedDetail];
								int cost = GameData.abilityCosts[(ability - baseAbility) / 10]
										/ 1000;
								if (GameData.getJewels() >= cost) {
									GameData.jewels -= cost;
									GameData.characterAttributes[screen.selectedCharacter][screen.selectedDetail] += 10;
									MobclickAgent
											.onEvent(
													MainActivity.getContext(),
													"AddAbility", "Ability" + screen.selectedCharacter
															+ screen.selectedDetail);
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startSuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(2));
								}
								return;
							}
							break;
						}
						// The information-only types 6 and 7 react only to confirm, which closes
						// the dialog.
						case 6: {
							confirmButton.update();
							if (confirmButton.clicked) {
								MainActivity.getInstance().closeDialog();
								return;
							}
							break;
						}
						case 7: {
							confirmButton.update();
							if (confirmButton.clicked) {
								MainActivity.getInstance().closeDialog();
								return;
							}
							break;
						}
						case 8: // 激活
							// While pending, any touch release, meaning upX is not -1, clears the
							// touch selections and the pending flag, and the dialog then draws
							// normally.
							if (GameData.activationPending) {
								if (GameUtils.upX != -1) {
									GameUtils.resetSelections();
									GameData.activationPending = false;
								}
							} else {
								confirmButton.update();
								if (confirmButton.clicked) {
									SoundManager.playSound("Sound/Buy.mp3");
									// The dialog closes before payment starts. onPurchaseResult touches
									// only static GameData and MainActivity state, so it does not
									// depend on this dialog's fields.
									MainActivity.getInstance().closeDialog();

									// Registers this dialog so the payment result comes back to
									// onPurchaseResult.
									MainActivity.purchaseListener = this;

									// Index 0 is the only case onPurchaseResult handles.
									MainActivity.payCode = 0;
									// The request is posted to MainActivity as a Message with what
									// = 3; MainActivity decides what that message starts.
									Message message = new Message();
									message.what = 3;
									MainActivity.sendMessage(message);
								} else {
									cancelButton.update();
									if (cancelButton.clicked) {
										MainActivity.getInstance().closeDialog();
									}
								}
							}
							break;
						case 9: { // 修复光束
							confirmButton.update();
							if (confirmButton.clicked) {
								ChooseGunScreen screen = ChooseGunScreen.instance;
								// Type 9 costs 200 jewels and raises lightGunLevel by one. This dialog
								// does not draw that price.
								if (GameData.getJewels() >= 200) {
									// Deducts the fixed 200 jewels and raises lightGunLevel, which
									// changes which type 10 layout appears next time.
									GameData.jewels -= 200;
									GameData.lightGunLevel++;

									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startBuySuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(2));
								}
								return;
							}
							break;
						}
						// Charges 88 jewels, the figure draw shows on the button, and raises
						// lightGunLevel by one. That changes which of draw's three layouts appears
						// the next time a type 10 dialog is opened.
						case 10: {
							confirmButton.update();
							if (confirmButton.clicked) {
								ChooseGunScreen screen = ChooseGunScreen.instance;
								if (GameData.getJewels() >= 88) {
									GameData.jewels -= 88;
									GameData.lightGunLevel++;
									// Logs under the gun purchase event with index 0, the same
									// index whose big gun image the type 10 layouts draw.
									MobclickAgent.onEvent(MainActivity.getContext(), "BuyGun", "BuyGun" + 0);
									GameData.save();
									SoundManager.playSound("Sound/Buy.mp3");
									screen.startBuySuccessFade();
									MainActivity.getInstance().closeDialog();
								} else {
									MainActivity.getInstance().closeDialog();
									MainActivity.getInstance().showDialog(new ShopDialog(2));
								}
								return;
							}
							break;
						}
						}
					}
				}
			}
		}
	}
}
