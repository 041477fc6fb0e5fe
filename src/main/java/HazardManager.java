/*
 * Runs once per pass of the round, from Game.run. It drops at most one new item every 1.5 s at the
 * top of the view, then moves every item and removes those that have fallen wholly below the view.
 */
import java.util.Vector;

/**
 * Drops items into the kitchen during a round, half of them the recipe's ingredients, and lets
 * them fall until they leave the scene or she touches one.
 */
public class HazardManager {
    public static Vector hazards = new Vector();
    private static long lastDropTime;

    public static void update() {
        long now = Game.currentTime();
        if (now - lastDropTime > 1500) {
            lastDropTime = now;
            int[] codes = CookingScene.instance.recipe.ingredientCodes;
            // The other half come from 1..15 and may also hit a recipe code; 13 makes a Bomb and
            // 14 a boot with flag bit 1.
            int kind = Game.random(2) == 0 ? codes[Game.random(codes.length)] : 1 + Game.random(15);
            int x = Game.random(200);
            Hazard hazard = kind == 13 ? new Bomb(Game.resources, x, Game.viewHeight) : new Hazard(Game.resources, kind, x, Game.viewHeight);
            if (kind == 14) {
                hazard.flags = 1;
            }
            hazards.addElement(hazard);
        }
        // Walked backwards so that removing an item does not skip the next one.
        for (int i = hazards.size() - 1; i >= 0; i--) {
            Hazard hazard = (Hazard) hazards.elementAt(i);
            hazard.update();
            if (hazard.position.y + hazard.position.height < 0) {
                hazards.removeElementAt(i);
            }
        }
    }

    public static void recordHit(Hazard hazard) {
        hazards.removeElement(hazard);
        GameStats.hits++;
    }
}
