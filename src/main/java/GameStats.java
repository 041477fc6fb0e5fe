/*
 * Keeps the round's hit count in one static field, which HazardManager.recordHit raises.
 * resetStats zeroes it, and the state methods move it as one int.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Counts the items she touched in the round.
 */
public class GameStats {
    public static int hits;

    public static void resetStats() {
        hits = 0;
    }

    public static void writeState(DataOutputStream os) throws IOException {
        os.writeInt(hits);
    }

    public static void readState(DataInputStream is) throws IOException {
        hits = is.readInt();
    }
}
