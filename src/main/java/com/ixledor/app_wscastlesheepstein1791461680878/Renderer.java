/*
 * Draws one 160×120 frame of ARGB pixels into buf from the state of a Game. render derives a view
 * direction from g.pa and a camera plane perpendicular to it, then fills the buffer in a fixed
 * order: floor and ceiling rows, wall columns by grid ray stepping, depth-sorted billboards, the
 * held item, the crosshair, then an optional red tint. Each pass overwrites the last, so later
 * passes appear on top. walls stores one wall distance per column in zbuf, and sprites reads it to
 * hide billboard columns behind walls, so walls must run before sprites in every frame.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Software renderer: floor casting + DDA raycasting + billboard sprites → int[] @ 160×120. */
final class Renderer {

    /**
     * Every pass indexes buf as y * BW + x, so these two values fix both the frame size and its
     * layout.
     */
    static final int BW = 160, BH = 120;
    /**
     * Half-width of the camera plane for a unit view vector, which gives a horizontal field of
     * view of 2·atan(0.66), about 66 degrees.
     */
    private static final double PLANE = 0.66;

    final int[] buf = new int[BW * BH];
    /**
     * Holds the perpendicular wall distance of each screen column, written by walls and read by
     * sprites for occlusion.
     */
    private final double[] zbuf = new double[BW];

    /**
     * Keeps a channel in 0..255 so that shifting it back into place cannot spill into the
     * neighbouring channel.
     */
    static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

