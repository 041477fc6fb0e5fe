/**
 * Decides what a touched item does: an ingredient of the recipe fills its button, anything else
 * hurts and raises the cook button by one step.
 */
public class CollisionChecker {
    public int hitCount;
    private Recipe recipe;

    public CollisionChecker(Recipe recipe) {
        this.recipe = recipe;
    }

    /**
     * Returns false for an ingredient of the recipe, which is added by one and selected. Any other
     * kind counts as a hit, adds one to the cook button's amount and returns true.
     */
    public boolean checkCollision(Hazard hazard) {
        if (recipe.indexOfCode(hazard.kind) >= 0) {
            CookingScene.instance.addIngredient(hazard.kind, 1);
            CookingScene.instance.selectIngredient(hazard.kind);
            return false;
        }
        hitCount++;
        IngredientButton cookButton = CookingScene.instance.cookButton;
        cookButton.setValue(cookButton.getAmount() + 1);
        return true;
    }
}
