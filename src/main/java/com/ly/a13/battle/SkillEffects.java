/*
 * Runs the battle's timed skills (bomb barrage, weapon boost, shield, lightning, freeze and radar)
 * through three shared slots that each hold a skill ID or -1 when free. activate or
 * activateWithLevel puts a skill in the first free slot and sets up its state; update runs its
 * game effects each tick and frees the slot once its time or its bombs are used up; render draws
 * whatever is in the slots. Skills of different types keep their state in separate fields, so two
 * copies of the same type share one set of fields. loadImages must run before activation and
 * rendering, because the bomb and shield animations use its images.
 */
package com.ly.a13.battle;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.core.Screen;
import com.ly.a13.engine.GameLoop;
import com.ly.a13.util.Animation;
import com.ly.a13.util2.SoundManager;

public final class SkillEffects extends Screen
{
  // 技能槽
  public int[] skillSlots;

  // ----清场炸弹炸弹技能----
  // a.一共有几个炸弹
  private int bombCount;
  // b.炸弹状态
  private Animation[] bombs;
  // 炸弹的位置
  private int[][] bombPositions;
  // 炸弹伤害
  private int bombDamage;
  // c.生效范围
  // 伤害范围宽高
  private int hitWidth;
  /**
   * Size of the area each bomb hits, centred on the bomb's x: 100 wide and 80 tall from the bomb's
   * y downward.
   */
  private int hitHeight;
  // d.雷达扫描移动速度
  private int bombFallSpeed;
  // e.下落间隔
  private int bombStep;
  private int bombSpread;
  // g.贴图
  private Image boomImage1;
  private Image boomImage2;
  // h.释放开始时间
  private long bombStartTime;

  // ----护盾技能----
  // a.图片和动画
  private Image shieldImage;
  private Animation shieldAnim;
  // b.持续时间
  private int shieldDuration;
  // c.开始时间
  private long shieldStartTime;
  // d.生命值
  private int shieldHp;
  // f.受到伤害播放动画，一定时间后播放原来动画
  private boolean hitPending;
  /**
   * Shield hit flash: triggerHit sets hitPending, and update counts ticks until hitCounter passes
   * hitLimit.
   */
  private int hitCounter;
  private int hitLimit;
  // 护盾帧计数
  private int shieldFrameCount;

  // ----雷达技能----
  // a.贴图
  private Image radarImage;
  // b.移动
  private int radarX;
  // c.持续时间
  private int radarDuration;
  private long radarStartTime;

  // ----时间静止技能----
  private Image timeStopImage;
  private Image timeStopImage1;
  private Image timeStopImage2;
  // b.持续时间
  private int iceDuration;
  private long iceStartTime;

  // ----闪电技能----
  private int boltX;
  private int boltY;
  private int boltMirrorX;
  // 贴图
  private Image boltImage1;
  private Image boltImage2;
  private Animation boltAnim;
  // a.移动距离
  private int[] boltOffsets;
  // b.第几个阶段
  private int boltStep;
  // c.阶段
  private int boltPhase;
  // d.开始时间,持续时间,作用范围
  private int lightningDuration;
  private int lightningRange;
 private long lightningStartTime;
  private int lightningDamage;

  /**
   * The slots start empty. bombFallSpeed (30) is used only as the radar sweep's step per frame,
   * while bombStep (40) is the bombs' fall per frame.
   */
  public SkillEffects()
  {
    skillSlots = new int[]{-1, -1, -1};
    // 护盾，持续时间
    shieldDuration = 6000;
    // 炸弹
    bombFallSpeed = 30;
    bombStep = 40;
    bombSpread = 5;
    hitWidth = 100;
    hitHeight = 80;
    // 闪电
    boltOffsets = new int[]{-15, -15, -20, -25, -30, 10, -15};
    boltStep = 0;
    lightningDuration = 3000;
    lightningRange = 150;
    hitLimit = 3;
  }

