/*
 * Builds every wall, floor and ceiling texture once, in the static initializer, as 64x64 int
 * arrays where pixel (x, y) sits at index y * S + x. Each generator combines a grid rule (mortar,
 * seams, joints, planks) with noise from rnd, a fixed integer hash of coordinates and a salt, so
 * the same textures come out on every run. shade offsets each RGB channel by a signed amount with
 * clamping and sets full alpha. WALL is filled by Level tile code and FLOORS and CEILS by Level
 * theme, so those arrays must be sized to cover every code used.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

/** Procedural texture atlas: 64x64 textures as row-major ARGB ints. */
final class Art {
    static final int S = 64;
    static final int[][] WALL = new int[8][];
    static final int[][] FLOORS = new int[3][];
    static final int[][] CEILS = new int[3][];

    static {
        // wall textures by tile code; the secret wall looks like stone
        WALL[Level.T_STONE] = stone(0x6E6A62, 1);
        WALL[Level.T_BRICK] = brick();
        WALL[Level.T_METAL] = metal();
        WALL[Level.T_SECRET] = stone(0x7A6F5A, 2);
        WALL[Level.T_DOOR_RED] = door(0xB32020, 0xFF6060);
        WALL[Level.T_DOOR_BLUE] = door(0x2442B0, 0x6E8CFF);
        WALL[Level.T_DOOR_GOLD] = door(0xB08A10, 0xFFE070);
        WALL[0] = stone(0x3A3A44, 3);          // code 0: dark stone

        // The castle floor and ceiling are filled in place by helpers that write into a passed
        // array, unlike the other generators, which return a new one.
        FLOORS[Level.THEME_CASTLE] = new int[S * S];
        fillChecker(FLOORS[Level.THEME_CASTLE], 0x4A4550, 0x2E2B35);
        CEILS[Level.THEME_CASTLE] = new int[S * S];
        fillRoof(CEILS[Level.THEME_CASTLE]);
        // per-environment floor and ceiling pairs: sewer flagstones under a
        // vaulted ceiling; wooden planks below a starfield.
        FLOORS[Level.THEME_SEWER] = sewerFlagstone();
        CEILS[Level.THEME_SEWER] = vaultCeiling();
        FLOORS[Level.THEME_BATTLE] = plankFloor();
        CEILS[Level.THEME_BATTLE] = nightSky();
    }

    /**
     * Multiplies wrap on int overflow and the high bits are folded down twice before the low 8
     * bits are kept, so the result is always 0..255 and repeats for equal inputs; callers map it
     * to a signed range, e.g. % 40 - 20 gives -20..19.
     */
    private static int rnd(int x, int y, int salt) {
        int h = x * 374761393 + y * 668265263 + salt * 982451653;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (h ^ (h >>> 16)) & 255;
    }

    /**
     * Adds amt to each channel and clamps, e.g. shade(0x6E6A62, -45) turns channels 110, 106, 98
     * into 65, 61, 53, while a channel of 250 plus 20 stops at 255.
     */
    private static int shade(int rgb, int amt) {
        int r = clamp(((rgb >> 16) & 255) + amt);
        int g = clamp(((rgb >> 8) & 255) + amt);
        int b = clamp((rgb & 255) + amt);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

    private static int[] stone(int base, int seed) {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                // Noise is taken per 2x2 block; mortar lines run every 16 rows, and vertical
                // joints sit at x % 32 == 0 on even courses and at 16 on odd ones, so for y = 20
                // (course 1) they fall at x = 16 and 48.
                int n = rnd(x / 2, y / 2, seed) % 40 - 20;
                boolean mortar = y % 16 == 0 || (x % 32 == 0 && (y / 16) % 2 == 0)
                        || (x % 32 == 16 && (y / 16) % 2 == 1);
                px[y * S + x] = mortar ? shade(base, -45) : shade(base, n);
            }
        return px;
    }

