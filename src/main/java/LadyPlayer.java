/*
 * Drives the player character: an Actor with a body, steam, explosion and rotation animation, plus
 * a small hit box kept beside her on the side she looks toward. Each update first runs the Actor
 * update, then ends squats, stuns and spins whose time has run out. Next it resolves contact with
 * the first overlapping actor, which may push her, alert the enemy or cost it health, and with
 * hazards, which spin or stun her and set the side menu. draw picks the rotation animation while
 * spinning, the body animation when mode is non-zero, or the Actor drawing otherwise, then
 * overlays steam and explosion. writeState and readState append her fields after the Actor's in
 * one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LadyPlayer extends Actor {
    /**
     * Each frames array lists sheet positions for one pose and its delays array gives how long
     * each stays up. The long final delays hold the last pose in place.
     */
    private int[] stunFrames = {8, 9, 10}, stunDelays = {100, 100, 100};
    private int[] flyFrames = {0, 1, 2, 3, 4, 5}, flyDelays = {200, 200, 200, 200, 200, 20000};
    private int[] idleFrames = {7, 0, 1, 2, 3, 4, 5, 6}, idleDelays = {8, 8, 8, 8, 8, 8, 8, 8};
    private int[] walkFrames = {11, 12}, walkDelays = {100, 10000};
    private int[] jumpFrames = {13}, jumpDelays = {10000};
    /**
     * Landing has no delays list of its own and is played with jumpDelays.
     */
    private int[] landFrames = {11};
    private int state;
    private boolean squatting;
    private long squatStartTime;
    public boolean hideHud;
    private Bounds bounds;
    private CollisionChecker collisionChecker;
    public Animation steamAnim = new Animation();
    private int[] steamFrames = {0, 1, 2, 3}, steamDelays = {300, 300, 300, 300};
    private Animation rotateAnim = new Animation();

    public LadyPlayer(Level level, CollisionChecker collisionChecker) {
        super(level);
        loadAnim(super.bodyAnim, level, "lady_with_rotation", 14, true);
        loadAnim(steamAnim, level, "steam", 4, false);
        loadAnim(super.explosionAnim, level, "explosion", 8, false);
        loadAnim(rotateAnim, level, "lady_padaet_with_rotation", 6, true);
        steamAnim.setFrames(steamFrames, steamDelays, Game.currentTime());
        // bounds must exist before setSpinning and setX run below, because setX calls
        // updateBounds, which writes into it.
        bounds = new Bounds(0, 0, 15, 10);
        setSpinning(false, 0);
        this.collisionChecker = collisionChecker;
        setX(108);
        super.speed = 60;
        updateBounds();
        // Puts the box flush with her right edge whatever lookDir holds at this point.
        bounds.x = position.x + position.width - bounds.width;
    }

    public void draw(Canvas g) {
        int shadowOffset;
        // The shadow shifts with facing so it stays under the body when the sprite is mirrored.
        if (super.facing == 1) {
            shadowOffset = -12;
        } else {
            shadowOffset = -2;
        }

        // The shadow lies on the floor, not at her own y.
        g.drawSprite(CookingScene.shadowImage, position.x + shadowOffset, CookingScene.instance.getFloorY() - 10);

        if (spinning) {
            int x = position.x;
            int y = position.y;
            rotateAnim.update(Game.currentTime());
            rotateAnim.setPosition(x - position.width / 2, y);
            // Facing left plays the rotation mirrored; the lookDir set here decides which side
            // updateBounds puts the hit box on at the next setX or setY.
            if (super.facing == -1) {
                rotateAnim.direction = 1;
                super.lookDir = -1;
            } else if (super.facing == 1) {
                rotateAnim.direction = 0;
                super.lookDir = 1;
            }
            rotateAnim.draw(g);
            if (Game.debugMode != 0) {
                g.setColor(0x000000);
                g.drawRect(x, y, position.width, position.height);
            }
        } else if (super.mode != 0) {
            int x = position.x;
            int y = position.y;
            super.bodyAnim.update(Game.currentTime());
            super.bodyAnim.setPosition(x - position.width / 2, y);
            // Here walkDir, not facing, picks the mirroring, and a walkDir of 0 keeps the previous
            // direction.
            if (super.walkDir == -1) {
                super.bodyAnim.direction = 1;
                super.lookDir = -1;
            } else if (super.walkDir == 1) {
                super.bodyAnim.direction = 0;
                super.lookDir = 1;
            }
            super.bodyAnim.draw(g);
            if (Game.debugMode != 0) {
                g.setColor(0x000000);
                g.drawRect(x, y, position.width, position.height);
            }
        } else {
            super.draw(g);
        }

        if (super.hovering && !super.spinning) {
            // Steam is centred under the hit box, 15 units below its far edge.
            int yOffset = bounds.y + bounds.height + 15;
            steamAnim.update(Game.currentTime());
            steamAnim.setPosition(bounds.x + bounds.width / 2 - steamAnim.getFrameWidth() / 2, yOffset);
            steamAnim.draw(g);
        }

        // The explosion is hidden while spinning or when hideHud is set.
        if (super.exploding && !super.spinning && !hideHud) {
            int yOffset = bounds.y + bounds.height;
            super.explosionAnim.update(Game.currentTime());
            super.explosionAnim.setPosition(bounds.x + bounds.width / 2 - super.explosionAnim.getFrameWidth() / 2, yOffset);
            super.explosionAnim.draw(g);
        }

        if (Game.debugMode != 0) {
            g.setColor(0x000000);
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void update() {
        super.update();

        // Moving costs double speed whenever mode is non-zero.
        if (super.mode != 0) {
            moveSpeed = 200;
        } else {
            moveSpeed = 100;
        }

        if (super.mode == 1) {
            // While the walk pose is on its second frame and state is 0, the timer and
            // lastJumpKeyTime are reset on every update.
            if (super.bodyAnim.frame == 1) {
                if (state == 0) {
                    super.timer = 300;
                    lastJumpKeyTime = Game.currentTime();
                }
            }
        }

        // A landing squat lasts just over 100 time units, then the idle sequence resumes from its
        // second entry, skipping the leading pose 7.
        if (squatting && Game.currentTime() - squatStartTime > 100) {
            System.out.print("squated" + squatting);
            super.bodyAnim.setFrames(idleFrames, idleDelays, idleTime);
            super.bodyAnim.frame = 1;
            squatting = false;
        }

        if (super.stunned && Game.currentTime() - stunStartTime > stunDuration) {
            setStunned(false);
        }

        // Once a spin outlasts spinDuration, the cooking scene is restarted.
        if (super.spinning && Game.currentTime() - spinStartTime > spinDuration) {
            Game.cookingScene.restart(true, true);
        }

        Vector overlaps = findOverlapping(Game.actors, bounds);
        if (!overlaps.isEmpty()) {
            // Only the first overlapping actor is handled, and only when it is an Enemy.
            Actor other = (Actor) overlaps.elementAt(0);
            if (other instanceof Enemy) {
                Enemy enemy = (Enemy) other;
                if (!enemy.aggressive && !super.spinning && enemy.health <= 0) {
                    // A spent, non-aggressive enemy turns aggressive only when she is in mode 0,
                    // not spinning, and Game.random(10000) comes back odd.
                    if (Game.random(10000) % 2 != 0 && super.mode == 0) {
                        enemy.setAggressive(true);
                    }
                }

                // When she stands still or walks the same way as the enemy, the enemy is calmed,
                // and she is pushed 15 units along its walk direction if she faces that way or has
                // a facing of 0.
                if (walkDir == 0 || walkDir == enemy.walkDir) {
                    enemy.setAlerted(false);

                    if (walkDir == 0 && facing == enemy.walkDir) {
                        setX(position.x + enemy.walkDir * 15);
                        if (enemy.position.x + enemy.position.width > position.x) {
                            // no-op
                        }
                    } else if (facing == 0) {
                        setX(position.x + enemy.walkDir * 15);
                    }
                } else {
                    if (!enemy.alerted) {
                        enemy.setAlerted(true);
                    }
                    // Meeting the enemy head on alerts it. Once alerted and more than 300 time
                    // units past its hitTime, it loses 100 health on each update it still has
                    // health.
                    if (enemy.alerted && Game.currentTime() - enemy.hitTime > 300) {
                        if (enemy.health > 0) {
                            enemy.health -= 100;
                        }
                    }
                }
            }
        } else {
            // Requires Game.actors to hold at least one element (the enemy); elementAt(0) on an
            // empty Vector throws.
            Enemy e = (Enemy) Game.actors.elementAt(0);
            // With no overlap, the first actor in Game.actors is cast to Enemy and calmed.
            if (e.alerted) {
                e.setAlerted(false);
            }
        }

        overlaps = findOverlapping(HazardManager.hazards, bounds);
        // Hazards are ignored while spinning, exploding or once the round is over.
        if (overlaps.size() > 0 && !super.spinning && !super.exploding && !CookingScene.roundOver) {
            // Every overlapping hazard is handled in turn, and each one except kind 15 leaves her
            // stunned.
            for (int i = 0; i < overlaps.size(); i++) {
                Actor a = (Actor) overlaps.elementAt(i);
                if (a instanceof Hazard) {
                    Hazard h = (Hazard) a;
                    if (h instanceof Bomb) {
                        if (((Bomb) h).isLit()) {
                            // A lit bomb ends the whole update, so hazards after it in the list
                            // are not processed this frame.
                            return;
                        }
                    }
                    boolean damaged = collisionChecker.checkCollision(h);
                    HazardManager.recordHit(h);

                    if (h.kind == 14) {
                        CookingScene.sideMenu.setValue(3);
                    } else {
                        // The side menu gets the cook value divided by 25, so a value of 80 shows
                        // 3; kind 14 always shows 3.
                        CookingScene.sideMenu.setValue(CookingScene.instance.cookButton.getValue() / 25);
                    }

                    if (h.kind == 15) {
                        setSpinning(true, 0);
                        Game.playSound(Game.musicNames[0], 2);
                    } else if ((h.flags & 1) > 0) {
                        setStunned(true);
                        if (CookingScene.instance.cookButton.getValue() > 75) {
                            Game.playSound(Game.musicNames[3], 2);
                        } else {
                            Game.playSound(Game.musicNames[7], 2);
                        }
                    } else if (damaged) {
                        setStunned(true);
                        // A damaging hit plays its sound only when Game.random(3) returns 0.
                        if (Game.random(3) == 0) {
                            Game.playSound(Game.musicNames[4], 2);
                        }
                    } else {
                        setStunned(true);
                    }
                }
            }
        }
    }

    /**
     * Input is dropped while spinning, exploding, locked or once the round is over.
     */
    public void onKeyPressed(int action, int key) {
        long now = Game.currentTime();
        if (super.spinning || super.exploding || inputLocked || CookingScene.roundOver) {
            return;
        }

        // game action LEFT or key 1
        if (action == 2 || key == '1') {
            lastMoveKeyTime = now;
            move(-1);
        }

        // game action RIGHT or key 3
        if (action == 5 || key == '3') {
            lastMoveKeyTime = now;
            move(1);
        }

        // game action UP or keys 1 and 3
        if (action == 1 || key == '1' || key == '3') {
            lastJumpKeyTime = now;
            // A jump starts only from mode 0, and airTime restarts at 0.
            if (super.mode == 0) {
                onStateChanged(1);
                airTime = 0;
            }
        }
    }

    /**
     * Releases stop walking only if she is still walking in the released direction, so letting go
     * of left after pressing right leaves the right walk running. Releases are not blocked by
     * spinning or locks.
     */
    public void onKeyReleased(int action, int key) {
        if (action == 2 || key == '1') {
            if (walkDir == -1) {
                move(0);
            }
        }

        if (action == 5 || key == '3') {
            if (walkDir == 1) {
                move(0);
            }
        }
    }

    /**
     * Overridden so the hit box follows every horizontal move.
     */
    public void setX(int value) {
        super.setX(value);
        updateBounds();
    }

    /**
     * Facing right with x = 100 and width 20, the box starts at 115. Facing left with a box width
     * of 15, it starts at 100 - 15 + 10 = 95. Any other lookDir leaves x unchanged. The box top
     * always sits at her vertical midpoint.
     */
    private void updateBounds() {
        if (super.lookDir == -1) {
            bounds.x = position.x - bounds.width + 10;
        } else if (super.lookDir == 1) {
            bounds.x = position.x + position.width - 5;
        }
        bounds.y = position.y + position.height / 2;
    }

    public void setY(int value) {
        super.setY(value);
        updateBounds();
    }

    public void setSpinning(boolean s, int direction) {
        super.spinning = s;
        if (s) {
            // A direction of 0 keeps her current facing.
            if (direction != 0) {
                super.facing = direction;
            }
            // The rotation plays the fly sequence from now, and spinStartTime starts the clock
            // that update checks against spinDuration.
            rotateAnim.setFrames(flyFrames, flyDelays, Game.currentTime());
            spinStartTime = Game.currentTime();
            Game.setHudState(1);
        } else {
            Game.setHudState(0);
        }
    }

    public void onStateChanged(int newState) {
        // The Actor handles the change first, so the mode tested below is already the new one.
        super.onStateChanged(newState);
        if (super.mode == 1) {
            state = 0;
            super.timer = 0;
            super.bodyAnim.setFrames(walkFrames, walkDelays, Game.currentTime());
        } else if (newState == -1) {
            super.bodyAnim.setFrames(jumpFrames, jumpDelays, Game.currentTime());
        } else if (newState == 0) {
            super.bodyAnim.setFrames(landFrames, jumpDelays, Game.currentTime());
            // Landing starts the squat that update ends after 100 time units.
            squatStartTime = Game.currentTime();
            squatting = true;
        }
    }

    /**
     * Ends a squat at once, with the same steps update uses when the squat times out.
     */
    public void stopSquat() {
        super.bodyAnim.setFrames(idleFrames, idleDelays, idleTime);
        super.bodyAnim.frame = 1;
        squatting = false;
    }

    public void setHovering(boolean v) {
        super.hovering = v;
        if (super.hovering) {
            super.hoverStartTime = Game.currentTime();
        }
    }

    private void setStunned(boolean v) {
        super.stunned = v;
        if (v) {
            super.bodyAnim.setFrames(stunFrames, stunDelays, Game.currentTime());
            stunStartTime = Game.currentTime();
        } else {
            // Clearing the stun restarts the idle sequence from idleTime, not from now.
            super.bodyAnim.setFrames(idleFrames, idleDelays, idleTime);
        }
    }

    public void writeState(DataOutputStream os) throws IOException {
        // Fields must be written in exactly the order readState reads them, after the Actor's own
        // state.
        super.writeState(os);
        os.writeBoolean(super.onGround);
        os.writeLong(stunStartTime);
        os.writeLong(spinStartTime);
        os.writeLong(super.hoverStartTime);
        os.writeLong(super.actionStartTime);
        os.writeBoolean(inputLocked);
        os.writeBoolean(super.stunned);
        os.writeBoolean(super.spinning);
        os.writeBoolean(super.hovering);
        os.writeBoolean(super.exploding);
        os.writeBoolean(squatting);
        os.writeLong(squatStartTime);
        os.writeBoolean(hideHud);
        bounds.writeState(os);
        os.writeInt(collisionChecker.hitCount);
        steamAnim.writeState(os);
        rotateAnim.writeState(os);
        super.explosionAnim.writeState(os);
    }

    public void readState(DataInputStream is) throws IOException {
        super.readState(is);
        super.onGround = is.readBoolean();
        stunStartTime = is.readLong();
        spinStartTime = is.readLong();
        super.hoverStartTime = is.readLong();
        super.actionStartTime = is.readLong();
        inputLocked = is.readBoolean();
        super.stunned = is.readBoolean();
        super.spinning = is.readBoolean();
        super.hovering = is.readBoolean();
        super.exploding = is.readBoolean();
        squatting = is.readBoolean();
        squatStartTime = is.readLong();
        hideHud = is.readBoolean();
        bounds.readState(is);
        // The collision checker's hit count is restored here too, so a saved stream carries it
        // with the player.
        collisionChecker.hitCount = is.readInt();
        steamAnim.readState(is);
        rotateAnim.readState(is);
        super.explosionAnim.readState(is);
    }
}