  /**
   * Both phases only store the value; render and update branch on boltPhase themselves.
   */
  private void setBoltPhase(int boltPhase)
  {
    this.boltPhase = boltPhase;
    switch (this.boltPhase)
    {
    case 0:
      break;

    case 1:
      break;
    }
  }

  /**
   * Only the weapon boost (type 1) needs undoing, by restoring the player's saved weapon level;
   * every other type just frees its slot. Calling this on a slot that is already empty only writes
   * -1 again.
   */
  private void clearSkill(int slot)
  {
    switch (skillSlots[slot])
    {
    case 0:
      break;
    case 1:
    {
      PlayerState player = GameLogic.getPlayerState();
      player.setWeaponLevel(player.savedWeaponLevel);
    }
      break;
    case 2:
      break;
    case 3:
      break;
    case 4:
      break;
    case 5:
      break;
    }
    // Marking the slot free is what ends the skill for render, update and the has… checks.
    skillSlots[slot] = -1;
  }

  /**
   * Each animation is built around a single image and set to action 0; the bombs build their own
   * animations later from the two Boom images.
   */
  @Override
  public final void loadImages()
  {
    shieldImage = GlTools.createImage("MainGame/Skill/Shield.png");
    shieldAnim = new Animation(new Image[]{shieldImage}, new int[]{2});
    shieldAnim.setAction(0);
    radarImage = GlTools.createImage("MainGame/Skill/Display.png");
    timeStopImage = GlTools.createImage("MainGame/Skill/TimeStop.png");
    timeStopImage1 = GlTools.createImage("MainGame/Skill/TimeStop1.png");
    timeStopImage2 = GlTools.createImage("MainGame/Skill/TimeStop2.png");
    boomImage1 = GlTools.createImage("MainGame/Skill/Boom1.png");
    boomImage2 = GlTools.createImage("MainGame/Skill/Boom2.png");
    boltImage1 = GlTools.createImage("MainGame/Skill/Bolt1.png");
    boltImage2 = GlTools.createImage("MainGame/Skill/Bolt2.png");
    boltAnim = new Animation(new Image[]{boltImage2}, new int[]{3});
    boltAnim.setAction(0);
  }

