/*
 * Drives whole sessions through taps, back presses and Activity lifecycle changes. It covers death
 * and retry, the trip back to the menu, pausing, turning the screen, and leaving and returning to
 * the app. Two tests tear the Activity down and start a new one to check that the sound setting
 * and the best score survive a relaunch. Music changes are read back from the latest Diagnostics
 * log event.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Jobs 10 to 13: game over, pause and back, the sound setting and the best score. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixledor")
public class ScreensTest {
    /**
     * The newest event logged under Diagnostics; each music change writes one there.
     */
    private static String lastMusic() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Diagnostics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void gameOverThenRetryAtTheSameDifficultyThenMenu() {
        Play p = Play.mission(2);
        Game g = p.game;
        g.score = 300;
        // With hp 11 and the player in the sheep's sight, the loop lets at most 1000 frames (16 s)
        // pass until an attack ends the mission.
        g.hp = 11;
        p.place(9.5, 20.5, 0);                 // in sight of the south hall's sheep
        for (int f = 0; f < 1000 && g.state == Game.ST_PLAYING; f++) p.frames(1);
        assertEquals(Game.ST_DEAD, g.state);
        assertEquals(0, g.hp);
        assertEquals("music lose", lastMusic());
        // Dying with 300 points must raise the best score to 300.
        assertEquals(300, (int) Play.get(p.view, "best"));
        // RETRY must keep the difficulty (2) and reset the level, hp and score.
        p.tap(GameView.O_RETRY);
        p.frames(1);
        assertEquals(Game.ST_PLAYING, g.state);
        assertEquals(2, g.difficulty);
        assertEquals(0, g.level.index);
        assertEquals(100, g.hp);
        assertEquals(0, g.score);
        g.hp = 1;
        p.place(9.5, 20.5, 0);
        for (int f = 0; f < 1000 && g.state == Game.ST_PLAYING; f++) p.frames(1);
        // MENU from the death screen returns to the menu and logs title music again.
        p.tap(GameView.O_MENU);
        p.frames(1);
        assertEquals(Game.ST_MENU, g.state);
        assertEquals("music title", lastMusic());
    }

    @Test
    public void pauseBackAndLeavingTheApp() {
        Play p = Play.mission(1);
        Game g = p.game;
        // turning the phone keeps the mission going in the same view
        Configuration turned = new Configuration(p.controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        int width = turned.screenWidthDp;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = width;
        p.controller.configurationChange(turned);
        assertSame(p.view, Play.get(p.controller.get(), "view"));
        assertEquals(Game.ST_PLAYING, g.state);
        p.tap(GameView.B_PAUSE);
        p.frames(1);
        assertEquals(Game.ST_PAUSED, g.state);
        p.tap(GameView.O_RESUME);
        p.frames(1);
        assertEquals(Game.ST_PLAYING, g.state);
        // The first back press pauses the mission and the second resumes it.
        p.controller.get().onBackPressed();
        assertEquals(Game.ST_PAUSED, g.state);
        p.controller.get().onBackPressed();
        assertEquals(Game.ST_PLAYING, g.state);

        // leaving pauses; coming back keeps it paused until RESUME
        p.controller.pause();
        assertEquals(Game.ST_PAUSED, g.state);
        p.frames(2);
        p.controller.resume();
        p.seconds(1);
        assertEquals(Game.ST_PAUSED, g.state);
        p.tap(GameView.O_RESUME);
        p.frames(1);
        assertEquals(Game.ST_PLAYING, g.state);

        p.tap(GameView.B_PAUSE);
        p.frames(1);
        p.tap(GameView.O_QUIT);
        p.frames(1);
        assertEquals(Game.ST_MENU, g.state);
        p.tap(GameView.M_START);
        p.frames(1);
        // 1000 damage kills at once, leaving the dead end screen up.
        g.hurt(1000);
        p.frames(1);
        p.controller.get().onBackPressed();     // back on an end screen: the menu
        assertEquals(Game.ST_MENU, g.state);
        assertFalse(p.controller.get().isFinishing());
        // On the menu, back is not handled by the view, so the Activity finishes.
        p.controller.get().onBackPressed();     // back on the menu leaves the app
        assertTrue(p.controller.get().isFinishing());
    }

    @Test
    public void soundSettingIsRememberedAcrossLaunches() {
        Play p = new Play();
        Audio audio = (Audio) Play.get(p.view, "audio");
        // SOUND on the menu flips audio off; the full pause, stop and destroy then tears the first
        // launch down.
        p.tap(GameView.M_SOUND);
        assertFalse(audio.isEnabled());
        p.controller.pause().stop().destroy();

        Play again = new Play();
        Audio audio2 = (Audio) Play.get(again.view, "audio");
        assertFalse(audio2.isEnabled());
        again.tap(GameView.M_START);
        again.frames(1);
        again.tap(GameView.B_PAUSE);
        again.frames(1);
        again.tap(GameView.O_SOUND);
        assertTrue(audio2.isEnabled());
        // Reads with a default of false, so true can only come from a stored value in the
        // castle_sheepstein preferences.
        assertTrue(again.controller.get().getSharedPreferences("castle_sheepstein", Context.MODE_PRIVATE)
                .getBoolean("sound", false));
    }

    @Test
    public void bestScoreIsKeptAcrossLaunchesAndOnlyRaised() {
        Play p = Play.mission(1);
        p.game.score = 1200;
        p.game.hurt(1000);
        p.frames(1);
        assertEquals(1200, (int) Play.get(p.view, "best"));
        p.tap(GameView.O_RETRY);
        p.frames(1);
        // A later, lower score of 500 must leave the best at 1200, and the new launch below must
        // read that 1200 back.
        p.game.score = 500;
        p.game.hurt(1000);
        p.frames(1);
        assertEquals(1200, (int) Play.get(p.view, "best"));
        p.controller.pause().stop().destroy();

        Play again = new Play();
        assertEquals(1200, (int) Play.get(again.view, "best"));
    }
}
