/*
 * Runs one level of play. It loads the level's bullet, enemy, UI and sound assets from the current
 * GameData settings and hands the battle itself to GameLogic. It then lays a pause menu, a lose
 * dialog or a win result panel over the battle, chosen by the static state, and turns button
 * clicks into restarts, revives, purchases or screen changes. setState is the hub for these
 * transitions: it pauses or resumes GameLogic and resets the animation counters that draw advances
 * and handleInput waits on. settleLevel must run before setState(STATE_GAME_WON), because the won
 * branch copies rewardGold into the reward count-up.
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
import com.ly.a13.battle.MapManager;
import com.ly.a13.battle.PlayerState;
import com.ly.a13.battle.TextUtil;
import com.ly.a13.battle.TutorialGuide;
import com.ly.a13.purchase.GameScreen;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;
import com.ly.a13.util2.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Vector;

/**
 * 主游戏界面类
 */
public final class MainGameScreen extends BaseScreen implements GameScreen {
	// 状态常量
	public static final int STATE_PLAYING = 0;
	/**
	 * The static state holds one of these four values; draw, handleInput, update and onPause all
	 * branch on it.
	 */
	public static final int STATE_PAUSED = 1;
	public static final int STATE_GAME_WON = 2;
	public static final int STATE_GAME_OVER = 3;
	// 当前状态
	public static int state;
	// 帧计数器
	public static int frameCount;
	// 单例实例
	public static MainGameScreen instance;
	// 子弹类型数量
	public int bulletTypeCount = 20;
	// 子弹命中特效类型数量
	public int bulletHitCount = 2;
	// 子弹爆炸特效类型数量
	public int bulletBoomCount = 6;
	// 敌人类型数量
	public int enemyTypeCount = 16;
	// 敌人动作类型数量
	public int enemyActionCount = 4;
	// 游戏控制器
	private GameLogic gameController;
	// 本关出现的敌人类型
	Vector enemyIds = new Vector();
	// 子弹图片
	public static Image bulletImage;
	/**
	 * Loaded only when GameData.useNewBullet is set and otherwise left null, which is why
	 * releaseImages null-checks it.
	 */
	public static Image oldBulletImage;
	/**
	 * Indexed by bullet type id, not by position in GameData.bulletTypeIds, so the array is
	 * sparse. Slots for ids the level does not use stay null, while the last two slots are always
	 * filled.
	 */
	public static Image[] bulletImages;
	// 子弹命中特效图片
	public static Image[] bulletHitImages;
	// 子弹爆炸特效图片
	public static Image[] bulletBoomImages;
	/**
	 * Four laser background images, loaded together in loadImages and destroyed together in
	 * releaseImages.
	 */
	public static Image laserBack0;
	public static Image laserBack1;
	public static Image laserBack2;
	public static Image laserBack3;
	// 敌人图片
	public static Image[][] enemyImages;
	// 敌人死亡特效
	public static Image[] enemyDieImages;
	/**
	 * Single images for enemy appear and disappear effects; unlike the per-type enemy images, they
	 * are loaded for every level.
	 */
	public static Image enemyDisappearImage;
	public static Image enemyAppearImage;
	/**
	 * Fixed at nine frames, loaded from Split0.png through Split8.png.
	 */
	public static Image[] enemySplitImages;
	// 敌人子弹发射特效
	public static Image enemyBulletShootImage;
	// 敌人子弹爆炸特效
	public static Image bulletBoomImage;
	/**
	 * Pause menu art; the block image is drawn with the pop-in scale from GameData.flashFrames
	 * before the four buttons appear.
	 */
	private Image pauseBlockImage;
	private Image continueGameImage;
	private Image playAgainImage;
	private Image musicCloseImage;
	private Image musicOpenImage;
	private Image goMainMenuImage;
	/**
	 * continueButton is shared by the pause menu and the win panel. Each panel resets its image
	 * and position on every draw, so neither inherits the other's layout.
	 */
	private Button continueButton;
	private Button playAgainButton;
	private Button musicButton;
	private Button mainMenuButton;
	/**
	 * Both result backgrounds point at the session's resultBlockImage rather than a new image, so
	 * releaseImages leaves them alone.
	 */
	private Image loseBackImage;
	private Image loseImage;
	private Image loseStringImage;
	private Image rePlayImage;
	private Image chooseLevelImage;
	private Image reLifeImage;
	private Button rePlayButton;
	private Button chooseLevelButton;
	private Button reLifeButton;
	private Image winBackImage;
	private Image winImage;
	private Image hpBlockImage;
	private Image rewardBlockImage;
	/**
	 * A horizontal strip split into 11 equal cells. Digit values select cells 0 to 9, and cell 10
	 * is drawn just after the HP digits.
	 */
	private Image rewardNumImage;
	/**
	 * settleLevel picks one of these three as rankImage according to the rank earned.
	 */
	private Image count3Image;
	private Image count2Image;
	private Image count1Image;
	/**
	 * Stays null until settleLevel runs; draw checks for null before showing it.
	 */
	private Image rankImage;
	private Image printImage;
	private Image continueResultImage;
	/**
	 * 1, 2 or 3, set by settleLevel from the remaining HP percentage. It is compared against the
	 * stored best rank and picks the reward factor.
	 */
	private byte rank;
	private Image chooseLevel1Image;
	private Button chooseLevel1Button;
	/**
	 * Index into GameData.flashFrames for the panel pop-in. setState zeroes it for the paused, won
	 * and lost states. Buttons are drawn and accepted only once it reaches the last index.
	 */
	private int animFrame;
	private float barStart;
	/**
	 * Same role as animFrame, but for the rank badge, which starts only after the reward count-up
	 * ends.
	 */
	private int rankAnimFrame;
	/**
	 * Count-up for the HP percentage on the win panel. hpStep is one ninth of hpTarget, and the
	 * final step snaps exactly to hpTarget so draw's equality test can release the reward counter.
	 * For example, a target of 80 gives steps of about 8.89.
	 */
	private float hpShown;
	private float hpTarget;
	private float hpStep;
	/**
	 * Same count-up for the gold reward, which starts only after hpShown has reached hpTarget.
	 */
	private float rewardShown;
	private float rewardTarget;
	private float rewardStep;
	/**
	 * Gold earned in the last settleLevel call; it is already added to GameData.gold before the
	 * panel animates it.
	 */
	private int rewardGold;
	/**
	 * Snapshot of GameData.curBigLevel and curSmallLevel taken in enter. settleLevel advances the
	 * GameData values, but these keep naming the level just played.
	 */
	public int bigLevel;
	public int smallLevel;