  /**
   * Sets up a skill using the values GameData gives for level 9, with a fixed 7-second freeze and
   * 10-second radar. If all three slots are taken, nothing happens.
   */
  public final void activate(int type)
  {
    for (int i = 0; i < skillSlots.length; i++)
    {
      if (skillSlots[i] != -1)
        continue;

      // The loop takes only the first free slot; the break at the end of its body stops it there.
      skillSlots[i] = type;
      // 技能ID 0是炸弹 2是护盾 3是闪电 4是冰冻 5是雷达
      switch (skillSlots[i])
      {
      case 0:
        bombCount = 36;
        // 0清场技能的角标
        bombDamage = GameData.getSkillValue(0, 9);
        // 动画
        var images = new Image[]{boomImage1, boomImage2};
        var imageOffsets = new int[]{2, 8};
        // 炸弹创建
        if (bombs == null)
        {
          // The 36 animations are created once and kept between activations, so later activations
          // only rewind them and arm them again.
          bombs = new Animation[bombCount];
          for (int m = 0; m < bombs.length; m++)
          {
            bombs[m] = new Animation(images, imageOffsets);
            bombs[m].setAction(0);
            bombs[m].armed = true;
          }
        }
        else
        {
          for (int m = 0; m < bombs.length; m++)
          {
            bombs[m].setAction(0);
            bombs[m].armed = true;
          }
        }
        // 炸弹的位置
        bombPositions = new int[bombCount][4];
        // 位置
        // 0,1 实时坐标 2,3 落点位置
        for (int n = 0; n < bombPositions.length; n++)
        {
          // The 36 bombs make a 9×4 grid of landing points: x = column × 100 (0 to 800) and y =
          // row × 110 + 40 (40 to 370). For example, n = 5 lands at (100, 150).
          bombPositions[n][2] = (n / 4) * 100 + 0;
          bombPositions[n][3] = (n % 4) * 110 + 40; // 40开始
          bombPositions[n][0] = bombPositions[n][2];
          // Each bomb starts bombStep × (n + 8) above its landing point, so bomb n lands after n +
          // 8 frames of falling. For n = 5 it starts at 150 − 40 × 13 = −370, which makes the
          // bombs land one frame apart.
          bombPositions[n][1] = bombPositions[n][3] - bombStep * (1 * n + 8);
        }
        SoundManager.playSound("Sound/Skill_Bombsavagely.mp3");
        break;
      case 1:
        // Switches the battle screen from state 2 to state 3 only if it is in state 2 right now.
        if (GameLogic.getBattleScreen().state == 2)
          GameLogic.getBattleScreen().setState(3);

        this.bombStartTime = MainActivity.getInstance().getTime();
        PlayerState player = GameLogic.getPlayerState();
        // The boost uses bombStartTime as its start time and sets the top weapon level; clearSkill
        // later restores savedWeaponLevel.
        player.setWeaponLevel(GameData.weaponLevels.length - 1);
        break;

      case 2:

        // 护盾开始
        this.shieldStartTime = MainActivity.getInstance().getTime();
        // The shield's hit points; addShieldHp takes them down and ends the shield at zero or
        // below.
        this.shieldHp = GameData.getSkillValue(2, 9);

        SoundManager.playSound("Sound/Skill_Shield.mp3");
        break;

      case 3:
        // 阶段清空
        this.boltX = 400;
        this.boltMirrorX = 400;
        this.boltY = 500;
        this.boltStep = 0;
        this.setBoltPhase(0);
        this.lightningStartTime = MainActivity.getInstance().getTime();
        this.lightningDamage = GameData.getSkillValue(3, 9);
        SoundManager.playSound("Sound/Skill_Lightning.mp3");
        break;

      case 4:
        this.iceStartTime = MainActivity.getInstance().getTime();
        // The freeze's timing is only stored here; hasIce reports it and update ends it once
        // iceDuration has passed.
        this.iceDuration = 7000;
        break;
      case 5:
        // Starts one step to the left, so the first render's step puts the sweep at x = 0.
        this.radarX = -this.bombFallSpeed;
        this.radarStartTime = MainActivity.getInstance().getTime();
        this.radarDuration = 10000;
        SoundManager.playSound("Sound/Skill_Radar.mp3");
        break;
      }

      // Stops after filling one slot, so one call activates at most one skill.
      break;
    }
  }