    /**
     * Scales each RGB channel by f and forces alpha to opaque; for example 0xFF804020 at f = 0.5
     * becomes 0xFF402010, and factors above 1 saturate at 255.
     */
    static int shade(int c, double f) {
        int r = clamp((int) (((c >> 16) & 0xFF) * f));
        int gg = clamp((int) (((c >> 8) & 0xFF) * f));
        int b = clamp((int) ((c & 0xFF) * f));
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    /**
     * Brightness falls linearly to zero at 16 cells and is floored at 0.12 so far surfaces stay
     * faintly visible: d = 4 gives 0.75, and d = 15 gives 0.0625, which is raised to 0.12.
     */
    private static double fog(double d) {
        double f = 1.0 - d / 16.0;
        return f < 0.12 ? 0.12 : (f > 1 ? 1 : f);
    }

    void render(Game g) {
        // The plane is the view direction rotated a quarter turn clockwise and scaled by PLANE; pa
        // = 0 gives a direction of (1,0) and a plane of (0,-0.66).
        double dx = Math.cos(g.pa), dy = Math.sin(g.pa);
        double planeX = dy * PLANE, planeY = -dx * PLANE;
        floorAndCeiling(g, dx, dy, planeX, planeY);
        walls(g, dx, dy, planeX, planeY);
        sprites(g, dx, dy, planeX, planeY);
        weapon(g);
        crosshair();
        // While hitFlash is positive, red is raised by 80 (clamped) and green and blue are cut to
        // 75 percent across the whole frame.
        if (g.hitFlash > 0) {
            for (int i = 0; i < buf.length; i++) {
                int c = buf[i];
                int r = clamp(((c >> 16) & 0xFF) + 80), gg = (int) (((c >> 8) & 0xFF) * 0.75),
                        b = (int) ((c & 0xFF) * 0.75);
                buf[i] = 0xFF000000 | (r << 16) | (gg << 8) | b;
            }
        }
    }

    private void floorAndCeiling(Game g, double dx, double dy, double planeX, double planeY) {
        // These are the ray directions through the left and right screen edges; each row is
        // sampled along the straight line between them.
        double rdx1 = dx - planeX, rdy1 = dy - planeY, rdx2 = dx + planeX, rdy2 = dy + planeY;
        for (int y = 0; y < BH; y++) {
            // The horizon row y = BH/2 gives p = 0 and counts as ceiling, and Math.max(0.5, p)
            // keeps rowDist finite (120) there.
            boolean floor = y > BH / 2;
            int p = floor ? y - BH / 2 : BH / 2 - y;
            double posZ = 0.5 * BH;
            // Distance to the floor point seen by a row p pixels from the horizon, with the eye at
            // half screen height; p = 30 gives 60 / 30 = 2 cells.
            double rowDist = posZ / Math.max(0.5, p);
            double stepX = rowDist * (rdx2 - rdx1) / BW, stepY = rowDist * (rdy2 - rdy1) / BW;
            double fx = g.px + rowDist * rdx1, fy = g.py + rowDist * rdy1;
            double f = fog(rowDist);
            int[] tile = floor ? Art.FLOORS[g.level.theme] : Art.CEILS[g.level.theme];
            int row = y * BW;
            for (int x = 0; x < BW; x++) {
                // Each cell spans 64 texels; masking with 63 wraps the floored coordinate into
                // 0..63, negative positions included.
                int tx = ((int) Math.floor(fx * 64)) & 63;
                int ty = ((int) Math.floor(fy * 64)) & 63;
                buf[row + x] = shade(tile[tx + ty * 64], f);
                fx += stepX;
                fy += stepY;
            }
        }
    }

    /**
     * Casts one ray per column and steps across grid lines until it reads a non-floor tile, then
     * draws a textured vertical strip whose height falls with distance.
     */
    private void walls(Game g, double dx, double dy, double planeX, double planeY) {
        double px = g.px, py = g.py;
        for (int x = 0; x < BW; x++) {
            // cam runs from -1 at column 0 to just under 1 at the last column.
            double cam = 2.0 * x / BW - 1.0;
            double rdx = dx + planeX * cam, rdy = dy + planeY * cam;
            int mx = Game.cell(px), my = Game.cell(py);
            // Ray length needed to cross one whole cell along each axis; a zero component gets
            // 1e30 so that axis is never chosen.
            double ddx = rdx == 0 ? 1e30 : Math.abs(1.0 / rdx), ddy = rdy == 0 ? 1e30 : Math.abs(1.0 / rdy);
            int stepX, stepY;
            double sdx, sdy;
            if (rdx < 0) { stepX = -1; sdx = (px - mx) * ddx; } else { stepX = 1; sdx = (mx + 1.0 - px) * ddx; }
            if (rdy < 0) { stepY = -1; sdy = (py - my) * ddy; } else { stepY = 1; sdy = (my + 1.0 - py) * ddy; }
            int side = 0, tile = 1;
            // Stepping stops after 128 cells; if no wall is met, the last cell read is drawn at
            // the distance reached.
            for (int s = 0; s < 128; s++) {
                // The ray advances across whichever grid line is nearer; side records an x-line
                // crossing as 0 and a y-line crossing as 1.
                if (sdx < sdy) { sdx += ddx; mx += stepX; side = 0; } else { sdy += ddy; my += stepY; side = 1; }
                tile = g.level.get(mx, my);
                if (tile != Level.T_FLOOR) break;
            }
            // Uses the perpendicular distance, not the ray length, to avoid fisheye bending; (1 -
            // step) / 2 adds one cell when stepping negative, so the distance ends at the near
            // face.
            double dist = side == 0 ? (mx - px + (1 - stepX) / 2.0) / rdx : (my - py + (1 - stepY) / 2.0) / rdy;
            if (dist < 0.05) dist = 0.05;
            zbuf[x] = dist;
            // Strip height is inverse to distance, so dist 2 gives 60 pixels centred on the
            // horizon, and the 0.05 floor above caps it at 2400.
            int lh = Math.max(1, (int) (BH / dist));
            int y0 = BH / 2 - lh / 2, y1 = BH / 2 + lh / 2;
            // wx is the world coordinate of the hit along the face, and its fractional part
            // selects the texture column.
            double wx = side == 0 ? py + dist * rdy : px + dist * rdx;
            int tx = (int) ((wx - Math.floor(wx)) * 64);
            if (tx >= 64) tx = 63;
            // Mirrors the column on these faces so a texture is not seen reversed on opposite
            // walls.
            if ((side == 0 && rdx > 0) || (side == 1 && rdy < 0)) tx = 63 - tx;
            int[] texture = Art.WALL[tile];
            double f = fog(dist) * (side == 1 ? 0.72 : 1.0);
            // The loop is clipped to the screen, but ty uses the unclipped y0, so near walls are
            // cropped rather than squashed.
            for (int y = Math.max(0, y0), yEnd = Math.min(BH - 1, y1); y <= yEnd; y++) {
                int ty = (int) ((y - y0) * 64.0 / lh);
                if (ty >= 64) ty = 63;
                buf[y * BW + x] = shade(texture[tx + ty * 64], f);
            }
        }
    }

    /**
     * Gathers live enemies, pickups and shots into Draw records, sorts them far to near, projects
     * each into camera space, and paints column by column, skipping columns where zbuf holds a
     * nearer wall.
     */
    private void sprites(Game g, double dx, double dy, double planeX, double planeY) {
        ArrayList<Draw> list = new ArrayList<>();
        for (int i = 0; i < g.enemies.size(); i++) {
            Entities.Enemy e = g.enemies.get(i);
            if (e.dead) continue;
            boolean boss = Level.isBoss(e.kind);
            int type = e.kind == Level.K_BOSS ? Sprites.BOSS
                    : e.kind == Level.K_BOSS2 ? Sprites.EWE
                    : e.kind == Level.K_BOSS3 ? Sprites.MARSHAL
                    : Sprites.SHEEP;
            // Boss kinds are drawn 1.5 times taller than other enemies.
            list.add(new Draw(type, e.x, e.y, boss ? 1.5 : 1.0, false));
        }
        for (int i = 0; i < g.pickups.size(); i++) {
            Entities.Pickup p = g.pickups.get(i);
            if (p.taken) continue;
            list.add(new Draw(pickupSprite(p.kind), p.x, p.y, 0.5, false));
        }
        for (int i = 0; i < g.shots.size(); i++) {
            Entities.Shot s = g.shots.get(i);
            if (s.dead) continue;
            boolean rocket = s.kind == Entities.SHOT_ROCKET || s.kind == Entities.SHOT_PLAYER_ROCKET;
            list.add(new Draw(rocket ? Sprites.ROCKETS : Sprites.AMMO, s.x, s.y, rocket ? 0.45 : 0.3, true));
        }
        for (int i = 0; i < list.size(); i++) {
            Draw d = list.get(i);
            double ddx = d.x - g.px, ddy = d.y - g.py;
            // The squared distance is enough for ordering and needs no square root.
            d.dist = ddx * ddx + ddy * ddy;
        }
        // Descending order paints the farthest first, so nearer sprites overwrite them.
        Collections.sort(list, new Comparator<Draw>() {
            @Override
            public int compare(Draw a, Draw b) { return Double.compare(b.dist, a.dist); }
        });
        // Reciprocal of the determinant of the camera matrix formed by plane and direction; it
        // inverts that matrix to move world offsets into camera space.
        double inv = 1.0 / (planeX * dy - dx * planeY);
        for (int i = 0; i < list.size(); i++) {
            Draw d = list.get(i);
            double sx = d.x - g.px, sy = d.y - g.py;
            // tx is the offset along the plane and ty the depth along the view, which is the same
            // measure stored in zbuf.
            double tx = inv * (dy * sx - dx * sy);
            double ty = inv * (-planeY * sx + planeX * sy);
            // Skips sprites behind the viewer or closer than 0.2, which also avoids dividing by a
            // tiny ty.
            if (ty < 0.2) continue;
            Sprites.Sprite spr = Sprites.ALL[d.sprite];
            int h = (int) (BH / ty * d.scale);
            if (h < 1) continue;
            int w = Math.max(1, h * spr.w / spr.h);
            // Grounded sprites sit with their bottom on the floor line at that depth, BH/2 +
            // BH/(2·ty); with ty = 2 and scale 1 this gives h = 60 and y0 = 60 + 30 − 60 = 30.
            // Shots stay centred on the horizon.
            int y0 = d.airborne ? BH / 2 - h / 2 : (int) (BH / 2.0 + BH / (2.0 * ty) - h);
            // tx = 0 lands on column 80, and the sprite is then centred on that column.
            int x0 = (int) (BW / 2.0 * (1 + tx / ty)) - w / 2;
            double f = fog(ty);
            for (int sxp = Math.max(0, x0), sxEnd = Math.min(BW, x0 + w); sxp < sxEnd; sxp++) {
                if (ty >= zbuf[sxp]) continue;
                int txt = (sxp - x0) * spr.w / w;
                for (int syp = Math.max(0, y0), syEnd = Math.min(BH, y0 + h); syp < syEnd; syp++) {
                    int tyt = (syp - y0) * spr.h / h;
                    int c = spr.px[txt + tyt * spr.w];
                    // Texels with alpha zero are left out; all others are written opaque with fog
                    // applied.
                    if (c >>> 24 != 0) buf[syp * BW + sxp] = shade(c, f);
                }
            }
        }
    }

    /**
     * Holds one per-frame billboard; dist is filled in after construction and used only for
     * sorting.
     */
    private static final class Draw {
        final int sprite;
        final double x, y, scale;
        final boolean airborne;
        double dist;

        Draw(int sprite, double x, double y, double scale, boolean airborne) {
            this.sprite = sprite;
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.airborne = airborne;
        }
    }

    /**
     * Any kind not listed falls back to the TREASURE image.
     */
    private static int pickupSprite(int kind) {
        switch (kind) {
            case Level.K_HEALTH: return Sprites.HEALTH;
            case Level.K_AMMO: return Sprites.AMMO;
            case Level.K_ROCKETS: return Sprites.ROCKETS;
            case Level.K_BLASTER: return Sprites.BLASTER;
            case Level.K_ZOOKA: return Sprites.ZOOKA;
            case Level.K_KEY_RED: return Sprites.KEY_RED;
            case Level.K_KEY_BLUE: return Sprites.KEY_BLUE;
            case Level.K_KEY_GOLD: return Sprites.KEY_GOLD;
            default: return Sprites.TREASURE;
        }
    }

    /**
     * Draws the held item at double size by pixel doubling, anchored at x = 88 on the bottom edge;
     * while flashTimer is positive it drops 4 pixels and a radius-4 disc is drawn just above it.
     */
    private void weapon(Game g) {
        int gun = g.weapon == Game.W_BLASTER ? Sprites.BLASTER : (g.weapon == Game.W_ZOOKA ? Sprites.ZOOKA : Sprites.SHEARS);
        Sprites.Sprite s = Sprites.ALL[gun];
        int w = s.w * 2, h = s.h * 2;
        int bob = g.flashTimer > 0 ? 4 : 0;
        // With bob 0 the image bottom meets the screen bottom; the 4-pixel drop pushes rows off
        // screen, and put clips them.
        int x0 = 88, y0 = BH - h + bob;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = s.px[(y / 2) * s.w + x / 2];
                if (c >>> 24 != 0) put(x0 + x, y0 + y, c);
            }
        if (g.flashTimer > 0) {
            int cx = x0 + w / 2, cy = y0 - 2;
            for (int dy = -4; dy <= 4; dy++)
                for (int dx = -4; dx <= 4; dx++)
                    if (dx * dx + dy * dy <= 16) put(cx + dx, cy + dy, 0xFFFFE070);
        }
    }

    private void crosshair() {
        // Draws the centre pixel plus three-pixel arms, leaving a one-pixel gap around the centre.
        int cx = BW / 2, cy = BH / 2, col = 0xFFFFFFFF;
        put(cx, cy, col);
        for (int i = 2; i <= 4; i++) { put(cx + i, cy, col); put(cx - i, cy, col); put(cx, cy + i, col); put(cx, cy - i, col); }
    }

    /**
     * Writes outside the frame are dropped, which lets the weapon and flash overlap the edges.
     */
    private void put(int x, int y, int c) {
        if (x >= 0 && y >= 0 && x < BW && y < BH) buf[y * BW + x] = c;
    }
}
