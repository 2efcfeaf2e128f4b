package com.ixledor.app_wscastlesheepstein1791461680878;

/** Level data: a 32x32 tile grid.
 *
 *    0 floor            4 secret wall
 *    1 stone wall       5 red door
 *    2 brick wall       6 blue door
 *    3 metal wall       7 gold door  */
final class Level {

    /**
     * The grid is row-major with W columns: tile (x, y) lives at tiles[y * W + x], so (3, 2) is
     * index 2 * 32 + 3 = 67.
     */
    static final int W = 32, H = 32;
    static final int T_FLOOR = 0, T_STONE = 1, T_BRICK = 2, T_METAL = 3;
    static final int T_SECRET = 4, T_DOOR_RED = 5, T_DOOR_BLUE = 6, T_DOOR_GOLD = 7;

    static final int THEME_CASTLE = 0, THEME_SEWER = 1, THEME_BATTLE = 2;

    final int index;
    final int[] tiles = new int[W * H];
    int theme; String intro; String bossName; int bossKind;
    int[][] spawns;
    float startX, startY, startAngle;
    int ax1, ay1, ax2, ay2;          // boss arena bounds
    static final int COUNT = 3;

    // ---- entity / pickup kinds --------------------------------
    static final int K_HEALTH = 1, K_AMMO = 2, K_ROCKETS = 3,
            K_BLASTER = 4, K_ZOOKA = 5,
            K_KEY_RED = 6, K_KEY_BLUE = 7, K_KEY_GOLD = 8, K_TREASURE = 9,
            K_SHEEP = 20,
            K_BOSS = 21, K_BOSS2 = 22, K_BOSS3 = 23;

    // Per-level bosses.
    static boolean isBoss(int kind) { return kind == K_BOSS || kind == K_BOSS2 || kind == K_BOSS3; }
    /**
     * Any kind other than K_BOSS2 or K_BOSS3 gets 350, including kinds that are not bosses at all.
     */
    static int bossHp(int kind) { return kind == K_BOSS2 ? 480 : kind == K_BOSS3 ? 620 : 350; }
    // Variant 0 appears on every difficulty, variant 1 up to difficulty 1, any other only on 0.
    static boolean pickupAllowed(int variant, int difficulty) {
        // The checks run in order: variant 0 admits any difficulty, variant 1 admits 1 or less, and
        // every other variant, negatives included, admits exactly 0.
        if (variant == 0) return true;
        if (variant == 1) return difficulty <= 1;
        return difficulty == 0;
    }

    /**
     * Only 1 and 2 pick the sewer and battlement layouts; every other n, including out-of-range
     * values, builds the castle while index still keeps n.
     */
    Level(int n) {
        index = n;
        // This is about -pi/2 radians; it counts as north because y grows southward in this grid.
        startAngle = -1.5708f;     // facing north
        if (n == 1) {
            theme = THEME_SEWER;
            intro = "Level 2 - WOOL SEWERS: take the RED key from the start room and open the red door.";
            bossName = "IRON EWE"; bossKind = K_BOSS2;
            // The spawn table is shared, not copied, so changing an entry changes it for every
            // Level built from that table.
            spawns = SPAWNS_2;
            startX = 3.5f; startY = 27.5f;
            ax1 = 21; ay1 = 16; ax2 = 30; ay2 = 29;     // boss arena, south-east
            buildSewers();
        } else if (n == 2) {
            theme = THEME_BATTLE;
            intro = "Level 3 - BATTLEMENTS: the RED key waits in the courtyard. Beat the Ram-Marshal!";
            bossName = "RAM-MARSHAL BLEATZER"; bossKind = K_BOSS3;
            spawns = SPAWNS_3;
            startX = 15.5f; startY = 28.5f;
            ax1 = 11; ay1 = 3; ax2 = 26; ay2 = 12;     // north inner battlements
            buildBattlements();
        } else {
            theme = THEME_CASTLE;
            intro = "Mission start: find the RED key in the armory!";
            bossName = "ROBOTIC MECHA-SHEEP"; bossKind = K_BOSS;
            spawns = SPAWNS_1;
            startX = 3.5f; startY = 25.5f;
            ax1 = 21; ay1 = 1; ax2 = 29; ay2 = 8;       // boss arena, north-east
            buildCastle();
        }
    }

