/*
 * Checks that destroying the app keeps the round and that a new Game's startApp carries on with
 * it. The test sets an ingredient amount, the cook meter, spinning, walk direction and position,
 * then destroys the app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    @Test
    public void leavingKeepsTheRoundAndTheNextStartGoesOnWithIt() throws Exception {
        Emulator.start();
        Game first = Game.gameInstance;
        String title;
        synchronized (Game.class) {
            Emulator.startRound();
            title = Game.cookingScene.recipe.title;
            CookingScene.ingredientButtons[0].setValue(1);
            Game.cookingScene.selectIngredient(Game.cookingScene.recipe.ingredientCodes[0]);
            Game.cookingScene.cookButton.setValue(3);
            Game.activeActor.setSpinning(true, -1);
            Game.activeActor.move(-1);
            Game.activeActor.setX(77);
            Game.activeActor.setY(60);
        }
        first.destroyApp(true);
        Thread.sleep(100);

        synchronized (Game.class) {
            // Clearing these statics means the values checked below must come from what startApp
            // rebuilds, not from old objects.
            Game.cookingScene = null;
            Game.activeActor = null;
            CookingScene.sideMenu = null;
            new Game().startApp();
            // The resumed round starts without the recipe card showing.
            assertFalse(Game.cookingScene.active);
            assertEquals(title, Game.cookingScene.recipe.title);
            assertEquals(1, CookingScene.ingredientButtons[0].getAmount());
            assertEquals(3, Game.cookingScene.cookButton.getAmount());
            assertEquals(1, CookingScene.sideMenu.getState());
            assertEquals(77, Game.activeActor.position.x);
            assertEquals(60, Game.activeActor.position.y);
            assertEquals(-1, Game.activeActor.walkDir);
            assertTrue(Game.activeActor.spinning);
        }
    }
}
