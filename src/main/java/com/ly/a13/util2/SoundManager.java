/*
 * Plays short effects and looping music from app assets and ties them to the system music-stream
 * volume. Loading the class needs MainActivity's context and reads the device's current and
 * maximum music volume once. DeviceConfig.soundEnabled gates playSound and playMusic.
 * setSoundEnabled sets that flag, reapplies clamped volumes to every cached sound and tracked
 * music player, and saves GameData. adjustVolume calls setSoundEnabled on every change, passing
 * false once the volume reaches zero. Sounds stay cached by file name until stopSound, and music
 * players until stopMusic.
 */
package com.ly.a13.util2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly.a13.DLW.MainActivity;
import com.ly.a13.battle.GameData;
import com.ly.a13.casino.MainGameScreen;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

// SoundManager: sound effects via SoundPool, music via MediaPlayers, both kept in Hashtables by file name
public final class SoundManager {
  private static Context context;
  private static AudioManager audioManager;
  public static final int maxVolume;
  public static final int volumeStep;
  public static int currentVolume;
  public static int effectVolume; // Effect percentage
  public static int musicVolume; // Music percentage
  private static SoundPool soundPool;
  private static Hashtable soundIds;
  private static Hashtable streamIds;
  private static Hashtable musicPlayers;
  private static Hashtable musicPlaying;

  static {
    context = MainActivity.getContext();
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // About a tenth of the maximum and never below 1: a maximum of 15 gives 1, 25 gives 2, and 5
    // gives 1.
    volumeStep = maxVolume / 10 > 0 ? maxVolume / 10 : 1;
    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    effectVolume = 50;
    musicVolume = 50;
    // Allows up to 300 streams at once on the music stream, so effects share the system volume
    // with the music.
    soundPool = new SoundPool(300, AudioManager.STREAM_MUSIC, 0);
    soundIds = new Hashtable();
    streamIds = new Hashtable();
    musicPlayers = new Hashtable();
    musicPlaying = new Hashtable();
  }

  // Adjust volume by the given amount, clamped to the stream's range
  public static int adjustVolume(int amount) {
    // For example, with a maximum of 15 and volume 14, adjustVolume(3) stores 15;
    // adjustVolume(-20) from 5 stores 0, which turns sound off and pauses music.
    currentVolume += amount;
    if (currentVolume > maxVolume) {
      currentVolume = maxVolume;
    } else if (currentVolume < 0) {
      currentVolume = 0;
    }

    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI); // Adjust system volume
    // Which track is paused or played depends on whether a MainGameScreen instance exists; both
    // GameData.musicIndex branches use MainGame0.mp3.
    if (currentVolume <= 0) { // volume <= 0, pause music
      setSoundEnabled(false);
      if (MainGameScreen.instance != null) {
        if (GameData.musicIndex == 0) {
          pauseMusic("Music/MainGame0.mp3"); // Pause in-game music
        } else {
          pauseMusic("Music/MainGame0.mp3");
        }
      } else {
        pauseMusic("Music/MainMenu.mp3"); // Pause main menu music
      }
    } else if (currentVolume > 0) {
      // Sound is enabled before playMusic because playMusic does nothing while
      // DeviceConfig.soundEnabled is false.
      setSoundEnabled(true); // Enable sound and resume the current music
      if (MainGameScreen.instance != null) {
        System.out.println("MainGame.getInstance() != null");
        if (GameData.musicIndex == 0) {
          playMusic("Music/MainGame0.mp3"); // Play in-game music
        } else {
          playMusic("Music/MainGame0.mp3");
        }
      } else {
        System.out.println("MainGame.getInstance() == null");
        playMusic("Music/MainMenu.mp3"); // Play main menu music
      }
    }

