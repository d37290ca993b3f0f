/*
 * Declares the operations screens call on the host returned by MainActivity.getHost(); the screens
 * here use setScreen to move between screens and hideLoading once the menu intro settles.
 */
package com.ly.a13.casino;

import android.content.res.AssetManager;
import com.ly.a13.level.Level;

public interface GameHost {
   void clearScreens();

   AssetManager getAssets();

   long getTime();

   void hideLoading();

   void loadLevel(Level level, int index);

   void pauseGame();

   void popScreen(BaseScreen screen);

   void pushScreen(BaseScreen screen);

   void setScreen(BaseScreen screen);

   void requestRedraw();

   void setSoundEnabled(boolean enabled);

   void showLoading();

   ShopScreen getSession();

   void finish();
}
