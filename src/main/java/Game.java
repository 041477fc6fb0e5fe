/*
 * Holds the whole game's shared state in static fields and runs it on two threads. The loop thread
 * started by startApp updates the scene, the lady, the actors and the falling items. The display
 * thread paints and delivers keys through Canvas. Both take the Game.class lock, so updates,
 * paints and key handling never interleave. A round in play is written to the record store on
 * pause or exit and read back on the next start, before any new recipe is chosen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It shows the game's Canvas, starts the recipe card (or a saved round) and runs the
 * loop that updates the scene and repaints.
 */
public class Game extends MIDlet implements Runnable, CommandListener {
    public static Game gameInstance;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth = 217;
    public static int viewHeight;
    // Extra layout height of a taller device, in 208ths of 256; 0 on the 176x220 screen.
    public static int deviceWidth = 0;
    public static Level resources;
    public static TitleScreen titleScreen;
    public static CookingScene cookingScene;
    public static LadyPlayer activeActor;
    public static Vector actors = new Vector();
    public static Vector displayList = new Vector();
    public static Random rng = new Random();
    public static int recipeScore;
    public static Player music;
    public static String[] musicNames = {"/sfx0.wav", "/sfx1.wav", "/sfx2.wav", "/sfx3.wav", "/sfx4.wav", "/sfx5.wav", "/sfx6.wav", "/sfx7.wav"};
    public static Hashtable players = new Hashtable();
    public static boolean musicOn = true;
    public static int debugMode = 0;
    private static final String storeName = "cooking";
    public Canvas canvas;
    private boolean running;
    private Command exitCommand = new Command("Выход", Command.EXIT, 1);

    public Game() {
        gameInstance = this;
    }

    protected void startApp() {
        // startApp runs again when the app resumes after pauseApp; this guard keeps one canvas and
        // one loop thread.
        if (this.canvas != null) {
            return;
        }
        this.canvas = new Canvas();
        this.canvas.setFullScreenMode(true);
        this.canvas.addCommand(this.exitCommand);
        this.canvas.setCommandListener(this);
        screenWidth = this.canvas.getWidth();
        screenHeight = this.canvas.getHeight();
        viewHeight = screenHeight;
        // Resources come first, because TitleScreen's constructor loads its image from
        // Game.resources.
        resources = new Level();
        titleScreen = new TitleScreen();
        cookingScene = new CookingScene();
        // loadGame reads into titleScreen, cookingScene and activeActor. A new recipe card starts
        // only when there is no saved round or it cannot be read.
        if (!loadGame()) {
            cookingScene.startRecipe(-1);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        saveGame();
    }

    protected void destroyApp(boolean unconditional) {
        this.running = false;
        saveGame();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            destroyApp(true);
            // A MIDlet that ends itself must call notifyDestroyed; destroyApp runs first so that
            // the round is saved.
            notifyDestroyed();
        }
    }

    public void run() {
        while (this.running) {
            synchronized (Game.class) {
                cookingScene.update();
                if (!cookingScene.active) {
                    activeActor.update();
                    for (int i = 0; i < actors.size(); i++) {
                        ((Actor) actors.elementAt(i)).update();
                    }
                    HazardManager.update();
                }
            }
            // These run outside the lock: serviceRepaints waits for paint, which takes the same
            // lock, so holding it here would deadlock the two threads.
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            try {
                // Movement uses measured time, so this pause sets smoothness, not speed.
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * A round in play is written as one record: the recipe seed, the scene, then the lady. Out
     * of a round the record is dropped, so the next start shows a new recipe card.
     */
    private static void saveGame() {
        synchronized (Game.class) {
            try {
                // Deleting the store first leaves at most one record, so the one added below is
                // record 1 of a new store, the record loadGame reads.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
            // During a card, or before startApp has built the scene, nothing is written and the
            // old round stays deleted.
            if (cookingScene == null || cookingScene.active) {
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream os = new DataOutputStream(bytes);
                os.writeInt(titleScreen.titleSeed);
                cookingScene.saveState(os);
                activeActor.writeState(os);
                byte[] data = bytes.toByteArray();
                RecordStore store = RecordStore.openRecordStore(storeName, true);
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean loadGame() {
        byte[] data;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            data = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            // No store, as after a save made during a card, means no saved round.
            return false;
        }
        try {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are overwritten as they are read, so a record that fails part way leaves a
            // mix of saved and current state behind the false return.
            titleScreen.titleSeed = is.readInt();
            cookingScene.loadState(is);
            activeActor.readState(is);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static int random(int n) {
        // The result is 0..n-1, since the remainder is already smaller than n in size before abs.
        // n must be positive; 0 throws ArithmeticException.
        return Math.abs(rng.nextInt() % n);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Kind 1 is the music, looped; kind 2 an effect, kept in players under its name. Where the
     * machine has no sound, the player fails and null is returned.
     */
    public static Player playSound(String name, int kind) {
        try {
            Player player = (Player) players.get(name);
            if (player == null) {
                // The content type follows the name: .mid files play as MIDI, anything else as
                // WAV.
                player = Manager.createPlayer(gameInstance.getClass().getResourceAsStream(name), name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
                if (kind == 1) {
                    // Music loops forever and is not cached, so each call for kind 1 makes a new
                    // player.
                    player.setLoopCount(-1);
                } else {
                    players.put(name, player);
                }
            }
            player.start();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setHudState(int state) {
        // Does nothing until the scene has made its side menu.
        if (CookingScene.sideMenu != null) {
            CookingScene.sideMenu.setState(state);
        }
    }
}