    // Debug output
    System.out.println("m_nAudioVolume = " + currentVolume + " DeviceConfig.AUDIO = " + DeviceConfig.soundEnabled);
    return currentVolume;
  }

  // Load sound resource (returns resource ID)
  public static int loadSound(String fileName) {
    int resourceId;
    // A cached file returns its id without reloading. A file that fails to open returns -1 and is
    // not cached, so the next call tries it again.
    if (soundIds.containsKey(fileName)) {
      resourceId = (Integer) soundIds.get(fileName);
    } else {
      resourceId = -1;

      try {
        AssetFileDescriptor assetFd = MainActivity.getInstance().getAssets().openFd(fileName);
        resourceId = soundPool.load(assetFd, 1);
        assetFd.close();
        // effectVolume is a percentage, so 50 becomes 0.5 on both channels.
        float volume = effectVolume / 100.0F;
        soundPool.setVolume(resourceId, volume, volume);
        soundIds.put(fileName, resourceId);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return resourceId;
  }

  // Enable or disable sound; when enabling, clamp and reapply the volumes
  public static void setSoundEnabled(boolean enabled) {
    int resourceId;
    // Disabling only clears the flag and saves; it stops nothing that is already playing.
    DeviceConfig.soundEnabled = enabled;
    if (enabled) {
      if (currentVolume > maxVolume) {
        currentVolume = maxVolume;
      } else if (currentVolume < 0) {
        currentVolume = 0;
      }

      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      if (musicVolume > 100) {
        musicVolume = 100;
      } else if (musicVolume < 0) {
        musicVolume = 0;
      }

      // Only files still in musicPlaying get the new volume. playMusic adds a file there only
      // after storing its player, and stopMusic removes it from both maps, so the player lookup
      // succeeds.
      float percentage = musicVolume / 100.0F;
      Iterator resourceIdIterator = musicPlaying.keySet().iterator();

      while (resourceIdIterator.hasNext()) {
        String fileName = (String) resourceIdIterator.next();
        MediaPlayer mediaPlayer = (MediaPlayer) musicPlayers.get(fileName);
        mediaPlayer.setVolume(percentage, percentage);
      }

      if (effectVolume > 100) {
        effectVolume = 100;
      } else if (effectVolume < 0) {
        effectVolume = 0;
      }

      percentage = effectVolume / 100.0F;
      resourceIdIterator = soundIds.keySet().iterator();

      while (resourceIdIterator.hasNext()) {
        String fileName = (String) resourceIdIterator.next();
        resourceId = (Integer) soundIds.get(fileName);
        soundPool.setVolume(resourceId, percentage, percentage);
      }
    }

    // This runs for both enable and disable, so every adjustVolume call also saves.
    GameData.save(); // Save settings
  }

  // Play sound
  public static void playSound(String fileName) {
    if (DeviceConfig.soundEnabled) {
      // loadSound returns the cached id, or loads the file; one that cannot be loaded gives -1,
      // which SoundPool ignores.
      int resourceId = loadSound(fileName);
      float volume = effectVolume / 100.0F;
      int streamId = soundPool.play(resourceId, volume, volume, 1, 0, 1.0F);
      // Only the newest stream id per file is kept, so stopSound stops the latest play of a file,
      // not earlier overlapping ones.
      streamIds.put(fileName, streamId);
      soundPool.resume(streamId);
    }
  }

  // Stop and unload a sound
  public static void stopSound(String fileName) {
    if (soundIds.containsKey(fileName)) {
      int resourceId = (Integer) soundIds.get(fileName);
      if (streamIds.containsKey(fileName)) {
        soundPool.stop((Integer) streamIds.remove(fileName));
      }
      // Dropping the cached id means the next playSound loads the file again.
      soundPool.unload(resourceId);
      soundIds.remove(fileName);
    }
  }

  // Play music
  public static void playMusic(String fileName) {
    if (DeviceConfig.soundEnabled) {
      MediaPlayer mediaPlayer;
      // A player is created and prepared once per file and then reused; later calls start the
      // stored player again, which resumes it after pauseMusic.
      if (!musicPlayers.containsKey(fileName)) {
        mediaPlayer = new MediaPlayer();

        try {
          AssetFileDescriptor assetFd = MainActivity.getInstance().getAssets().openFd(fileName);
          mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
          assetFd.close();
          mediaPlayer.prepare();
        } catch (Exception e) {
          // Nothing is kept, so the next call tries the file again.
          e.printStackTrace();
          mediaPlayer.release();
          return;
        }

        musicPlayers.put(fileName, mediaPlayer);
      }

      mediaPlayer = (MediaPlayer) musicPlayers.get(fileName);
      mediaPlayer.setLooping(true);
      float volume = musicVolume / 100.0F;
      mediaPlayer.setVolume(volume, volume);
      mediaPlayer.start();
      // Marks the file so setSoundEnabled reapplies the music volume to it.
      musicPlaying.put(fileName, true);
    }
  }

  // Pause playing
  public static void pauseMusic(String fileName) {
    // Pausing keeps both the player and its musicPlaying entry, so playMusic resumes it and
    // setSoundEnabled still sets its volume.
    if (musicPlayers.containsKey(fileName)) {
      ((MediaPlayer) musicPlayers.get(fileName)).pause();
    }
  }

  // Stop music
  public static void stopMusic(String fileName) {
    if (musicPlaying.containsKey(fileName)) {
      // Removing the file from both maps and releasing its player means the next playMusic for
      // this file builds and prepares a new one.
      musicPlaying.remove(fileName);
    }

    if (musicPlayers.containsKey(fileName)) {
      MediaPlayer mediaPlayer = (MediaPlayer) musicPlayers.get(fileName);
      mediaPlayer.stop();
      mediaPlayer.release();
      musicPlayers.remove(fileName);
    }
  }
}