  /**
   *
   * 釋放過的技能待處理
   */
  public final void render(GraphicsGL gl)
  {
    // Runs once per frame. Bombs, radar, lightning and shield advance their motion inside this
    // drawing pass, so how fast they move depends on how often render is called.
    for (int pos = 0; pos < skillSlots.length; pos++)
    {
      if (skillSlots[pos] != -1)
      {
        switch (skillSlots[pos])
        {
        case 4: // 冰冻
          // The freeze draws four overlay images: the two TimeStop pictures at the left, then each
          // again with transform 2 near the right edge.
          gl.drawImage(timeStopImage1, 0, 0, 4097);
          gl.drawImage(timeStopImage2, 0, 480, 1048577);
          gl.drawRegion(timeStopImage1, 0, 0, timeStopImage1.getWidth(), timeStopImage1.getHeight(), 2,
              820, -10, 4352);
          gl.drawRegion(timeStopImage2, 0, 0, timeStopImage2.getWidth(), timeStopImage2.getHeight(), 2,
              810, 500, 1048832);
          break;
        case 0:
          for (int m = 0; m < bombs.length; m++)
          {
            if (bombs[m].action == 0)
            {
              // A bomb falls only while it is on action 0; after switching to action 1 it stays
              // where it landed.
              bombPositions[m][1] += bombStep;
            }
            this.bombs[m].setPosition(bombPositions[m][0], bombPositions[m][1]);
            this.bombs[m].draw(gl);
            // Bomb frames advance on even frame counts only, which halves their animation speed.
            if (GameLoop.frameCount % 2 == 0)
            {
              this.bombs[m].nextFrame();
            }
            // A bomb switches to action 1 once it reaches or passes its landing y; update then
            // waits for action 1 to finish before dealing damage.
            if (this.bombs[m].action != 1 && this.bombPositions[m][1] >= this.bombPositions[m][3])
            {
              this.bombs[m].setAction(1);
            }
          }
          break;
        case 5:
          // The radar bar moves 30 px right each frame.
          this.radarX += this.bombFallSpeed;

         // Tiles the image down the screen to cover 480 px. For example, an image 100 tall gives
         // 480 / 100 + 1 = 5 copies.
         for (int m = 0; m < 480 / this.radarImage.getHeight() + 1; m++)
          {
            gl.drawImage(this.radarImage, this.radarX, this.radarImage.getHeight() * m, 4352);
          }
          // When the bar passes x = 830, it jumps back to −30 and the radar sound plays again, so
          // the sweep repeats until update ends the skill.
          if (radarX > 800 + this.bombFallSpeed)
          {
            this.radarX = -this.bombFallSpeed;
            SoundManager.playSound("Sound/Skill_Radar.mp3");
          }
          break;
        case 3:
          switch (this.boltPhase)
          {
          case 0:
            gl.drawImage(boltImage1, boltX - 174, boltY, 4112);
            gl.drawRegion(boltImage1, 0, 0, boltImage1.getWidth(), boltImage1.getHeight(), 2, boltMirrorX
                + 174, boltY, 4112);

            // While rising, the bolt moves by one offset per frame. The offsets add up to −110, so
            // boltY goes from 500 to 390 in seven frames, and then phase 1 starts.
            this.boltY += this.boltOffsets[this.boltStep];
            this.boltStep += 1;

            // The phase changes right after the last offset is used, so boltStep never indexes
            // past the array.
            if (this.boltStep >= this.boltOffsets.length)
            {
              this.setBoltPhase(1);
            }

            break;
          case 1:
            gl.drawImage(boltImage1, boltX - 174, boltY, 4112);
            gl.drawRegion(boltImage1, 0, 0, boltImage1.getWidth(), boltImage1.getHeight(), 2, boltMirrorX
                + 174, boltY, 4112);
            // In phase 1 the bolts stay at the last boltY and the animation plays once, without
            // looping, 15 px higher.
            this.boltAnim.setPosition(this.boltX, this.boltY - 15);
            this.boltAnim.setLoop(false);
            this.boltAnim.draw(gl);
            this.boltAnim.nextFrame();
            break;
          }
          break;
        case 2:
          this.shieldFrameCount += 1;
          var player = GameLogic.getPlayerState();
          // The shield follows the player each frame, drawn 60 px above the player's y.
          this.shieldAnim.setPosition(player.getPlayerX(), player.getPlayerY() - 60);

          // Effect 4 stays on until update has counted out the hit and sets the effect back to 0.
          if (this.hitPending)
          {
            shieldAnim.setEffect(4);
          }

          this.shieldAnim.draw(gl);
          // The shield animation moves one frame every fifth render.
          if (this.shieldFrameCount % 5 == 0)
          {
            this.shieldAnim.nextFrame();
          }
          break;

        }
      }
    }

  }

  /**
   * Frees the loaded images and the shield animation; the bolt animation and the bomb animations
   * are not released here.
   */
  @Override
  public final void releaseImages()
  {
    {
      shieldImage.destroy();
      shieldImage = null;
      shieldAnim.release();
      shieldAnim = null;
      radarImage.destroy();
      radarImage = null;
      timeStopImage.destroy();
      timeStopImage = null;
      timeStopImage1.destroy();
      timeStopImage1 = null;
      timeStopImage2.destroy();
      timeStopImage2 = null;
      boomImage1.destroy();
      boomImage1 = null;
      boomImage2.destroy();
      boomImage2 = null;
      boltImage1.destroy();
      boltImage1 = null;
      boltImage2.destroy();
      boltImage2 = null;
    }

  }

