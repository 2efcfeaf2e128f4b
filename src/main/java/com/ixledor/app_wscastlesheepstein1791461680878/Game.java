/*
 * Holds the full play state of a first-person tile-maze shooter and advances it one frame at a
 * time. Input code sets held flags and one-shot requests, and update then clamps the time step,
 * ticks timers, consumes requests, moves the player with wall and body sliding, fires, hands
 * enemies to Ai.update and collects pickups. Level flow runs from start through loadLevel, and
 * bossDefeated or hurt moves the state to level-clear, win or dead, from which nextLevel resumes.
 * The overlap helpers serve both player movement and enemyBlocks, which tests an enemy's proposed
 * move against the player and the other living enemies.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import java.util.ArrayList;

final class Game {
    /**
     * update does nothing outside ST_PLAYING, and togglePause only switches between ST_PLAYING and
     * ST_PAUSED.
     */
    static final int ST_MENU = 0, ST_PLAYING = 1, ST_PAUSED = 2,
            ST_DEAD = 3, ST_WIN = 4, ST_LEVEL_CLEAR = 5;
    /**
     * These indices must stay consecutive from zero, because cycleWeapon steps through them with
     * (weapon + i) % 3.
     */
    static final int W_SHEARS = 0, W_BLASTER = 1, W_ZOOKA = 2;

    /**
     * applyPickup clamps every refill to these caps.
     */
    static final int MAX_HP = 100, MAX_WOOL = 99, MAX_ROCKETS = 20;
    /**
     * The same radius is used for the wall corner test and for body overlap against enemies.
     */
    static final double PLAYER_R = 0.22;
    /**
     * Both are per-second rates and are scaled by dt each frame: tiles per second and radians per
     * second.
     */
    private static final double MOVE_SPEED = 3.0, TURN_SPEED = 2.6;

    final Audio audio;

    int state = ST_MENU;
    int difficulty = 1;

    // Player
    double px, py, pa;
    int hp = MAX_HP;
    int weapon = W_SHEARS;
    boolean hasBlaster, hasZooka;
    int wool, rockets;
    /**
     * Each of these is decreased by dt every update and may go negative. A positive value means
     * the cooldown or flash is still active.
     */
    double fireCooldown, flashTimer, hitFlash;

    // Keys + progression
    boolean keyRed, keyBlue, keyGold;
    int score, kills;
    boolean autoTurning;
    /**
     * While autoTurning is set, updateMovement ignores all movement input and turns pa toward this
     * heading.
     */
    double autoTarget;

    // Level
    Level level;
    /**
     * loadLevel rebuilds these lists. In this code, entries are flagged dead or taken rather than
     * removed.
     */
    final ArrayList<Entities.Enemy> enemies = new ArrayList<>();
    final ArrayList<Entities.Pickup> pickups = new ArrayList<>();
    final ArrayList<Entities.Shot> shots = new ArrayList<>();
    boolean bossAwake;

    String message = "";
    /**
     * A value of 99 acts as a permanent message, because the states that set it stop update, so
     * the timer never runs down.
     */
    double msgTimer;

    // ---- held-input state -------------------
    boolean inFwd, inBack, inLeft, inRight, inFire;
    boolean inStrafeL, inStrafeR;
    /**
     * Each request is cleared by the first update that sees it, so one press acts only once.
     */
    boolean reqWeapon, reqUse;

    Game(Audio audio) {
        this.audio = audio;
        // Level 0 is loaded here so that level is never null before start is called.
        this.level = new Level(0);
    }

    /* ---------------- difficulty tuning ---------------- */
    static double enemySpeed(int d) { return d == 0 ? 1.0 : d == 1 ? 1.4 : 1.9; }
    /**
     * Each tuning function maps 0 to easy, 1 to normal and any other value to hard. For example,
     * damageScale(2) is 1.4, so a 10-point hit costs 14 HP.
     */
    static double detectRange(int d) { return d == 0 ? 5.0 : d == 1 ? 7.0 : 9.0; }
    static double fireDelay(int d) { return d == 0 ? 2.4 : d == 1 ? 1.7 : 1.1; }
    static double damageScale(int d) { return d == 0 ? 0.6 : d == 1 ? 1.0 : 1.4; }
    static int healAmount(int d) { return d == 0 ? 35 : d == 1 ? 25 : 15; }
    static int ammoAmount(int d) { return d == 0 ? 14 : d == 1 ? 10 : 8; }
    static int rocketAmount(int d) { return d == 0 ? 5 : d == 1 ? 4 : 3; }

    static String difficultyName(int d) { return d == 0 ? "EASY" : d == 1 ? "NORMAL" : "HARD"; }
    static String weaponName(int w) {
        return w == W_BLASTER ? "Anti-Wool Blaster" : w == W_ZOOKA ? "Baa-zooka" : "Shears";
    }

    /**
     * Returns the same angle folded into the range -π to π, so 3π/2 becomes -π/2. Angle
     * differences then take the short way round.
     */
    static double wrap(double a) { return Math.atan2(Math.sin(a), Math.cos(a)); }
    /**
     * floor rather than a cast, so a negative coordinate maps to the cell below it: -0.2 gives -1,
     * where (int) would give 0.
     */
    static int cell(double v) { return (int) Math.floor(v); }

    /* ---------------- level / flow control ---------------- */
    void start(int diff) {
        difficulty = diff;
        hp = MAX_HP;
        wool = 20;
        rockets = 0;
        hasBlaster = false;
        hasZooka = false;
        weapon = W_SHEARS;
        score = 0;
        kills = 0;
        // Only a new game resets gear, ammo and score. Per-level state is reset inside loadLevel.
        loadLevel(0);
    }

    private void loadLevel(int index) {
        level = new Level(index);
        px = level.startX;
        py = level.startY;
        pa = level.startAngle;
        // Keys belong to a level and are cleared on every load, while weapons, ammo and score
        // carry over.
        keyRed = keyBlue = keyGold = false;
        fireCooldown = flashTimer = hitFlash = 0;
        autoTurning = false;
        bossAwake = false;
        // Clearing the held flags stops a key that was down during the transition from moving or
        // firing in the new level.
        clearHeld();

        enemies.clear();
        pickups.clear();
        shots.clear();
        for (int i = 0; i < level.spawns.length; i++) {
            int[] s = level.spawns[i];
            double x = s[1] + 0.5, y = s[2] + 0.5;
            // Spawn rows are {kind, x, y, allow, value}, and +0.5 centres the spawn in its tile.
            // K_SHEEP is an enemy with 40 HP and bosses use Level.bossHp. Any other kind becomes a
            // pickup, and only when the difficulty allows it.
            if (s[0] == Level.K_SHEEP) {
                enemies.add(new Entities.Enemy(s[0], x, y, 40));
            } else if (Level.isBoss(s[0])) {
                enemies.add(new Entities.Enemy(s[0], x, y, Level.bossHp(s[0])));
            } else if (Level.pickupAllowed(s[3], difficulty)) {
                pickups.add(new Entities.Pickup(s[0], x, y, s[4]));
            }
        }

        // Loading a level always puts the game back into play and restarts the mission music.
        state = ST_PLAYING;
        say(level.intro, 4.0);
        audio.setMusic(Audio.MUSIC_MISSION);
        audio.musicPlay();
    }

    /** From the level-clear screen: go to the next level, refilling HP and keeping gear and score. */
    void nextLevel() {
        // Only indices 0 and 1 advance, so the game has levels 0 to 2. The state check ignores
        // calls made during play.
        if (state == ST_LEVEL_CLEAR && level.index < 2) {
            hp = MAX_HP;
            loadLevel(level.index + 1);
        }
    }

    /** Ends the current level (or the game, on the last level) after its boss falls. */
    void bossDefeated() {
        // Removing in-flight shots means nothing can hit the player after the boss falls.
        shots.clear();
        clearHeld();
        audio.setMusic(Audio.MUSIC_WIN);
        if (level.index < 2) {
            state = ST_LEVEL_CLEAR;
            // The level number is shown one-based, so index 0 reads as LEVEL 1.
            say(level.bossName + " is down! LEVEL " + (level.index + 1) + " CLEARED.", 99);
        } else {
            state = ST_WIN;
            say("The last Ram-Marshal has fallen!", 99);
        }
    }

    /**
     * Returns the first living boss in list order, or null when none is alive.
     */
    Entities.Enemy currentBoss() {
        for (int i = 0; i < enemies.size(); i++) {
            Entities.Enemy e = enemies.get(i);
            if (!e.dead && Level.isBoss(e.kind)) return e;
        }
        return null;
    }

    void clearHeld() {
        inFwd = inBack = inLeft = inRight = inFire = false;
        inStrafeL = inStrafeR = false;
    }

    /* ---------------- collision ---------------- */

    /** Collision radius of an enemy kind; bosses are bigger. */
    static double bodyRadius(int kind) {
        return Level.isBoss(kind) ? 0.50 : 0.30;
    }

    /**
     * True when a body of radius selfR, moving from (ax, ay) to (nx, ny), would
     * overlap the body of radius r at (bx, by) — an existing overlap only blocks
     * moves that bring the two closer together.
     */
    static boolean overlapBlocks(double nx, double ny, double selfR,
                                 double ax, double ay, double bx, double by, double r) {
        // The test uses squared distances. Example: 0.22 + 0.30 gives rr = 0.52 and rr² = 0.2704,
        // so a new distance of 0.3 (nd = 0.09) blocks only if the old squared distance was above
        // 0.09.
        double rr = selfR + r;
        double nd = (nx - bx) * (nx - bx) + (ny - by) * (ny - by);
        if (nd >= rr * rr) return false;
        double od = (ax - bx) * (ax - bx) + (ay - by) * (ay - by);
        // Moves that keep or increase the distance are allowed, so bodies that already overlap can
        // still separate.
        return nd < od;
    }

    boolean enemyBlocks(double nx, double ny, double r, Entities.Enemy self) {
        // The player counts as an obstacle, and the enemy's current position is the starting point
        // of the move.
        if (overlapBlocks(nx, ny, r, self.x, self.y, px, py, PLAYER_R)) return true;
        for (int i = 0; i < enemies.size(); i++) {
            Entities.Enemy e = enemies.get(i);
            if (e.dead || e == self) continue;
            if (overlapBlocks(nx, ny, r, self.x, self.y, e.x, e.y, bodyRadius(e.kind))) return true;
        }
        return false;
    }

    boolean playerBodyBlocked(double nx, double ny) {
        for (int i = 0; i < enemies.size(); i++) {
            Entities.Enemy e = enemies.get(i);
            if (e.dead) continue;
            // The player's current position is the starting point, so an enemy the player already
            // overlaps blocks only moves that press closer.
            if (overlapBlocks(nx, ny, PLAYER_R, px, py, e.x, e.y, bodyRadius(e.kind))) return true;
        }
        return false;
    }

    void say(String s, double seconds) { message = s; msgTimer = seconds; }

    void togglePause() {
        // Held flags are cleared on pause so that keys released while paused do not stay stuck
        // down.
        if (state == ST_PLAYING) { state = ST_PAUSED; clearHeld(); audio.musicPause(); }
        else if (state == ST_PAUSED) { state = ST_PLAYING; audio.musicPlay(); }
    }

    /** Corner test for a player of radius r at (x, y). */
    boolean blockedAt(double x, double y, double r) {
        // Only the four corners of the bounding square are tested. This covers the whole square
        // only while 2r is at most one tile; with PLAYER_R = 0.22 the square spans 0.44.
        return level.solid(cell(x - r), cell(y - r)) || level.solid(cell(x + r), cell(y - r))
                || level.solid(cell(x - r), cell(y + r)) || level.solid(cell(x + r), cell(y + r));
    }

    void hurt(double amount) {
        // Damage is ignored once the game is dead, cleared or won, so hp cannot fall after the
        // end.
        if (state != ST_PLAYING) return;
        // Scaled damage is rounded, so 7 on easy gives 7 × 0.6 = 4.2, which costs 4 HP.
        hp -= (int) Math.round(amount * damageScale(difficulty));
        hitFlash = 0.25;
        audio.playSfx(Audio.SFX_HURT);
        if (hp <= 0) {
            // hp is clamped so that it never shows a negative value after death.
            hp = 0;
            state = ST_DEAD;
            audio.setMusic(Audio.MUSIC_LOSE);
            clearHeld();
            say("The sheep got you. Game over.", 99);
        }
    }

    /* ---------------- main update ---------------- */

    void update(double dt) {
        if (state != ST_PLAYING) return;
        // dt is capped at 0.05 s, so a long stall moves the player at most 0.15 tiles per update
        // at MOVE_SPEED 3. This keeps the player from passing through a wall.
        if (dt > 0.05) dt = 0.05;

        fireCooldown -= dt;
        flashTimer -= dt;
        hitFlash -= dt;
        msgTimer -= dt;

        // Requests are handled before movement, so a weapon switch applies to this frame's fire.
        if (reqWeapon) { reqWeapon = false; cycleWeapon(); }
        if (reqUse) { reqUse = false; useAhead(); }

        updateMovement(dt);
        if (inFire) fire();

        Ai.update(this, dt);
        collectPickups();
    }

    private void updateMovement(double dt) {
        if (autoTurning) {
            // Turn toward the assist heading at a fixed rate; no movement meanwhile.
            double diff = wrap(autoTarget - pa);
            // The turn runs at 5 rad/s, so a 90-degree assist turn takes about 0.31 s.
            double step = 5.0 * dt;
            // The heading snaps to the target once it is within one step, so the turn cannot
            // overshoot and oscillate.
            if (Math.abs(diff) <= step) { pa = autoTarget; autoTurning = false; }
            else pa += diff > 0 ? step : -step;
            pa = wrap(pa);
        } else {
            if (inLeft) pa += TURN_SPEED * dt;
            if (inRight) pa -= TURN_SPEED * dt;
            pa = wrap(pa);

            double fwd = 0, strafe = 0;
            if (inFwd) fwd += 1;
            if (inBack) fwd -= 1;
            if (inStrafeL) strafe += 1;
            if (inStrafeR) strafe -= 1;
            if (fwd == 0 && strafe == 0) return;

            // Rotates the input into world space. Forward is (cos pa, sin pa) and strafe-left is
            // (-sin pa, cos pa).
            double mx = fwd * Math.cos(pa) - strafe * Math.sin(pa);
            double my = fwd * Math.sin(pa) + strafe * Math.cos(pa);
            double len = Math.sqrt(mx * mx + my * my);
            // Forward plus strafe gives a length of √2, which is scaled back to 1 so diagonal
            // movement is not faster.
            if (len > 1) { mx /= len; my /= len; }
            double nx = px + mx * MOVE_SPEED * dt;
            double ny = py + my * MOVE_SPEED * dt;

            // Slide along walls AND around enemies (bodies solid on axis-slides).
            double ox = px, oy = py;
            // X and Y are tested separately, and the Y test uses the already-updated px. This lets
            // the player slide along a wall instead of stopping dead.
            boolean wallX = blockedAt(nx, py, PLAYER_R);
            // Bodies are checked only when no wall blocked the move, so bodyX being true means an
            // enemy did the blocking.
            boolean bodyX = !wallX && playerBodyBlocked(nx, py);
            if (!wallX && !bodyX) px = nx;
            boolean wallY = blockedAt(px, ny, PLAYER_R);
            boolean bodyY = !wallY && playerBodyBlocked(px, ny);
            if (!wallY && !bodyY) py = ny;

            boolean moved = Math.abs(px - ox) + Math.abs(py - oy) > 1e-6;
            boolean body = bodyX || bodyY;
            // Door bumping and the assist run only for forward input; strafing or backing into a
            // wall does neither.
            if (fwd > 0) {
                bumpDoor();     // walking into a door tries to unlock it
                // Wall-follow assist: a forward move stopped by a wall (not by
                // an enemy) turns toward the open side.
                if (!moved && !body) assistTurn();
            }
        }
    }

    /**
     * Forward input is being eaten by a wall: peek 0.8 tiles out to each side
     * and start a 90-degree turn toward the open one.
     */
    private void assistTurn() {
        // The side offsets match the strafe vectors, so "left" here is the same side as
        // strafe-left.
        boolean openL = !level.solid(cell(px - Math.sin(pa) * 0.8),
                cell(py + Math.cos(pa) * 0.8));
        boolean openR = !level.solid(cell(px + Math.sin(pa) * 0.8),
                cell(py - Math.cos(pa) * 0.8));
        // A turn starts only when exactly one side is open. When both sides are open or both are
        // closed, the player keeps the current heading.
        if (openL && !openR) {
            autoTarget = wrap(pa + Math.PI / 2);
            autoTurning = true;
        } else if (openR && !openL) {
            autoTarget = wrap(pa - Math.PI / 2);
            autoTurning = true;
        }
    }

    private void bumpDoor() {
        // The probe reaches 0.6 tiles ahead, past the 0.22 player radius, so it lands on the tile
        // the player is pushing against.
        int tx = cell(px + Math.cos(pa) * 0.6);
        int ty = cell(py + Math.sin(pa) * 0.6);
        int t = level.get(tx, ty);
        if (!isDoor(t)) return;
        // The locked notice is shown only once no other message is still timed, so holding forward
        // against a door does not keep resetting it.
        if (!openDoor(tx, ty, t) && msgTimer <= 0)
            say("Locked. You need the " + doorKeyName(t) + " key.", 2.0);
    }

    static boolean isDoor(int t) {
        return t == Level.T_DOOR_RED || t == Level.T_DOOR_BLUE || t == Level.T_DOOR_GOLD;
    }

    static String doorKeyName(int t) {
        return t == Level.T_DOOR_RED ? "RED" : t == Level.T_DOOR_BLUE ? "BLUE" : "GOLD";
    }

    private boolean openDoor(int x, int y, int t) {
        boolean has = t == Level.T_DOOR_RED ? keyRed : t == Level.T_DOOR_BLUE ? keyBlue : keyGold;
        if (!has) return false;
        // The door becomes floor for the rest of this level, and the key stays in hand.
        level.set(x, y, Level.T_FLOOR);
        audio.playSfx(Audio.SFX_DOOR);
        say(doorKeyName(t) + " door unlocked!", 2.5);
        return true;
    }

    /** Use the tile directly ahead: open a hidden passage or a locked door. */
    private void useAhead() {
        // The use reach of 0.9 tiles is longer than the bump probe in bumpDoor.
        int tx = cell(px + Math.cos(pa) * 0.9);
        int ty = cell(py + Math.sin(pa) * 0.9);
        int t = level.get(tx, ty);
        if (t == Level.T_SECRET) {
            level.set(tx, ty, Level.T_FLOOR);
            score += 100;
            audio.playSfx(Audio.SFX_DOOR);
            say("A hidden passage slides open! +100", 3.0);
        } else if (isDoor(t)) {
            if (!openDoor(tx, ty, t)) say("Locked. You need the " + doorKeyName(t) + " key.", 2.0);
        } else {
            say("Nothing to use here.", 1.2);
        }
    }

    private void cycleWeapon() {
        // Tries the next two slots, wrapping round. Shears are always accepted, so the loop always
        // ends on a valid weapon. Example: from the blaster without the zooka, slot 2 is skipped
        // and slot 0 is chosen.
        for (int i = 1; i <= 2; i++) {
            int next = (weapon + i) % 3;
            if (next == W_SHEARS
                    || (next == W_BLASTER && hasBlaster)
                    || (next == W_ZOOKA && hasZooka)) {
                weapon = next;
                break;
            }
        }
        say("Weapon: " + weaponName(weapon), 1.5);
    }

    private void fire() {
        // With fire held, a shot goes out on the first update after the cooldown reaches zero.
        if (fireCooldown > 0) return;
        double dx = Math.cos(pa), dy = Math.sin(pa);
        if (weapon == W_SHEARS) {
            fireCooldown = 0.45;
            flashTimer = 0.1;
            audio.playSfx(Audio.SFX_CLICK);
            Ai.meleeHit(this);
        } else if (weapon == W_BLASTER) {
            // An empty weapon still sets a cooldown, which limits how often the out-of-ammo
            // message is repeated while fire is held.
            if (wool <= 0) { fireCooldown = 0.4; say("Out of anti-wool balls! Press WEAPON to switch.", 1.5); return; }
            wool--;
            fireCooldown = 0.25;
            flashTimer = 0.08;
            audio.playSfx(Audio.SFX_SHOT);
            Ai.hitscan(this, 18);
        } else {
            if (rockets <= 0) { fireCooldown = 0.4; say("Out of fluff rockets! Press WEAPON to switch.", 1.5); return; }
            rockets--;
            fireCooldown = 0.9;
            flashTimer = 0.12;
            audio.playSfx(Audio.SFX_ROCKET);
            // The rocket starts 0.5 tiles ahead of the player with a velocity of 9 along the
            // facing direction.
            shots.add(new Entities.Shot(Entities.SHOT_PLAYER_ROCKET, true, 70, px + dx * 0.5, py + dy * 0.5,
                    dx * 9.0, dy * 9.0, 1.6));
        }
    }

    private void collectPickups() {
        for (int i = 0; i < pickups.size(); i++) {
            Entities.Pickup p = pickups.get(i);
            if (p.taken) continue;
            double dx = p.x - px, dy = p.y - py;
            // 0.36 is 0.6 squared, so anything within 0.6 tiles of the player is collected.
            if (dx * dx + dy * dy <= 0.36) {
                // taken is set before the effect is applied, so each pickup takes effect only
                // once.
                p.taken = true;
                applyPickup(p);
            }
        }
    }

    private void applyPickup(Entities.Pickup p) {
        audio.playSfx(Audio.SFX_PICKUP);
        switch (p.kind) {
            case Level.K_HEALTH:
                // The amount is capped at MAX_HP. On normal difficulty, 90 HP plus 25 gives 100.
                hp = Math.min(MAX_HP, hp + healAmount(difficulty));
                say("Health snack! +" + healAmount(difficulty) + " HP", 2.0);
                break;
            case Level.K_AMMO:
                wool = Math.min(MAX_WOOL, wool + ammoAmount(difficulty));
                say("Anti-wool balls +" + ammoAmount(difficulty), 2.0);
                break;
            case Level.K_ROCKETS:
                rockets = Math.min(MAX_ROCKETS, rockets + rocketAmount(difficulty));
                say("Fluff rockets +" + rocketAmount(difficulty), 2.0);
                break;
            case Level.K_BLASTER:
                hasBlaster = true;
                // Picking up a new weapon equips it at once.
                weapon = W_BLASTER;
                say("Anti-Wool Blaster found! Press WEAPON to switch.", 3.0);
                break;
            case Level.K_ZOOKA:
                hasZooka = true;
                weapon = W_ZOOKA;
                say("Baa-zooka found! Big fluffy booms.", 3.0);
                break;
            case Level.K_KEY_RED:
                keyRed = true;
                say("RED key collected!", 2.5);
                break;
            case Level.K_KEY_BLUE:
                keyBlue = true;
                say("BLUE key collected!", 2.5);
                break;
            case Level.K_KEY_GOLD:
                keyGold = true;
                say("GOLD key collected!", 2.5);
                break;
            case Level.K_TREASURE:
                // The treasure's worth comes from the value column of its spawn row.
                score += p.value;
                say("Golden Bell rung! +" + p.value, 2.5);
                break;
        }
    }
}
