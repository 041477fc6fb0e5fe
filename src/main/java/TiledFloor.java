/*
 * Repeats one sheet from x 0 rightwards while x is still inside the view, so the last tile may
 * overhang: 40-wide tiles land at 0, 40, ..., 200 and reach 240. floorY starts at the sheet's
 * height and is saved and restored as one int.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The kitchen floor: one sheet tiled across the scene at the bottom. Actors stand on its top.
 */
public class TiledFloor {
    private SpriteSheet sheet;
    private int floorY;

    public TiledFloor(SpriteSheet sheet) {
        this.sheet = sheet;
        floorY = sheet.getHeight();
    }

    public void draw(Canvas canvas) {
        for (int x = 0; x < Game.viewWidth; x += sheet.getWidth()) {
            canvas.drawSprite(sheet, x, 0);
        }
    }

    public int getFloorY() {
        return floorY;
    }

    public void writeState(DataOutputStream os) throws IOException {
        os.writeInt(floorY);
    }

    public void readState(DataInputStream is) throws IOException {
        floorY = is.readInt();
    }
}