  /**
   * Works like activate, but damage, shield points and the freeze and radar durations come from
   * the player's current levels in GameData.skillLevels, and the freeze also plays a sound.
   */
  public final void activateWithLevel(int type)
  {
    for (int i = 0; i < this.skillSlots.length; ++i) {
        if (this.skillSlots[i] == -1) {
            this.skillSlots[i] = type;
            switch (this.skillSlots[i]) {
                case 0: {
                    this.bombCount = 36;
                    // Bomb damage for the current bomb skill level; update applies it once per
                    // exploding bomb to each target in that bomb's area.
                    this.bombDamage = GameData.getSkillValue(0, GameData.skillLevels[0]);
                    var images = new Image[]{this.boomImage1, this.boomImage2};
                    var imageOffsets = new int[]{2, 8};
                    if (this.bombs == null) {
                        this.bombs = new Animation[this.bombCount];
                        for (int m = 0; m < this.bombs.length; ++m) {
                            this.bombs[m] = new Animation(images, imageOffsets);
                            this.bombs[m].setAction(0);
                            this.bombs[m].armed = true;
                        }
                    } else {
                        for (int m = 0; m < this.bombs.length; ++m) {
                            this.bombs[m].setAction(0);
                            this.bombs[m].armed = true;
                        }
                    }

                    this.bombPositions = new int[this.bombCount][4];
                    for (int n = 0; n < this.bombPositions.length; ++n) {
                        this.bombPositions[n][2] = n / 4 * 100 + 0;
                        this.bombPositions[n][3] = n % 4 * 110 + 40;
                        this.bombPositions[n][0] = this.bombPositions[n][2];
                        this.bombPositions[n][1] = this.bombPositions[n][3] - this.bombStep
                                * (n * 1 + 8);
                    }

                    SoundManager.playSound("Sound/Skill_Bombsavagely.mp3");
                    break;
                }
                case 1: {
                    if (GameLogic.getBattleScreen().state == 2) {
                        GameLogic.getBattleScreen().setState(3);
                    }

                    this.bombStartTime = MainActivity.getInstance().getTime();
                    PlayerState player = GameLogic.getPlayerState();
                    player.setWeaponLevel(GameData.weaponLevels.length - 1);
                    break;
                }
                case 2: {
                    this.shieldStartTime = MainActivity.getInstance().getTime();
                    this.shieldHp = GameData.getSkillValue(2, GameData.skillLevels[2]);
                    SoundManager.playSound("Sound/Skill_Shield.mp3");
                    break;
                }
                case 3: {
                    this.boltX = 400;
                    this.boltMirrorX = 400;
                    this.boltY = 500;
                    this.boltStep = 0;
                    this.setBoltPhase(0);
                    this.lightningStartTime = MainActivity.getInstance().getTime();
                    this.lightningDamage = GameData.getSkillValue(3, GameData.skillLevels[3]);
                    SoundManager.playSound("Sound/Skill_Lightning.mp3");
                    break;
                }
                case 4:
                {
                  this.iceStartTime = MainActivity.getInstance().getTime();
                  SoundManager.playSound("Sound/Ice.mp3");
                    // Freeze lasts 3 s at level 1 and gains 0.5 s per level. For example, level 5
                    // gives 3000 + 4 × 500 = 5000 ms.
                    this.iceDuration = 3000 + (GameData.skillLevels[4] - 1) * 500;
                    break;
                }
                case 5: {
                    this.radarX = -this.bombFallSpeed;
                    this.radarStartTime = MainActivity.getInstance().getTime();
                    // Radar lasts 2 s at level 1 and gains 1 s per level. For example, level 3
                    // gives 4000 ms.
                    this.radarDuration = 2000 + (GameData.skillLevels[5] - 1) * 1000;
                    SoundManager.playSound("Sound/Skill_Radar.mp3");
                    break;
                }
            }
            break;
        }
    }
}

  
  
