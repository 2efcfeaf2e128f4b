/*
 * Robolectric tests that drive the game through the Play harness: they place the player, tap or
 * hold on-screen buttons, advance frames or seconds, then check Game fields and messages. They
 * cover locked doors and secret walls, sheep noticing the player by line of sight and wearing down
 * hp, each of the three boss fights, and what carries over when a cleared level leads to the next.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Jobs 6, 7, 8 and 9: doors and secrets, sheep sentries, the three bosses, level progress. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixledor")
public class WorldTest {
    @Test
    public void doorsKeysAndSecretWalls() {
        Play p = Play.mission(1);
        Game g = p.game;
        p.place(5.5, 10.5, -Math.PI / 2);      // below the red door at (5, 9)
        p.tap(GameView.B_USE);
        p.frames(1);
        assertEquals("Locked. You need the RED key.", g.message);
        // Facing -π/2 moves the player toward smaller y, so without the key the door at row 9 must
        // stop them before 9.2.
        p.hold(p.at(GameView.B_FWD));
        p.seconds(0.5);
        p.release();
        assertTrue(g.py > 9.2);
        // The key is set directly, so bumping into the door is enough to unlock it, turn its tile
        // to floor and let the player pass.
        g.keyRed = true;
        p.hold(p.at(GameView.B_FWD));
        p.seconds(0.6);
        p.release();
        assertEquals("RED door unlocked!", g.message);
        assertEquals(Level.T_FLOOR, g.level.get(5, 9));
        assertTrue("walked through", g.py < 9);

        p.place(15.5, 27.5, Math.PI / 2);      // facing the secret wall at (15, 28)
        p.tap(GameView.B_USE);
        p.frames(1);
        assertEquals(100, g.score);
        assertEquals("A hidden passage slides open! +100", g.message);
        assertFalse(g.level.solid(15, 28));
        // A plain wall gives no points, so the score must stay at the 100 from the secret passage.
        p.place(9.5, 26.5, Math.PI / 2);       // a plain wall
        p.tap(GameView.B_USE);
        p.frames(1);
        assertEquals("Nothing to use here.", g.message);
        assertEquals(100, g.score);
    }

    @Test
    public void sheepNoticeInSightCloseInAndShootHarderOnHard() {
        Play p = Play.mission(2);
        Game g = p.game;
        // One sheep is in view of the spot the player is placed at and the other is behind a wall.
        Entities.Enemy seen = p.enemyAt(11, 22), walled = p.enemyAt(12, 17);
        p.place(9.5, 20.5, 0);
        p.frames(1);
        assertTrue(seen.alerted);
        assertFalse("a wall hides the mid chamber", walled.alerted);
        p.seconds(3);
        assertEquals(Game.ST_PLAYING, g.state);
        double d = Math.hypot(seen.x - g.px, seen.y - g.py);
        // After three seconds the alerted sheep must have moved to within 2.3 units of the player.
        assertTrue("closed in to " + d, d < 2.3);
        assertTrue(g.hp < 100);
        // The lost hp must be a whole multiple of 11, the amount this test expects each wool hit
        // to remove.
        assertEquals("each wool hit is 8 x 1.4", 0, (100 - g.hp) % 11);
    }

    /** Walks into the boss arena at (x, y), sees the boss wake and make its first three attacks, then fells it. */
    private static void fight(Play p, double x, double y, String name, String... attacks) {
        p.place(x, y, -Math.PI / 2);
        p.frames(1);
        assertTrue(p.game.bossAwake);
        assertEquals(name + " ACTIVATED!", p.game.message);
        assertTrue(Play.logged("music boss"));
        Set<String> seen = new HashSet<>();
        Entities.Enemy boss = p.game.currentBoss();
        // Frames run until the boss reaches its third pattern, with a 2000-frame cap so a stuck
        // fight ends the loop; hp is refilled each frame so the player outlives it.
        for (int f = 0; f < 2000 && boss.pattern < 3; f++) {
            p.frames(1);
            seen.add(p.game.message);
            p.game.hp = 100;
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(attacks)));
        int score = p.game.score;
        p.killBoss();
        // Felling a boss is worth exactly 2000 points.
        assertEquals(score + 2000, p.game.score);
    }

    @Test
    public void eachBossWakesAttacksInItsPatternAndFalls() {
        Play p = Play.mission(0);
        fight(p, 25.5, 8.5, "ROBOTIC MECHA-SHEEP", "Rocket hooves!", "Cartoon laser!", "Wool burst!");
        assertEquals(Game.ST_LEVEL_CLEAR, p.game.state);
        // O_NEXT moves on to the next level, and the same Play carries into the next fight.
        p.tap(GameView.O_NEXT);
        p.frames(1);
        fight(p, 25.5, 18.5, "IRON EWE", "Wool volley!", "Armoured charge! Step aside!",
                "Armour ring! Keep your distance!");
        p.tap(GameView.O_NEXT);
        p.frames(1);
        fight(p, 19.5, 11.5, "RAM-MARSHAL BLEATZER", "Blink! Then laser!", "Triple laser!", "Rocket salvo!");
        assertEquals(Game.ST_WIN, p.game.state);
    }

    @Test
    public void clearedLevelsLeadOnWithHpRefilledAndGearAndScoreKept() {
        Play p = Play.mission(1);
        Game g = p.game;
        g.hp = 30;
        g.score = 650;
        g.hasZooka = true;
        g.rockets = 3;
        g.keyRed = true;
        p.place(25.5, 5.5, -Math.PI / 2);
        p.killBoss();
        assertEquals("ROBOTIC MECHA-SHEEP is down! LEVEL 1 CLEARED.", g.message);
        p.tap(GameView.O_NEXT);
        p.frames(1);
        assertEquals(1, g.level.index);
        assertEquals(Level.THEME_SEWER, g.level.theme);
        assertEquals(100, g.hp);
        // 650 plus 2000 for the first boss gives 2650.
        assertEquals(2650, g.score);
        assertTrue(g.hasZooka && g.hasBlaster);
        assertEquals(3, g.rockets);
        // Gear, rockets and score carry over, but keys are cleared on entering a new level.
        assertFalse("keys belong to their level", g.keyRed);

        p.place(26.5, 19.5, -Math.PI / 2);
        p.killBoss();
        p.tap(GameView.O_NEXT);
        p.frames(1);
        assertEquals(2, g.level.index);
        assertEquals(Level.THEME_BATTLE, g.level.theme);
        p.place(19.5, 10.5, -Math.PI / 2);
        p.killBoss();
        assertEquals(Game.ST_WIN, g.state);
        assertEquals("The last Ram-Marshal has fallen!", g.message);
        // The best score is 2650 plus 2000 for each of the last two bosses, 6650.
        assertEquals(6650, (int) Play.get(p.view, "best"));
    }
}
