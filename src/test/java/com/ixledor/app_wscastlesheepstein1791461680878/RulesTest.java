package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: difficulty, collision, damage and death, shots and blasts, level flow. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixledor")
public class RulesTest {
    @Test
    public void difficultyGatesPickupsByVariantAndScalesDamage() {
        Play p = new Play();
        // Pickup counts for EASY, NORMAL and HARD. hurt(10) deals 6, 10 and 14 across them.
        int[] pickups = {21, 20, 13}, hurt10 = {6, 10, 14};
        for (int d = 0; d < 3; d++) {
            p.tap(GameView.M_EASY + d);
            p.tap(GameView.M_START);
            p.frames(1);
            assertEquals(pickups[d], p.game.pickups.size());
            assertEquals("sheep and boss at any difficulty", 13, p.game.enemies.size());
            p.game.hurt(10);
            assertEquals(100 - hurt10[d], p.game.hp);
            // Quitting to the menu lets the next pass start a fresh mission.
            p.tap(GameView.B_PAUSE);
            p.frames(1);
            p.tap(GameView.O_QUIT);
            p.frames(1);
        }
    }

    @Test
    public void bodiesBlockOnlyMovesThatCloseInAndWallsBlockAtTheBoxCorners() {
        // two bodies of radius 0.5 centred 0.8 apart overlap
        assertTrue(Game.overlapBlocks(0.8, 0, 0.5, 1.2, 0, 0, 0, 0.5));
        assertFalse("backing out of an overlap", Game.overlapBlocks(0.9, 0, 0.5, 0.8, 0, 0, 0, 0.5));
        assertFalse("touching is clear", Game.overlapBlocks(1.0, 0, 0.5, 1.2, 0, 0, 0, 0.5));
        Play p = Play.mission(1);
        // The west wall face is x = 1. A box touching it is free, while x = 1.2 pushes the box
        // into the wall.
        assertFalse(p.game.blockedAt(1 + Game.PLAYER_R, 25.5, Game.PLAYER_R));
        assertTrue(p.game.blockedAt(1.2, 25.5, Game.PLAYER_R));
        // At y = 9.9 the box overlaps the door, and at 10.3 it clears it.
        assertTrue("a door is solid", p.game.blockedAt(5.5, 9.9, Game.PLAYER_R));
        assertFalse(p.game.blockedAt(5.5, 10.3, Game.PLAYER_R));
    }

    @Test
    public void deathClampsHpEndsPlayAndIgnoresLaterHits() {
        Play p = Play.mission(1);
        Game g = p.game;
        g.hp = 5;
        g.hurt(12);
        // Hit points clamp at 0 and never go negative.
        assertEquals(0, g.hp);
        assertEquals(Game.ST_DEAD, g.state);
        assertEquals("The sheep got you. Game over.", g.message);
        g.hurt(12);
        assertEquals(0, g.hp);
        g.nextLevel();                          // NEXT LEVEL does not apply here
        assertEquals(Game.ST_DEAD, g.state);
        assertEquals(0, g.level.index);
    }

    @Test
    public void shotsHitBlastsFallOffAndWallsStopTheBlaster() {
        Play p = Play.mission(1);
        Game g = p.game;
        // Only the boss stays alive.
        for (Entities.Enemy e : g.enemies) e.dead = !Level.isBoss(e.kind);  // a quiet start room
        p.place(3.5, 25.5, 0);
        g.shots.add(new Entities.Shot(Entities.SHOT_WOOL, false, 8, 3.2, 25.5, 0, 0, 1));
        p.frames(1);
        // An 8-damage shot takes 100 to 92 within the frame.
        assertEquals(92, g.hp);
        assertTrue("a shot that hits is gone", g.shots.isEmpty());

        // an enemy rocket bursting on the west wall at x = 0.99, 0.55 from the player: 14 x 0.5
        p.place(1.54, 25.5, 0);
        g.shots.add(new Entities.Shot(Entities.SHOT_ROCKET, false, 14, 1.006, 25.5, -1, 0, 1));
        p.frames(1);
        // A burst 0.55 away deals half of 14, which is 7.
        assertEquals(92 - 7, g.hp);

        // the player's rocket bursting there: 60 falling off to a 30% floor within 1.6
        Entities.Enemy near = p.enemyAt(11, 22), far = p.enemyAt(17, 25), out = p.enemyAt(15, 20);
        near.dead = far.dead = out.dead = false;
        near.x = 1.5; near.y = 24.0;            // 0.71 away
        far.x = 1.5;  far.y = 26.0;             // 1.58 away
        out.x = 3.0;  out.y = 24.5;             // 2.01 away
        g.shots.add(new Entities.Shot(Entities.SHOT_PLAYER_ROCKET, true, 70, 1.006, 24.5, -1, 0, 1));
        p.frames(1);
        // 0.71 away: 60 × (1 − 0.71/1.6) ≈ 33. 1.58 away: the 30% floor, 18. 2.01 is beyond 1.6
        // and untouched.
        assertEquals(40 - 33, near.hp);
        assertEquals(40 - 18, far.hp);
        assertEquals(40, out.hp);

        // the Blaster's ray stops at the first wall
        out.x = 8.5; out.y = 23.5;              // in the south hall, past the start room's east wall
        g.hasBlaster = true;
        g.weapon = Game.W_BLASTER;
        p.place(6.5, 23.5, 0);
        p.fire();
        // The blocked shot still spends a ball.
        assertEquals(19, g.wool);
        assertEquals(40, out.hp);
    }
}
