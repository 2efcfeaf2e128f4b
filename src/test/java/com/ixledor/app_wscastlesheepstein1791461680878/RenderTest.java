/*
 * Draws frames and reads the renderer's low-resolution pixel buffer. It checks sprite occlusion by
 * comparing a frame with a sheep alive and then dead, and checks pixels for the crosshair, the
 * weapon grip and the damage tint. It then plays through two boss kills to show each level's own
 * ceiling and floor, and it reads the boss bar from the full-size bitmap.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Job 15: the 3D view, the weapon, crosshair and damage tint, the HUD and the boss bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.ixledor")
public class RenderTest {
    private static int[] frame(Play p) {
        p.draw();
        // The same buf is redrawn on the next frame, so the copy keeps this frame for later
        // comparison.
        return ((Renderer) Play.get(p.view, "renderer")).buf.clone();
    }

    private static int px(int[] buf, int x, int y) {
        // Row-major layout with BW pixels per row.
        return buf[y * Renderer.BW + x];
    }

    @Test
    public void viewHidesSpritesBehindWallsAndDrawsWeaponCrosshairAndTint() {
        Play p = Play.mission(1);
        Game g = p.game;
        Entities.Enemy sheep = p.enemyAt(11, 22);
        p.place(4.5, 23.5, 0);                 // facing the start room's east wall at x = 7
        sheep.x = 9.5;
        sheep.y = 23.5;                        // just behind it
        int[] behind = frame(p);
        sheep.dead = true;
        // If the frame is unchanged after the sheep is marked dead, its sprite did not show, so
        // the wall must have hidden it.
        assertArrayEquals("hidden by the wall", frame(p), behind);
        sheep.dead = false;
        sheep.x = 6.0;                         // in front of it
        int[] inFront = frame(p);
        sheep.dead = true;
        assertFalse("drawn in front of the wall", Arrays.equals(frame(p), inFront));

        assertEquals("crosshair", 0xFFFFFFFF, px(behind, 80, 60));
        assertEquals("Shears ring grip", 0xFFD03020, px(behind, 112, 108));
        g.hasBlaster = true;
        g.weapon = Game.W_BLASTER;
        assertEquals("Blaster grip", 0xFF1E2A3A, px(frame(p), 112, 108));
        // Any hit, even 1 hp, must tint the frame; the white crosshair pixel becomes 0xFFFFBFBF.
        g.hurt(1);
        assertEquals("damage tint", 0xFFFFBFBF, px(frame(p), 80, 60));
    }

    private static int[] ceilingAndFloor(Play p) {
        // Facing -PI/2 from the start, buffer column 10 of the top row samples the ceiling and of
        // the bottom row the floor.
        p.place(p.game.level.startX, p.game.level.startY, -Math.PI / 2);
        int[] buf = frame(p);
        return new int[] {px(buf, 10, 0), px(buf, 10, Renderer.BH - 1)};
    }

    @Test
    public void eachLevelHasItsOwnFloorAndCeilingAndTheBossBarShows() {
        Play p = Play.mission(1);
        int[] castle = ceilingAndFloor(p);
        p.place(25.5, 7.5, -Math.PI / 2);
        p.frames(1);
        Bitmap bmp = p.draw();
        RectF v = (RectF) Play.get(p.view, "viewRect");
        // The bar sits 16 px above the view's bottom edge; left and right are each 16 px inside
        // the view's sides.
        int barY = (int) (v.bottom - 16), left = (int) v.left + 16, right = (int) v.right - 16;
        assertEquals("full boss bar", 0xFFE04040, bmp.getPixel(right, barY));
        // After halving hp, the left end stays red and the right end shows the dark spent colour.
        p.game.currentBoss().hp /= 2;
        bmp = p.draw();
        assertEquals(0xFFE04040, bmp.getPixel(left, barY));
        assertEquals("half spent", 0xFF3A1010, bmp.getPixel(right, barY));

        p.killBoss();
        p.tap(GameView.O_NEXT);
        p.frames(1);
        int[] sewer = ceilingAndFloor(p);
        // Moves next to the second level's boss before killing it, then NEXT goes on to the third
        // level.
        p.place(25.5, 18.5, 0);
        p.killBoss();
        p.tap(GameView.O_NEXT);
        p.frames(1);
        int[] battlements = ceilingAndFloor(p);
        for (int i = 0; i < 2; i++) {
            // All three levels must differ pairwise, for the ceiling (i = 0) and the floor (i =
            // 1).
            assertTrue(castle[i] != sewer[i] && sewer[i] != battlements[i] && castle[i] != battlements[i]);
        }
        assertTrue("night sky over the battlements", (battlements[0] & 0xFF) > (battlements[0] >> 16 & 0xFF));
    }
}
