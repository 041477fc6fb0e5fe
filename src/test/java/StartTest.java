/*
 * Checks the start of a game: the recipe card shows the title and every ingredient count and its
 * progress reaches 100%, then the card closes and the round starts with an enemy as first actor,
 * showing 0%. A second test checks that SpriteSheet.load still returns an image after
 * resources.pak is renamed away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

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
                // Each count is matched as its plain decimal text.
                assertTrue(card.strings.contains(recipe.ingredientCounts[i] + ""));
            }
        }
        // One 8 s deadline covers both the wait for 100% and the wait for the card to close.
        long end = System.currentTimeMillis() + 8000;
        while (!card.strings.contains("100%") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            synchronized (Game.class) {
                card = Emulator.paintScreen();
            }
        }
        assertTrue(card.strings.contains("100%"));
        // The flag is polled without the lock, which is taken only for the final checks.
        while (Game.cookingScene.active && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        synchronized (Game.class) {
            assertFalse(Game.cookingScene.active);
            assertTrue(Game.actors.elementAt(0) instanceof Enemy);
            assertTrue(Emulator.paintScreen().strings.contains("0%"));
        }
    }

    /**
     * Without resources.pak, an image with no numbered parts comes from its plain png.
     */
    @Test
    public void withoutThePackAPlainImageStillLoads() throws Exception {
        Emulator.start();
        // The pack is found through the classpath and moved aside with an .away suffix. The
        // finally block renames it back even if the load fails.
        File pack = new File(Game.class.getResource("/resources.pak").toURI());
        File moved = new File(pack.getPath() + ".away");
        Field names = SpriteSheet.class.getDeclaredField("names");
        names.setAccessible(true);
        synchronized (Game.class) {
            assertTrue(pack.renameTo(moved));
            try {
                // The private static names is set to null through reflection before loading, and
                // again after the pack is restored.
                names.set(null, null);
                assertNotNull(SpriteSheet.load("bomba"));
            } finally {
                moved.renameTo(pack);
                names.set(null, null);
            }
        }
    }
}
