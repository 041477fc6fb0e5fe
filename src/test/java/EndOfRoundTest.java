/*
 * Drives the end of a round step by step. Each test sets up a win, a loss through the cook meter
 * or a spin that runs too long, then calls tick repeatedly and checks the phases, texts and fields
 * the scene reaches. CookingScene's private fields are read and written through reflection.
 * Because each test keeps the lock for its whole run, the loop thread cannot update or paint in
 * between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test runs the game's loop itself, holding the Game.class lock, so that it sees each phase.
 */
public class EndOfRoundTest {
    private Recipe recipe;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /**
     * Starts a round as CookingScene.update does after a card: phase 4, then startRecipe.
     */
    @Before
    public void startRound() throws Exception {
        synchronized (Game.class) {
            Field phase = CookingScene.class.getDeclaredField("phase");
            phase.setAccessible(true);
            // phase is private, so it is set by reflection before startRecipe runs.
            phase.setInt(Game.cookingScene, 4);
            Emulator.startRound();
            recipe = Game.cookingScene.recipe;
        }
    }

    private static Object scene(String name) throws Exception {
        Field field = CookingScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Game.cookingScene);
    }

    /**
     * One pass of the game's loop and a paint; returns the strings painted.
     */
    private static Emulator tick() throws Exception {
        // The short sleep lets real time advance between passes, since updates measure elapsed
        // milliseconds.
        Thread.sleep(12);
        Game.cookingScene.update();
        // Unlike Game.run, this updates no other actors and no falling items, so nothing new
        // drops.
        if (!Game.cookingScene.active) {
            Game.activeActor.update();
        }
        return Emulator.paintScreen();
    }

    @Test
    public void aWonRoundPlaysTheCookingAnimationThenTheNextRecipe() throws Exception {
        synchronized (Game.class) {
            for (int i = 0; i < recipe.ingredientCounts.length; i++) {
                CookingScene.ingredientButtons[i].setValue(recipe.ingredientCounts[i]);
            }
            // Every ingredient button is full, and the cook button holds 2, short of the 4 used in
            // the loss test.
            Game.cookingScene.cookButton.setValue(2);
            assertTrue(tick().strings.contains("Вы выиграли!"));
            String phases = "";
            String cookText = null;
            long end = System.currentTimeMillis() + 15000;
            // Loops until the scene leaves its card after at least one phase has been seen. While
            // inactive, the phase is the empty string, which every string ends with, so nothing is
            // added.
            while (Game.cookingScene.active || phases.length() == 0) {
                assertTrue(System.currentTimeMillis() < end);
                tick();
                String phase = Game.cookingScene.active ? scene("phase").toString() : "";
                // Only changes are recorded, so a phase repeated over many ticks appears once.
                if (!phases.endsWith(phase)) {
                    phases += phase;
                }
                if (phase.equals("2")) {
                    cookText = (String) scene("mapText");
                }
            }
            assertEquals("41253", phases);
            assertEquals(new MapThree().mapText, cookText);
            // The win moved on to the next recipe and emptied the cook button.
            assertEquals(new Integer(1), scene("recipeIndex"));
            assertEquals(0, Game.cookingScene.cookButton.getAmount());
        }
    }

    @Test
    public void aFullCookMeterLosesTheRoundAndTheSameRecipeIsPlayedAgain() throws Exception {
        synchronized (Game.class) {
            Game.cookingScene.cookButton.setValue(4);
            // One deadline covers both waiting loops.
            long end = System.currentTimeMillis() + 15000;
            while (!Game.cookingScene.active) {
                assertTrue(System.currentTimeMillis() < end);
                tick();
            }
            // The card shown after the loss names the same recipe.
            assertTrue(tick().strings.contains(recipe.title));
            while (Game.cookingScene.active) {
                assertTrue(System.currentTimeMillis() < end);
                tick();
            }
            assertSame(recipe, Game.cookingScene.recipe);
            assertEquals(new Integer(0), scene("recipeIndex"));
            assertEquals(0, Game.cookingScene.cookButton.getAmount());
        }
    }

    @Test
    public void aSpinOutlastingItsDurationLosesTheRound() throws Exception {
        synchronized (Game.class) {
            Game.activeActor.setSpinning(true, 0);
            // Moving the start back by more than spinDuration makes the spin already over on the
            // next tick.
            Game.activeActor.spinStartTime -= Game.activeActor.spinDuration + 1;
            tick();
            assertTrue(CookingScene.roundOver);
            assertTrue(((Boolean) scene("resumed")).booleanValue());
            assertFalse(tick().strings.contains("Вы выиграли!"));
        }
    }
}