    /**
     * Out-of-range coordinates read as stone, so anything past the edge counts as solid and
     * callers need no bounds check of their own.
     */
    int get(int x, int y) {
        if (x < 0 || y < 0 || x >= W || y >= H) return T_STONE;
        return tiles[y * W + x];
    }

    void set(int x, int y, int t) {
        // Writes outside the grid are silently dropped, so a builder rectangle that runs past the
        // edge only fills the part that fits.
        if (x < 0 || y < 0 || x >= W || y >= H) return;
        tiles[y * W + x] = t;
    }

    /**
     * Every tile other than floor blocks, including the secret wall and all three doors, until
     * something sets that tile back to floor.
     */
    boolean solid(int x, int y) { return get(x, y) != T_FLOOR; }

    boolean inArena(double x, double y) {
        // Arena bounds are inclusive tile indices, so the far edge is ax2 + 1 in world units; with
        // ax1 = 21 and ax2 = 29, x = 29.9 is inside and x = 30.0 is not.
        return x >= ax1 && x < ax2 + 1 && y >= ay1 && y < ay2 + 1;
    }

    // ---- layout builders --------------------------------------

    private void fill(int x1, int y1, int x2, int y2, int t) {
        for (int y = y1; y <= y2; y++) for (int x = x1; x <= x2; x++) set(x, y, t);
    }

    /** Level 1 - the Evil Sheep Castle. */
    private void buildCastle() {
        // The stone fill has to come first: rooms are carved out of solid rock, and the material
        // pass at the end only recolours tiles that are still stone.
        fill(0, 0, 31, 31, T_STONE);
        fill(1, 1, 11, 8, T_FLOOR);         // north-west hall
        fill(13, 4, 18, 4, T_FLOOR);        // passage
        fill(18, 4, 18, 14, T_FLOOR);       // passage
        fill(18, 14, 20, 14, T_FLOOR);
        fill(5, 10, 5, 21, T_FLOOR);        // west corridor
        fill(1, 22, 6, 28, T_FLOOR);        // start room
        set(7, 25, T_FLOOR);                //   opening
        fill(8, 19, 22, 27, T_FLOOR);       // south hall
        fill(12, 15, 16, 17, T_FLOOR);      // mid chamber
        set(14, 18, T_FLOOR);
        fill(24, 20, 29, 27, T_FLOOR);      // south-east wing
        set(23, 23, T_FLOOR);
        // The alcove is reached only through the secret wall at (15, 28), which sits between the
        // alcove and the south hall.
        fill(14, 29, 16, 30, T_FLOOR);      // hidden alcove behind the secret wall
        fill(21, 10, 29, 17, T_FLOOR);      // east room
        set(20, 14, T_FLOOR);
        // The fill matches the bounds given to ax1..ay2 in the constructor; moving one without the
        // other puts the boss fight outside the arena check.
        fill(21, 1, 29, 8, T_FLOOR);        // north-east boss arena
        // quest doors
        set(5, 9, T_DOOR_RED);              // red door into the north-west hall
        set(12, 4, T_DOOR_BLUE);            // blue door to the north passage
        set(25, 9, T_DOOR_GOLD);            // gold door into the boss arena
        set(15, 28, T_SECRET);              // secret wall to the hidden alcove
        // materials: brick to the north-east, metal to the south-east
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                if (get(x, y) == T_STONE) {
                    // Brick wins over metal, but the two regions do not overlap anyway, since one
                    // needs y <= 9 and the other y >= 18.
                    if (y <= 9 && x >= 19) set(x, y, T_BRICK);
                    else if (x >= 23 && y >= 18) set(x, y, T_METAL);
                }
    }

