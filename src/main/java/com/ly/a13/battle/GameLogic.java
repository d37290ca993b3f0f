/*
 * Runs the battle loop on its own thread at a fixed pace and keeps the battle's subsystems in
 * static fields that other classes reach through getters. startLogic builds the subsystems and the
 * object lists, then starts the thread. stopLogic only clears the running flag; the thread tears
 * everything down itself once its loop ends. Each pass either serves a pending tutorial step or,
 * when none applies and the game isn't paused, updates every subsystem and every object in list 1.
 * drawAll paints that same state back to front.
 */
package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.core.Screen;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.common.ResourceCleaner;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;

import java.util.Vector;

public final class GameLogic extends Screen implements Runnable {
	private static final GameLogic self = new GameLogic();
	public static GameLogic getInstance() {
		return self;
	}
	private static PlayerController playerController;
	public static PlayerController getPlayerController() {
		return playerController;
	}
	private static EnemyManager enemyManager;//EnemyList
	public static EnemyManager getEnemyManager() {
		return enemyManager;
	}
	private static BattleScreen battleScreen;
	public static BattleScreen getBattleScreen() {
		return battleScreen;
	}
	private static PlayerState playerState;
	public static PlayerState getPlayerState() {
		return playerState;
	}
	private static MapManager mapManager;
	public static MapManager getMapManager() {
		return mapManager;
	}
	private static SkillEffects skillEffects;
	public static SkillEffects getSkillEffects() {
		return skillEffects;
	}
	private Thread thread;
	public boolean stopped = true;
	private volatile boolean logicRunning = false;
	/**
	 * Read once per pass. While it is true the loop keeps running and still serves the tutorial
	 * branches, but it skips every update.
	 */
	private volatile boolean paused = false;
	public void setPaused(boolean flag) {
		this.paused = flag;
	}
	public boolean isPaused() {
		return paused;
	}
	
	private int frameRate = 20;
	/**
	 * 1000 / 20 gives 50 ms per pass, and the loop sleeps whatever part of that the pass did not
	 * use.
	 */
	private int frameInterval = 1000 / frameRate;
	
	/**
	 * Three lists of pooled Enemy objects. spawnEntity takes from list 0, while drawAll and run
	 * only walk list 1. Objects change lists through moveEntity.
	 */
	private static Vector[] activeEntities;
	public static Vector getActiveEntities() {
		return activeEntities[1];
	}
	public static void moveEntity(int from, int to, Enemy entity) {
		while (true) {
			if (activeEntities[from].remove(entity)) {
				if (activeEntities[to].add(entity)) {
					return;
				}
			}
		}
	}
	private static Vector[] activeEffects;
	public static Vector getActiveEffects() {
		return activeEffects[1];
	}
	public static void moveEffect(int from, int to, Boss effect) {
		while (true) {
			if (activeEffects[from].remove(effect)) {
				if (activeEffects[to].add(effect)) {
					return;
				}
			}
		}
	}
	
	public static final void drawAll(GraphicsGL graphics) {
		enemyManager.draw(graphics);
		// Copying list 1 into an array gives the draw a fixed snapshot while the logic thread may
		// add or remove objects.
		Enemy[] entities = new Enemy[activeEntities[1].size()];
		entities = (Enemy[]) activeEntities[1].toArray(entities);
		int size = entities.length;
		// An exchange sort over indices leaves orders ascending by getDepth, so higher depths are
		// drawn later and end up on top. Depths 5, 2, 8 end as orders 1, 0, 2.
		int[] orders = new int[size];
		for (int i = 0; i < size; i++) {
			orders[i] = i;
		}
		for (int i = 0; i < size - 1; i++) {//按深度排序图层
			for (int i2 = i + 1; i2 < size; i2++) {
				if(orders[i] <= entities.length-1 && entities[orders[i]] != null && orders[i2] <= entities.length-1 && entities[orders[i2]] != null){
					if((entities[orders[i]]).getDepth() > (entities[orders[i2]]).getDepth()){
						int temp = orders[i];
						orders[i] = orders[i2];
						orders[i2] = temp;
					}
				}
			}
		}
		for (int i = 0; i < size; i++) {//遍历画布、图层
			if(orders[i] <= entities.length-1 && entities[orders[i]] != null){
				entities[orders[i]].draw(graphics);
			}
		}

		mapManager.draw(graphics);
		enemyManager.drawEffects(graphics);
		battleScreen.drawUi(graphics);
		playerState.draw(graphics);
		Boss[] effects = new Boss[activeEffects[1].size()];
		effects = (Boss[]) activeEffects[1].toArray(effects); 
		for (int i = 0; i < effects.length; i++) {
			if(effects[i] != null){
				effects[i].draw(graphics);
			}
		}
		battleScreen.drawHud(graphics);
		skillEffects.render(graphics);
		enemyManager.drawTop(graphics);
	}
	
