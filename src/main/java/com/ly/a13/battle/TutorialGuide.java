/*
 * Drives the battle tutorial with a 25-entry table of step flags, saved to a private file, that
 * records which steps are done. guideState and guideStep choose what draw paints: a shade with a
 * hole around a control, a pointer animation, or a speech-bubble picture. Predicates such as
 * checkTrigger and canShowSkillGuide combine the flags with level and battle state, and
 * GameLogic.run uses them to gate its tutorial branches. markStepDone, called from run and from
 * draw, sets a flag and rewrites the whole file. Images load in two phases: the fixed pictures
 * first, then the plot pictures for the current level.
 */
package com.ly.a13.battle;

import android.content.Context;
import android.graphics.Color;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.core.Screen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.util.Animation;
import com.ly.a13.util2.DeviceConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class TutorialGuide extends Screen {
	/**
	 * Created lazily by the first getInstance call. The constructor reads the saved flags and
	 * starts image loading, so that first call does file work and possibly image work.
	 */
	public static TutorialGuide self = null;
	public static TutorialGuide getInstance(){
		if (self == null) {
			self = new TutorialGuide();
		}
		return self;
	}
	/**
	 * One int per step, 0 while pending and 1 once done. Its length fixes how many ints are read
	 * and written.
	 */
	public int[] guideFlag  = new int[25];
	public int guideStep = 0;
	public int guideState = 0;
	private int tipCounter = 0;
	/**
	 * As written this is the identity, so big level n triggers step n + 13 and uses plot picture
	 * n.
	 */
	private int[] guideStateToPlotID = {0,1,2,3,4,5,6,7,8,9,10,11};
	/**
	 * Chooses what loadImages loads: 0 for the fixed pictures, 1 for the plot pictures.
	 */
	public int phase;
	
	// 剧情图
	private Image womanImage;
	private Image pointImage;
	private Animation pointEff;
	private Image bubbleImage;
	private Image[] plotImages; //教学用的动作图
	private Image attackImage;
	private Image tipImage1;
	private Image tipImage2;
	private Image sellTipImage;
	private Image replaceTipImage;
	private Image skillTipImage;
	
	private int counter;
	/**
	 * The pointer advances one frame on every third draw, so it animates at a third of the draw
	 * rate.
	 */
	private void drawTutorialOverlay(GraphicsGL graphics, int px, int py) {
		pointEff.setPosition(px, py);
		pointEff.draw(graphics);
		if (counter % 3 == 0) { //调整动画速度
			pointEff.nextFrame();
		}
	}
	
	/**
	 * Shades the 800 by 480 screen except the rectangle (px, py, pw, ph) using four strips: a left
	 * strip at full height, then top, right and bottom strips starting at px. For the hole 27,
	 * 384, 97, 83, the right strip spans x 124 to 800 and the bottom strip spans y 467 to 480.
	 */
	private static final void drawGuideShadow(GraphicsGL graphics, int px, int py, int pw, int ph) {
		graphics.setColor(0x91000000);
		graphics.fillRect(  0,  0,px,480); // left
		graphics.fillRect( 		px,  0, 800-px, 		py      );   // top
		graphics.fillRect( 	px+pw,py, 	800-px-pw,	ph        );  // right
		graphics.fillRect( px,py+ph, 	800-px,  	480-py-ph );  // bottom
		graphics.setColor(Color.WHITE);
	}
	
	/**
	 * picID2 must be a slot that loadImages has filled.
	 */
	private void drawBubblePic(GraphicsGL graphics, int picID2) {
		graphics.setColor(0x91000000);
		graphics.fillRect(  0,  0, 800,480);
		graphics.setColor(Color.WHITE);
		graphics.drawImage(womanImage, 120, 480, 16|16<<16);
		graphics.drawImage(bubbleImage, 220,390, 1|16<<16);
		graphics.drawImage(plotImages[picID2], 270, 390, 1|16<<16);
	}
	
	public TutorialGuide(){
		try {
			// A missing or short save file throws and the exception is ignored. Flags not yet read
			// stay 0, so those steps count as pending.
			FileInputStream fis = MainActivity.getContext().openFileInput("saveGuide.wx");  
			if (fis != null) {
				DataInputStream dis = new DataInputStream(fis);
				for (int i = 0; i < guideFlag.length; i++) {
					guideFlag[i] = dis.readInt();
				}
				dis.close();
				fis.close();
			}
		} catch (Exception e) {}
		// With asyncLoad the loading is queued on the view. Otherwise it runs here on the calling
		// thread.
		if (DeviceConfig.asyncLoad) {
			this.phase = 0;
			MainActivity.getGameView().postResourceTask(this, 16);
		}else {
			this.phase = 0;
			this.loadImages();
		}
		for (int i = 0; i < guideFlag.length; i++) {
		}
	}
	
	/**
	 * 检查是否触发剧情引导，触发时返回引导编号，否则返回 -1
	 */
	public final int checkTrigger(int type, int pic) {
		// triggerID comes out as type + 13 through guideStateToPlotID, so type 3 gives 16, and
		// type must lie in 0 to 11. The call fires only when type is not 0, that flag is unset and
		// pic is 0. It then also writes guideState, which changes what draw shows.
		int returnPlotID = -1;
		if(type != 0){
			int triggerID = guideStateToPlotID[type] + 14 - 1;
			if (guideFlag[triggerID] == 0) {
				if(pic == 0){
					guideState = triggerID;
					returnPlotID = triggerID;
				}
			}
		}
		return returnPlotID;
	}
	
	/**
	 * 教学结束
	 */
	public final void markStepDone(int plotID){
		// The flag is set in memory before all 25 ints are rewritten. A failed write is ignored,
		// and the in-memory flag stays set.
		guideFlag[plotID] = 1;
		try {
			FileOutputStream fos = MainActivity.getContext().openFileOutput("saveGuide.wx", Context.MODE_PRIVATE);  
			DataOutputStream dos = new DataOutputStream(fos);
			for (int i = 0; i < guideFlag.length; i++) {
				dos.writeInt(guideFlag[i]);
			}
			dos.close();
			fos.close();
		} catch (Exception e) {}
	}
	
	public final void draw(GraphicsGL graphics) {
		// While BattleScreen.flag is set nothing is drawn and counter does not advance.
		if (BattleScreen.flag) {
			return;
		}
		
		counter++;
		// Wrapping keeps counter well below int overflow, so counter % 3 never goes negative.
		if (counter > 999999999) {
			counter = 0;
		}
		
		// guideState picks the picture, and states 10, 12 and 13 also branch on guideStep.
		switch (guideState) {
		case 0:
			drawGuideShadow(graphics, 27, 384, 97, 83);
			drawTutorialOverlay(graphics, 75, 410);
			break;
		case 1:
			drawGuideShadow(graphics, 626, 419, 172, 64);
			drawTutorialOverlay(graphics, 712, 436);
			break;
		case 2:
			drawBubblePic(graphics, 0);
			break;
		case 3:
			graphics.drawImage(attackImage, 400, 240, 65552);
			break;
		case 4:
			drawTutorialOverlay(graphics, 48, 440);
			break;
		// Dismisses itself after 51 draw calls, so its duration follows the draw rate. tipCounter
		// is shared with state 11.
		case 5:
			System.out.println("画损坏提示");
			graphics.drawImage(tipImage2, 400, 240, 65552);
			tipCounter++;
			if (tipCounter > 50) {
				markStepDone(5);
				tipCounter = 0;
			}
			break;
		case 6:
			drawGuideShadow(graphics, 180, 217, 112, 44);
			drawTutorialOverlay(graphics, 236, 224);
			break;
		case 7:
			drawGuideShadow(graphics, 214, 292, 172, 64);
			drawTutorialOverlay(graphics, 300, 309);
			graphics.drawImage(womanImage, 120, 480, 16|16<<16);
			graphics.drawImage(bubbleImage, 220,410, 1|16<<16);
			graphics.drawImage(sellTipImage, 270, 410, 1|16<<16);
			break;
		case 8:
			drawGuideShadow(graphics, 180, 247, 112, 44);
			drawTutorialOverlay(graphics, 236, 254);
			break;
		case 9:
			drawGuideShadow(graphics, 626, 419, 172, 64);
			drawTutorialOverlay(graphics, 712, 436);
			break;
		case 10:
			switch (guideStep) {
			case 0:
				drawGuideShadow(graphics, 493, 412, 70, 70);
				drawTutorialOverlay(graphics, 528, 432);
				graphics.drawImage(womanImage, 120, 480, 16|16<<16);
				graphics.drawImage(bubbleImage, 210, 320, 1|16<<16);
				graphics.drawImage(replaceTipImage, 260, 320, 1|16<<16);
				break;
			case 1:
				// The second highlight waits until the battle screen reaches state 2, and until
				// then this step draws nothing.
				if (GameLogic.getBattleScreen().state == 2) {
					drawGuideShadow(graphics, 493, 299, 70, 70);
					drawTutorialOverlay(graphics, 528, 319);
				}
				break;
			}
			break;
		case 11:
			graphics.drawImage(tipImage1, 400, 240, 65552);
			// Same timing as state 5, but it ends after 41 draw calls.
			tipCounter++;
			if (tipCounter > 40) {
				markStepDone(11);
				tipCounter = 0;
			}
			break;
		case 12:
			switch (guideStep) {
			case 0:
				drawGuideShadow(graphics, 167, 8, 146, 56);
				drawTutorialOverlay(graphics, 240, 21);
				break;
			case 1:
				drawGuideShadow(graphics, 156, 238, 74, 75);
				drawTutorialOverlay(graphics, 193, 260);
				break;
			case 2:
				drawGuideShadow(graphics, 214, 292, 172, 64);
				drawTutorialOverlay(graphics, 300, 309);
				graphics.drawImage(womanImage, 120, 480, 16|16<<16);
				graphics.drawImage(bubbleImage, 220,410, 1|16<<16);
				graphics.drawImage(skillTipImage, 270, 410, 1|16<<16);
				break;
			}
			break;
		case 13:
			switch (guideStep) {
			case 0:
				drawGuideShadow(graphics, 504, 332, 172, 64);
				drawTutorialOverlay(graphics, 590, 349);
				graphics.drawImage(womanImage, 120, 480, 16|16<<16);
				GlTools.drawRegion(graphics, bubbleImage, 480,430, false, 0.0F, 0.92F);
				// Slot 12 is filled by phase 1 of loadImages only while canShowPlotGuide holds.
				graphics.drawImage(plotImages[12], 270, 430, 1|16<<16);
				break;
			case 1:
				drawBubblePic(graphics, 10);
				break;
			}
			break;
		// States 14..24 show plot picture guideState - 13, so state 16 shows plotImages[3]. This
		// is the slot that phase 1 of loadImages fills for GameData.curBigLevel.
		case 14:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 15:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 16:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 17:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 18:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 19:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 20:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 21:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 22:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 23:
			drawBubblePic(graphics, guideState-14+1);
			break;
		case 24:
			drawBubblePic(graphics, guideState-14+1);
			break;
		}
	}
	
	@Override
	public final void loadImages() {
		// The 13 slots are created once and kept across phases. releaseImages drops the array, and
		// the next load creates it again.
		if (plotImages == null) {
			plotImages = new Image[13];
		}
		switch (this.phase) {
		case 0:
			womanImage = GlTools.createImage("MainGame/Guide/Women.png");
			pointImage = GlTools.createImage("MainGame/Guide/Point.png");
			pointEff = new Animation(pointImage, 3);
			bubbleImage = GlTools.createImage("MainGame/Guide/TalkBlock.png");
			attackImage = GlTools.createImage("MainGame/Guide/GeneralAtk.png");
			tipImage1 = GlTools.createImage("MainGame/Guide/GunTips.png");
			tipImage2 = GlTools.createImage("MainGame/Guide/GunTips2.png");
			sellTipImage = GlTools.createImage("MainGame/Guide/BuyGunTips.png");
			skillTipImage = GlTools.createImage("MainGame/Guide/UpSkillTips.png");
			replaceTipImage = GlTools.createImage("MainGame/Guide/ChangeGunTips.png");
			break;
		case 1:
			for (int i = 0; i < plotImages.length; i++) {
				if (plotImages[i] != null) {
					plotImages[i].destroy();
					plotImages[i] = null;
				}
			}
			// Only one plot picture is kept in memory, because the others were just destroyed. It
			// loads only if its flag (curBigLevel + 13) is unset and curSmallLevel is 0. For example,
			// curBigLevel 2 checks flag 15 and loads Plot2.png into slot 2.
			int triggerID = guideStateToPlotID[GameData.curBigLevel] + 14 - 1;
			if (guideFlag[triggerID] == 0 && GameData.curSmallLevel == 0) {
				plotImages[guideStateToPlotID[GameData.curBigLevel]] = GlTools.createImage("MainGame/Guide/Plot" + guideStateToPlotID[GameData.curBigLevel] + ".png");
			}
			// Slot 12 follows its own condition, big level 0 with small level 2, separately from
			// the level slot above.
			if (canShowPlotGuide()) {
				plotImages[12] = GlTools.createImage("MainGame/Guide/Plot12.png");
			}
			for (int i = 0; i < plotImages.length; i++) {
				if (plotImages[i] != null) {
				}
			}
			break;
		}
	}
	
	@Override
	public final void releaseImages() {
		// The fixed pictures are destroyed without null checks, so phase 0 must have loaded before
		// this runs. Plot slots are checked one by one because phase 1 fills at most two of them.
		womanImage.destroy();
		womanImage = null;
		pointImage.destroy();
		pointImage = null;
		pointEff = null;
		bubbleImage.destroy();
		bubbleImage = null;
		sellTipImage.destroy();
		sellTipImage = null;
		skillTipImage.destroy();
		skillTipImage = null;
		for (int i = 0; i < plotImages.length; i++) {
			if (plotImages[i] != null) {
				plotImages[i].destroy();
				plotImages[i] = null;
			}
		}
		plotImages = null;
		attackImage.destroy();
		attackImage = null;
		tipImage1.destroy();
		tipImage1 = null;
		tipImage2.destroy();
		tipImage2 = null;
		replaceTipImage.destroy();
		replaceTipImage = null;
	}
	
	/**
	 * 开始剧情引导图的加载
	 */
	public final void startPlotPhase() {
		// phase is set before the load is queued or run because loadImages reads it to choose what
		// to load.
		if (DeviceConfig.asyncLoad) {
			this.phase = 1;
			MainActivity.getGameView().postResourceTask(this, 16);
		}else {
			this.phase = 1;
			this.loadImages();
		}
	}
	
	public final boolean canStartFirstGuide() {
		// Step 4 must still be pending in both cases. The first case is level index 0 after step
		// 5, with more than 60 played ticks and the first skill ready. The second is level index 1
		// after step 10, with more than 20 frames and the first skill ready.
		if (guideFlag[5] == 1 && guideFlag[4] == 0 && GameLogic.getPlayerState().ticksPlayed > 60
				&& GameLogic.getPlayerController().getLevelIndex() == 0	&& GameLogic.getBattleScreen().isFirstSkillReady()) {
			return true;
		}else if(guideFlag[10] == 1 && guideFlag[4] == 0 && MainGameScreen.frameCount > 20
				&& GameLogic.getPlayerController().getLevelIndex() == 1 && GameLogic.getBattleScreen().isFirstSkillReady()){
			return true;
		}
		return false;
	}
	
	public final boolean canShowGunTip() {
		if (GameLogic.getPlayerController().getLevelIndex() == 0 && GameLogic.getPlayerController().getMode() == 1
				&& guideFlag[5] == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean canShowSkillGuide() {
		// Gates the skill-guide branches of GameLogic.run: level index 1, step 9 done, step 10
		// pending and more than 5 frames played.
		if (guideFlag[9] == 1 && guideFlag[10] == 0 && MainGameScreen.frameCount > 5 && GameLogic.getPlayerController().getLevelIndex() == 1) {
			return true;
		}
		return false;
	}
	
	public final boolean canShowUpgradeGuide() {
		// True only between completing step 10 and completing step 11.
		if (guideFlag[10] == 1 && guideFlag[11] == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean canShowWeaponGuide() {
		if (GameData.curBigLevel == 0 && GameData.curSmallLevel == 2 && guideFlag[13] == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean canShowPlotGuide() {
		// Same condition as canShowWeaponGuide. loadImages uses it to decide whether to load plot
		// slot 12.
		if (GameData.curBigLevel == 0 && GameData.curSmallLevel == 2 && guideFlag[13] == 0) {
			return true;
		}
		return false;
	}
	
}
