/*
 * Builds a Recipe from fixed tables indexed by Game.titleScreen.titleSeed, which must lie in 0..3,
 * the range randomRange reports. The recipe holds the tables' own arrays. stepOrder rotates the
 * codes to start at a random variant: for seed 2, codes {9, 12, 1} with variant 1 give {12, 1, 9}.
 */
import java.util.Random;

/**
 * Makes the recipe that Game.titleScreen.titleSeed names. The variant is the ingredient that
 * leads its step order.
 */
public class RecipeGenerator {
    private static final String[] titles = {"Борщ", "Салат", "Омлет", "Уха"};
    private static final int[][] codes = {{7, 6, 3, 5, 10}, {1, 2, 4, 8}, {9, 12, 1}, {11, 5, 4, 3}};
    private static final int[][] counts = {{2, 1, 1, 2, 1}, {2, 2, 1, 1}, {3, 1, 1}, {2, 2, 1, 1}};
    public byte variant;
    private Random random;

    public RecipeGenerator(Random random) {
        this.random = random;
    }

    public static int randomRange() {
        return titles.length;
    }

    public Recipe generate() {
        int seed = Game.titleScreen.titleSeed;
        Recipe recipe = new Recipe(titles[seed], codes[seed], counts[seed]);
        int length = recipe.ingredientCodes.length;
        // Taking abs of the remainder keeps the variant in 0..length-1.
        variant = (byte) Math.abs(random.nextInt() % length);
        recipe.stepOrder = new int[length];
        for (int i = 0; i < length; i++) {
            recipe.stepOrder[i] = recipe.ingredientCodes[(variant + i) % length];
        }
        return recipe;
    }

    /**
     * How many wrong items fill the cook button.
     */
    public int cookingSteps() {
        return 4;
    }
}
