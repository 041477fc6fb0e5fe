/**
 * A still piece of the kitchen drawn from one sheet, such as a cupboard door.
 */
public class MovingObject extends Actor {

    public MovingObject() {
        // Actor does not use its level, so none is passed.
        super(null);
    }

    /**
     * Must run before draw, which uses sprite; the box takes the sheet's size.
     */
    public void init(SpriteSheet sheet, int x, int y) {
        sprite = sheet;
        position.width = sheet.getWidth();
        position.height = sheet.getHeight();
        setX(x);
        setY(y);
    }

    public void draw(Canvas canvas) {
        canvas.drawSprite(sprite, position.x, position.y);
    }
}
