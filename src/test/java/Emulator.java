/*
 * Boots the real game headlessly for tests and inspects its screen. start waits until the scene
 * and the lady exist, and startRound resets the round. paintScreen paints the current state into
 * an off-screen image through a fresh Emulator, whose drawString keeps every text drawn. Since
 * paint takes the Game.class lock, a caller already holding it paints without waiting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts Game in MicroEmulator's Headless host, in this JVM, and paints its screen into a canvas
 * that records the strings drawn. Tests hold the Game.class lock to keep the game's loop out.
 */
public class Emulator extends Canvas {
    public Vector strings = new Vector();

    /**
     * Starts the game once a run, with the music off: on a machine with no sound device the
     * emulator prints why it fails.
     */
    public static void start() throws Exception {
        if (Game.gameInstance != null) {
            return;
        }
        Game.musicOn = false;
        Headless.main(new String[] {"--appclassloader", "system", "Game"});
        long end = System.currentTimeMillis() + 10000;
        // startApp runs on the emulator's own thread, so this polls every 50 ms for up to 10 s.
        while (Game.cookingScene == null || Game.activeActor == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Game did not start");
            }
            Thread.sleep(50);
        }
    }

    /**
     * A new round of the current recipe, with no falling items yet; the caller holds the lock.
     */
    public static void startRound() {
        Game.cookingScene.startRecipe(0);
        HazardManager.hazards.removeAllElements();
    }

    public static Emulator paintScreen() {
        Emulator canvas = new Emulator();
        canvas.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
        return canvas;
    }

    public void drawString(String text, int x, int y, int anchor) {
        strings.addElement(text);
        // drawText also ends up here, so its text is recorded too.
        super.drawString(text, x, y, anchor);
    }
}
