/*
 * Holds one box as four public ints that callers change in place; Actor.position and Actor.bounds
 * share a single instance. writeState and readState move x, y, width and height as four ints in
 * that order, so the two must stay in step.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A box in game units; (x, y) is its bottom-left corner.
 */
public class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void writeState(DataOutputStream os) throws IOException {
        os.writeInt(x);
        os.writeInt(y);
        os.writeInt(width);
        os.writeInt(height);
    }

    public void readState(DataInputStream is) throws IOException {
        x = is.readInt();
        y = is.readInt();
        width = is.readInt();
        height = is.readInt();
    }
}
