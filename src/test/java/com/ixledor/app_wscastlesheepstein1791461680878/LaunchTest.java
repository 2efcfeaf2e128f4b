/*
 * Launches the app, checks the title menu's first music event and some of its pixels, then picks
 * HARD and START. It then checks the new mission's state and the HUD pixels: the HP bar, the
 * crosshair and the game pad.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 and 2: the host starts the launcher Activity; HARD then START begins level 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.ixledor")
public class LaunchTest {
    @Test
    public void titleMenuThenHardMission() {
        Play p = new Play();
        assertEquals(Game.ST_MENU, p.game.state);
        // Index 0: title music must be the first event logged under Diagnostics.
        assertEquals("music title", ShadowLog.getLogsForTag("Diagnostics").get(0).msg);
        Bitmap menu = p.draw();
        // the navy menu background asset, dimmed, lies behind the title
        int bg = menu.getPixel(2, 2);
        // Blue must exceed 0x28 and beat red by more than 0x10. This is a bluish pixel, checked
        // with a margin rather than an exact colour.
        assertTrue(Integer.toHexString(bg), (bg & 0xFF) > 0x28 && (bg & 0xFF) > (bg >> 16 & 0xFF) + 0x10);
        float[] normal = p.at(GameView.M_NORMAL);
        // The point 20 px left of and 10 px above the NORMAL button's centre must carry the
        // selection colour. NORMAL is selected before any tap.
        assertEquals("NORMAL is selected", 0xFFFFD84A, menu.getPixel((int) normal[0] - 20, (int) normal[1] - 10));

        p.tap(GameView.M_HARD);
        p.tap(GameView.M_START);
        p.frames(2);
        assertEquals(Game.ST_PLAYING, p.game.state);
        assertEquals(0, p.game.level.index);
        // 2 is HARD, the third difficulty counting from M_EASY.
        assertEquals(2, p.game.difficulty);
        assertEquals(100, p.game.hp);
        assertEquals(0, p.game.score);
        assertEquals("Mission start: find the RED key in the armory!", p.game.message);
        Bitmap play = p.draw();
        assertEquals("full green HP bar", 0xFF50D060, play.getPixel(90, 12));
        RectF v = (RectF) Play.get(p.view, "viewRect");
        assertEquals("crosshair in the 3D view", 0xFFFFFFFF,
                play.getPixel((int) (v.left + v.width() * 80.5f / 160), (int) (v.top + v.height() * 60.5f / 120)));
        float[] fire = p.at(GameView.B_FIRE);
        // 12 px left of FIRE's centre must not be the colour 0xFF0B0A10, showing the pad button
        // was drawn there.
        assertNotEquals("game pad drawn", 0xFF0B0A10, play.getPixel((int) fire[0] - 12, (int) fire[1]));
    }
}
