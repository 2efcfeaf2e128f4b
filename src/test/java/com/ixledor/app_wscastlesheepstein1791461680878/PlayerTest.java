package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 3, 4 and 5: moving, fighting and picking up, through the game pad. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixledor")
public class PlayerTest {
    /**
     * STEP is one frame of walking: 3.0 units/s × 0.016 s = 0.048.
     */
    private static final double EPS = 1e-6, STEP = 3.0 * 0.016;

    @Test
    public void padsMoveWallsSlideBodiesBlockAndTheAssistTurns() {
        Play p = Play.mission(0);
        Game g = p.game;
        // two fingers: forward (north, -y) and strafe right (-x) at once, normalised
        p.hold(p.at(GameView.B_FWD), p.at(GameView.B_STRAFE_R));
        p.seconds(0.2);
        // Two normalised directions move x and y equally from (3.5, 25.5).
        assertEquals(25.5 - g.py, 3.5 - g.px, 1e-4);
        // 13 frames × 0.048 = 0.624, divided by √2 gives about 0.44 on each axis.
        assertTrue(3.5 - g.px > 0.4);
        // the west wall stops x at 1.07 s (y = 23.23) while y slides on north
        p.seconds(1.1);
        // x stops within one step of the wall face at 1 + PLAYER_R.
        assertEquals(1 + Game.PLAYER_R, g.px, STEP);
        assertTrue(g.py < 23.0);
        p.release();
        p.hold(p.at(GameView.B_LEFT));
        p.seconds(0.5);
        p.release();
        // From north (-π/2), 32 frames give 0.512 s, and at 2.6 rad/s that turns about 1.33 rad.
        assertEquals(-Math.PI / 2 + 2.6 * 0.512, g.pa, 0.02);

        // an enemy body blocks: walk east into the sheep at (11, 22)
        Entities.Enemy sheep = p.enemyAt(11, 22);
        p.place(9.0, 22.5, 0);
        p.hold(p.at(GameView.B_FWD));
        p.seconds(1);
        p.release();
        // The player stops with centres PLAYER_R + bodyRadius apart, within one step.
        assertEquals(Game.PLAYER_R + Game.bodyRadius(sheep.kind), sheep.x - g.px, STEP);
        // A body in the way must not set off the auto-turn.
        assertFalse(g.autoTurning);

        // the passage (13..18, 4) turns south at x = 18: forward into its end wall turns there
        p.place(16.5, 4.5, 0);
        p.hold(p.at(GameView.B_FWD));
        p.seconds(1.5);
        p.release();
        // The auto-turn ends exactly at π/2, facing +y, and walking carries on south.
        assertEquals(Math.PI / 2, g.pa, EPS);
        assertTrue(g.py > 4.6);
    }

    @Test
    public void shearsBlasterAndBaazookaAndAnEmptyWeapon() {
        Play p = Play.mission(1);
        Game g = p.game;
        Entities.Enemy sheep = p.enemyAt(11, 22);
        p.place(10.4, 22.5, 0);
        // a bare touch on the 3D view cuts with the Shears
        p.touch(android.view.MotionEvent.ACTION_DOWN, p.sky());
        p.frames(1);
        p.release();
        assertEquals(40 - 35, sheep.hp);
        p.seconds(0.5);
        p.fire();
        assertTrue(sheep.dead);
        // A sheep is worth 100.
        assertEquals(100, g.score);
        assertEquals("Sheep sentry down! +100", g.message);

        // WEAPON cycles through the weapons owned
        p.tap(GameView.B_WEAPON);
        p.frames(1);
        // With only the Shears owned, WEAPON stays on them.
        assertEquals(Game.W_SHEARS, g.weapon);
        g.hasBlaster = true;
        g.hasZooka = true;
        p.tap(GameView.B_WEAPON);
        p.frames(1);
        assertEquals("Weapon: Anti-Wool Blaster", g.message);

        Entities.Enemy next = p.enemyAt(15, 20);
        p.place(12.5, 22.5, 0);
        p.seconds(0.5);
        p.face(next);
        p.fire();
        // A Blaster shot deals 18 and spends one ball of the starting 20.
        assertEquals(40 - 18, next.hp);
        assertEquals(19, g.wool);

        p.tap(GameView.B_WEAPON);
        p.frames(1);
        assertEquals(Game.W_ZOOKA, g.weapon);
        p.seconds(0.5);
        p.fire();
        // An empty Baa-zooka only reports. It does not switch weapon by itself.
        assertEquals("Out of fluff rockets! Press WEAPON to switch.", g.message);
        g.rockets = 1;
        p.seconds(0.5);
        p.face(next);
        p.fire();
        assertEquals(0, g.rockets);
        // The rocket needs flight time before it bursts.
        p.seconds(1);
        assertTrue("the rocket's blast finishes it", next.dead);
        assertEquals(200, g.score);
        p.tap(GameView.B_WEAPON);
        p.frames(1);
        // WEAPON wraps from the Baa-zooka back to the Shears.
        assertEquals(Game.W_SHEARS, g.weapon);
    }

    @Test
    public void walkingOverPickups() {
        Play p = Play.mission(1);
        Game g = p.game;
        g.hp = 50;
        p.place(2.5, 23.5, 0);     // health snack
        p.frames(1);
        // A health snack gives 25, here taking 50 to 75.
        assertEquals(75, g.hp);
        p.place(10.5, 24.5, 0);    // anti-wool balls
        p.frames(1);
        assertEquals(30, g.wool);
        p.place(20.5, 21.5, 0);    // Blaster
        p.frames(1);
        assertTrue(g.hasBlaster);
        // Picking up a weapon also selects it.
        assertEquals(Game.W_BLASTER, g.weapon);
        p.place(27.5, 22.5, 0);    // Baa-zooka
        p.frames(1);
        assertEquals(Game.W_ZOOKA, g.weapon);
        p.place(25.5, 26.5, 0);    // fluff rockets
        p.frames(1);
        assertEquals(4, g.rockets);
        p.place(13.5, 16.5, 0);    // RED key
        p.frames(1);
        assertTrue(g.keyRed);
        p.place(15.5, 30.5, 0);    // Golden Bell worth 500
        p.frames(1);
        assertEquals(500, g.score);
        assertEquals("Golden Bell rung! +500", g.message);
        p.place(6.5, 4.5, 0);      // Golden Bell worth 250
        p.frames(1);
        assertEquals(750, g.score);
        // These two spots hold the BLUE and GOLD keys, checked together below.
        p.place(9.5, 2.5, 0);
        p.frames(1);
        p.place(27.5, 11.5, 0);
        p.frames(1);
        assertTrue(g.keyBlue && g.keyGold);
    }
}
