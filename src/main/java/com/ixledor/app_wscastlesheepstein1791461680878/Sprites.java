/*
 * Builds fourteen images once in a static initializer and stores them in ALL, indexed by the int
 * constants that Renderer uses to pick images for enemies, pickups, shots and the held item. Each
 * builder allocates a Sprite and paints it with put, rect, disc and line, all of which clip to the
 * image bounds. Later calls overwrite earlier ones, so the call order inside a builder sets the
 * layering. Pixels are ARGB ints; a new array is all zero, and Renderer skips alpha-zero texels,
 * so unpainted areas and anything painted with 0 are see-through.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

/** Billboard sprites, procedurally drawn with simple primitives. */
final class Sprites {
    /**
     * Each constant is an index into ALL; the values run 0 through 13, each below COUNT, and each
     * gets a slot in the static block.
     */
    static final int SHEEP = 0, BOSS = 1, HEALTH = 2, AMMO = 3, ROCKETS = 4, BLASTER = 5, ZOOKA = 6,
            KEY_RED = 7, KEY_BLUE = 8, KEY_GOLD = 9, TREASURE = 10, SHEARS = 11,
            EWE = 12, MARSHAL = 13;
    static final int COUNT = 14;

    /**
     * Pixels are stored row-major, with pixel (x, y) at x + y·w.
     */
    static final class Sprite {
        final int[] px;
        final int w, h;

        Sprite(int w, int h) {
            this.w = w;
            this.h = h;
            px = new int[w * h];
        }
    }

    static final Sprite[] ALL = new Sprite[COUNT];

    static {
        // Fills every index from 0 to COUNT-1, so no slot of ALL is left null; the three keys
        // share one builder with different colour pairs.
        ALL[SHEEP] = sheep();
        ALL[BOSS] = boss();
        ALL[HEALTH] = health();
        ALL[AMMO] = ammo();
        ALL[ROCKETS] = rockets();
        ALL[BLASTER] = blaster();
        ALL[ZOOKA] = zooka();
        ALL[KEY_RED] = key(0xFFE02828, 0xFF6A0E0E);
        ALL[KEY_BLUE] = key(0xFF3A6AFF, 0xFF142A7A);
        ALL[KEY_GOLD] = key(0xFFFFD040, 0xFF7A5A08);
        ALL[TREASURE] = bell();
        ALL[SHEARS] = shears();
        ALL[EWE] = ewe();
        ALL[MARSHAL] = marshal();
    }

    private Sprites() {}

    /**
     * Out-of-range writes are dropped, so shapes may extend past the edges; for example the boss
     * hoof discs at y = 47 with radius 3 are cut to half discs.
     */
    private static void put(Sprite s, int x, int y, int c) {
        if (x >= 0 && y >= 0 && x < s.w && y < s.h) s.px[s.w * y + x] = c;
    }

