/*
 * Checks her movement in a round: real key events through the canvas, direct key handler calls,
 * jumping only from state 0, the landing squat, clamping to the scene width, the enemy pushing her
 * and contact damage to the enemy. Setup freezes the enemy with a move speed of 0 and records the
 * floor y. The first test sends keys and sleeps while the running game loop moves her, taking the
 * lock only to read. The other tests call update themselves under the lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoundTest {
    private LadyPlayer lady;
    private Enemy enemy;
    private int floor;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /**
     * A new round with no falling items and the enemy standing far off at the right edge.
     */
    @Before
    public void startRound() {
        synchronized (Game.class) {
            Emulator.startRound();
            lady = Game.activeActor;
            enemy = (Enemy) Game.actors.elementAt(0);
            enemy.moveSpeed = 0;
            floor = Game.cookingScene.getFloorY();
        }
    }

    /**
     * Turns a game action into the canvas key code and sends it as a press or a release.
     */
    private void key(int action, boolean pressed) {
        Canvas canvas = Game.gameInstance.canvas;
        if (pressed) {
            Game.gameInstance.canvas.keyPressed(canvas.getKeyCode(action));
        } else {
            Game.gameInstance.canvas.keyReleased(canvas.getKeyCode(action));
        }
    }

    @Test
    public void keysWalkAndJumpAndSheLandsOnTheFloor() throws Exception {
        int startX = lady.position.x;
        key(Canvas.RIGHT, true);
        // Holding right for 400 ms must carry her more than 20 pixels. After release walkDir is
        // back to 0 but facing stays 1.
        Thread.sleep(400);
        key(Canvas.RIGHT, false);
        synchronized (Game.class) {
            assertTrue(lady.position.x > startX + 20);
            assertEquals(0, lady.walkDir);
            assertEquals(1, lady.facing);
        }
        key(Canvas.UP, true);
        key(Canvas.UP, false);
        // A larger y is higher here. The peak is the largest y seen over 2 s, which must exceed
        // the floor by more than 20, and by the end she must be back exactly on the floor.
        int highest = floor;
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(30);
            synchronized (Game.class) {
                // Painting under the lock every 30 ms samples her height between game steps.
                Emulator.paintScreen();
                highest = Math.max(highest, lady.position.y);
            }
        }
        synchronized (Game.class) {
            assertTrue(highest > floor + 20);
            assertEquals(floor, lady.position.y);
            assertEquals(0, lady.spawnState);
            assertEquals(0, lady.mode);
        }
    }

    @Test
    public void releasingOneDirectionKeepsTheOther() {
        synchronized (Game.class) {
            lady.onKeyPressed(Canvas.RIGHT, 0);
            // Releasing left while right is held leaves walkDir at 1, and only releasing right
            // stops her.
            lady.onKeyReleased(Canvas.LEFT, 0);
            assertEquals(1, lady.walkDir);
            lady.onKeyReleased(Canvas.RIGHT, 0);
            assertEquals(0, lady.walkDir);
        }
    }

    @Test
    public void aJumpStartsOnlyFromMode0() {
        synchronized (Game.class) {
            // In state -1 an UP press gives mode 2, and only in state 0 does it give mode 1.
            lady.setState(-1);
            lady.onKeyPressed(Canvas.UP, 0);
            assertEquals(2, lady.mode);
            lady.setState(0);
            lady.onKeyPressed(Canvas.UP, 0);
            assertEquals(1, lady.mode);
        }
    }

    @Test
    public void sheLandsOnTheFloorAndTheSquatEndsAfter100ms() throws Exception {
        synchronized (Game.class) {
            lady.setState(-1);
            // She starts 5 pixels above the floor. One scene update must snap her onto it with
            // squat frame 11, and after 150 ms, more than the 100 ms squat, an update shows frame
            // 7.
            lady.setY(floor - 5);
            Game.cookingScene.update();
            assertEquals(0, lady.spawnState);
            assertEquals(floor, lady.position.y);
            assertEquals(11, lady.bodyAnim.frameIndices[0]);
            Thread.sleep(150);
            lady.update();
            assertEquals(7, lady.bodyAnim.frameIndices[0]);
        }
    }

    @Test
    public void sheIsKeptInsideTheSceneButTheEnemyIsNot() {
        synchronized (Game.class) {
            // At x 250 she is clamped to the view width minus her own width, the enemy stays at
            // 250, and -20 is clamped to 0.
            lady.setX(250);
            enemy.setX(250);
            Game.cookingScene.update();
            assertEquals(Game.viewWidth - lady.position.width, lady.position.x);
            assertEquals(250, enemy.position.x);
            lady.setX(-20);
            Game.cookingScene.update();
            assertEquals(0, lady.position.x);
        }
    }

    @Test
    public void theEnemyPushesHerWhenSheStandsFacingItsWay() {
        synchronized (Game.class) {
            // Both face left, with the enemy 10 pixels to her left. One update must move her
            // exactly 15 pixels further left.
            lady.move(-1);
            lady.move(0);
            lady.setX(30);
            enemy.move(-1);
            enemy.setX(lady.position.x - 10);
            int x = lady.position.x;
            lady.update();
            assertEquals(x - 15, lady.position.x);
        }
    }

    @Test
    public void walkingAgainstTheEnemyCostsItHealthAfter300ms() {
        synchronized (Game.class) {
            // She walks right into the enemy, which faces her and touches her right edge. The
            // first update only alerts it at 300 health.
            lady.move(1);
            lady.setX(30);
            enemy.move(-1);
            enemy.setX(lady.position.x + lady.position.width);
            lady.update();
            assertTrue(enemy.alerted);
            assertEquals(300, enemy.health);
            // Moving hitTime back 301 ms makes the 300 ms wait elapse without sleeping, so the
            // next update takes 100 health.
            enemy.hitTime -= 301;
            lady.update();
            assertEquals(200, enemy.health);
        }
    }
}
