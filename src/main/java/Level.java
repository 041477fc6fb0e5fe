/*
 * Caches sprite sheets by name so that each is loaded once. A failed load returns null and is not
 * cached, so the next call tries again.
 */
import java.util.Hashtable;

/**
 * The loaded sprite sheets, each loaded once by name.
 */
public class Level {
    private Hashtable sheets = new Hashtable();

    public SpriteSheet load(String name) {
        SpriteSheet sheet = (SpriteSheet) sheets.get(name);
        if (sheet == null) {
            sheet = SpriteSheet.load(name);
            if (sheet != null) {
                sheets.put(name, sheet);
            }
        }
        return sheet;
    }
}
