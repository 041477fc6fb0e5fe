/*
 * Runs one kitchen round screen in two modes, split by the active flag. While active, paint and
 * update show a recipe pane with a 5 s progress bar, or play a tile animation decoded from
 * run-length encoded map text through the load, intro, cooking, fade and wait phases. While
 * inactive, they draw and step the kitchen world, HUD buttons and actors. startRecipe builds a
 * round and deactivates the scene. Completing the recipe calls restart, and setRoundOver reopens
 * the scene, which then leads to the next startRecipe. Much state is static and reached through
 * instance, and saveState and loadState persist it in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class CookingScene {
    /**
     * Set by the constructor. setRoundOver is static and reaches the scene through it, so a scene
     * must be constructed before any round ends.
     */
    public static CookingScene instance;
    private static final String[] floorSprites = {"parket_final_flat", "linoleum_final1", "tile"};
    private static final String[] doorSprites = {"dooropen1", "dooropen1b", "dooropen1c"};
    private static final String[] cabinetSprites = {"shkafchik1", "shkafchik1b", "shkafchik1c", "shkafchik2", "shkafchik2b", "shkafchik2c"};
    /**
     * Static, so this value and roundOver keep their values when a new scene is constructed. Each
     * recipe pane paint recomputes it.
     */
    private static int progressPercent;
    /**
     * Stamped when roundOver turns true. updateRunning reopens the scene 3000 ms after it.
     */
    private static long roundOverTime = 0L;
    public static boolean roundOver;
    /**
     * True while the recipe pane or the cooking animation owns paint and update. False while the
     * kitchen is being played.
     */
    public boolean active = true;
    /**
     * Set by restart from its continueGame argument and cleared by startRecipe. While true, the
     * pane is shown in place of the animation and the same recipe index is started again.
     */
    private boolean resumed = false;
    /**
     * Stays -1 until the first recipe starts. update moves it on by one after each wait phase
     * unless the round is resumed.
     */
    private int recipeIndex = -1;
    public int savedCount = 0;
    /**
     * Stamped by setActive. The progress bar percentage and the 5000 ms wait in update are both
     * measured from it.
     */
    private long startTime = 0L;
    public TiledFloor floor;
    /**
     * Replaced by startRecipe only for a recipe index of 0 or more. Holds the door objects that
     * are drawn and updated on each play tick.
     */
    public static Vector sceneObjects;
    public static Vector cabinets;
    public static SideMenu sideMenu;
    public static IngredientButton[] ingredientButtons;
    public IngredientButton cookButton;
    public RecipeGenerator recipeGenerator;
    public Recipe recipe;
    /**
     * While true, the next active update calls prepareRecipe first. startRecipe sets it again
     * after building a round.
     */
    public boolean needsRebuild = true;
    private SpriteSheet backgroundImage;
    private int floorIndex;
    private int doorIndex;
    private SpriteSheet progressFill;
    private SpriteSheet progressFrame;
    private static final int[] onFrames = {1};
    private static final int[] frameDurations = {1000};
    private static final int[] offFrames = {0};
    private long messageTick;
    private final String[] dotFrames = {"", ".", "..", "...", "....", "....."};
    private Animation footerPanel;
    private long openedTime = 0L;
    private int animFrame = 0;
    private int textPos = 0;
    private Image startImage;
    /**
     * The animation is a 16 by 16 grid, 256 cells per frame, and each cell holds one tile code.
     */
    private final int gridCols = 16;
    private final int gridRows = 16;
    private int cellWidth = 8;
    private int cellHeight = 10;
    private int tilesPerRow;
    private String mapText = null;
    /**
     * A map char with bit tagFlag set is a tag. Its top three bits, masked with tagRunMask, pick
     * the run kind, and the low 13 bits give the run length.
     */
    private final int tagRepeatRun = 57344;
    private final int tagCachedRun = 49152;
    private final int tagIncrementRun = 40960;
    private final int tagRunMask = 57344;
    private final int tagFlag = 32768;
    private final int noTag = 0;
    /**
     * runState values. noTag means the next map char is read as either a plain tile code or a tag.
     */
    private final int cachedRun = 1;
    private final int incrementRun = 2;
    private final int repeatRun = 3;
    private final int levelFour = 4;
    /**
     * Cells left in the run being decoded. These counters and textPos persist between paints, so a
     * run can carry on into the next frame.
     */
    private int cachedRunLeft = 0;
    private int repeatLeft = 0;
    private int incrementLeft = 0;
    private int runState = 0;
    private int currentCode;
    /**
     * Holds the last tile code that drawTile drew at each cell. Cached runs read it to keep a
     * cell's previous tile.
     */
    private char[][] cellGrid = new char[gridRows][gridCols];
    /**
     * Decoded frames by frame index, each filled once so later paints of that frame skip decoding.
     * frameReady marks which frames are filled.
     */
    private char[][][] frameGrids = null;
    private boolean[] frameReady = null;
    private Animation ingredientIcon = new Animation();
    public static SpriteSheet shadowImage;
    private long lastFrameTime = 0L;
    /**
     * The phases advance load (4), intro (1), cooking (2), fade (5), wait (3). The numbers are
     * only compared for equality.
     */
    private final int phaseIntro = 1;
    private final int phaseWait = 3;
    private final int phaseFade = 5;
    private final int phaseCooking = 2;
    private final int phaseLoad = 4;
    private int phase = phaseLoad;
    private long phaseStartTime = 0L;
    /**
     * Number of frames in the intro sequence. cookFrameCounts gives the frame count for each of
     * the four cooking map variants.
     */
    private int sceneFrames = 144;
    private final int[] cookFrameCounts = new int[]{67, 69, 37, 61};
    private int cursorIndex = 0;
    private final int[][] slotSizes = new int[][]{{45, 37}, {45, 37}, {45, 37}, {97, 83}, {97, 83}, {107, 101}, {107, 101}, {107, 101}, {10000, 10000}};
    private final int[][][] layoutSizes = new int[][][]{{{13, 11}, {12, 10}, {11, 9}, {10, 8}, {9, 7}, {8, 6}, {13, 11}, {12, 10}, {11, 9}, {10, 8}, {9, 7}, {8, 6}, {13, 11}, {12, 10}, {11, 9}, {10, 8}, {9, 7}, {8, 6}, {10000, 10000}}, {{10000, 10000}}, {{2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {18, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {18, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {18, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {17, 16}, {10000, 10000}}, {{27, 24}, {27, 24}, {27, 24}, {27, 24}, {27, 24}, {10000, 10000}}};
    public Image animationImage;
    public Image closingImage;
    private SpriteSheet fadeImage;

    /**
     * Registers itself in instance before anything can call setRoundOver, and loads the progress,
     * fade and shadow sprites once for this scene.
     */
    public CookingScene() {
        instance = this;
        this.progressFill = Game.resources.load("progress_bar1");
        this.progressFrame = Game.resources.load("progress_bar2");
        this.fadeImage = SpriteSheet.load("fade");
        shadowImage = SpriteSheet.load("shadow");
    }

    /**
     * The scene spans the whole view.
     */
    public int getSceneWidth() {
        return Game.viewWidth;
    }

    /**
     * When inactive, the win message and its dots are drawn over the HUD while a round is over and
     * not resumed. messageTick advances on each such paint, so the dot count changes every 10
     * paints and cycles from zero to five dots. It restarts at zero once the scene is active.
     */
    public void paint(Canvas canvas, int layer) {
        if (this.active) {
            this.paintFrame(canvas);
            this.messageTick = 0L;
        } else {
            this.paintHud(canvas, layer);
            if (roundOver && !this.resumed) {
                canvas.setColor(0, 0, 0);
                canvas.drawString("Вы выиграли!", 108, Game.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
                canvas.drawString("пожалуйста, подождите" + this.dotFrames[(int) (this.messageTick++ / 10L) % this.dotFrames.length], 5, Game.screenHeight / 2 - 20, Graphics.BASELINE | Graphics.LEFT);
            }

        }
    }

    /**
     * The animation is shown only after a recipe has started and while the round is not resumed.
     * Otherwise the recipe pane is shown.
     */
    private void paintFrame(Canvas canvas) {
        if (this.recipeIndex != -1 && !this.resumed) {
            this.paintCooking(canvas);
        } else {
            this.paintRecipePane(canvas);
        }

    }

    /**
     * Frame decoding happens here inside paint, not in update, so a frame is only decoded when it
     * is painted.
     */
    private void paintCooking(Canvas canvas) {
        // Nothing is drawn in phases 3 and 4.
        if (this.phase == this.phaseFade) {
            // During the fade, each paint draws the fade sprite at a small random offset from
            // Game.random(6). After 1600 ms of the 2000 ms fade, the view is also filled with
            // black.
            if (Game.random(1) == 0) {
                canvas.drawSprite(this.fadeImage, Game.random(6), Game.random(6));
                if (Game.currentTime() - this.phaseStartTime > 1600L) {
                    canvas.setColor(0);
                    canvas.getGraphics().fillRect(0, 0, Game.viewWidth, Game.viewHeight);
                }
            }
        } else if (this.phase != this.phaseWait && this.phase != this.phaseLoad) {
            canvas.getGraphics().setClip(0, 0, 2, 2);
            canvas.getGraphics().drawImage(this.animationImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            canvas.getGraphics().setClip(0, 0, Game.viewWidth, Game.viewHeight);
            canvas.getGraphics().setColor(0, 0, 0);
            // The view is cleared to black before the closing image and tiles are drawn, so no
            // earlier frame shows through.
            canvas.getGraphics().fillRect(0, 0, Game.viewWidth, Game.viewHeight);
            canvas.getGraphics().drawImage(this.closingImage, 20, 26, Graphics.TOP | Graphics.LEFT);
            int col;
            // A frame that is already decoded is redrawn from its cached grid. textPos is left
            // untouched, so the stream stays positioned at the next undecoded frame.
            if (this.frameReady[this.animFrame]) {
                for (int row = 0; row < this.gridRows; ++row) {
                    for (col = 0; col < this.gridCols; ++col) {
                        this.drawTile(row, col, canvas, this.frameGrids[this.animFrame][row][col]);
                    }
                }
            } else {
                // Decode the run-length encoded tile codes of the current frame.
                for (int index = 0; this.textPos < this.mapText.length() && index < this.gridRows * this.gridCols; ) {
                    // Each pass either reads one char or advances the current run by one cell. The
                    // loop ends after 256 cells or when the text runs out, leaving runState and
                    // textPos for the next frame.
                    if (this.runState == this.noTag) {
                        this.currentCode = this.mapText.charAt(this.textPos);
                        ++this.textPos;
                        // Example: a tag with kind bits tagRepeatRun and length 3, followed by
                        // code 7, paints 7 into the next three cells. A tag whose kind bits match
                        // no case is consumed without painting anything.
                        if ((this.currentCode & this.tagFlag) == this.tagFlag) {
                            switch (this.currentCode & this.tagRunMask) {
                                // An increment run starts at the char after the tag plus one. A
                                // length of 2 followed by char 10 paints 11, then 12.
                                case tagIncrementRun:
                                    this.incrementLeft = this.currentCode & ~this.tagRunMask;
                                    this.currentCode = (char) (this.mapText.charAt(this.textPos) + 1);
                                    ++this.textPos;
                                    this.runState = this.incrementRun;
                                    break;
                                // A cached run takes no operand char. It repaints whatever tile
                                // each cell already holds in cellGrid.
                                case tagCachedRun:
                                    this.cachedRunLeft = this.currentCode & ~this.tagRunMask;
                                    this.runState = this.cachedRun;
                                    break;
                                case tagRepeatRun:
                                    this.repeatLeft = this.currentCode & ~this.tagRunMask;
                                    this.currentCode = this.mapText.charAt(this.textPos);
                                    ++this.textPos;
                                    this.runState = this.repeatRun;
                            }
                        } else {
                            this.paintIndexedTile(index, canvas, this.currentCode);
                            ++index;
                        }
                    } else {
                        switch (this.runState) {
                            case cachedRun:
                                // When a run's count reaches zero, one pass is spent returning to
                                // noTag without painting a cell.
                                if (this.cachedRunLeft != 0) {
                                    --this.cachedRunLeft;
                                    col = index % this.gridCols;
                                    int row = index / this.gridCols;
                                    this.paintIndexedTile(index, canvas, this.cellGrid[row][col]);
                                    ++index;
                                } else {
                                    this.runState = this.noTag;
                                }
                                break;
                            case incrementRun:
                                if (this.incrementLeft != 0) {
                                    --this.incrementLeft;
                                    this.paintIndexedTile(index, canvas, this.currentCode);
                                    ++index;
                                    ++this.currentCode;
                                } else {
                                    this.runState = this.noTag;
                                }
                                break;
                            case repeatRun:
                                if (this.repeatLeft != 0) {
                                    this.paintIndexedTile(index, canvas, this.currentCode);
                                    --this.repeatLeft;
                                    ++index;
                                } else {
                                    this.runState = this.noTag;
                                }
                        }
                    }
                }

                // The whole cellGrid is copied, so cells not reached in this pass keep the tiles
                // they held in earlier frames.
                for (int row = 0; row < this.gridRows; ++row) {
                    for (col = 0; col < this.gridCols; ++col) {
                        this.frameGrids[this.animFrame][row][col] = this.cellGrid[row][col];
                    }
                }

                this.frameReady[this.animFrame] = true;
            }
        }

    }

    /**
     * Converts a linear index to a cell. With 16 columns, index 35 is row 2, column 3.
     */
    private void paintIndexedTile(int tileIndex, Canvas canvas, int tileCode) {
        int col = tileIndex % this.gridCols;
        int row = tileIndex / this.gridCols;
        this.drawTile(row, col, canvas, tileCode);
    }

    /**
     * Row moves right and column moves up. Example with cellWidth 8, cellHeight 10 and viewHeight
     * 208: row 2, col 0 gives a clip at (40, 168). Tile 45 with 43 tiles per row gives tileX 2 and
     * tileY 1. The image is anchored bottom-left at (24, 188), so the clip shows the 10 px band 10
     * to 20 px above the image bottom. tileY therefore counts tile rows up from the bottom edge.
     * The code is also stored in cellGrid for cached runs.
     */
    public void drawTile(int row, int col, Canvas canvas, int tileId) {
        this.cellGrid[row][col] = (char) tileId;
        int tileLeft = row * this.cellWidth + 24;
        int tileTop = Game.viewHeight - (col + 1) * this.cellHeight - 30;
        int tileX = tileId % this.tilesPerRow;
        int tileY = tileId / this.tilesPerRow;
        int imageLeft = tileX * this.cellWidth;
        int imageTop = (tileY + 1) * this.cellHeight;
        canvas.getGraphics().setClip(tileLeft, tileTop, this.cellWidth, this.cellHeight);
        canvas.getGraphics().drawImage(this.startImage, tileLeft - imageLeft, tileTop + imageTop, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the title image, the recipe pane with its title and per-ingredient icons with required
     * counts, then the progress bar that fills over 5000 ms since startTime.
     */
    private void paintRecipePane(Canvas canvas) {
        canvas.setColor(16776960);
        canvas.resetClip();
        canvas.setColor(0);
        canvas.drawSprite(Game.titleScreen.titleImage, 0, 0);
        SpriteSheet pane = Game.resources.load("recipe_pane");
        canvas.drawSprite(pane, 5, Game.screenHeight - pane.getHeight() - 7);
        int left = 30;
        int top = 40;
        int paneY = Game.screenHeight - top - 1302 / Game.viewWidth;
        int xPos = left;
        canvas.drawText(this.recipe.title, 10, paneY + 21);
        paneY += 5;

        for (int index = 0; index < this.recipe.ingredientCodes.length; ++index) {
            // The sprite with an "s" suffix is tried first. If the loader returns null, the plain
            // sprite is used, and Hazard.ingredientCounts for that code is passed in place of 1.
            SpriteSheet ingredient = Game.resources.load(Hazard.ingredientNames[this.recipe.ingredientCodes[index]] + "s");
            int countVisual = 1;
            if (ingredient == null) {
                ingredient = Game.resources.load(Hazard.ingredientNames[this.recipe.ingredientCodes[index]]);
                countVisual = Hazard.ingredientCounts[this.recipe.ingredientCodes[index]];
            }

            // One Animation object is re-initialised for each ingredient, so each icon is drawn
            // before the next init.
            this.ingredientIcon.init(ingredient, countVisual, false);
            this.ingredientIcon.setFrames(offFrames, frameDurations, Game.currentTime());
            this.ingredientIcon.setPosition(xPos - this.ingredientIcon.getFrameWidth() / 2, paneY - this.ingredientIcon.getSpriteHeight() / 2);
            canvas.setColor(255, 255, 255);
            canvas.drawString(this.recipe.ingredientCounts[index] + "", xPos, paneY - 5425 / Game.viewWidth, Graphics.BOTTOM | Graphics.LEFT);
            this.ingredientIcon.draw(canvas);
            xPos += left;
            // Icons step 30 px to the right and wrap 40 px upward. With a view width of 176, they
            // sit at 30, 60, 90 and 120; the next step to 150 exceeds 146, so the row wraps.
            if (xPos > Game.viewWidth - left) {
                paneY -= top;
                xPos = left;
            }
        }

        canvas.drawSprite(this.progressFill, 10, 15);
        // Example: 2500 ms elapsed gives 1 + 50 = 51. 4750 ms gives 96, which is above 95 and so
        // snaps to 100.
        progressPercent = 1 + (int) (Game.currentTime() - this.startTime) * 100 / 5000;
        progressPercent = Game.clamp(progressPercent, 0, 100);
        if (progressPercent > 95) {
            progressPercent = 100;
        }

        // The clip width is the fill sprite's width scaled by the percentage, so the second sprite
        // shows only that share of its width.
        canvas.setClip(10, 15, this.progressFill.getWidth() * progressPercent / 100, this.progressFill.getHeight());
        canvas.drawSprite(this.progressFrame, 10, 15);
        canvas.setClip(0, 0, Game.viewWidth, Game.screenHeight);
        canvas.drawString(progressPercent + "%", 100, 30, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Only layer 0 draws anything. The footer, side menu and buttons are drawn over the world.
     */
    private void paintHud(Canvas canvas, int layer) {
        if (layer == 0) {
            this.paintWorld(canvas);
            this.footerPanel.draw(canvas);
            sideMenu.draw(canvas);

            for (int index = 0; index < ingredientButtons.length; ++index) {
                ingredientButtons[index].draw(canvas);
            }

            this.cookButton.draw(canvas);
        }

    }

    /**
     * The drawing order sets depth: background, floor, moving objects, then cabinets on top.
     */
    private void paintWorld(Canvas canvas) {
        canvas.getGraphics().setClip(0, 0, Game.viewWidth, Game.viewHeight);
        canvas.drawSprite(this.backgroundImage, 0, 0);
        this.floor.draw(canvas);

        int index;
        for (index = 0; index < sceneObjects.size(); ++index) {
            ((MovingObject) sceneObjects.elementAt(index)).draw(canvas);
        }

        for (index = 0; index < cabinets.size(); ++index) {
            ((Animation) cabinets.elementAt(index)).draw(canvas);
        }

    }

    /**
     * An active scene runs the pane, the animation phases and the wait for the next round. An
     * inactive one steps the game through updateRunning.
     */
    public void update() {
        if (this.active) {
            long tickTime = Game.currentTime();
            if (this.needsRebuild) {
                this.prepareRecipe();
            }

            // The wait phase ends 5000 ms after the scene was activated. mapText is dropped and
            // memory reclaimed before the next round is built. A resumed round starts the same
            // index again, otherwise the next index, so the first pass from -1 starts recipe 0.
            if (tickTime - this.startTime > 5000L && this.phase == this.phaseWait) {
                this.phase = this.phaseLoad;
                this.mapText = null;
                System.gc();
                if (this.resumed) {
                    this.startRecipe(this.recipeIndex);
                } else {
                    this.startRecipe(this.recipeIndex + 1);
                }
            } else {
                this.updatePhase();
            }
        } else {
            this.updateRunning();
        }

    }

    /**
     * Lazily creates the generator from Game.rng. Outside loading, it rolls a new floor and makes
     * a new recipe unless a resumed round already has one.
     */
    private void prepareRecipe() {
        if (this.recipeGenerator == null) {
            this.recipeGenerator = new RecipeGenerator(Game.rng);
        }

        if (!this.loaded) {
            this.floorIndex = Game.random(floorSprites.length);
            if (this.recipe == null || !this.resumed) {
                int oldSeed = Game.titleScreen.titleSeed;

                // Re-rolls titleSeed until it differs from the old value. The first check always
                // rolls, because the seed still equals the old one. Example with range 4 and old
                // seed 2: rolling 2 repeats, rolling 0 stops. With a range of 1 or less, nothing
                // is rolled.
                for (int range = RecipeGenerator.randomRange(); Game.titleScreen.titleSeed == oldSeed && range > 1; Game.titleScreen.titleSeed = Game.random(range)) {
                    ;
                }

                this.recipe = this.recipeGenerator.generate();
            }
        } else {
            // While loading, the floor index just read is kept and only the recipe is generated.
            this.recipe = this.recipeGenerator.generate();
        }

        this.needsRebuild = false;
    }

    /**
     * Moves the animation through its phases for a started, non-resumed recipe. Otherwise it parks
     * the scene in the wait phase.
     */
    private void updatePhase() {
        if (this.recipeIndex != -1 && !this.resumed) {
            if (this.phase == this.phaseLoad) {
                try {
                    Game.resources = new Level();
                    GameStats.resetStats();
                    System.gc();

                    // Pauses one second after replacing the level and collecting garbage, then
                    // creates the large images. A failed load is printed, and the phase still
                    // advances.
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {
                    }

                    this.startImage = Image.createImage("/start.png");
                    // The image is chosen by the cook button value divided by 25. A value of 60
                    // picks /ani2.png, and the same division picks the cooking map below.
                    this.animationImage = Image.createImage("/ani" + this.cookButton.getValue() / 25 + ".png");
                    this.closingImage = Image.createImage("/closinground.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The intro uses the Settings map with 43 tiles per row and sceneFrames frames.
                // Its tiles are cut from /start.png.
                this.mapText = new Settings().mapText;
                this.tilesPerRow = 43;
                this.phase = this.phaseIntro;
                this.resetCounters();
                this.frameGrids = new char[this.sceneFrames][this.gridRows][this.gridCols];
                this.frameReady = new boolean[this.sceneFrames];
                this.lastFrameTime = Game.currentTime();
            } else if (this.phase == this.phaseIntro || this.phase == this.phaseCooking) {
                int index = this.cookButton.getValue() / 25;
                // Advances at most one frame per update, once more than 10 ms have passed since
                // the last step.
                if (Game.currentTime() - this.lastFrameTime > 10L) {
                    ++this.animFrame;
                    this.lastFrameTime = Game.currentTime();
                }

                // At the end of the intro, the map, tile width, frame count and tile image switch
                // to the cooking variant. For a value index of 2, that is MapThree, 34 tiles per
                // row and 37 frames. The decode state is then reset to the start of the new text.
                if (this.phase == this.phaseIntro && this.animFrame >= this.sceneFrames - 1) {
                    switch (index) {
                        case 0:
                            this.mapText = new Config2().mapText;
                            this.tilesPerRow = 37;
                            break;
                        case 1:
                            this.mapText = new Config().mapText;
                            this.tilesPerRow = 40;
                            break;
                        case 2:
                            this.mapText = new MapThree().mapText;
                            this.tilesPerRow = 34;
                            break;
                        case 3:
                            this.mapText = new StaticHolder().mapText;
                            this.tilesPerRow = 42;
                    }

                    this.startImage = this.animationImage;
                    this.phase = this.phaseCooking;
                    this.frameGrids = new char[this.cookFrameCounts[index]][this.gridRows][this.gridCols];
                    this.frameReady = new boolean[this.cookFrameCounts[index]];
                    this.resetCounters();
                    this.lastFrameTime = Game.currentTime();
                }

                // Cooking ends on its last frame, and phaseStartTime times the fade.
                if (this.phase == this.phaseCooking && this.animFrame >= this.cookFrameCounts[index] - 1) {
                    this.phase = this.phaseFade;
                    this.phaseStartTime = Game.currentTime();
                }
            }

            // After 2000 ms of fade, the images are released and the scene waits for the 5000 ms
            // check in update.
            if (this.phase == this.phaseFade && Game.currentTime() - this.phaseStartTime > 2000L) {
                this.phase = this.phaseWait;
                this.resetCounters();
                this.startImage = null;
                this.animationImage = null;
                this.closingImage = null;
            }
        } else {
            // Without a started recipe, or when resumed, the scene only waits while the pane is
            // shown.
            this.phase = this.phaseWait;
        }
    }

    private void resetCounters() {
        this.cursorIndex = 0;
        this.animFrame = 0;
        this.textPos = 0;
        this.cachedRunLeft = 0;
        this.repeatLeft = 0;
        this.incrementLeft = 0;
        this.runState = this.noTag;
        // Because runState restarts at noTag, the first pass reads currentCode from the text
        // before anything is painted.
        this.currentCode = -100;
    }

    /**
     * Order matters: clampActor sets each actor's placed flag before resetActor reads it for the
     * active actor. Then ingredients, moving objects and the side menu update, and last the
     * round-over timer is checked.
     */
    private void updateRunning() {
        this.clampActor(Game.activeActor);

        for (int index = 0; index < Game.actors.size(); ++index) {
            this.clampActor((Actor) Game.actors.elementAt(index));
        }

        this.updateIngredients();
        this.resetActor(Game.activeActor);

        for (int index = 0; index < sceneObjects.size(); ++index) {
            ((MovingObject) sceneObjects.elementAt(index)).update();
        }

        sideMenu.update();
        if (roundOver && Game.currentTime() - roundOverTime > 3000L) {
            setRoundOver(false);
        }

    }

    private void updateIngredients() {
        boolean checkTotals = true;
        if (!Game.activeActor.busy && !Game.activeActor.locked) {
            int cookValue = this.cookButton.getValue();

            // Cook value bands: 75 to 99 turns hovering on, shows garbage frame 1 and plays
            // musicNames[6]. 100 or more marks the actor done and skips the totals. Below 75,
            // hovering is turned back off. The hovering test means each switch fires only on a
            // change.
            if (cookValue >= 75 && cookValue < 100 && !Game.activeActor.hovering) {
                Game.activeActor.setHovering(true);
                garbageSprite.setFrames(onFrames, frameDurations, Game.currentTime());
                Game.playSound(Game.musicNames[6], 2);
            } else if (cookValue >= 100) {
                checkTotals = false;
                Game.activeActor.setDone(true);
            } else if (cookValue < 75 && Game.activeActor.hovering) {
                Game.activeActor.setHovering(false);
                garbageSprite.setFrames(offFrames, frameDurations, Game.currentTime());
            }
        } else {
            checkTotals = false;
        }

        if (checkTotals) {
            int totalProvided = 0;
            int totalRequired = 0;
            boolean completed = true;

            for (int index = 0; index < ingredientButtons.length; ++index) {
                if (ingredientButtons[index].getValue() < 100) {
                    completed = false;
                    break;
                }
            }

            for (int index = 0; index < ingredientButtons.length; ++index) {
                totalProvided += ingredientButtons[index].getAmount();
                totalRequired += this.recipe.ingredientCounts[index];
            }

            // Example: amounts 3 and 2 against required 4 and 4 give 5 * 100 / 8 = 62.
            Game.recipeScore = totalProvided * 100 / totalRequired;
            // When every button reaches 100, restart sets roundOver, which shows the wait message
            // and reopens the scene 3 s later.
            if (completed) {
                Game.cookingScene.restart(true, false);
            }

        }
    }

    /**
     * Applies the floor limit to every actor. For actors that are not Enemy, it also keeps x
     * inside the scene.
     */
    private void clampActor(Actor actor) {
        Bounds bounds = actor.bounds;
        // The floor y acts as a limit. Any actor whose y is at or below it is
        // snapped back onto it, and an actor in state -1 is returned to state 0.
        if (bounds.y <= this.getFloorY()) {
            actor.placed = true;
            if (actor.spawnState == -1) {
                actor.setState(0);
            }

            actor.setY(this.getFloorY());
        }

        // Example with a scene width of 176 and an actor width of 20: x 170 becomes 156, and x -4
        // becomes 0.
        if (!(actor instanceof Enemy)) {
            if (bounds.x < 0) {
                actor.setX(0);
            }

            if (bounds.x + bounds.width > this.getSceneWidth()) {
                actor.setX(this.getSceneWidth() - bounds.width);
            }
        }

    }

    /**
     * placed is a per-tick flag. If an actor in state 0 was not snapped to the floor this tick,
     * its drop time is stamped and it enters state -1. Otherwise the flag is cleared for the next
     * tick.
     */
    private void resetActor(Actor actor) {
        if (actor.spawnState == 0) {
            if (!actor.placed) {
                actor.dropTime = Game.currentTime();
                actor.setState(-1);
            } else {
                actor.placed = false;
            }
        } else if (actor.bounds.y < -200) {
            ;
        }

    }

    /**
     * Sets the mode and stamps startTime for the pane and wait timers. Activating also stops and
     * closes the current music and every player in Game.players.
     */
    private void setActive(boolean isActive) {
        this.active = isActive;
        this.startTime = Game.currentTime();
        if (isActive) {
            try {
                if (Game.music != null) {
                    Game.music.stop();

                    try {
                        Game.music.close();
                        Game.music = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (int index = 0; index < Game.musicNames.length; ++index) {
                    Player musicPlayer = (Player) Game.players.get(Game.musicNames[index]);
                    if (musicPlayer != null) {
                        musicPlayer.stop();

                        try {
                            musicPlayer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Exceptions while stopping are swallowed, and the map is emptied so no stopped
                // player stays in it.
                Game.players.clear();
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Records in resumed whether the reopened scene repeats the current recipe, and starts the
     * round-over wait.
     */
    public void restart(boolean advanceRecipe, boolean continueGame) {
        this.resumed = continueGame;
        setRoundOver(true);
    }

    /**
     * Builds a round: floor, background, ingredient buttons and actors. For an index of 0 or more,
     * it also builds the music, doors, footer, side menu and cabinets, then hands control to play.
     */
    public void startRecipe(int recipeIndex) {
        this.setActive(true);
        this.resumed = false;
        if (recipeIndex == -1) {
            this.prepareRecipe();
        }

        GameStats.resetStats();
        this.recipeIndex = recipeIndex;
        // floor is built before setupWorld and the door layout because getFloorY reads it.
        this.floor = new TiledFloor(SpriteSheet.load(floorSprites[this.floorIndex]));
        this.backgroundImage = Game.resources.load("background");
        this.buildIngredients();
        this.setupWorld(Game.resources, recipeIndex);
        if (recipeIndex >= 0) {
            if (Game.musicOn) {
                Game.music = Game.playSound("/melody.mid", 1);
            }

            sceneObjects = new Vector();
            cabinets = new Vector();
            if (!this.loaded) {
                this.doorIndex = Game.random(doorSprites.length);
            }

            // The door index also picks the cabinets: base from cabinetSprites[doorIndex], top
            // from cabinetSprites[doorIndex + 3]. Index 1 gives shkafchik1b and shkafchik2b.
            SpriteSheet doorSheet = SpriteSheet.load(doorSprites[this.doorIndex]);
            SpriteSheet cabinetBase = SpriteSheet.load(cabinetSprites[this.doorIndex]);
            SpriteSheet cabinetTop = SpriteSheet.load(cabinetSprites[this.doorIndex + doorSprites.length]);
            // For example, a deviceWidth of 208 gives a door y of 416.
            int doorY = 160 + Game.deviceWidth * 256 / 208;
            int doorX = 5;
            Actor firstDoor;
            // With a door width of 20, the left doors sit at x 5, 25 and 44, and the right doors
            // at 143, 162 and 181.
            sceneObjects.addElement(firstDoor = this.createItem(doorSheet, doorX, doorY));
            int doorWidth = firstDoor.sprite.getWidth();
            doorX += doorWidth;
            sceneObjects.addElement(this.createItem(doorSheet, doorX, doorY));
            doorX += doorWidth - 1;
            sceneObjects.addElement(this.createItem(doorSheet, doorX, doorY));
            doorX += doorWidth;
            this.footerPanel = new Animation();
            this.footerPanel.init(SpriteSheet.load("pod-patsana1"), 1, false);
            // The footer is flush with the right edge. With a view width of 176 and a frame width
            // of 40, it sits at x 136; menuCenterX is 159, and the side menu gets 162.
            int footerX = Game.viewWidth - this.footerPanel.getFrameWidth();
            int menuCenterX = Game.viewWidth - this.footerPanel.getFrameWidth() / 2 + 3;
            int menuY = 256 - this.footerPanel.getSpriteHeight();
            this.footerPanel.setPosition(footerX, menuY);
            sideMenu = new SideMenu(menuCenterX + 3, menuY);
            doorX = 143;
            sceneObjects.addElement(this.createItem(doorSheet, doorX, doorY));
            doorX += doorWidth - 1;
            sceneObjects.addElement(this.createItem(doorSheet, doorX, doorY));
            sceneObjects.addElement(this.createItem(doorSheet, doorX + (doorWidth - 1), doorY));
            // With a frame width of 30, cabinetWidth is 31. The left group is a top at 1, a top at
            // 31 and a base at 62. The right group is a top at 134 and bases at 166 and 197.
            int cabinetX = 1;
            int cabinetY = 19;
            Animation cabinet = new Animation();
            cabinet.init(cabinetTop, 1, false);
            cabinet.setPosition(cabinetX, cabinetY);
            int cabinetWidth = cabinet.getFrameWidth() + 1;
            cabinets.addElement(cabinet);
            Animation topCabinet = new Animation();
            topCabinet.init(cabinetTop, 1, false);
            cabinetX = cabinetX + (cabinetWidth - 1);
            topCabinet.setPosition(cabinetX, cabinetY);
            cabinets.addElement(topCabinet);
            Animation baseCabinet = new Animation();
            baseCabinet.init(cabinetBase, 1, false);
            baseCabinet.setPosition(cabinetX + cabinetWidth, cabinetY);
            cabinets.addElement(baseCabinet);
            cabinetX = 134;
            topCabinet = new Animation();
            topCabinet.init(cabinetTop, 1, false);
            topCabinet.setPosition(cabinetX, cabinetY);
            cabinets.addElement(topCabinet);
            baseCabinet = new Animation();
            baseCabinet.init(cabinetBase, 1, false);
            cabinetX = cabinetX + (cabinetWidth + 1);
            baseCabinet.setPosition(cabinetX, cabinetY);
            cabinets.addElement(baseCabinet);
            baseCabinet = new Animation();
            baseCabinet.init(cabinetBase, 1, false);
            baseCabinet.setPosition(cabinetX + cabinetWidth, cabinetY);
            cabinets.addElement(baseCabinet);
        }

        System.gc();
        // A real recipe deactivates the scene, which starts play and stamps startTime. It also
        // flags a new recipe to be prepared when the scene reopens.
        if (recipeIndex != -1) {
            this.setActive(false);
            this.needsRebuild = true;
        }

        this.openedTime = Game.currentTime();
    }

    /**
     * Repeats construction and init for as long as a NullPointerException escapes, and returns
     * only once init completes without one.
     */
    private MovingObject createItem(SpriteSheet sheet, int x, int y) {
        MovingObject movingObject = null;
        while (movingObject == null) {
            try {
                movingObject = new MovingObject();
                movingObject.init(sheet, x, y);
            } catch (NullPointerException ignored) {
            }
        }

        return movingObject;
    }

    /**
     * Replaces every actor: a LadyPlayer checked against the current recipe at x 30 on the floor,
     * and one Enemy at the right edge of the view. recipe and floor must already be set.
     */
    private void setupWorld(Level level, int recipeId) {
        Game.actors.removeAllElements();
        Game.activeActor = new LadyPlayer(level, new CollisionChecker(this.recipe));
        Game.activeActor.setFrame(0);
        Game.activeActor.setState(0);
        Game.activeActor.stopSquat();
        Game.displayList.removeAllElements();
        Game.displayList.addElement(Game.activeActor);
        Game.activeActor.setX(30);
        ((Actor) Game.activeActor).bounds.y = this.getFloorY();
        Game.actors.addElement(new Enemy(level, Game.viewWidth, this.getFloorY()));
    }

    /**
     * Valid only after startRecipe has created floor.
     */
    public int getFloorY() {
        return this.floor.getFloorY();
    }

    private void buildIngredients() {
        int ingredientX = 0;
        int ingredientY = Game.screenHeight - 54 - Game.deviceWidth * 256 / 208;
        ingredientButtons = new IngredientButton[this.recipe.ingredientCodes.length];

        for (int index = 0; index < ingredientButtons.length; ++index) {
            ingredientButtons[index] = new IngredientButton(this.recipe.ingredientCodes[index], this.recipe.ingredientCounts[index], ingredientX, ingredientY, false);
            // Buttons step 27 px, with adjustments per code. For codes [3, 12, 0], the buttons sit
            // at x 0, 26 and 56, and the cook button at 83.
            ingredientX += 27;
            // Some ingredient icons need a different spacing.
            if (this.recipe.ingredientCodes[index] == 12) {
                ingredientX += 3;
            } else if (this.recipe.ingredientCodes[index] == 5) {
                ingredientX += 2;
            } else if (this.recipe.ingredientCodes[index] == 3) {
                --ingredientX;
            } else if (this.recipe.ingredientCodes[index] == 10 || this.recipe.ingredientCodes[index] == 6) {
                ingredientX += 2;
            }
        }

        // The cook button uses code 0, a target of cookingSteps() and the true flag. Its value
        // drives the hovering and done bands in updateIngredients and picks the animation variant.
        this.cookButton = new IngredientButton(0, this.recipeGenerator.cookingSteps(), ingredientX, ingredientY, true);
        garbageImage = SpriteSheet.load("garbage1");
        garbageSprite = new Animation();
        garbageSprite.init(garbageImage, 2, false);
        garbageSprite.setFrames(offFrames, frameDurations, Game.currentTime());
        // Needs a recipe with at least one stepOrder entry, and that code must be present in
        // ingredientCodes.
        this.selectIngredient(this.recipe.stepOrder[0]);
    }

    /**
     * Finds the button through recipe.indexOfCode and adds to its amount. The sum is cast to byte,
     * so totals above 127 wrap to negative values.
     */
    public void addIngredient(int ingredientType, int amount) {
        int index = this.recipe.indexOfCode(ingredientType);
        IngredientButton ingredientButton = ingredientButtons[index];
        ingredientButton.setValue((byte) (ingredientButton.getAmount() + amount));
    }

    /**
     * Clears every selection first, so exactly one button stays selected.
     */
    public void selectIngredient(int ingredientType) {
        for (int index = 0; index < ingredientButtons.length; ++index) {
            ingredientButtons[index].setSelected(false);
        }

        ingredientButtons[this.recipe.indexOfCode(ingredientType)].setSelected(true);
    }

    /**
     * roundOverTime is stamped only when roundOver first becomes true, so repeated restarts do not
     * extend the 3 s wait. Clearing it reopens the active scene.
     */
    private static void setRoundOver(boolean isOver) {
        if (!roundOver && isOver) {
            roundOverTime = Game.currentTime();
        }

        if (roundOver && !isOver) {
            // setActive also restamps startTime, which restarts the pane's progress bar and the
            // 5000 ms wait.
            instance.setActive(true);
        }

        roundOver = isOver;
    }

    public static SpriteSheet garbageImage;
    public static Animation garbageSprite;
    /**
     * Writes the floor and door indices first so loading can rebuild the scene before reading the
     * rest. sideMenu, the buttons, recipeGenerator and floor must exist, which holds only after
     * startRecipe with an index of 0 or more.
     */
    public void saveState(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(this.floorIndex);
        outputStream.writeInt(this.doorIndex);
        outputStream.writeLong(roundOverTime);
        outputStream.writeBoolean(roundOver);
        outputStream.writeBoolean(this.active);
        outputStream.writeBoolean(this.resumed);
        outputStream.writeInt(this.recipeIndex);
        outputStream.writeInt(this.savedCount);
        outputStream.writeLong(this.startTime);
        outputStream.writeInt(sideMenu.getState());
        // The button count is written so loading knows how many readState calls to make.
        outputStream.writeInt(ingredientButtons.length);

        int index;
        for (index = 0; index < ingredientButtons.length; ++index) {
            ingredientButtons[index].writeState(outputStream);
        }

        this.cookButton.writeState(outputStream);
        outputStream.writeByte(this.recipeGenerator.variant);
        outputStream.writeInt(this.savedOffset);
        GameStats.writeState(outputStream);
        this.floor.writeState(outputStream);
    }

    private int savedOffset;
    private boolean loaded = false;
    /**
     * Fields are read in exactly the order saveState writes them. The loaded flag stops
     * prepareRecipe and startRecipe from re-rolling the floor and door indices just read.
     */
    public void loadState(DataInputStream inputStream) throws IOException {
        this.loaded = true;
        this.floorIndex = inputStream.readInt();
        this.doorIndex = inputStream.readInt();
        System.out.print("Create reciept from loaded");
        // The recipe and startRecipe(0) rebuild the buttons, side menu and floor first, so the
        // readState calls below have objects to fill. The flags read afterwards then overwrite
        // what startRecipe set.
        this.prepareRecipe();
        this.startRecipe(0);
        roundOverTime = inputStream.readLong();
        roundOver = inputStream.readBoolean();
        this.active = inputStream.readBoolean();
        this.resumed = inputStream.readBoolean();
        this.recipeIndex = inputStream.readInt();
        this.savedCount = inputStream.readInt();
        this.startTime = inputStream.readLong();
        sideMenu.setState(inputStream.readInt());
        // The count read here drives the loop, so the rebuilt buttons array must have at least
        // that many entries.
        int buttonCount = inputStream.readInt();

        int index;
        for (index = 0; index < buttonCount; ++index) {
            ingredientButtons[index].readState(inputStream);
        }

        this.cookButton.readState(inputStream);
        this.recipeGenerator.variant = inputStream.readByte();
        this.savedOffset = inputStream.readInt();
        GameStats.readState(inputStream);
        this.floor.readState(inputStream);
        this.loaded = false;
    }

    static {
        // These statics are set once per class load, not per scene, so a new CookingScene inherits
        // any round already over.
        progressPercent = 0;
        roundOver = false;
    }
}
