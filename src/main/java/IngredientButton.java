/*
 * Shows and stores one button of the recipe panel; the scene raises amount through setValue as
 * items are caught. draw shows it as amount/count under the ingredient's small sheet, or as
 * getValue's percentage beside the garbage sprite for the cook button. Only amount and the
 * selection are saved; code, count and place come from the constructor.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One ingredient of the recipe with the amount caught against the amount needed. The cook button
 * (code 0) counts the wrong items instead and shows the garbage sprite and its percentage.
 */
public class IngredientButton {
    private int code;
    private int count;
    private int amount;
    private int x;
    private int y;
    private boolean isCook;
    private boolean selected;

    public IngredientButton(int code, int count, int x, int y, boolean isCook) {
        this.code = code;
        this.count = count;
        this.x = x;
        this.y = y;
        this.isCook = isCook;
    }

    public void draw(Canvas canvas) {
        canvas.setColor(0, 0, 0);
        if (isCook) {
            CookingScene.garbageSprite.setPosition(x, y);
            CookingScene.garbageSprite.draw(canvas);
            // The text is anchored by its top at the button's bottom edge, so with y flipped it
            // sits below the icon.
            canvas.drawString(getValue() + "%", x + 12, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            canvas.drawSprite(Game.resources.load(Hazard.ingredientNames[code] + "s"), x + 2, y);
            canvas.drawString(amount + "/" + count, x + 12, y, Graphics.TOP | Graphics.HCENTER);
            if (selected) {
                // The frame is 25 units square, drawn from the button's bottom-left corner.
                canvas.drawRect(x, y, 25, 25);
            }
        }
    }

    /**
     * The amount as a percentage of the count; it passes 100 when more is caught than needed.
     */
    public int getValue() {
        // Integer division truncates: 1 of 3 gives 33. A count of 0 throws ArithmeticException.
        return amount * 100 / count;
    }

    public int getAmount() {
        return amount;
    }

    public void setValue(int amount) {
        this.amount = amount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void writeState(DataOutputStream os) throws IOException {
        os.writeInt(amount);
        os.writeBoolean(selected);
    }

    public void readState(DataInputStream is) throws IOException {
        amount = is.readInt();
        selected = is.readBoolean();
    }
}