  /**
   * Runs each game tick. Expiry is measured in wall-clock time since activation, and the effects
   * act on enemies, the map, items and bosses.
   */
  public final void update() // skill effects updates
  {
  for (int slot = 0; slot < skillSlots.length; slot++)
    {
      if (skillSlots[slot] != -1)
      {
        switch (skillSlots[slot])
        {

        case 2:
          // The shield lasts 6 s, but it does not expire while the tutorial's weapon guide can
          // show and the revive guide is done.
          if (MainActivity.getInstance().getTime() - shieldStartTime > shieldDuration && !(TutorialGuide.getInstance().canShowWeaponGuide() && GameData.reviveGuideDone))
          {
            clearSkill(slot);

            // Returning here skips the remaining slots until the next tick.
            return;
          }

          // After triggerHit, the flash lasts until hitCounter passes hitLimit, which is 4 ticks
          // at the default of 3, and then the normal effect comes back.
          if (this.hitPending)
          {
            this.hitCounter += 1;

            if (this.hitCounter > this.hitLimit)
            {
              this.hitCounter = 0;
              this.shieldAnim.setEffect(0);
              this.hitPending = false;
              // 停止受击动画
            }
          }

          break;

        case 0:

          for (int m = 0; m < bombs.length; m++)
          {
            // A bomb deals damage once: after its explosion animation has finished and while it is
            // still armed. The block below then disarms it.
            if (bombs[m].action == 1 && bombs[m].finished && bombs[m].armed)
            {
              var vec = GameLogic.getActiveEntities();
              for (int e = 0; e < vec.size(); e++)
              {
                var enemy = (Enemy) vec.elementAt(e);
                // The hit box starts half of hitWidth to the left of the bomb, so it is centred on
                // the bomb's x.
                if (enemy.collides(bombPositions[m][0] - hitWidth / 2, bombPositions[m][1], hitWidth, hitHeight, 0, 0))
                {
                  enemy.addHp(-bombDamage);
                  enemy.onHit();
                  enemy.checkDeath();
                }
              }

              var map = GameLogic.getMapManager();
              if (map.collides(bombPositions[m][0] - hitWidth / 2, bombPositions[m][1], hitWidth, hitHeight, 0, 0))
              {
                map.addHp(-bombDamage);
                map.onHit();
              }
              // 碰撞检测,返回碰撞的道具图片,序号

              var item = map.findHitItem(bombPositions[m][0] - hitWidth / 2, bombPositions[m][1], hitWidth, hitHeight, 0, 0);
              if (item != null)
              {
                // 使道具受到伤害，如果死了就掉落物品
                map.damageItem(item[4], -bombDamage);

                map.dropItem(item[4]);

              }
            }

            // Disarming stops the bomb from dealing damage again on later ticks.
            if (bombs[m].action == 1 && bombs[m].finished && bombs[m].armed)
            {
              bombs[m].armed = false;
              //所有炸弹爆炸后停止播放
              if (m == bombs.length - 1)
              {
                // The skill ends when the bomb at the last index is disarmed. That bomb lands
                // last, since it starts the highest.
                clearSkill(slot);
              }
            }
          }

          break;
        case 1:
          // The weapon boost lasts a fixed 6000 ms.
          if (MainActivity.getInstance().getTime() - bombStartTime > 6000)
          {
            this.clearSkill(slot);
          }
          break;
        case 3:
          switch (this.boltPhase)
          {
          case 1:
            // The lightning only acts in phase 1, after the bolt has finished rising.
            if (MainActivity.getInstance().getTime() - lightningStartTime > lightningDuration)
            {
              this.clearSkill(slot);
            }
            // 检查某个范围内的敌机是否受伤
            var enemies = GameLogic.getActiveEntities();
            // Damage is dealt on every tick of phase 1, not once, to each enemy within
            // lightningRange. This includes the tick on which the slot was just freed.
            for (int m = 0; m < enemies.size(); m++)
            {
              var en = (Enemy) enemies.elementAt(m);
              if (en.inRange(lightningRange))
              {
                
                en.addHp(-this.lightningDamage);
                en.onHit();
                en.checkDeath();
               

              }
            }
            
            var e = GameLogic.getActiveEffects();
            for (int i = 0; i < e.size(); i++)
            {
              var effect = (Boss) e.elementAt(i);
              // Bosses in state 0 are skipped, and bosses only lose hit points, with no hit or
              // death handling.
              if (effect.state != 0 && effect.inRange(lightningRange))
              {
                
                effect.addHp(-lightningDamage);

              }
            }
            break;
          }
          break;
        case 4:
          // After clearSkill, the return skips the remaining slots on this tick.
          if (MainActivity.getInstance().getTime() - this.iceStartTime > this.iceDuration)
          {
            this.clearSkill(slot);
            return;
          }
          break;
        case 5:
          if (MainActivity.getInstance().getTime() - radarStartTime > this.radarDuration)
          {
            this.clearSkill(slot);
            return;
          }
          break;
        }
      }
    }

  }
  