    /** Level 2 - the Wool Sewers. */
    private void buildSewers() {
        fill(0, 0, 31, 31, T_STONE);
        fill(1, 24, 6, 29, T_FLOOR);        // start room
        set(7, 26, T_FLOOR);
        fill(8, 21, 16, 29, T_FLOOR);       // south hall
        fill(1, 16, 6, 22, T_FLOOR);        // west grotto
        set(3, 23, T_FLOOR);
        // Cells (12, 15) through (12, 19) run from the south hall side up to the pool chamber at y
        // <= 14; the red door at (12, 20) closes its south end.
        fill(12, 15, 12, 19, T_FLOOR);      // drain into pool
        set(12, 20, T_DOOR_RED);            // red door to the drain
        fill(8, 6, 17, 14, T_FLOOR);        // pool chamber
        // The fill includes (18, 10), and the very next line turns that cell into a door, so the
        // walkable passage is x = 19..22.
        fill(18, 10, 22, 10, T_FLOOR);      // passage
        set(18, 10, T_DOOR_BLUE);           // blue door to the east wing
        fill(23, 6, 28, 14, T_FLOOR);       // east wing
        // These bounds must match ax1..ay2 for this level; the gold door at (25, 15) sits just
        // north of the arena's top row.
        fill(21, 16, 30, 29, T_FLOOR);      // boss arena
        set(25, 15, T_DOOR_GOLD);           // gold door into the boss arena
        // materials: brick to the north, metal to the south
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                if (get(x, y) == T_STONE) set(x, y, y <= 15 ? T_BRICK : T_METAL);
    }

    /** Level 3 - the Battlements. */
    private void buildBattlements() {
        // The battlements layout is carved out of stone the same way, so its material pass
        // likewise touches only the remaining walls.
        fill(0, 0, 31, 31, T_STONE);
        fill(10, 25, 29, 30, T_FLOOR);      // southern ramparts
        fill(15, 20, 15, 23, T_FLOOR);      // stair up to the courtyard
        set(15, 24, T_DOOR_RED);            // red door to the stair
        fill(11, 14, 19, 19, T_FLOOR);      // inner keep walk
        set(10, 16, T_DOOR_BLUE);           // blue door to the west tower
        fill(4, 13, 9, 20, T_FLOOR);        // west tower
        set(15, 13, T_DOOR_GOLD);           // gold door to the north arena
        // The fill matches the arena bounds 11..26 by 3..12; the gold door at (15, 13) opens onto
        // its southern row.
        fill(11, 3, 26, 12, T_FLOOR);       // north ramparts arena
        // east alcove off the keep walk
        fill(21, 16, 29, 23, T_FLOOR);
        set(20, 18, T_FLOOR);
        // materials: metal to the south, brick elsewhere
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                if (get(x, y) == T_STONE) set(x, y, y >= 22 ? T_METAL : T_BRICK);
    }

    // ---- spawn tables ------------------------------------------
    // { kind, tile x, tile y, variant, treasure value }
    private static final int[][] SPAWNS_1 = {
        {K_HEALTH, 2, 23, 0, 0},
        {K_AMMO, 10, 24, 0, 0},
        {K_HEALTH, 10, 21, 1, 0},
        {K_BLASTER, 20, 21, 0, 0},
        {K_AMMO, 21, 26, 1, 0},
        {K_HEALTH, 19, 25, 1, 0},
        {K_SHEEP, 11, 22, 0, 0},
        {K_SHEEP, 17, 25, 0, 0},
        {K_SHEEP, 15, 20, 0, 0},
        {K_KEY_RED, 13, 16, 0, 0},
        {K_SHEEP, 15, 15, 0, 0},
        {K_SHEEP, 12, 17, 1, 0},
        {K_ZOOKA, 27, 22, 0, 0},
        {K_ROCKETS, 25, 26, 0, 0},
        {K_ROCKETS, 28, 20, 1, 0},
        {K_AMMO, 24, 21, 2, 0},
        {K_SHEEP, 26, 24, 0, 0},
        {K_SHEEP, 28, 26, 1, 0},
        {K_TREASURE, 15, 30, 0, 500},
        {K_KEY_BLUE, 9, 2, 0, 0},
        {K_HEALTH, 2, 7, 1, 0},
        {K_AMMO, 3, 2, 0, 0},
        {K_TREASURE, 6, 4, 0, 250},
        {K_SHEEP, 4, 3, 0, 0},
        {K_SHEEP, 9, 6, 1, 0},
        {K_SHEEP, 18, 9, 0, 0},
        {K_ROCKETS, 16, 4, 1, 0},
        {K_KEY_GOLD, 27, 11, 0, 0},
        {K_SHEEP, 23, 12, 0, 0},
        {K_SHEEP, 26, 15, 0, 0},
        {K_AMMO, 22, 16, 1, 0},
        {K_HEALTH, 28, 16, 0, 0},
        {K_TREASURE, 22, 11, 0, 250},
        {K_BOSS, 25, 4, 0, 0},
    };

