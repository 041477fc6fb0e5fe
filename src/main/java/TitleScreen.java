/**
 * The recipe card's title image and the index of the recipe it announces.
 */
public class TitleScreen {
    public SpriteSheet titleImage;
    /**
     * Indexes RecipeGenerator's tables; Game writes it first in the saved record.
     */
    public int titleSeed;

    public TitleScreen() {
        titleImage = Game.resources.load("title");
    }
}