	public static Enemy spawnEntity(final int x, final int y) {
		// The pool grows by one Enemy only when list 0 is empty. The returned object stays in list
		// 0, so two calls with no moveEntity between them return the same object.
		if (activeEntities[0].size() <= 0) {
			activeEntities[0].add(new Enemy());
		}
		Enemy entity = (Enemy)activeEntities[0].get(0);
		entity.setFront(false);
		entity.setPosition(x, y);
		entity.reset();
		return entity;
	}
	
	public static Enemy spawnEntityFront(final int x, final int y) {
		if (activeEntities[0].size() <= 0) {
			activeEntities[0].add(new Enemy());
		}
		Enemy entity = (Enemy)activeEntities[0].get(0);
		entity.setFront(true);
		entity.moveTo(x, y);
		entity.reset();
		return entity;
	}
	
	/**
	 * Same pooling as spawnEntity, for Boss objects: the first entry of list 0 is reset and
	 * returned without being removed.
	 */
	public static Boss obtainEffect() {
		if (activeEffects[0].size() <= 0) {
			activeEffects[0].add(new Boss());
		}
		Boss effect = (Boss)activeEffects[0].get(0);
		effect.reset();
		return effect;
	}
	
	@Override
	public final void loadImages() {
	}
	
	@Override
	public final void releaseImages() {
	}
	
	/**
	 * The subsystems are built before the lists and the thread because the first pass uses all of
	 * them. With DeviceConfig.asyncLoad, image loading for playerState and skillEffects is queued
	 * on the game view instead of running here.
	 */
	public void startLogic() {
        playerController = new PlayerController();
        playerController.initialize();
        enemyManager = new EnemyManager();
        enemyManager.initialize();
        battleScreen = new BattleScreen();
        battleScreen.show();
        playerState = new PlayerState();
        if (DeviceConfig.asyncLoad) {
    		MainActivity.getGameView().postResourceTask(playerState, 16);
    	}else {
    		playerState.loadImages();
    	}
        mapManager = new MapManager();
        mapManager.loadResources();
        skillEffects = new SkillEffects();
        if (DeviceConfig.asyncLoad) {
        	MainActivity.getGameView().postResourceTask(skillEffects, 16);
        }else {
        	skillEffects.loadImages();
        }
        activeEntities = new Vector[3];
        for (int i = 0; i < 3; i++) {
        	activeEntities[i] = new Vector();
		}
        activeEffects = new Vector[3];
        for (int i = 0; i < 3; i++) {
        	activeEffects[i] = new Vector();
		}
        logicRunning = true;
        thread = new Thread(self);
        thread.start();
        stopped = false;
	}
	
	/**
	 * Does not wait for the thread. The loop ends after its current pass, and the teardown then
	 * runs in run on the logic thread.
	 */
	public void stopLogic() {
		paused = false;
		logicRunning = false;
	}
	
	public void resetLogic() {
		playerController.reset();
		battleScreen.reset();
		playerState.reset();
		mapManager.reset();
		skillEffects.clearAll();
		mapManager.reset();
		MainGameScreen.instance.setState(MainGameScreen.STATE_PLAYING);
		for (int i = 0; i < 3; i++) {
			for (int i2 = activeEntities[i].size() - 1; i2 >= 0; --i2) {
				Enemy.recycle();
				activeEntities[i].remove(i2);
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int i2 = activeEffects[i].size() - 1; i2 >= 0; --i2) {
				activeEffects[i].remove(i2);
			}
		}
		paused = false;
		System.gc();
	}
	
