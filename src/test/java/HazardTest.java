/*
 * Checks what a falling item does once it touches her: a recipe ingredient fills its button, an
 * item of a kind not in the recipe raises the cook meter and stuns her, kind 15 sets her spinning,
 * and a lit bomb keeps a second item from being caught. It also checks how the cook meter's value
 * drives hovering, the garbage frame and exploding. Every test starts a fresh round, puts a Hazard
 * at her hit box with drop and then calls the update methods itself. All game state is static, so
 * each step holds the Game.class lock so the running game loop cannot interleave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HazardTest {
    private LadyPlayer lady;
    private Recipe recipe;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void startRound() {
        synchronized (Game.class) {
            Emulator.startRound();
            lady = Game.activeActor;
            recipe = Game.cookingScene.recipe;
            ((Actor) Game.actors.elementAt(0)).setX(-1000);
        }
    }

    /**
     * An item dropped onto her hit box, which sits in front of her once she has looked right.
     */
    private Hazard drop(Hazard hazard) {
        // Walking right and then stopping leaves her standing and facing right, which is the side
        // the hit box needs.
        lady.move(1);
        lady.move(0);
        lady.setX(lady.position.x);
        // The item overlaps her right edge by 5 pixels, e.g. x 30 and width 20 give 45.
        hazard.setX(lady.position.x + lady.position.width - 5);
        hazard.setY(lady.position.y + lady.position.height / 2);
        HazardManager.hazards.addElement(hazard);
        return hazard;
    }

    /**
     * Returns the smallest kind from 1 upward that the recipe lacks, e.g. codes {1, 2, 4} give 3.
     */
    private int wrongKind() {
        for (int kind = 1; ; kind++) {
            if (recipe.indexOfCode(kind) < 0) {
                return kind;
            }
        }
    }

    @Test
    public void catchingAnIngredientFillsItsButton() throws Exception {
        synchronized (Game.class) {
            int code = recipe.ingredientCodes[recipe.ingredientCodes.length - 1];
            Hazard item = drop(new Hazard(Game.resources, code, 0, 0));
            // Places the item 10 pixels lower than drop does. The loop then runs at most 40 rounds
            // of about 30 ms, stopping as soon as HazardManager has removed the item.
            item.setY(item.position.y + 10);
            for (int i = 0; i < 40 && HazardManager.hazards.contains(item); i++) {
                Thread.sleep(30);
                HazardManager.update();
                lady.update();
            }
            IngredientButton button = CookingScene.ingredientButtons[recipe.ingredientCodes.length - 1];
            assertEquals(1, button.getAmount());
            assertFalse(HazardManager.hazards.contains(item));
            // Catching a correct ingredient leaves the cook meter untouched at 0.
            assertEquals(0, Game.cookingScene.cookButton.getAmount());
        }
    }

    @Test
    public void aWrongItemRaisesTheCookMeterAndStunsHer() {
        synchronized (Game.class) {
            // Starting at 2 shows that one wrong item adds exactly 1.
            Game.cookingScene.cookButton.setValue(2);
            drop(new Hazard(Game.resources, wrongKind(), 0, 0));
            lady.update();
            assertEquals(3, Game.cookingScene.cookButton.getAmount());
            assertTrue(lady.stunned);
        }
    }

    @Test
    public void kind15SetsHerSpinning() {
        synchronized (Game.class) {
            drop(new Hazard(Game.resources, 15, 0, 0));
            lady.update();
            assertTrue(lady.spinning);
            // Spinning also switches the side menu to state 1.
            assertEquals(1, CookingScene.sideMenu.getState());
        }
    }

    @Test
    public void aLitBombEndsThePass() {
        synchronized (Game.class) {
            Bomb bomb;
            // Builds bombs until one reports itself lit.
            do {
                bomb = new Bomb(Game.resources, 0, 0);
            } while (!bomb.isLit());
            drop(bomb);
            // The ingredient lands on the same spot after the bomb, so both touch her in the same
            // update.
            Hazard item = drop(new Hazard(Game.resources, recipe.ingredientCodes[0], 0, 0));
            lady.update();
            // Both items stay in the list and the first button stays at 0, so the ingredient was
            // not caught.
            assertTrue(HazardManager.hazards.contains(bomb) && HazardManager.hazards.contains(item));
            assertEquals(0, CookingScene.ingredientButtons[0].getAmount());
        }
    }

    @Test
    public void theCookMeterShowsGarbageFrom75AndEndsHerRoundAt100() {
        synchronized (Game.class) {
            IngredientButton cook = Game.cookingScene.cookButton;
            // Value 3 turns on hovering and garbage frame 1, dropping back to 2 turns both off,
            // and 4 sets her exploding, so the threshold is checked in both directions.
            cook.setValue(3);
            Game.cookingScene.update();
            assertTrue(lady.hovering);
            assertEquals(1, CookingScene.garbageSprite.frameIndices[0]);
            cook.setValue(2);
            Game.cookingScene.update();
            assertFalse(lady.hovering);
            assertEquals(0, CookingScene.garbageSprite.frameIndices[0]);
            cook.setValue(4);
            Game.cookingScene.update();
            assertTrue(lady.exploding);
        }
    }
}