    /**
     * Both corners are inclusive, so rect(5, 8, 26, 9) fills 22 by 2 pixels; if x1 < x0 or y1 < y0
     * nothing is drawn.
     */
    private static void rect(Sprite s, int x0, int y0, int x1, int y1, int c) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) put(s, x, y, c);
    }

    /**
     * Fills every pixel whose squared distance from the centre is at most r², and r = 0 paints a
     * single pixel.
     */
    private static void disc(Sprite s, int cx, int cy, int r, int c) {
        for (int y = cy - r; y <= cy + r; y++)
            for (int x = cx - r; x <= cx + r; x++)
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) put(s, x, y, c);
    }

    /**
     * Plots n + 1 points along the longer axis using integer interpolation; from (0,0) to (3,1) it
     * plots y = 0, 0, 0, 1 because i/3 truncates.
     */
    private static void line(Sprite s, int x0, int y0, int x1, int y1, int c) {
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        if (n == 0) { put(s, x0, y0, c); return; }
        for (int i = 0; i <= n; i++) {
            put(s, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, c);
        }
    }

    private static Sprite sheep() {
        // The legs are painted first so that the wool discs drawn afterwards cover their tops.
        Sprite s = new Sprite(32, 32);
        int legC = 0xFF2B2622;
        int wool = 0xFFF2F0EA, shade = 0xFFC8C4B8;
        // stubby legs behind the body
        rect(s, 8, 24, 10, 30, legC); rect(s, 13, 24, 15, 30, legC);
        rect(s, 18, 24, 20, 30, legC); rect(s, 23, 24, 25, 30, legC);
        disc(s, 16, 17, 9, wool);
        disc(s, 9, 17, 5, wool); disc(s, 23, 17, 5, wool);
        disc(s, 16, 22, 6, wool);
        // Small darker discs drawn over the finished wool give it texture, and they must come
        // after the wool or they would be hidden.
        disc(s, 12, 21, 2, shade); disc(s, 20, 16, 2, shade); disc(s, 16, 13, 1, shade);
        // dark head with red eyes
        disc(s, 16, 8, 5, 0xFF2A2420);
        // Drawn after the head disc so the red pixels sit on top of it.
        rect(s, 14, 7, 15, 7, 0xFFFF2020); rect(s, 17, 7, 18, 7, 0xFFFF2020);
        line(s, 13, 5, 15, 6, 0xFF000000); line(s, 18, 6, 20, 5, 0xFF000000); // angry brows
        rect(s, 13, 10, 19, 10, 0xFF6A0A0A); // mouth
        put(s, 14, 11, 0xFFFFFFFF); put(s, 16, 11, 0xFFFFFFFF); put(s, 18, 11, 0xFFFFFFFF); // fangs
        // horns curling out the sides
        line(s, 9, 4, 6, 1, 0xFFB08A10); line(s, 6, 1, 4, 3, 0xFFB08A10);
        line(s, 23, 4, 26, 1, 0xFFB08A10); line(s, 26, 1, 28, 3, 0xFFB08A10);
        // arm lifted with a shiv
        rect(s, 22, 14, 27, 18, 0xFF5B1F7A);
        // These three gold pixels are painted over the purple arm block, so they must follow it.
        put(s, 24, 15, 0xFFE8B830); put(s, 25, 16, 0xFFE8B830); put(s, 24, 17, 0xFFE8B830);
        return s;
    }

    private static Sprite boss() {
        // A 48 by 48 canvas; Renderer also scales boss kinds by 1.5, so this image appears larger
        // than the 32-pixel ones.
        Sprite s = new Sprite(48, 48);
        int ring = 0xFF6E7785, mane = 0xFF3A404A;
        // two strong legs, hooves
        rect(s, 10, 40, 18, 46, mane); rect(s, 30, 40, 38, 46, mane);
        disc(s, 14, 47, 3, 0xFFFF8C1A); disc(s, 34, 47, 3, 0xFFFF8C1A);
        // upper legs and body
        rect(s, 14, 30, 18, 40, ring); rect(s, 30, 30, 34, 40, ring);
        rect(s, 12, 20, 36, 34, ring); // body
        rect(s, 12, 20, 36, 21, 0xFFB0B8C4); // top highlight
        rect(s, 16, 26, 32, 27, mane); // belt line
        // thick fore-arms
        rect(s, 4, 22, 11, 28, mane); rect(s, 37, 22, 44, 28, mane);
        rect(s, 0, 24, 4, 26, 0xFFFF3030); rect(s, 44, 24, 47, 26, 0xFFFF3030); // glowing fists
        // head: concentric rings around a glowing eye
        disc(s, 24, 14, 8, ring);
        disc(s, 24, 14, 5, mane);
        disc(s, 24, 14, 2, 0xFFFF3030);
        // wool crown atop
        disc(s, 16, 7, 5, 0xFFF2F0EA); disc(s, 24, 4, 6, 0xFFF2F0EA); disc(s, 32, 7, 5, 0xFFF2F0EA);
        // Painted after the belt line, so this disc covers part of it.
        disc(s, 24, 28, 3, 0xFFB0B8C4);
        return s;
    }

    private static Sprite health() {
        Sprite s = new Sprite(32, 32);
        // A white box with grey bands at top and bottom, then two overlapping red rectangles that
        // form a cross.
        rect(s, 5, 8, 26, 25, 0xFFF0F0F0); rect(s, 5, 8, 26, 9, 0xFFB0B0B0); rect(s, 5, 24, 26, 25, 0xFFB0B0B0);
        rect(s, 14, 12, 17, 21, 0xFFD02020); rect(s, 10, 15, 21, 18, 0xFFD02020);
        return s;
    }

    private static Sprite ammo() {
        Sprite s = new Sprite(32, 32);
        // A yellow disc with a pale highlight disc and two crossing lines; Renderer also uses this
        // image for non-rocket shots.
        disc(s, 16, 16, 10, 0xFFF2E050); disc(s, 12, 12, 3, 0xFFFFF8C0);
        line(s, 8, 16, 24, 16, 0xFFB09A20); line(s, 16, 8, 16, 24, 0xFFB09A20);
        return s;
    }

    private static Sprite rockets() {
        Sprite s = new Sprite(32, 32);
        // The body comes first, then the red nose, fins and orange exhaust; Renderer also draws
        // rocket shots with this image.
        rect(s, 12, 10, 19, 24, 0xFFD0D4DA); rect(s, 12, 4, 19, 9, 0xFFD03020);
        rect(s, 9, 20, 11, 27, 0xFFD03020); rect(s, 20, 20, 22, 27, 0xFFD03020);
        rect(s, 13, 25, 18, 28, 0xFFFF8C1A);
        return s;
    }

    private static Sprite blaster() {
        Sprite s = new Sprite(32, 32);
        // A blue body with a light top band and a dark barrel and grip; the same image is used for
        // the pickup and, doubled, for the held item.
        rect(s, 4, 12, 24, 18, 0xFF2A7AD0); rect(s, 4, 12, 24, 13, 0xFF7CC0FF);
        rect(s, 22, 13, 29, 16, 0xFF1E2A3A); rect(s, 9, 18, 13, 27, 0xFF1E2A3A);
        return s;
    }

    private static Sprite zooka() {
        Sprite s = new Sprite(32, 32);
        // Built like the blaster but in green; it serves both as the pickup and as the held item.
        rect(s, 3, 12, 25, 19, 0xFF3A9A3A); rect(s, 3, 12, 25, 13, 0xFF8AE08A);
        rect(s, 24, 10, 28, 21, 0xFF7ADA6A); rect(s, 6, 19, 11, 25, 0xFF2A4A2A);
        return s;
    }

    private static Sprite key(int body, int shadow) {
        Sprite s = new Sprite(32, 32);
        // Painting colour 0 into the bow clears its alpha, so the centre becomes a transparent
        // hole rather than a black dot.
        disc(s, 9, 16, 6, body); disc(s, 9, 16, 2, 0);
        rect(s, 14, 14, 27, 18, body);
        rect(s, 22, 18, 24, 23, body); rect(s, 26, 18, 27, 21, body);
        // The shadow line is drawn last, along the lower edge of the shaft, so it stays visible.
        line(s, 14, 19, 27, 19, shadow);
        return s;
    }

    private static Sprite bell() {
        Sprite s = new Sprite(32, 32);
        // A disc tops a rectangle to form the body, with a wider rim below it.
        disc(s, 16, 9, 5, 0xFFFFD84A); rect(s, 11, 9, 21, 21, 0xFFFFD84A);
        rect(s, 7, 20, 25, 24, 0xFFB08A10);
        disc(s, 16, 27, 2, 0xFF5A4206);   // clapper
        rect(s, 12, 11, 13, 19, 0xFFFFF2A8); // glint
        return s;
    }

    // --- enemies and shears -------------------------------------------------

    private static Sprite ewe() {
        // Legs and hooves are painted before the wool body, which covers their upper ends.
        Sprite s = new Sprite(48, 48);
        int wool = 0xFFB8C0CC, woolLo = 0xFF5C6A7A, woolHi = 0xFF8FA0B4;
        int legC = 0xFF262D37, eye = 0xFFFF3030;
        // legs that end in dark hooves
        rect(s, 12, 38, 16, 45, legC); rect(s, 32, 38, 36, 45, legC);
        rect(s, 11, 44, 17, 47, 0xFF3A2A1A); rect(s, 31, 44, 37, 47, 0xFF3A2A1A);
        // puffy body
        disc(s, 24, 28, 13, wool);
        disc(s, 13, 22, 5, wool); disc(s, 35, 22, 5, wool); disc(s, 24, 18, 6, wool); // wool lumps
        // The underside is painted after the wool discs, and the band and patch after that, so
        // each layer overrides the one before it.
        rect(s, 12, 26, 36, 35, woolLo);                       // darker wool underside
        rect(s, 12, 30, 36, 31, 0xFF262D37);                   // dark band
        rect(s, 22, 26, 26, 27, woolHi);                       // light patch
        // dark woolly head with horns
        rect(s, 17, 6, 31, 18, woolLo);
        rect(s, 17, 6, 31, 7, woolHi);
        // face
        rect(s, 19, 10, 29, 13, 0xFF101418);
        rect(s, 20, 11, 22, 12, eye); rect(s, 26, 11, 28, 12, eye);
        rect(s, 20, 15, 28, 16, 0xFF262D37);
        // Each horn is two joined segments from the side of the head, mirrored on the right side.
        line(s, 16, 8, 7, 3, woolHi); line(s, 7, 3, 5, 9, woolHi);   // horn
        line(s, 32, 8, 41, 3, woolHi); line(s, 41, 3, 43, 9, woolHi);
        return s;
    }

    private static Sprite marshal() {
        Sprite s = new Sprite(48, 48);
        int coatLo = 0xFF5B1F7A, coatHi = 0xFF3A3F4A, boot = 0xFF1A1C22;
        int brass = 0xFFE8B830, pelt = 0xFFE6E2D6;
        // legs, brass-trimmed coat with a darker skirt
        rect(s, 8, 18, 40, 44, coatLo);                         // jacket body
        rect(s, 8, 40, 40, 44, 0xFF3A1250);                    // coat skirt front
        rect(s, 13, 38, 17, 46, boot); rect(s, 31, 38, 35, 46, boot);
        rect(s, 12, 24, 36, 40, coatHi);                       // chest
        rect(s, 12, 24, 36, 25, brass);                        // brass collar
        disc(s, 24, 31, 3, brass);                             // medal on coat
        // pale collar framing the head
        disc(s, 13, 24, 5, pelt); disc(s, 35, 24, 5, pelt); disc(s, 24, 15, 8, pelt);
        // peaked cap
        rect(s, 16, 6, 32, 10, coatHi); rect(s, 16, 10, 32, 11, brass);
        line(s, 14, 8, 6, 4, brass); line(s, 6, 4, 4, 10, brass); line(s, 4, 10, 8, 16, brass);   // gold ribbon wrapping round the brim
        line(s, 34, 8, 42, 4, brass); line(s, 42, 4, 44, 10, brass); line(s, 44, 10, 40, 16, brass);
        rect(s, 18, 15, 21, 17, 0xFFFFE040); rect(s, 27, 15, 30, 17, 0xFFFFE040); // burning eyes
        // Dark pupils are placed inside the yellow eye rectangles, so they must be drawn after
        // them.
        put(s, 19, 16, boot); put(s, 28, 16, boot);
        rect(s, 20, 20, 28, 21, boot);                         // stern mouth
        // saber
        line(s, 40, 26, 44, 44, brass);
        line(s, 41, 26, 45, 44, brass);
        return s;
    }

    private static Sprite shears() {
        Sprite s = new Sprite(32, 32);
        int blade = 0xFFC8D0DA, pin = 0xFF708884, ring = 0xFFD03020;
        // two crossed blades forming the scissor X, each ending in its ring grip
        line(s, 6, 6, 22, 24, blade); line(s, 7, 6, 23, 24, blade);
        line(s, 26, 6, 10, 24, blade); line(s, 25, 6, 11, 24, blade);
        // Each grip is a ring disc with an inner disc of colour 0 that makes its centre
        // transparent.
        disc(s, 9, 26, 4, ring); disc(s, 9, 26, 2, 0);
        disc(s, 23, 26, 4, ring); disc(s, 23, 26, 2, 0);
        // The pin is drawn last so it sits over the point where the two blades cross, near (16,
        // 15).
        disc(s, 16, 15, 2, pin);
        return s;
    }
}
