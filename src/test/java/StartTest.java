import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheRecipeCardThenTheRound() throws Exception {
        Emulator.start();
        Emulator card;
        synchronized (Game.class) {
            assertTrue(Game.cookingScene.active);
            Recipe recipe = Game.cookingScene.recipe;
            assertEquals(recipe.ingredientCodes.length, CookingScene.ingredientButtons.length);
            card = Emulator.paintScreen();
            assertTrue(card.strings.contains(recipe.title));
            for (int i = 0; i < recipe.ingredientCounts.length; i++) {
                assertTrue(card.strings.contains(recipe.ingredientCounts[i] + ""));
            }
        }
        long end = System.currentTimeMillis() + 8000;
        while (!card.strings.contains("100%") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            synchronized (Game.class) {
                card = Emulator.paintScreen();
            }
        }
        assertTrue(card.strings.contains("100%"));
        while (Game.cookingScene.active && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        synchronized (Game.class) {
            assertFalse(Game.cookingScene.active);
            assertTrue(Game.actors.elementAt(0) instanceof Enemy);
            assertTrue(Emulator.paintScreen().strings.contains("0%"));
        }
    }
}
