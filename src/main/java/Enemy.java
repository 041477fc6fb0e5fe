/**
 * Walks the floor from edge to edge. LadyPlayer alerts it, takes its health and may make it
 * aggressive, which makes it walk faster.
 */
public class Enemy extends Actor {
    public boolean aggressive;
    public int health = 300;
    public boolean alerted;
    public long hitTime;

    public Enemy(Level level, int x, int y) {
        super(level);
        loadAnim(bodyAnim, level, "enemy", 2, false);
        setX(x);
        setY(y);
        // Starts walking left; update turns it around at the view's edges.
        move(-1);
    }

    public void update() {
        // The turn is decided before super.update moves it, so it can cross an edge by one step
        // before heading back.
        if (position.x < 0) {
            move(1);
        } else if (position.x + position.width > Game.viewWidth) {
            move(-1);
        }
        super.update();
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
        // Walks at twice the normal speed while aggressive.
        moveSpeed = aggressive ? 80 : 40;
    }

    public void setAlerted(boolean alerted) {
        this.alerted = alerted;
        if (alerted) {
            // Only turning the alert on stamps hitTime; turning it off keeps the old time.
            hitTime = Game.currentTime();
        }
    }
}