	/**
	 * Linear search of the boxed ids in enemyIds; it is used both to keep that list free of
	 * duplicates and to decide which enemy types get images.
	 */
	private boolean containsEnemy(int e) {
		boolean found = false;
		int size = enemyIds.size();
		for (int l = 0; l < size; l++) {
			if (((Integer) enemyIds.elementAt(l)).intValue() == e) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Resets battle logic and returns to play with the frame counter at zero; it reuses the assets
	 * already loaded.
	 */
	private void restartLevel() {
		gameController.resetLogic();
		setState(STATE_PLAYING);
		frameCount = 0;
	}

	/**
	 * Loads every asset the level needs and fills the static image tables read during play. Bullet
	 * images depend on GameData.bulletTypeIds and the bullet style flags, and enemy images depend
	 * on which types appear in this level's wave data. At the end it clears the loading flags.
	 */
	@Override
	public final void loadImages() {
		bulletImages = new Image[bulletTypeCount];
		bulletHitImages = new Image[bulletHitCount];
		bulletBoomImages = new Image[bulletBoomCount];
		// Entry 0 is the player's main bullet and follows the style settings; the remaining
		// entries load numbered images.
		for (int j = 0; j < GameData.bulletTypeIds.length; j++) {
			if (j == 0) {
				// With the new bullet enabled, the main slot gets NewBullet.png. The numbered
				// image and the old image are also kept in their own fields.
				if (GameData.useNewBullet) {
					bulletImages[GameData.bulletTypeIds[j]] = GlTools
								.createImage("MainGame/Bullet/NewBullet.png");
					bulletImage = GlTools.createImage("MainGame/Bullet/Bullet"
									+ String.valueOf(GameData.bulletTypeIds[j])
									+ ".png");
					oldBulletImage = GlTools
								.createImage("MainGame/Bullet/OldBullet.png");
				} else {
					// bulletStyle 0 selects OldBullet.png and 1 the numbered image; any other
					// value falls back to NewBullet.png.
					if (GameData.bulletStyle == 0) {
						bulletImages[GameData.bulletTypeIds[j]] = GlTools
									.createImage("MainGame/Bullet/OldBullet.png");
					} else if (GameData.bulletStyle == 1) {
						bulletImages[GameData.bulletTypeIds[j]] = GlTools
									.createImage("MainGame/Bullet/Bullet"
											+ String.valueOf(GameData.bulletTypeIds[j])
											+ ".png");
					} else {
						bulletImages[GameData.bulletTypeIds[j]] = GlTools
									.createImage("MainGame/Bullet/NewBullet.png");
					}
				}
			} else if (GameData.bulletTypeIds[j] != -1) {
				bulletImages[GameData.bulletTypeIds[j]] = GlTools
							.createImage("MainGame/Bullet/Bullet"
									+ String.valueOf(GameData.bulletTypeIds[j])
									+ ".png");
			}
		}
		// The last two slots, 18 and 19 with a count of 20, are always filled from Bullet18.png
		// and Bullet19.png.
		bulletImages[bulletTypeCount - 2] = GlTools
					.createImage("MainGame/Bullet/Bullet"
						+ String.valueOf(bulletTypeCount - 2) + ".png");
		bulletImages[bulletTypeCount - 1] = GlTools
					.createImage("MainGame/Bullet/Bullet"
							+ String.valueOf(bulletTypeCount - 1) + ".png");
		for (int k = 0; k < bulletHitImages.length; k++) {
			bulletHitImages[k] = GlTools.createImage("MainGame/Bullet/BulletHit"
					+ String.valueOf(k) + ".png");
		}
		for (int l = 0; l < bulletBoomImages.length; l++) {
			bulletBoomImages[l] = GlTools
						.createImage("MainGame/Bullet/BulletBoom"
								+ String.valueOf(l) + ".png");
		}
		laserBack0 = GlTools.createImage("MainGame/Bullet/LasterBack0.png");
		laserBack1 = GlTools.createImage("MainGame/Bullet/LasterBack1.png");
		laserBack2 = GlTools.createImage("MainGame/Bullet/LasterBack2.png");
		laserBack3 = GlTools.createImage("MainGame/Bullet/LasterBack3.png");
		// Levels are stored flat, with six small levels per big level. For example, big level 2
		// and small level 3 give index 15.
		int levelIndex = GameData.curBigLevel * 6 + GameData.curSmallLevel;
		for (int wave = 0; wave < GameData.levelEnemyData[levelIndex].length; wave++) {
			// Each wave row holds seven type/count pairs in slots 8 to 21, with the type at the
			// even slot and the count at the next one. A type is recorded once, and only if its
			// count is positive.
			for (int slot = 8; slot < 22; slot += 2) {
				if ((GameData.levelEnemyData[levelIndex][wave][(slot + 1)] > 0)
						&& (!containsEnemy(GameData.levelEnemyData[levelIndex][wave][slot])))
					enemyIds.add(Integer
							.valueOf(GameData.levelEnemyData[levelIndex][wave][slot]));
			}
		}
		for (int idx = 0; idx < enemyIds.size(); idx++) {
		}
		// Allocated for all 16 types, but only types present in enemyIds get images, so other rows
		// stay null. File names use GameData.enemyTypeIds[type], not the type index.
		enemyImages = new Image[enemyTypeCount][enemyActionCount];
		for (int type = 0; type < enemyImages.length; type++) {
			if (containsEnemy(type)) {
				// Types 2, 8 and 13 have one move image and one attack image, each loaded twice so
				// that all four action slots are filled. The other types get separate left and
				// down images.
				if ((type == 2) || (type == 8) || (type == 13)) {
					enemyImages[type][0] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "Move.png");
					enemyImages[type][1] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "Move.png");
					enemyImages[type][2] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "Atk.png");
					enemyImages[type][3] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "Atk.png");
				} else {
					enemyImages[type][0] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type])
							+ "LeftMove.png");
					enemyImages[type][1] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type])
							+ "DownMove.png");
					enemyImages[type][2] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "LeftAtk.png");
					enemyImages[type][3] = GlTools.createImage("MainGame/Enemy/Enemy"
							+ String.valueOf(GameData.enemyTypeIds[type]) + "DownAtk.png");
				}
			}
		}
		// One death effect image per entry in GameData.dieImageTypes, named Die0, Die1 and so on.
		enemyDieImages = new Image[GameData.dieImageTypes.length];
		for (int die = 0; die < enemyDieImages.length; die++) {
			enemyDieImages[die] = GlTools.createImage("MainGame/Enemy/Die"
					+ String.valueOf(die) + ".png");
		}
		enemyAppearImage = GlTools.createImage("MainGame/Enemy/Appear.png");
		enemyDisappearImage = GlTools.createImage("MainGame/Enemy/Disappear.png");
		enemySplitImages = new Image[9];
		for (int split = 0; split < enemySplitImages.length; split++)
			enemySplitImages[split] = GlTools.createImage("MainGame/Enemy/Split"
					+ String.valueOf(split) + ".png");
		enemyBulletShootImage = GlTools.createImage("MainGame/Enemy/BulletShoot.png");
		bulletBoomImage = GlTools.createImage("MainGame/Enemy/BulletBoom.png");
		pauseBlockImage = GlTools.createImage("MainGame/Ui/Pause/PauseBlock.png");
		continueGameImage = GlTools.createImage("MainGame/Ui/Pause/ContinueGame.png");
		playAgainImage = GlTools.createImage("MainGame/Ui/Pause/PlayAgain.png");
		musicCloseImage = GlTools.createImage("MainGame/Ui/Pause/MusicClose.png");
		musicOpenImage = GlTools.createImage("MainGame/Ui/Pause/MusicOpen.png");
		goMainMenuImage = GlTools.createImage("MainGame/Ui/Pause/GoMainMenu.png");
		// These are starting positions only; draw moves the buttons to each panel's layout before
		// drawing.
		continueButton = new Button(continueGameImage, 400, 148, 65552);
		playAgainButton = new Button(playAgainImage, 400, 208, 65552);
		musicButton = new Button(musicCloseImage, 400, 268, 65552);
		mainMenuButton = new Button(goMainMenuImage, 400, 328, 65552);
		loseBackImage = MainActivity.getInstance().getSession().resultBlockImage;
		loseImage = GlTools.createImage("MainGame/Ui/Result/Lose.png");
		loseStringImage = GlTools.createImage("MainGame/Ui/Result/LoseString.png");
		rePlayImage = GlTools.createImage("MainGame/Ui/Result/RePlay.png");
		chooseLevelImage = GlTools.createImage("MainGame/Ui/Result/ChooseLevel.png");
		reLifeImage = GlTools.createImage("MainGame/Ui/Result/ReLife.png");
		rePlayButton = new Button(rePlayImage, 210, 364, 65552);
		chooseLevelButton = new Button(chooseLevelImage, 400, 364, 65552);
		reLifeButton = new Button(reLifeImage, 590, 364, 65552);
		winBackImage = MainActivity.getInstance().getSession().resultBlockImage;
		winImage = GlTools.createImage("MainGame/Ui/Result/Win.png");
		hpBlockImage = GlTools.createImage("MainGame/Ui/Result/HpBlock.png");
		rewardBlockImage = GlTools.createImage("MainGame/Ui/Result/RewardBlock.png");
		rewardNumImage = GlTools.createImage("MainGame/Ui/Result/RewardNum.png");
		count3Image = GlTools.createImage("MainGame/Ui/Result/Count_3.png");
		count2Image = GlTools.createImage("MainGame/Ui/Result/Count_2.png");
		count1Image = GlTools.createImage("MainGame/Ui/Result/Count_1.png");
		printImage = GlTools.createImage("MainGame/Ui/Result/Print.png");
		continueResultImage = GlTools.createImage("MainGame/Ui/Result/ContinueGame.png");
		chooseLevel1Image = GlTools.createImage("MainGame/Ui/Result/ChooseLevel1.png");
		chooseLevel1Button = new Button(chooseLevel1Image, 400, 364, 65552);
		// Resets the music index so the pause menu's music toggle starts from track 0.
		GameData.musicIndex = 0;
		SoundManager.playMusic("Music/MainGame0.mp3");
		SoundManager.playMusic("Music/MainGame0.mp3");
		// Preloads every sound effect used in battle so later playSound calls find them ready.
		SoundManager.loadSound("Sound/Gun0.ogg");
		SoundManager.loadSound("Sound/Gun1.mp3");
		SoundManager.loadSound("Sound/Gun2.mp3");
		SoundManager.loadSound("Sound/Gun3.mp3");
		SoundManager.loadSound("Sound/HitLaster.mp3");
		SoundManager.loadSound("Sound/HitRocket.mp3");
		SoundManager.loadSound("Sound/HitNormal.mp3");
		SoundManager.loadSound("Sound/ChooseGun.mp3");
		SoundManager.loadSound("Sound/Die_Normal.mp3");
		SoundManager.loadSound("Sound/Die_Boom.mp3");
		SoundManager.loadSound("Sound/Skill_Bombsavagely.mp3");
		SoundManager.loadSound("Sound/Skill_Lightning.mp3");
		SoundManager.loadSound("Sound/Skill_Radar.mp3");
		SoundManager.loadSound("Sound/Skill_Shield.mp3");
		SoundManager.loadSound("Sound/Win.mp3");
		SoundManager.loadSound("Sound/Lose.mp3");
		SoundManager.loadSound("Sound/Buy.mp3");
		SoundManager.loadSound("Sound/Btn.mp3");
		SoundManager.loadSound("Sound/Boss0Shoot.mp3");
		SoundManager.loadSound("Sound/Warning.mp3");
		SoundManager.loadSound("Sound/HitBase.mp3");
		SoundManager.loadSound("Sound/LightGun.mp3");
		SoundManager.loadSound("Sound/Ice.mp3");
		System.out.println("主游戏资源加载结束 isDrawLoading = false");
		// Clearing these flags tells the loading display that the main game's assets are ready.
		GameData.isDrawLoading = false;
		GameData.loadProgress = 0;
	}

	/**
	 * Destroys the images and buttons created by loadImages and nulls the static fields, then
	 * stops all music and sounds and clears the singleton. It assumes loadImages ran, since most
	 * fields are dereferenced without a null check. The two result backgrounds are shared with the
	 * session and are not destroyed here.
	 */
	@Override
	public final void releaseImages() {
		System.out.println("清除子弹敌人");
		// The null check is needed because bulletImages is sparse by type id.
		for (int j = 0; j < bulletImages.length; j++) {
			if (bulletImages[j] != null) {
				bulletImages[j].destroy();
				bulletImages[j] = null;
			}
		}
		if (bulletImage != null) {
			bulletImage.destroy();
			bulletImage = null;
		}
		if (oldBulletImage != null) {
			oldBulletImage.destroy();
			oldBulletImage = null;
		}
		bulletImages = null;
		for (int k = 0; k < bulletHitImages.length; k++) {
			bulletHitImages[k].destroy();
			bulletHitImages[k] = null;
		}
		bulletHitImages = null;
		for (int l = 0; l < bulletBoomImages.length; l++) {
			bulletBoomImages[l].destroy();
			bulletBoomImages[l] = null;
		}
		bulletBoomImages = null;
		laserBack0.destroy();
		laserBack0 = null;
		laserBack1.destroy();
		laserBack1 = null;
		laserBack2.destroy();
		laserBack2 = null;
		laserBack3.destroy();
		laserBack3 = null;
		// Enemy rows are sparse too, since only types present in the level were loaded.
		for (int row = 0; row < enemyImages.length; row++) {
			for (int col = 0; col < enemyImages[row].length; col++) {
				if (enemyImages[row][col] != null) {
					enemyImages[row][col].destroy();
					enemyImages[row][col] = null;
				}
			}
			enemyImages[row] = null;
		}
		enemyImages = null;
		for (int die = 0; die < enemyDieImages.length; die++) {
			enemyDieImages[die].destroy();
			enemyDieImages[die] = null;
		}
		enemyDieImages = null;
		enemyDisappearImage.destroy();
		enemyDisappearImage = null;
		enemyAppearImage.destroy();
		enemyAppearImage = null;
		if (enemySplitImages != null) {
			for (int i = 0; i < enemySplitImages.length; i++) {
				if (enemySplitImages[i] != null) {
					enemySplitImages[i].destroy();
					enemySplitImages[i] = null;
				}
			}
			enemySplitImages = null;
		}
		enemyBulletShootImage.destroy();
		enemyBulletShootImage = null;
		bulletBoomImage.destroy();
		bulletBoomImage = null;
		pauseBlockImage.destroy();
		pauseBlockImage = null;
		continueGameImage.destroy();
		continueGameImage = null;
		playAgainImage.destroy();
		playAgainImage = null;
		musicCloseImage.destroy();
		musicCloseImage = null;
		musicOpenImage.destroy();
		musicOpenImage = null;
		goMainMenuImage.destroy();
		goMainMenuImage = null;
		continueButton.release();
		continueButton = null;
		playAgainButton.release();
		playAgainButton = null;
		musicButton.release();
		musicButton = null;
		mainMenuButton.release();
		mainMenuButton = null;
		loseImage.destroy();
		loseImage = null;
		loseStringImage.destroy();
		loseStringImage = null;
		rePlayImage.destroy();
		rePlayImage = null;
		chooseLevelImage.destroy();
		chooseLevelImage = null;
		reLifeImage.destroy();
		reLifeImage = null;
		rePlayButton.release();
		rePlayButton = null;
		chooseLevelButton.release();
		chooseLevelButton = null;
		reLifeButton.release();
		reLifeButton = null;
		winImage.destroy();
		winImage = null;
		hpBlockImage.destroy();
		hpBlockImage = null;
		rewardBlockImage.destroy();
		rewardBlockImage = null;
		rewardNumImage.destroy();
		rewardNumImage = null;
		count3Image.destroy();
		count3Image = null;
		count2Image.destroy();
		count2Image = null;
		count1Image.destroy();
		count1Image = null;
		printImage.destroy();
		printImage = null;
		continueResultImage.destroy();
		continueResultImage = null;
		chooseLevel1Image.destroy();
		chooseLevel1Image = null;
		chooseLevel1Button.release();
		chooseLevel1Button = null;
		// Stops the same music and sound files that loadImages started or preloaded.
		SoundManager.stopMusic("Music/MainGame0.mp3");
		SoundManager.stopMusic("Music/MainGame0.mp3");
		SoundManager.stopSound("Sound/Gun0.ogg");
		SoundManager.stopSound("Sound/Gun1.mp3");
		SoundManager.stopSound("Sound/Gun2.mp3");
		SoundManager.stopSound("Sound/Gun3.mp3");
		SoundManager.stopSound("Sound/HitNormal.mp3");
		SoundManager.stopSound("Sound/HitLaster.mp3");
		SoundManager.stopSound("Sound/HitRocket.mp3");
		SoundManager.stopSound("Sound/ChooseGun.mp3");
		SoundManager.stopSound("Sound/Die_Normal.mp3");
		SoundManager.stopSound("Sound/Die_Boom.mp3");
		SoundManager.stopSound("Sound/Skill_Bombsavagely.mp3");
		SoundManager.stopSound("Sound/Skill_Lightning.mp3");
		SoundManager.stopSound("Sound/Skill_Radar.mp3");
		SoundManager.stopSound("Sound/Skill_Shield.mp3");
		SoundManager.stopSound("Sound/Win.mp3");
		SoundManager.stopSound("Sound/Lose.mp3");
		SoundManager.stopSound("Sound/Buy.mp3");
		SoundManager.stopSound("Sound/Btn.mp3");
		SoundManager.stopSound("Sound/LightGun.mp3");
		SoundManager.stopSound("Sound/Boss0Shoot.mp3");
		SoundManager.stopSound("Sound/Warning.mp3");
		SoundManager.stopSound("Sound/HitBase.mp3");
		SoundManager.stopSound("Sound/Ice.mp3");
		// Clearing the singleton means any later access to MainGameScreen.instance sees null until
		// the next enter.
		instance = null;

	}

	/**
	 * Draws the battle first, then the overlay for the current state, then any tutorial prompt on
	 * top. Pop-in counters advance here, so overlay animation is tied to draw calls.
	 */
	@Override
	public final void draw(GraphicsGL g) {
		//绘制游戏信息
		gameController.drawAll(g);
		switch (state) {
		case STATE_PLAYING:
			break;
		case STATE_PAUSED:
			// Darkens the whole 800 by 480 screen before drawing the panel.
			g.setColor(0x91000000);
			g.fillRect(0, 0, 800, 480);
			g.setColor(Color.WHITE);
			// The last argument is the scale for this frame; the buttons appear only after the
			// last flashFrames entry has been drawn.
			g.drawRegion(pauseBlockImage, 400, 240, false, 0, GameData.flashFrames[animFrame]);	
			if (animFrame < GameData.flashFrames.length - 1) {
				animFrame++;
			} else {
				// Resets the image and position every frame because the win panel swaps
				// continueButton's image and moves it.
				continueButton.setImage(continueGameImage);
				continueButton.setPosition(400, 148);
				playAgainButton.setPosition(400, 208);
				// With sound on, the button shows the close image, matching the toggle it will
				// perform when clicked.
				if (DeviceConfig.soundEnabled)
					musicButton.setImage(musicCloseImage);
				else
					musicButton.setImage(musicOpenImage);
				musicButton.setPosition(400, 268);
				mainMenuButton.setPosition(400, 328);
				continueButton.draw(g);
				playAgainButton.draw(g);
				musicButton.draw(g);
				mainMenuButton.draw(g);
			}
			break;
		case STATE_GAME_OVER:
			g.setColor(0x91000000);
			g.fillRect(0, 0, 800, 480);
			g.setColor(Color.WHITE);
			g.drawRegion(loseBackImage, 400, 240, false, 0, GameData.flashFrames[animFrame]);
			if (animFrame < GameData.flashFrames.length - 1) {
				animFrame++;
			} else {
				g.drawImage(loseImage, 400, 92, 4112);
				g.drawImage(loseStringImage, 400, 255, 65552);
				rePlayButton.setPosition(210, 364);
				chooseLevelButton.setPosition(400, 364);
				reLifeButton.setPosition(590, 364);
				rePlayButton.draw(g);
				chooseLevelButton.draw(g);
				reLifeButton.draw(g);
				// 复活按钮旁显示剩余复活次数
				int digitWidth = rewardNumImage.getWidth() / 11;
				int digitHeight = rewardNumImage.getHeight();
				g.drawRegion(rewardNumImage, digitWidth * GameData.reviveCount, 0, digitWidth, digitHeight, 0,
						reLifeButton.getX() + 37, reLifeButton.getY(), 65552);
				TutorialGuide guide = TutorialGuide.getInstance();
				// While the plot guide can show, it is forced to guide step 13 over the lose
				// dialog.
				if (guide.canShowPlotGuide()) {
					guide.guideState = 13;
					guide.draw(g);
				}
			}
			break;
		case STATE_GAME_WON:
			g.setColor(0x91000000);
			g.fillRect(0, 0, 800, 480);
			g.setColor(Color.WHITE);
			g.drawRegion(winBackImage, 400, 240, false, 0, GameData.flashFrames[animFrame]);
			if (animFrame < GameData.flashFrames.length - 1) {
				animFrame++;
			} else {
				g.drawImage(winImage, 400, 92, 4112);
				rePlayButton.setPosition(210, 364);
				rePlayButton.draw(g);
				chooseLevel1Button.setPosition(400, 364);
				chooseLevel1Button.draw(g);
				continueButton.setPosition(590, 364);
				continueButton.setImage(continueResultImage);
				continueButton.draw(g);
				PlayerState s = GameLogic.getPlayerState();
				// Integer percentage; for example, 37 of 50 HP gives 3700 / 50 = 74.
				int hpPercent = s.getCurHp() * 100 / s.getMaxHp();
				g.drawImage(hpBlockImage, 155, 220, 65537);
				TextUtil.drawNumber(g, rewardNumImage, false, (int) hpShown, 11, 256, 222, 65537);
				if (hpShown + hpStep < hpTarget)
					hpShown += hpStep;
				else
					hpShown = hpTarget;
				// X offset of the cell drawn after the HP number, from the final percent's digit
				// count. For example, 74 with 20 px cells gives 2 * 20 + 10 = 50, so it is drawn
				// at 301.
				int percentX = String.valueOf(hpPercent).length() * rewardNumImage.getWidth() / 11 + 10;
				int cellWidth = rewardNumImage.getWidth() / 11;
				int cellHeight = rewardNumImage.getHeight();
				g.drawRegion(rewardNumImage, cellWidth * 10, 0, cellWidth, cellHeight, 0, percentX + 251, 222,
						65537);
				g.drawImage(rewardBlockImage, 155, 290, 65537);
				// The reward number appears only once the HP count-up has finished, and the rank
				// badge only once the reward count-up has finished.
				if (hpShown == hpTarget) {
					TextUtil.drawNumber(g, rewardNumImage, false, (int) rewardShown,
							11, 320, 295, 65537);
					if (rewardShown + rewardStep < rewardTarget)
						rewardShown += rewardStep;
					else
						rewardShown = rewardTarget;
				}
				g.drawRegion(printImage, 560, 300, false, 0, 1f);
				if (rewardShown == rewardTarget && rankImage != null) {
					g.drawRegion(rankImage, 560, 230, false, 0,
							GameData.flashFrames[rankAnimFrame]);
					if (rankAnimFrame < GameData.flashFrames.length - 1)
						rankAnimFrame++;
				}
			}
			break;
		}
		// Tutorial prompts are checked in priority order and only the first match draws. The gun
		// tip below is checked separately and can draw in the same frame.
		TutorialGuide tutorial = TutorialGuide.getInstance();
		if (tutorial.guideFlag[2]==0){
			tutorial.guideState=2;
			tutorial.draw(g);
		} 
		else if (tutorial.checkTrigger(bigLevel, smallLevel) != -1) {
			tutorial.draw(g);
		}
		else if (tutorial.guideFlag[3]==0) {
			tutorial.guideState=3;
			tutorial.draw(g);
		}
		else if (tutorial.canStartFirstGuide()) {
			tutorial.guideState = 4;
			tutorial.draw(g);
		}
		else if (tutorial.canShowSkillGuide()) {
			tutorial.guideState = 10;
			tutorial.draw(g);
		} else if (tutorial.guideState == 11 && tutorial.guideFlag[11]==0) {
			tutorial.draw(g);
		}
		if (tutorial.canShowGunTip()) {
			if (GameData.tutorialEnabled) {
				tutorial.guideState = 5;
				tutorial.draw(g);
			}
		}
	}

	/**
	 * Routes clicks for the current overlay. Nothing runs, not even the frame counter, while the
	 * first tutorial prompt (guide 2) is open. The frame counter wraps to 0 after 999999999.
	 */
	@Override
	public final void handleInput() {
		TutorialGuide tutorial = TutorialGuide.getInstance();
		if ((tutorial.guideFlag[2] == 0)
				&& (tutorial.guideState == 2))
			return;
		// 帧计数器递增
		if (++frameCount > 999999999)
			frameCount = 0;
		switch (state) {
		case STATE_PLAYING:
			break;
		case STATE_PAUSED:
			// Clicks are ignored until the pause panel's pop-in has finished.
			if (animFrame < GameData.flashFrames.length - 1)
				return;
			continueButton.update();
			if (continueButton.clicked) {
				GameUtils.resetSelections();
				setState(STATE_PLAYING);
			}
			playAgainButton.update();
			if (playAgainButton.clicked) {
				GameUtils.resetSelections();
				restartLevel();
			}
			musicButton.update();
			if (musicButton.clicked) {
				GameUtils.resetSelections();
				// Flips the global sound flag, then pauses the music if sound is now off or
				// restarts it if it is on.
				SoundManager.setSoundEnabled(!DeviceConfig.soundEnabled);
				if (!DeviceConfig.soundEnabled) {
					if (GameData.musicIndex == 0)
						SoundManager.pauseMusic("Music/MainGame0.mp3");
					else
						SoundManager.pauseMusic("Music/MainGame0.mp3");
				} else {
					SoundManager.playMusic("Music/MainGame0.mp3");
				}
			}
			mainMenuButton.update();
			if (mainMenuButton.clicked) {
				GameUtils.resetSelections();
				setState(STATE_PLAYING);
				// Leaves the paused state before switching screens, so the shared GameLogic is
				// unpaused, and marks the screen as exiting.
				exiting = true;
				MainActivity.getHost().setScreen(new LevelSelectScreen());
			}
			break;
		case STATE_GAME_OVER:
			if (animFrame < GameData.flashFrames.length - 1)
				return;
			// 引导中的免费复活
			if (TutorialGuide.getInstance().canShowPlotGuide()) {
				// During the plot guide, only the revive button is active. It revives for free
				// without using reviveCount, sets the hero index and skill effects shown, and
				// records the guide as done. The break skips the normal lose-dialog buttons.
				reLifeButton.update();
				if (reLifeButton.clicked) {
					GameUtils.resetSelections();
					GameLogic.getPlayerState().revive();
					setState(STATE_PLAYING);
					GameLogic.getPlayerState().setHeroIndex(GameData.heroTypes.length - 2);
					GameLogic.getSkillEffects().activate(2);
					GameLogic.getSkillEffects().activate(3);
					GameLogic.getSkillEffects().activate(0);
					GameLogic.getBattleScreen().resetSkillFlags();
					GameData.reviveGuideDone = true;
				}
				break;
			}
			rePlayButton.update();
			if (rePlayButton.clicked) {
				GameUtils.resetSelections();
				// Copies the played level back from the player controller before restarting, so a
				// replay uses the level that was played.
				GameData.curBigLevel = GameLogic.getPlayerController()
						.getCurBigLevel();
				GameData.curSmallLevel = GameLogic.getPlayerController()
						.getCurSmallLevel();
				restartLevel();
			}
			chooseLevelButton.update();
			if (chooseLevelButton.clicked) {
				GameUtils.resetSelections();
				exiting = true;
				GameData.openLevelSelect = true;
				MainActivity.getInstance().loadScreen(new ChooseGunScreen());
			}
			reLifeButton.update();
			if (reLifeButton.clicked) {
				GameUtils.resetSelections();
				// A stored revive restores the player and returns to play. The break leaves the
				// switch so no purchase is started.
				if (GameData.reviveCount > 0) {
					GameData.reviveCount--;
					GameLogic.getPlayerState().revive();
					setState(STATE_PLAYING);
					GameLogic.getSkillEffects().activate(2);
					GameLogic.getSkillEffects().activate(3);
					GameLogic.getBattleScreen().resetSkillFlags();
					break;
				}
				// 没有复活次数时发起购买
				MainActivity.payCode = 6;
				// With no revives left, this screen is registered as the purchase listener and
				// message 3 is posted to the activity. A successful result for code 6 comes back
				// through onPurchaseResult.
				MainActivity.purchaseListener = this;
				Message message = new Message();
				message.what = 3;
				MainActivity.sendMessage(message);
			}
			break;
		case STATE_GAME_WON:
			if (animFrame < GameData.flashFrames.length - 1)
				return;
			rePlayButton.update();
			if (rePlayButton.clicked) {
				GameUtils.resetSelections();
				// settleLevel has already advanced GameData to the next level, so restoring from
				// the player controller makes this replay the level just won.
				GameData.curBigLevel = GameLogic.getPlayerController()
						.getCurBigLevel();
				GameData.curSmallLevel = GameLogic.getPlayerController()
						.getCurSmallLevel();
				restartLevel();
			}
			continueButton.update();
			if (continueButton.clicked) {
				GameUtils.resetSelections();
				// Turns the loading display back on before loading the next screen's assets.
				GameData.isDrawLoading = true;
				exiting = true;
				MainActivity.getInstance().loadScreen(new ChooseGunScreen());
			}
			chooseLevel1Button.update();
			if (chooseLevel1Button.clicked) {
				GameUtils.resetSelections();
				exiting = true;
				MainActivity.getHost().setScreen(new LevelSelectScreen());
			}
			break;
		}
	}

	/**
	 * Advances player state only while playing, when neither the guide 2 prompt nor a level
	 * tutorial trigger is pending. Every other state leaves the world frozen.
	 */
	@Override
	public final void update() {
		TutorialGuide tutorial = TutorialGuide.getInstance();
		if ((tutorial.guideFlag[2] != 0) || (tutorial.guideState != 2)) {
			if (tutorial.checkTrigger(bigLevel, smallLevel) == -1)
				switch (state) {
				case STATE_PLAYING:
					GameLogic.getPlayerState().update();
					break;
				case STATE_PAUSED:
					break;
				case STATE_GAME_OVER:
					break;
				case STATE_GAME_WON:
					break;
				}
		}
	}

	/**
	 * Works out the rank from remaining HP, records the best rank, unlocks and moves to the next
	 * level, and adds the gold reward. It then checks kill achievements and saves. hpPercent of 95
	 * or more gives rank 3, 50 or more gives rank 2, and anything lower gives rank 1.
	 */
	public final void settleLevel() {
		int levelBonus = 0;
		PlayerState playerState = GameLogic.getPlayerState();
		int hpPercent = playerState.getCurHp() * 100 / playerState.getMaxHp();
		if (hpPercent >= 95) {
			rankImage = count3Image;
			rank = 3;
		} else if (hpPercent >= 50) {
			rankImage = count2Image;
			rank = 2;
		} else {
			rankImage = count1Image;
			rank = 1;
		}
		// Difficulty 0 uses the normal level table; in these tables -1 means locked and 0 means
		// unlocked but not yet ranked.
		if (GameData.difficulty == 0) {
			if (rank > GameData.generalLevelStates[bigLevel][smallLevel])
				GameData.generalLevelStates[bigLevel][smallLevel] = rank;
			// The finished level was the last small level of its big level.
			if (smallLevel + 1 >= GameData.generalLevelStates[bigLevel].length) {
				// Finishing the final normal level opens hell mode at its first level and points
				// the current level there.
				if (bigLevel + 1 >= GameData.generalLevelStates.length) {
					GameData.hellLevelStates[0][0] = 0;
					GameData.curBigLevel = 0;
					GameData.curSmallLevel = 0;
					GameData.difficulty = 1;
					GameData.hellOpened = true;
					levelBonus = 1;
				} else {
					// Unlocking a locked next big level pays normalReward as levelBonus; replaying
					// a level whose next level is already open pays a bonus of 1.
					if (GameData.generalLevelStates[GameData.curBigLevel + 1][0] == -1) {
						GameData.generalLevelStates[GameData.curBigLevel + 1][0] = 0;
						levelBonus = GameData.normalReward;
					} else {
						levelBonus = 1;
					}
					GameData.curBigLevel = bigLevel + 1;
					GameData.curSmallLevel = 0;
				}
			} else {
				if (GameData.generalLevelStates[bigLevel][smallLevel + 1] == -1) {
					GameData.generalLevelStates[bigLevel][smallLevel + 1] = 0;
					levelBonus = GameData.normalReward;
				} else {
					levelBonus = 1;
				}
				GameData.curSmallLevel = smallLevel + 1;
			}
		} else {
			if (rank > GameData.hellLevelStates[bigLevel][smallLevel])
				GameData.hellLevelStates[bigLevel][smallLevel] = rank;
			// Hell mode follows the same pattern using hellLevelStates.
			if (smallLevel + 1 >= GameData.hellLevelStates[bigLevel].length) {
				if (bigLevel + 1 < GameData.hellLevelStates.length) {
					if (GameData.hellLevelStates[bigLevel + 1][0] == -1) {
						GameData.hellLevelStates[bigLevel + 1][0] = 0;
						levelBonus = GameData.normalReward;
					} else {
						levelBonus = 1;
					}
					GameData.curBigLevel = bigLevel + 1;
					GameData.curSmallLevel = 0;
				} else {
					// After the final hell level there is nothing left to unlock, so the current
					// level is unchanged and the bonus is 1.
					levelBonus = 1;
				}
			} else {
				if (GameData.hellLevelStates[GameData.curBigLevel][GameData.curSmallLevel + 1] == -1) {
					GameData.hellLevelStates[GameData.curBigLevel][GameData.curSmallLevel + 1] = 0;
					levelBonus = GameData.normalReward;
				} else {
					levelBonus = 1;
				}
				GameData.curSmallLevel = smallLevel + 1;
			}
		}
		int extraGold = 0;
		// The map bonus adds a flat hellReward that the rank factor does not scale.
		if (MapManager.hasBonus())
			extraGold = GameData.hellReward;
		float factor;
		switch (rank) {
		case 1:
			factor = 0.5f;
			break;
		case 2:
			factor = 1f;
			break;
		case 3:
			factor = 2f;
			break;
		default:
			factor = 0;
			break;
		}
		// For example, rank 2 with a levelBonus of 1 and no map bonus gives 1 * (40 + 200) = 240
		// gold; rank 3 doubles that to 480.
		rewardGold = (int) (factor * (levelBonus * 40 + 200)) + extraGold;
		System.out.println("rewardGold = " + rewardGold + " b = " + levelBonus + " c = "
				+ extraGold + " curBigLevel = " + bigLevel + " curSmallLevel = "
				+ smallLevel);
		GameData.gold += rewardGold;
		int killCount = GameLogic.getPlayerController().getKillCount();
		// Column 2 of each rule is the kill threshold. Locked achievements (-1) that are met
		// become 0, and newAchievementIndex keeps the last one unlocked.
		for (int k = 0; k < GameData.achievementRules.length; k++) {
			if ((killCount >= GameData.achievementRules[k][2])
					&& (GameData.achievementStates[k] == -1)) {
				GameData.achievementStates[k] = 0;
				GameData.newAchievementIndex = k;
			}
		}
		TutorialGuide tutorial = TutorialGuide.getInstance();
		// Finishing level 0-2 completes tutorial step 13 if it is not already done.
		if ((tutorial.guideFlag[13]!=1)) {
			if ((bigLevel == 0) && (smallLevel == 2)) {
				playerState.setHeroIndex(playerState.heroIndex);
				tutorial.markStepDone(13);
			}
		}
		// Gun unlocks are checked after gold and levels change, and save runs last so it stores
		// all of these results.
		GameData.unlockGuns();
		GameData.save();
	}

	/**
	 * Pauses the music and, if play was running, opens the pause menu unless GameLogic was already
	 * paused. Overlay states are kept.
	 */
	@Override
	public final void onPause() {
		SoundManager.pauseMusic("Music/MainGame0.mp3");
		SoundManager.pauseMusic("Music/MainGame0.mp3");
		switch (state) {
		case STATE_PLAYING:
			if (!GameLogic.getInstance().isPaused())
				setState(STATE_PAUSED);
			break;
		case STATE_PAUSED:
			break;
		case STATE_GAME_OVER:
			break;
		case STATE_GAME_WON:
			break;
		}
	}

	/**
	 * Only restarts the music; the state is untouched, so a game paused by onPause resumes in the
	 * pause menu.
	 */
	@Override
	public final void onResume() {
		SoundManager.playMusic("Music/MainGame0.mp3");
	}

	/**
	 * Publishes the singleton, starts the shared GameLogic and records the level being played
	 * before entering play.
	 */
	@Override
	public final void enter() {
		instance = this;
		super.enter();
		gameController = GameLogic.getInstance();
		gameController.startLogic();
		bigLevel = GameData.curBigLevel;
		smallLevel = GameData.curSmallLevel;
		setState(STATE_PLAYING);
		frameCount = 0;
	}

	/**
	 * Only a successful purchase with code 6 is handled; it logs an analytics event and grants
	 * three revives. Other codes and failures change nothing.
	 */
	@Override
	public final void onPurchaseResult(boolean bool, int i) {
		if (bool)
			switch (i) {
			case 6:
				MobclickAgent.onEvent(MainActivity.getContext(), "Buy6");
				System.out.println("购买复活");
				GameData.reviveCount += 3;
				break;
			}
		return;
	}

	/**
	 * Runs the base exit first, then stops the shared battle logic.
	 */
	@Override
	public final void exit() {
		System.out.println("清除主游戏资源");
		super.exit();
		gameController.stopLogic();
	}

	/**
	 * The single entry point for state changes. It clears button selections, sets GameLogic's
	 * paused flag, writes a gameStatus code, and resets the counters that draw uses for that
	 * state.
	 */
	public final void setState(int newState) {
		state = newState;
		GameUtils.resetSelections();
		switch (state) {
		case STATE_PLAYING:
			GameLogic.getInstance().setPaused(false);
			GameData.gameStatus = 4;
			break;
		case STATE_PAUSED:
			animFrame = 0;
			GameLogic.getInstance().setPaused(true);
			GameData.gameStatus = 4;
			break;
		case STATE_GAME_WON:
			rankAnimFrame = 0;
			animFrame = 0;
			barStart = 0;
			hpShown = 0.0f;
			PlayerState s = GameLogic.getPlayerState();
			// The integer percentage is computed before the float division. For example, 45 of 60
			// HP gives 75 and a step of about 8.33.
			hpTarget = s.getCurHp() * 100 / s.getMaxHp();
			hpStep = hpTarget / 9.0f;
			rewardShown = 0.0f;
			// Uses rewardGold as it stands, so settleLevel has to be called before switching to
			// the won state.
			rewardTarget = rewardGold;
			rewardStep = rewardTarget / 9.0f;
			GameLogic.getSkillEffects().clearAll();
			GameLogic.getInstance().setPaused(true);
			GameData.gameStatus = 5;
			break;
		case STATE_GAME_OVER:
			animFrame = 0;
			// Losing saves progress, plays the lose sound, settles the combo and clears skill
			// effects before the dialog appears.
			GameData.save();
			SoundManager.playSound("Sound/Lose.mp3");
			GameLogic.getBattleScreen().settleCombo();
			GameLogic.getSkillEffects().clearAll();
			GameLogic.getInstance().setPaused(true);
			GameData.gameStatus = 6;
			break;
		}
	}


}
