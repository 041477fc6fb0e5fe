/**
 * A dish: its title and the ingredient codes with the amount each needs.
 */
public class Recipe {
    public String title;
    public int[] ingredientCodes;
    /**
     * Same length and order as ingredientCodes: entry i is how many of code i are needed.
     */
    public int[] ingredientCounts;
    /**
     * Set by RecipeGenerator.generate, not by the constructor.
     */
    public int[] stepOrder;

    public Recipe(String title, int[] ingredientCodes, int[] ingredientCounts) {
        this.title = title;
        this.ingredientCodes = ingredientCodes;
        this.ingredientCounts = ingredientCounts;
    }

    /**
     * The button index of an ingredient code, or -1 when the recipe does not use it.
     */
    public int indexOfCode(int code) {
        // A linear scan in which the first match wins.
        for (int i = 0; i < ingredientCodes.length; i++) {
            if (ingredientCodes[i] == code) {
                return i;
            }
        }
        return -1;
    }
}