    /**
     * Entries keep the layout { kind, tile x, tile y, variant, treasure value }, and each
     * coordinate has to land on a floor tile of its own layout.
     */
    private static final int[][] SPAWNS_2 = {
        {K_KEY_RED, 4, 27, 0, 0},
        {K_HEALTH, 2, 28, 1, 0},
        {K_AMMO, 5, 26, 0, 0},
        {K_SHEEP, 5, 20, 0, 0},
        {K_TREASURE, 2, 17, 0, 300},
        {K_SHEEP, 10, 24, 0, 0},
        {K_SHEEP, 14, 27, 0, 0},
        {K_SHEEP, 12, 23, 1, 0},
        {K_SHEEP, 15, 22, 0, 0},
        {K_ROCKETS, 11, 28, 0, 0},
        {K_AMMO, 9, 22, 1, 0},
        {K_HEALTH, 15, 28, 1, 0},
        {K_KEY_BLUE, 9, 8, 0, 0},
        {K_SHEEP, 15, 8, 0, 0},
        {K_SHEEP, 12, 11, 0, 0},
        {K_SHEEP, 16, 12, 1, 0},
        {K_AMMO, 9, 12, 1, 0},
        {K_HEALTH, 14, 6, 0, 0},
        {K_SHEEP, 24, 7, 0, 0},
        {K_SHEEP, 26, 12, 0, 0},
        {K_SHEEP, 23, 13, 1, 0},
        {K_KEY_GOLD, 27, 8, 0, 0},
        {K_HEALTH, 28, 12, 0, 0},
        {K_TREASURE, 24, 11, 0, 250},
        {K_ROCKETS, 28, 7, 1, 0},
        {K_AMMO, 22, 27, 0, 0},
        {K_ROCKETS, 22, 18, 0, 0},
        {K_BOSS2, 26, 22, 0, 0},
    };

    /**
     * The boss at (19, 7) lies inside the arena bounds of this level, and the red key sits in the
     * southern ramparts next to the start.
     */
    private static final int[][] SPAWNS_3 = {
        {K_KEY_RED, 12, 27, 0, 0},
        {K_HEALTH, 18, 28, 1, 0},
        {K_AMMO, 11, 29, 0, 0},
        {K_ROCKETS, 25, 27, 0, 0},
        {K_SHEEP, 20, 29, 0, 0},
        {K_SHEEP, 27, 28, 1, 0},
        {K_KEY_BLUE, 12, 15, 0, 0},
        {K_SHEEP, 17, 15, 0, 0},
        {K_SHEEP, 13, 18, 0, 0},
        {K_SHEEP, 18, 18, 1, 0},
        {K_ROCKETS, 19, 15, 1, 0},
        {K_KEY_GOLD, 5, 14, 0, 0},
        {K_SHEEP, 7, 18, 0, 0},
        {K_SHEEP, 6, 16, 1, 0},
        {K_HEALTH, 5, 19, 0, 0},
        {K_TREASURE, 8, 14, 0, 300},
        {K_AMMO, 8, 19, 1, 0},
        {K_AMMO, 23, 18, 0, 0},
        {K_HEALTH, 28, 17, 1, 0},
        {K_TREASURE, 27, 22, 0, 400},
        {K_SHEEP, 22, 21, 0, 0},
        {K_SHEEP, 25, 22, 1, 0},
        {K_ROCKETS, 28, 23, 0, 0},
        {K_HEALTH, 13, 10, 0, 0},
        {K_AMMO, 24, 10, 0, 0},
        {K_BOSS3, 19, 7, 0, 0},
    };
}
