/*
 * Shows a meter driven by Game.setHudState and setValue. update picks one frame of the side_menu
 * sheet from state and value on each pass. draw writes the value, or "!" in state 1, at the meter.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The meter beside the footer panel: the value each hit sets (0..4), and state 1 while she spins.
 */
public class SideMenu {
    private int x;
    private int y;
    private int value;
    private int state;
    private Animation meter = new Animation();
    private int[] meterFrames = {0};
    private int[] meterDelays = {1000};

    public SideMenu(int x, int y) {
        this.x = x;
        this.y = y;
        meter.init(Game.resources.load("side_menu"), 6, false);
        // setFrames gets the one-entry meterFrames array; update rewrites that entry in place each
        // pass rather than calling setFrames again.
        meter.setFrames(meterFrames, meterDelays, Game.currentTime());
    }

    public void update() {
        // Frames 0..4 show the value, frame 5 the spin.
        meterFrames[0] = state == 1 ? 5 : value;
        meter.update(Game.currentTime());
    }

    public void draw(Canvas canvas) {
        meter.setPosition(x - meter.getFrameWidth() / 2, y - meter.getSpriteHeight());
        meter.draw(canvas);
        canvas.setColor(0, 0, 0);
        canvas.drawString(state == 1 ? "!" : value + "", x, y - meter.getSpriteHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