    private static int[] brick() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                // Courses are 8 rows tall and bricks 16 wide, shifted by 8 on odd courses; for y =
                // 10 off is 8, so vertical mortar falls at x = 8, 24, 40, 56.
                int off = (y / 8) % 2 == 0 ? 0 : 8;
                boolean mortar = y % 8 == 0 || (x + off) % 16 == 0;
                int n = rnd(x, y, 7) % 24 - 12;
                px[y * S + x] = mortar ? 0xFF5A5450 : shade(0x9A2E2A, n);
            }
        // The plate covers x 22..41 and y 14..43 and overwrites the bricks there; the gold part is
        // the ring whose squared distance from (32, 28) is 16..36, minus the pixels with dx below
        // -4.
        int cx = S / 2, cy = 28;          // gold crescent on a purple plate on every brick wall
        for (int y = cy - 14; y < cy + 16; y++)
            for (int x = cx - 10; x < cx + 10; x++) {
                int dx = x - cx, dy = y - cy;
                boolean face = dx * dx + dy * dy <= 36 && dy * dy + dx * dx >= 16 && dx >= -4;
                px[y * S + x] = face ? 0xFFE8B830 : 0xFF5B1F7A;
            }
        return px;
    }

    private static int[] metal() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                // Seams on rows and columns 0 and 32 split the texture into four 32x32 panels,
                // each with one 3x3 rivet at offsets 3..5, and the rivet test comes first in the
                // colour choice.
                boolean seam = y % 32 == 0 || x % 32 == 0;
                boolean rivet = (x % 32 >= 3 && x % 32 <= 5) && (y % 32 >= 3 && y % 32 <= 5);
                int n = rnd(x, y, 11) % 12 - 6;
                px[y * S + x] = rivet ? 0xFFC8CCD2 : (seam ? 0xFF2A2E34 : shade(0x59606B, n));
            }
        return px;
    }

    private static int[] door(int fill, int frame) {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                // The border is three pixels deep on every side (x or y in 0..2 or 61..63) and
                // uses the frame value as passed, without shade; grooves at x = 16, 32 and 48 are
                // darkened fill, while x = 0 lies inside the border.
                boolean edge = x < 3 || y < 3 || x > S - 4 || y > S - 4;
                boolean groove = x % 16 == 0;
                int n = rnd(x, y, 5) % 16 - 8;
                px[y * S + x] = edge ? frame : (groove ? shade(fill, -35) : shade(fill, n));
            }
        return px;
    }

    /**
     * Rows form 8-pixel bands shifted by 8 on odd bands; rib columns (x % 32 below 3) are tested
     * first, so they cross gaps, rims and shadow alike, with a darker line at x % 32 == 0.
     */
    private static void fillRoof(int[] px) {            // roof tiling with ribs
        for (int y = 0; y < S; y++) {
            int off = (y / 8) % 2 == 0 ? 0 : 8;
            int row = y % 8;
            for (int x = 0; x < S; x++) {
                int n = rnd(x / 2 + off, y / 2, 17) % 22 - 11;
                // Below the ribs, row 0 of a band is the lit rim, rows 6 and 7 are shadow, and the
                // rest fade by half the distance from the tile centre: (x + off) % 16 of 8
                // subtracts nothing, of 1 subtracts 3.
                int c;
                if (x % 32 < 3) {                        // rib every 32 px
                    int grain = rnd(x, y / 4, 19) % 16 - 8;
                    c = shade(0x6B4423, grain);
                    if (x % 32 == 0) c = shade(0x4A2E17, grain / 2);
                } else if ((x + off) % 16 == 0) c = 0xFF161A21;            // shadowed gap
                else if (row == 0) c = shade(0x6F7E92, n);                 // lit rim #6f7e92
                else if (row >= 6) c = shade(0x2F3A4A, n / 2);             // in shadow #2f3a4a
                else c = shade(0x4A5568, n - Math.abs((x + off) % 16 - 8) / 2);  // barrel fade #4a5568
                px[y * S + x] = c;
            }
        }
    }

    private static int[] sewerFlagstone() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++) {
            // Slabs are 32 wide and 16 tall; noise is per 4x4 block, and lichen colour is chosen
            // per 8x8 block where a second hash is a multiple of 9, so whole blocks change
            // together.
            int off = (y / 16) % 2 == 0 ? 0 : 16;      // larger slabs, slight offset
            for (int x = 0; x < S; x++) {
                boolean joint = y % 16 == 0 || (x + off) % 32 == 0;
                int n = rnd(x / 4, y / 4, 29) % 16 - 8;
                px[y * S + x] = joint ? 0xFF1C241E : (rnd(x / 8, y / 8, 31) % 9 == 0
                        ? shade(0x2A3A44, n / 2) : shade(0x4E5C4A, n));  // lichen patches #2a3a44
            }
        }
        return px;
    }

    private static int[] vaultCeiling() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++) {
            int off = (y / 8) % 2 == 0 ? 0 : 8;
            for (int x = 0; x < S; x++) {
                boolean joint = y % 8 == 0 || (x + off) % 16 == 0;
                int n = rnd(x, y, 37) % 20 - 10;
                int c = joint ? 0xFF241E18 : shade(0x6A5B4A, n);   // weathered #6a5b4a
                // Applied after the joint test, so the rib columns x % 32 of 0 and 1 replace
                // joints as well as stone.
                if (x % 32 < 2) c = shade(0x3A3128, n / 2);        // arch ribs #3a3128
                px[y * S + x] = c;
            }
        }
        return px;
    }

    private static int[] plankFloor() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                // Boards are 16 wide with alternating colours and all end on the same rows, y % 32
                // == 0; one nail sits at (8, 8) in each 16x32 cell, eight in all, and grain noise
                // uses y / 3 so it runs in 3-row strips.
                boolean parting = x % 16 == 0;                 // plank joins
                boolean end = y % 32 == 0;                     // board ends
                int n = rnd(x, y / 3, 41) % 14 - 7;
                int base = (x / 16) % 2 == 0 ? 0x7A5230 : 0x6B4628;   // alternating boards
                px[y * S + x] = parting || end ? 0xFF2E1C10
                        : (x % 16 == 8 && y % 32 == 8 ? 0xFF9A9A9A /* nail */ : shade(base, n));
            }
        return px;
    }

    private static int[] nightSky() {
        int[] px = new int[S * S];
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                int n = rnd(x, y, 43) % 10 - 5;
                // roll is 0..255: multiples of 37 (0, 37, ..., 222, seven values) give a bright
                // star, 97 and 194 give a pale one, and every other value leaves sky with noise of
                // -5..4.
                int roll = rnd(x, y, 47);
                int c = shade(0x101A3A, n);                    // deep sky
                if (roll % 37 == 0) c = 0xFFFFF4C0;            // star dots
                else if (roll % 97 == 0) c = 0xFFCFD8FF;       // pale star
                px[y * S + x] = c;
            }
        return px;
    }

    private static void fillChecker(int[] px, int c1, int c2) {
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                int n = rnd(x / 4, y / 4, 13) % 10 - 5;
                // Squares are 16x16 and alternate by the parity of their column plus row, e.g.
                // (20, 5) gives 1 + 0, odd, so c2; noise of -5..4 is taken per 4x4 block.
                px[y * S + x] = shade(((x / 16 + y / 16) % 2 == 0) ? c1 : c2, n);
            }
    }
}
