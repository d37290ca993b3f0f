package com.ly.a13;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game as Android does and runs the script given by -Dplay=FILE, one command a line:
 * frames N, tap X Y, drag X1 Y1 X2 Y2, shot NAME, restart (coordinates in the 800x480 game).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        GameDriver game = new GameDriver();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "frames":
                    game.frames(Integer.parseInt(word[1]));
                    break;
                case "tap":
                    game.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                    break;
                case "drag":
                    game.drag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
                    break;
                case "shot":
                    System.out.println("shot " + word[1] + ": " + game.shot(word[1]));
                    break;
                case "restart":
                    game.restart();
                    break;
                default:
                    if (!word[0].isEmpty() && !word[0].startsWith("#")) {
                        throw new IllegalArgumentException("unknown command: " + line);
                    }
            }
        }
    }
}
