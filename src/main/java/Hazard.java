/**
 * An item falling into the kitchen. Its kind is a code of ingredientNames: 1..12 are
 * ingredients, 13 a bomb, 14 a boot and 15 a peel that sets her spinning; 0 is the cook button's.
 * Flag bit 1 stuns her with a sound.
 */
public class Hazard extends Actor {
    public static final String[] ingredientNames = {"kastrulya", "pomidor", "ogurec", "morkov", "luk", "kartoshka", "kapusta", "svekla", "perec", "yaico", "myaso", "ryba", "syr", "bomba", "sapog", "kozhura"};
    /**
     * The frame count of each kind's sheet, indexed like ingredientNames.
     */
    public static final int[] ingredientCounts = {1, 2, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1, 1};
    public int kind;
    public int flags;

    public Hazard(Level level, int kind, int x, int y) {
        super(level);
        this.kind = kind;
        // kind indexes both tables, so it must lie in 0..15; the sheet's name is that kind's
        // entry.
        loadAnim(bodyAnim, level, ingredientNames[kind], ingredientCounts[kind], false);
        // The box takes the size of one animation frame.
        position.width = bodyAnim.getFrameWidth();
        position.height = bodyAnim.getSpriteHeight();
        setX(x);
        setY(y);
        // State -1 makes update lower the item on every pass from the start.
        setState(-1);
    }
}
