/*
 * Moves and draws one body from clock time rather than frame counts. update measures the
 * milliseconds since its last call and turns walkDir, the jump timer and the falling state into
 * whole-unit steps of position. setState keeps spawnState and mode in step. setDone starts the
 * explosion that update later turns into a restart. writeState and readState carry part of the
 * fields, in one fixed order, for the saved round.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Anything that stands, walks, jumps or falls in the kitchen. position is the body box, with
 * (x, y) at its bottom-left corner; bounds is the same box.
 * States: 1 jumps (mode 1, then timer ms of rising after lastJumpKeyTime), -1 falls (mode 2),
 * 0 stands (mode 0).
 */
public class Actor {
    public Bounds position = new Bounds(0, 0, 30, 40);
    /**
     * The same object as position, so findOverlapping, which reads bounds, sees every move made
     * through setX and setY.
     */
    public Bounds bounds = position;
    public SpriteSheet sprite;
    public Animation bodyAnim = new Animation();
    public Animation explosionAnim = new Animation();
    public int mode;
    public int spawnState;
    public boolean placed;
    public boolean busy;
    public boolean locked;
    public long dropTime;
    public int facing;
    public int lookDir;
    public int walkDir;
    public int speed = 20;
    public int moveSpeed = 40;
    public int timer;
    public long idleTime;
    public long lastJumpKeyTime;
    public long lastMoveKeyTime;
    public long airTime;
    public boolean inputLocked;
    public long stunStartTime;
    public long stunDuration = 1000;
    public long spinStartTime;
    public long spinDuration = 3000;
    public boolean stunned;
    public boolean spinning;
    public boolean hovering;
    public boolean exploding;
    public boolean onGround;
    public long hoverStartTime;
    public long actionStartTime;
    private long lastUpdateTime = Game.currentTime();

    public Actor(Level level) {
    }

    public void setX(int x) {
        position.x = x;
    }

    public void setY(int y) {
        position.y = y;
    }

    public void setState(int state) {
        spawnState = state;
        onStateChanged(state);
    }

    public void onStateChanged(int state) {
        if (state == 1) {
            mode = 1;
        } else if (state == -1) {
            mode = 2;
        } else {
            mode = 0;
        }
        onGround = mode == 0;
    }

    public void setFrame(int frame) {
        bodyAnim.setFrame(frame, Game.currentTime());
    }

    /**
     * The round ends through the explosion: update restarts it a second later.
     */
    public void setDone(boolean done) {
        // A second call while exploding does nothing, so the one-second wait in update counts from
        // the first call.
        if (done && !exploding) {
            exploding = true;
            actionStartTime = Game.currentTime();
            explosionAnim.loop = false;
            explosionAnim.setFrame(0, actionStartTime);
        }
    }

    public void move(int dir) {
        // A dir of 0 stops walking but keeps facing, so the sprite stays turned the way it last
        // walked.
        walkDir = dir;
        if (dir != 0) {
            facing = dir;
            lookDir = dir;
        }
    }

    /**
     * Walks moveSpeed units a second in walkDir, rises speed units a 300 ms while the jump's timer
     * runs and falls at that rate in state -1.
     */
    public void update() {
        long now = Game.currentTime();
        int elapsed = (int) (now - lastUpdateTime);
        lastUpdateTime = now;
        if (walkDir != 0 && !stunned && !spinning) {
            // Integer steps drop the remainder: at moveSpeed 40 a 30 ms pass moves 1200/1000 = 1
            // unit, and a 20 ms pass moves 800/1000 = 0.
            setX(position.x + walkDir * moveSpeed * elapsed / 1000);
        }
        // A running jump wins over falling; at speed 20 a 30 ms pass rises 600/300 = 2 units.
        // Falling tests spawnState, not mode.
        if (now - lastJumpKeyTime < timer) {
            setY(position.y + speed * elapsed / 300);
        } else if (spawnState == -1) {
            setY(position.y - speed * elapsed / 300);
        }
        // Tested on every pass, so restart is called again on each later pass for as long as
        // exploding stays true.
        if (exploding && now - actionStartTime > 1000) {
            Game.cookingScene.restart(true, true);
        }
    }

    /**
     * The body animation centred on the body box, mirrored when facing left.
     */
    public void draw(Canvas canvas) {
        bodyAnim.update(Game.currentTime());
        // Example: a 30-wide box at x 100 with a 40-wide frame draws the frame from 100 + 15 - 20
        // = 95.
        bodyAnim.setPosition(position.x + position.width / 2 - bodyAnim.getFrameWidth() / 2, position.y);
        bodyAnim.direction = facing == -1 ? 1 : 0;
        bodyAnim.draw(canvas);
    }

    public Vector findOverlapping(Vector actors, Bounds box) {
        Vector found = new Vector();
        for (int i = 0; i < actors.size(); i++) {
            Bounds other = ((Actor) actors.elementAt(i)).bounds;
            // Strict comparisons: boxes that only share an edge, such as one at x 0 with width 30
            // and one at x 30, do not overlap.
            if (other.x < box.x + box.width && box.x < other.x + other.width && other.y < box.y + box.height && box.y < other.y + other.height) {
                found.addElement(actors.elementAt(i));
            }
        }
        return found;
    }

    public void loadAnim(Animation anim, Level level, String name, int frames, boolean reversed) {
        anim.init(level.load(name), frames, reversed);
    }

    /**
     * Must keep readState's order. Flags such as stunned, spinning and exploding are not written.
     * lastJumpKeyTime is an absolute clock time, so a jump saved mid-air has usually run out when
     * it is read back.
     */
    public void writeState(DataOutputStream os) throws IOException {
        position.writeState(os);
        os.writeInt(mode);
        os.writeInt(spawnState);
        os.writeInt(facing);
        os.writeInt(lookDir);
        os.writeInt(walkDir);
        os.writeInt(timer);
        os.writeLong(lastJumpKeyTime);
        bodyAnim.writeState(os);
    }

    /**
     * Fields not read here keep whatever value the object already holds.
     */
    public void readState(DataInputStream is) throws IOException {
        position.readState(is);
        mode = is.readInt();
        spawnState = is.readInt();
        facing = is.readInt();
        lookDir = is.readInt();
        walkDir = is.readInt();
        timer = is.readInt();
        lastJumpKeyTime = is.readLong();
        bodyAnim.readState(is);
    }
}