  /**
   * Negative values damage the shield. When its points reach zero or below, the first shield slot
   * is freed, unless the tutorial's weapon guide can show.
   */
  public final void addShieldHp(int value)
  {
    shieldHp += value;

    if (shieldHp <= 0)
    {
      for (int slot = 0; slot < skillSlots.length; slot++)
      {
        // Only the first slot holding a shield is handled; the return below ends the search
        // whether or not that shield was cleared.
        if (skillSlots[slot] != 2)
          continue;

        if (!TutorialGuide.getInstance().canShowWeaponGuide())
        {
          clearSkill(slot);
        }

        return;
      }
    }
  }

  
  /**
   * Frees all three slots; a boost that is still active gets its weapon level restored.
   */
  public final void clearAll()
  {
    for (int slot = 0; slot < skillSlots.length; slot++)
    {
      clearSkill(slot);
    }
  }
  
    /**
     * The loop stops at the first slot holding the shield; an index below the slot count means a
     * shield was found. hasRadar, hasIce and hasSuperWeapon check IDs 5, 4 and 1 the same way.
     */
    public final boolean hasShield()
  {
    int m = 0;
    for (m = 0; m < skillSlots.length; m++)
    {
      if (skillSlots[m] == 2)
      {
        break;
      }
    }

    return m < skillSlots.length;
  }

  /**
   * render picks up the flag and shows the hit effect, and update counts it out.
   */
  public final void triggerHit()
  {
    // 播放受击动画
    hitPending = true;
  }

  public final boolean hasRadar()
  {
    int m = 0;
    for (m = 0; m < skillSlots.length; m++)
    {
      if (skillSlots[m] == 5)
      {
        break;
      }
    }

    return m < skillSlots.length;
  }

  public final boolean hasIce()
  {
    int m = 0;
    for (m = 0; m < skillSlots.length; m++)
    {
      if (skillSlots[m] == 4)
      {
        break;
      }
    }

    return m < skillSlots.length;
  }

  public final boolean hasSuperWeapon()
  {
    int m = 0;
    for (m = 0; m < skillSlots.length; m++)
    {
      if (skillSlots[m] == 1)
      {
        break;
      }
    }

    return m < skillSlots.length;
  }

  /**
   * Only when GameData's first configured skill is ID 1 and BattleScreen reports it in use, slot 0
   * of this object is cleared, whatever skill it holds.
   */
  public final void checkAutoRelease()
  {
    int[] slots = GameData.getSkillSlots();
    if (slots[0] == 1)
    {
      if (BattleScreen.isSkillInUse(GameData.getSkillSlots()[0]))
        this.clearSkill(0);

    }
  }
}
