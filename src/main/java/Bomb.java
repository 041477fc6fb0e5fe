/**
 * A falling bomb; a lit one passes through her.
 */
public class Bomb extends Hazard {
    private boolean lit;

    public Bomb(Level level, int x, int y) {
        super(level, 13, x, y);
        // Decided once, when the bomb is made: each one is lit with even odds.
        lit = Game.random(2) == 0;
    }

    public boolean isLit() {
        return lit;
    }
}
