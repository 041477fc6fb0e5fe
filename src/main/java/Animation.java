/*
 * Plays a strip animation from a SpriteSheet whose first image holds frameCount equal-width frames
 * side by side. init must run first: it fixes the frame size and installs a default sequence that
 * shows each frame in turn for 50 time units. setFrames swaps in another sequence, update steps
 * through it by elapsed time, setPosition maps world coordinates to the screen, and draw clips to
 * one frame before drawing it, mirrored when direction is 1. writeState and readState store the
 * sequence and playback position in the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Animation {
    /**
     * Positions into the sheet, played in list order; frameDurations holds the matching time each
     * one stays up, so both lists must be the same length.
     */
    public int[] frameIndices;
    public int[] frameDurations;
    public long frameStart;
    private int frameWidth, frameHeight;
    private SpriteSheet sprite;
    public int frame;
    private int drawX, drawY;
    public int direction;
    public int frameCount;
    private boolean reversed;
    public boolean loop = true;
    public boolean paused = false;

    private void allocateFrames() {
        frameIndices = new int[frameCount];
        frameDurations = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameIndices[i] = i;
            frameDurations[i] = 50;
        }
        frameStart = 0;
    }

    public void setPosition(int x, int y) {
        // The y value is flipped against Game.screenHeight, so a larger world y lands higher on
        // the screen.
        drawX = Canvas.toScreenX(x);
        drawY = Game.screenHeight - Canvas.toScreenY(y);
    }

    public void draw(Canvas g) {
        int actualFrame = frameIndices[frame];
        // Shifts the whole image left so the wanted frame starts at drawX: with a 140-pixel image
        // of 14 frames and frame 3, the offset is (3 * 140) / 14 = 30.
        int xOffset = drawX - actualFrame * sprite.getImage().getWidth() / frameCount;

        int imageY = drawY + frameHeight;

        // direction 1 draws the frame mirrored
        if (direction == 1) {
            imageY = drawY;
            xOffset = drawX - (frameCount - 1 - actualFrame) * sprite.getImage().getWidth() / frameCount;
        }

        imageY = reversed ? drawY : drawY;

        // The clip is one frame wide and ends at drawY, matching the bottom-left anchor, so
        // neighbouring frames of the strip stay hidden.
        g.getGraphics().setClip(drawX, drawY - frameHeight, frameWidth, frameHeight);

        if (direction == 1) {
            // The mirrored case draws only the frame's own region, taken from x = frame * width /
            // frameCount, and flips it with TRANS_MIRROR.
            g.getGraphics().drawRegion(sprite.getImage(), actualFrame * sprite.getImage().getWidth() / frameCount, 0, frameWidth, frameHeight, Sprite.TRANS_MIRROR, drawX, drawY,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.getGraphics().drawImage(sprite.getImage(), xOffset, imageY, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Restores the full view clip so later drawing is not confined to this frame.
        g.setClip(0, 0, Game.viewWidth, Game.viewHeight);
    }

    public void setFrames(int[] frameList, int[] frameDurationsList, long startTime) {
        this.frameIndices = frameList;
        this.frameDurations = frameDurationsList;
        this.frameStart = startTime;
        frame = 0;
    }

    public void update(long currentTime) {
        // At most one frame is advanced per call, even when several durations have passed since
        // frameStart.
        if (currentTime - frameStart > frameDurations[frame]) {
            frame++;
            frameStart = currentTime;
        }
        if (frame >= frameIndices.length) {
            if (loop) {
                frame = 0;
            } else {
                // A non-looping sequence holds its last entry instead of wrapping to the first.
                frame = frameIndices.length - 1;
            }
        }
    }

    public int getSpriteHeight() {
        return sprite.getHeight();
    }

    public int getFrameWidth() {
        // Uses the sheet's view-scaled width, so this can differ from frameWidth, which is in
        // image pixels.
        return sprite.getWidth() / frameCount;
    }

    public void init(SpriteSheet sprite, int frameCount, boolean reversed) {
        this.reversed = reversed;
        this.frameWidth = sprite.getImage().getWidth() / frameCount;
        this.frameHeight = sprite.getImage().getHeight();
        this.sprite = sprite;
        this.frameCount = frameCount;
        allocateFrames();
    }

    /**
     * No range check is done: frameIndex must be valid for the current frameIndices before the
     * next update or draw.
     */
    public void setFrame(int frameIndex, long startTime) {
        this.frame = frameIndex;
        this.frameStart = startTime;
    }

    public void writeState(DataOutputStream os) throws IOException {
        // Each list length is written as one byte and read back as a signed byte, so a list must
        // stay at or below 127 entries to round-trip.
        os.writeByte(frameIndices.length);
        for (int i = 0; i < frameIndices.length; i++) {
            os.writeInt(frameIndices[i]);
        }
        os.writeByte(frameDurations.length);
        for (int i = 0; i < frameDurations.length; i++) {
            os.writeInt(frameDurations[i]);
        }
        os.writeLong(frameStart);
        os.writeInt(frame);
        os.writeInt(direction);
    }

    public void readState(DataInputStream is) throws IOException {
        int count = is.readByte();
        frameIndices = new int[count];
        for (int i = 0; i < count; i++) {
            frameIndices[i] = is.readInt();
        }
        count = is.readByte();
        frameDurations = new int[count];
        for (int i = 0; i < count; i++) {
            frameDurations[i] = is.readInt();
        }
        frameStart = is.readLong();
        frame = is.readInt();
        direction = is.readInt();
    }
}
