/*
 * Loads an image by name into a sheet that is either a strip of numbered pieces or one image from
 * the resource pack or a standalone PNG. The pack index is read once into static fields, and the
 * whole pack file is then buffered in memory so images can be cut from it by offset and length.
 * Width and height are reported scaled from screen to view units, while getImage and draw work
 * with the raw images.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    private int height;
    private int width; 
    private static String[] names;
    private Image[] images;
    private static long[][] packEntries;
    private static InputStream packStream;
    private static byte[] packData;

    public SpriteSheet(Image image) {
        images = new Image[1];
        images[0] = image;
        // Scales from screen to view units: a 100-pixel image with a view width of 240 and a
        // screen width of 480 reports a width of 50.
        width = Game.viewWidth * image.getWidth() / Game.screenWidth;
        height = Game.viewHeight * image.getHeight() / Game.screenHeight;
    }

    /**
     * The width is the sum of all pieces and the height comes from the first piece, so the vector
     * must not be empty.
     */
    public SpriteSheet(Vector sprites) {
        images = new Image[sprites.size()];
        width = 0;
        for (int i = 0; i < images.length; i++) {
            images[i] = (Image) sprites.elementAt(i);
            width = width + images[i].getWidth();
        }
        width = Game.viewWidth * width / Game.screenWidth;
        height = Game.viewHeight * images[0].getHeight() / Game.screenHeight;
    }

    public static SpriteSheet load(String filename) {
        String path = null;
        int i = 1;
        boolean finished = false;
        Vector spriteImages = new Vector();

        // Pieces are tried as name_01, name_02 and so on until one fails to load, so piece 12 is
        // looked up as name_012.
        while (!finished) {
            try {
                path = "/" + filename + "_0" + i + ".png";
                spriteImages.addElement(Image.createImage(path));
            } catch (IOException e) {
                // When even the first piece is missing, the pack is checked before a single PNG.
                // path is set first so the error message names the PNG, and null is returned when
                // neither loads.
                if (i == 1) {
                    try {
                        path = "/" + filename + ".png";
                        int index;

                        if ((index = findInPack(filename)) >= 0) {
                            return new SpriteSheet(getPackImage(index));
                        } else {
                            return new SpriteSheet(Image.createImage(path));
                        }
                    } catch (IOException ee) {
                        System.out.println("Error: cannot load " + path);
                        return null;
                    }
                }
                finished = true;
            }
            i++;
        }
        // Reached only after the first piece loaded, so the vector holds at least one image.
        return new SpriteSheet(spriteImages);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        int clipLeft = g.getClipX();
        int clipRight = clipLeft + g.getClipWidth();
        // Nothing is drawn when the clip lies wholly left or right of the screen.
        if (clipRight < 0 || clipLeft > Game.screenWidth) {
            return;
        }

        int imageWidth = images[0].getWidth();
        // Only the pieces under the clip are drawn, assuming each is as wide as the first: with x
        // = 0, pieces 128 wide and a clip from 200 to 440, pieces 1 through 3 are drawn.
        int firstIndex = Game.clamp((clipLeft - x) / imageWidth, 0, images.length - 1);
        int lastIndex = Game.clamp((clipRight - x) / imageWidth, 0, images.length - 1);
        for (int i = firstIndex; i <= lastIndex; i++) {
            g.drawImage(images[i], x + imageWidth * i, y, anchor);
        }
    }

    private static Image getPackImage(int index) throws IOException {
        // Each entry holds an offset and a length into packData, which is the whole pack file,
        // header included.
        return Image.createImage(packData, (int) packEntries[index][0], (int) packEntries[index][1]);
    }

    private static int findInPack(String name) {
        // The pack index is read on the first lookup only; a missing pack leaves names empty, so
        // later lookups return -1 without retrying.
        if (names == null) {
            loadPack();
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    public static void loadPack() {
        int largestImageSize = 0;

        packStream = Game.gameInstance.getClass().getResourceAsStream("/resources.pak");
        if (packStream == null) {
            names = new String[0];
            return;
        }
        DataInputStream dataStream = new DataInputStream(packStream);
        try {
            // The header is a short count, then for each image two longs and a UTF name.
            int imageCount = dataStream.readShort();
            packEntries = new long[imageCount][2];
            names = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                packEntries[i][0] = dataStream.readLong();
                packEntries[i][1] = dataStream.readLong();
                largestImageSize = largestImageSize < packEntries[i][1] ? (int) packEntries[i][1] : largestImageSize;
                names[i] = dataStream.readUTF();
            }
            packStream.close();

            // The pack is opened a second time because the first stream has already consumed the
            // header, and the whole file is copied into packData.
            packStream = Game.gameInstance.getClass().getResourceAsStream("/resources.pak");
            dataStream = new DataInputStream(packStream);
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = dataStream.read(buffer)) != -1) {
                byteArrayOS.write(buffer, 0, bytesRead);
            }
            byteArrayOS.flush();
            packData = byteArrayOS.toByteArray();
            byteArrayOS.close();
            packStream.close();
            packStream = null;
            dataStream = null;
        } catch (IOException e) {
            // A failure after the arrays are created leaves names set, so the pack is not reloaded
            // on later lookups.
            System.out.println("Can't load pack info");
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only the first piece is returned, so a strip sheet shows just that piece through this call.
     */
    public Image getImage() {
        return images[0];
    }
}