	public void run() {
		try {
			while (logicRunning) {
				long timeBegin = System.currentTimeMillis();
				
				// The tutorial branches come first and exclude each other. While one of them
				// applies, the pass updates nothing, so the battle stays frozen until that step is
				// done.
				TutorialGuide guide = TutorialGuide.getInstance();
				if (guide.guideFlag[2] == 0 && guide.guideState == 2) {
					if (GameUtils.downX != -1 && GameUtils.downY != -1) {
						guide.markStepDone(2);
						GameUtils.resetSelections();
					}
				}else if (guide.checkTrigger(playerController.getCurBigLevel(),playerController.getCurSmallLevel()) != -1) {
					if (GameUtils.downX != -1 && GameUtils.downY != -1) {
						guide.markStepDone(guide.checkTrigger(playerController.getCurBigLevel(),playerController.getCurSmallLevel()));
						GameUtils.resetSelections();
					}
				}else if (guide.guideFlag[3] == 0 && guide.guideState == 3) {
					// Unlike the other steps, step 3 needs only one coordinate set and does not
					// call resetSelections.
					if (GameUtils.downX != -1 || GameUtils.downY != -1) {
						guide.markStepDone(3);
					}
				}else if (guide.canShowSkillGuide() && guide.guideStep == 0) {
					// The touch must fall in a square of side iconWidth centred on battleScreen's
					// centre. A hit moves the battle screen to state 1 and the guide to step 1.
					if (GameUtils.pointInRect(GameUtils.downX, GameUtils.downY, battleScreen.centerX - battleScreen.iconWidth/2, battleScreen.centerY - battleScreen.iconWidth/2, battleScreen.iconWidth, battleScreen.iconWidth)) {
						GameUtils.resetSelections();
						battleScreen.setState(1);
						guide.guideStep = 1;
					}
				}else if (guide.canShowSkillGuide() && guide.guideStep == 1 && battleScreen.state == 2) {
					battleScreen.checkSkillTouch();
				}else if (!paused) {
					if (MainGameScreen.frameCount > 40) {
						playerController.start();
					}
					battleScreen.update();
					playerState.update();
					mapManager.update();
					skillEffects.update();
					Vector effects = activeEffects[1];
					// Walking from the end means an object that leaves list 1 during its own
					// update shifts only entries already visited.
					for (int i = effects.size() - 1; i >= 0; --i) {
						Boss effect = (Boss)effects.get(i);
						effect.update();
					}
					Vector entities = activeEntities[1];
					for (int i = entities.size() - 1; i >= 0; --i) {
						Enemy entity = (Enemy)entities.get(i);
						entity.update();
					}
	        	}
	
	        	// A pass that took 12 ms sleeps 38 ms. A pass longer than 50 ms does not sleep at
	        	// all.
	        	long timeSleep = frameInterval + timeBegin - System.currentTimeMillis();
	        	if (timeSleep > 0) {
	        		Thread.sleep(timeSleep);
	        	}
	        }
			// Reached after stopLogic clears logicRunning. From here on the static getters return
			// null as each field is cleared.
			System.out.println("清理GameLogic");
			playerController = null;
			enemyManager.release();
			enemyManager = null;
			battleScreen.hide();
			battleScreen = null;
			if (DeviceConfig.asyncLoad) {
	    		MainActivity.getGameView().postResourceTask(playerState, 256);
	    	}else {
	    		playerState.releaseImages();
	    	}
			playerState = null;
			mapManager.releaseResources();
			mapManager = null;
			if (DeviceConfig.asyncLoad) {
				MainActivity.getGameView().postResourceTask(skillEffects, 256);
	    	}else {
	    		skillEffects.releaseImages();
	    	}
			skillEffects = null;
			for (int i = 0; i < 3; i++) {
				for (int i2 = activeEntities[i].size() - 1; i2 >= 0; --i2) {
					Enemy.recycle();
					activeEntities[i].remove(i2);
				}
				activeEntities[i] = null;
			}
			for (int i = 0; i < 3; i++) {
				for (int i2 = activeEffects[i].size() - 1; i2 >= 0; --i2) {
					activeEffects[i].remove(i2);
				}
				activeEffects[i] = null;
			}
			activeEntities = null;
			activeEffects = null;
			ResourceCleaner.cleanUp();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
