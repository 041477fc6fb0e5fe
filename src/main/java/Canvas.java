/*
 * Bridges the game's units and the device screen. paint takes the Game.class lock, stores the
 * frame's Graphics and draws the scene and, during a round, every actor. The drawing helpers then
 * map game coordinates to pixels and flip y so that 0 is the bottom edge. Key events reach the
 * lady only while no card is showing, under the same lock the game loop uses.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing surface, shown full screen. Its own drawing calls take the game's units: x
 * runs 0..217 across the view and y grows upward from the bottom of the screen. getGraphics()
 * hands out the Graphics of the paint in progress, in screen pixels.
 */
public class Canvas extends javax.microedition.lcdui.Canvas {
    private Graphics graphics;

    public static int toScreenX(int x) {
        // Example: on a 176-pixel-wide screen, game x 217 maps to 176 and x 100 to 17600/217 = 81.
        return x * Game.screenWidth / Game.viewWidth;
    }

    public static int toScreenY(int y) {
        // Game sets viewHeight equal to screenHeight, so this returns y unchanged.
        return y * Game.screenHeight / Game.viewHeight;
    }

    public void paint(Graphics g) {
        synchronized (Game.class) {
            // Stored before anything is drawn, because every helper below draws through it; it
            // stays null until the first paint.
            this.graphics = g;
            resetClip();
            Game.cookingScene.paint(this, 0);
            if (!Game.cookingScene.active) {
                // Later lists paint over earlier ones, so falling items end up on top of the
                // actors.
                for (int i = 0; i < Game.displayList.size(); i++) {
                    ((Actor) Game.displayList.elementAt(i)).draw(this);
                }
                for (int i = 0; i < Game.actors.size(); i++) {
                    ((Actor) Game.actors.elementAt(i)).draw(this);
                }
                for (int i = 0; i < HazardManager.hazards.size(); i++) {
                    ((Actor) HazardManager.hazards.elementAt(i)).draw(this);
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        synchronized (Game.class) {
            if (!Game.cookingScene.active) {
                Game.activeActor.onKeyPressed(getGameAction(keyCode), keyCode);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (Game.class) {
            if (!Game.cookingScene.active) {
                Game.activeActor.onKeyReleased(getGameAction(keyCode), keyCode);
            }
        }
    }

    public Graphics getGraphics() {
        return this.graphics;
    }

    public void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    public void setColor(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public void drawString(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, toScreenX(x), Game.screenHeight - toScreenY(y), anchor);
    }

    public void drawText(String text, int x, int y) {
        drawString(text, x, y, Graphics.BASELINE | Graphics.LEFT);
    }

    /**
     * The sheet's bottom-left corner goes to (x, y).
     */
    public void drawSprite(SpriteSheet sheet, int x, int y) {
        sheet.draw(this.graphics, toScreenX(x), Game.screenHeight - toScreenY(y), Graphics.BOTTOM | Graphics.LEFT);
    }

    public void drawRect(int x, int y, int width, int height) {
        // The rectangle's top, y + height, is the edge flipped to the screen; for example, y 0
        // with height 25 gives a top at screenHeight - 25.
        this.graphics.drawRect(toScreenX(x), Game.screenHeight - toScreenY(y + height), toScreenX(width), toScreenY(height));
    }

    public void resetClip() {
        this.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Limits further drawing to the rectangle whose bottom-left corner is (x, y).
     */
    public void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(toScreenX(x), Game.screenHeight - toScreenY(y + height), toScreenX(width), toScreenY(height));
    }
}
