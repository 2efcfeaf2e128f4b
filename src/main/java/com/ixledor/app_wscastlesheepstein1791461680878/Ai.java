/*
 * Runs each frame's enemy behaviour and projectile flight for one Game session, and resolves the
 * player's melee and hitscan attacks. update walks g.enemies, sending bosses to updateBoss and
 * sheep to updateSheep, then advances g.shots. Every route that deals damage ends in explode,
 * hurtEnemy or g.hurt. Bosses pick their attacks from a per-enemy pattern counter taken modulo 3.
 * The Ewe's chargeTimer overrides its normal movement until the charge ends. The shared state is
 * the enemy and shot lists, the player pose (px, py, pa) and the session-wide bossAwake flag.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

// Sheep Sentry & boss AI, all projectile flight, explosions and combat
// resolution. Static methods operating on the live Game session.
final class Ai {
    /**
     * A private constructor keeps the class static-only; every method takes the Game it works on
     * as an argument.
     */
    private Ai() {
    }

    /**
     * Enemies act before shots move, so a shot fired this frame is advanced by dt in the same
     * call. Timers are decremented before the behaviour runs, so the cooldown checks below see
     * this frame's value.
     */
    static void update(Game g, double dt) {
        for (int i = 0; i < g.enemies.size(); i++) {
            // Stop as soon as the session leaves ST_PLAYING, for example when a hit from an earlier
            // enemy this frame changes it. That way no further enemy acts or fires into a finished
            // session.
            if (g.state != Game.ST_PLAYING) return;
            Entities.Enemy e = g.enemies.get(i);
            if (e.dead) continue;
            e.hurtTimer -= dt;
            e.cooldown -= dt;
            if (Level.isBoss(e.kind)) updateBoss(g, e, dt);
            else updateSheep(g, e, dt);
        }
        updateShots(g, dt);
    }

    /**
     * Samples points every 0.2 units along the segment, skipping both endpoints. For example, a
     * distance of 1.0 gives steps = 5 and tests t = 0.2, 0.4, 0.6 and 0.8. Below a distance of
     * 0.4, steps is at most 1, so no point is tested and the line counts as clear.
     */
    static boolean lineClear(Game g, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1;
        double dist = Math.sqrt(dx * dx + dy * dy);
        int steps = (int) (dist / 0.2);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            if (g.level.solid(Game.cell(x1 + dx * t), Game.cell(y1 + dy * t))) return false;
        }
        return true;
    }

    // Moves an enemy, sliding along walls and blocked by other enemies.
    private static void moveEnemy(Game g, Entities.Enemy e, double mx, double my) {
        // The x and y axes are tried separately, with x first, so the y test already uses the
        // moved x. Walls are tested with a fixed 0.30 radius, while other enemies are tested with
        // this body radius.
        double er = Game.bodyRadius(e.kind);
        double nx = e.x + mx;
        if (!g.blockedAt(nx, e.y, 0.30) && !g.enemyBlocks(nx, e.y, er, e)) e.x = nx;
        double ny = e.y + my;
        if (!g.blockedAt(e.x, ny, 0.30) && !g.enemyBlocks(e.x, ny, er, e)) e.y = ny;
    }

    /**
     * An unalerted sheep does nothing except check for the player. On alert its cooldown is set to
     * half the fire delay, so the first shot comes sooner than later ones.
     */
    private static void updateSheep(Game g, Entities.Enemy e, double dt) {
        double dx = g.px - e.x, dy = g.py - e.y;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (!e.alerted) {
            if (dist < Game.detectRange(g.difficulty) && lineClear(g, e.x, e.y, g.px, g.py)) {
                e.alerted = true;
                e.cooldown = Game.fireDelay(g.difficulty) * 0.5;
                g.audio.playSfx(Audio.SFX_BAA);
            }
            return;
        }
        e.angle = Math.atan2(dy, dx);
        // The sheep stops approaching at 2.2 units and holds that distance. The step is the unit
        // direction to the player scaled by speed times dt.
        if (dist > 2.2 && dist > 0.001) {
            double sp = Game.enemySpeed(g.difficulty) * dt;
            moveEnemy(g, e, dx / dist * sp, dy / dist * sp);
        }
        if (e.cooldown <= 0 && dist < 9 && lineClear(g, e.x, e.y, g.px, g.py)) {
            // The cooldown is jittered to 0.8 to 1.2 times the fire delay, and the aim gets up to
            // ±0.125 rad of spread. At speed 4.5 with a life of 3.0, the wool travels at most 13.5
            // units.
            e.cooldown = Game.fireDelay(g.difficulty) * (0.8 + Math.random() * 0.4);
            double base = Math.atan2(dy, dx) + (Math.random() - 0.5) * 0.25;
            g.shots.add(new Entities.Shot(Entities.SHOT_WOOL, false, 8,
                    e.x, e.y, Math.cos(base) * 4.5, Math.sin(base) * 4.5, 3.0));
            g.audio.playSfx(Audio.SFX_BAA);
        }
    }

    private static double bossSpeed(int kind) {
        // Scales the difficulty-based enemy speed: 0.9 for K_BOSS2, 1.1 for K_BOSS3, and 0.8 for
        // any other kind, including K_BOSS.
        return kind == Level.K_BOSS2 ? 0.9 : kind == Level.K_BOSS3 ? 1.1 : 0.8;
    }

    private static void updateBoss(Game g, Entities.Enemy e, double dt) {
        double dx = g.px - e.x, dy = g.py - e.y;
        double dist = Math.sqrt(dx * dx + dy * dy);

        // bossAwake belongs to the session, not the enemy, so once any boss wakes, every boss
        // skips this check. The patternTimer of 1.6 delays the first attack after waking.
        if (!g.bossAwake) {
            boolean inArena = g.level.inArena(g.px, g.py);
            if (inArena || (dist < 6 && lineClear(g, e.x, e.y, g.px, g.py))) {
                g.bossAwake = true;
                e.alerted = true;
                e.patternTimer = 1.6;
                g.audio.setMusic(Audio.MUSIC_BOSS);
                g.audio.musicPlay();
                g.say(g.level.bossName + " ACTIVATED!", 3.0);
                g.audio.playSfx(Audio.SFX_LASER);
            }
            return;
        }

        e.angle = Math.atan2(dy, dx);

        if (e.chargeTimer > 0) { // mid armoured charge
            updateCharge(g, e, dt);
            return;
        }

        e.wanderTimer -= dt;
        // The strafe direction flips sign every 1.6 to 3.0 seconds, so strafing bosses weave back
        // and forth.
        if (e.wanderTimer <= 0) {
            e.strafe = -e.strafe;
            e.wanderTimer = 1.6 + Math.random() * 1.4;
        }

        if (dist > 0.001) {
            // Approach while out of preferred range, retreat if too close, and
            // strafe side to side; the Mecha boss (K_BOSS) never strafes.
            double pref = e.kind == Level.K_BOSS3 ? 4.5 : e.kind == Level.K_BOSS2 ? 2.8 : 3.5;
            // The approach and retreat thresholds leave a one-unit dead zone. For example, the
            // Mecha with pref 3.5 holds still between 2.5 and 3.5. The strafe term is
            // perpendicular (-uy, ux), and the sum is not normalized, so approaching while
            // strafing moves up to about 1.22 times the speed.
            double ux = dx / dist, uy = dy / dist;
            double mx = 0, my = 0;
            if (dist > pref) {
                mx += ux;
                my += uy;
            } else if (dist < pref - 1.0) {
                mx -= ux;
                my -= uy;
            }
            if (e.kind != Level.K_BOSS) {
                mx += -uy * e.strafe * 0.7;
                my += ux * e.strafe * 0.7;
            }
            double sp = bossSpeed(e.kind) * Game.enemySpeed(g.difficulty) * dt;
            moveEnemy(g, e, mx * sp, my * sp);
        }

        e.patternTimer -= dt;
        if (e.patternTimer <= 0) {
            // The next attack comes after 1.3 times the fire delay, jittered by 0.85 to 1.15.
            e.patternTimer = 1.3 * Game.fireDelay(g.difficulty) * (0.85 + Math.random() * 0.3);
            bossAttack(g, e, dist, dx, dy);
        }
    }

    private static void bossAttack(Game g, Entities.Enemy e, double dist, double dx, double dy) {
        if (e.kind == Level.K_BOSS2) eweAttack(g, e, dist, dx, dy);
        else if (e.kind == Level.K_BOSS3) marshalAttack(g, e, dist, dx, dy);
        else mechaAttack(g, e, dist, dx, dy);
    }

    // Mecha boss: rockets, then a laser, then a stomp when close or a wool burst otherwise.
    private static void mechaAttack(Game g, Entities.Enemy e, double dist, double dx, double dy) {
        // pattern keeps growing, and pat cycles 0, 1, 2. When the boss is on top of the player,
        // the direction falls back to (0, 1).
        int pat = e.pattern % 3;
        e.pattern++;
        double nx = dist > 0.001 ? dx / dist : 0, ny = dist > 0.001 ? dy / dist : 1;
        if (pat == 0) {
            g.shots.add(new Entities.Shot(Entities.SHOT_ROCKET, false, 14,
                    e.x, e.y, nx * 4.0, ny * 4.0, 4.0));
            g.audio.playSfx(Audio.SFX_ROCKET);
            g.say("Rocket hooves!", 1.2);
        } else if (pat == 1) {
            g.shots.add(new Entities.Shot(Entities.SHOT_LASER, false, 12,
                    e.x, e.y, nx * 10.0, ny * 10.0, 2.0));
            g.audio.playSfx(Audio.SFX_LASER);
            g.say("Cartoon laser!", 1.2);
        } else {
            // The stomp needs only distance, with no line-of-sight test, and it damages the player
            // directly without a projectile.
            if (dist < 3.2) {
                g.hurt(18);
                g.audio.playSfx(Audio.SFX_DOOR);
                g.say("STOMP! Heavy hooves!", 1.5);
            } else {
                for (int i = 0; i < 8; i++) {
                    // Eight wool shots are spread evenly, 45 degrees apart.
                    double a = i * Math.PI / 4;
                    g.shots.add(new Entities.Shot(Entities.SHOT_WOOL, false, 6,
                            e.x, e.y, Math.cos(a) * 3.5, Math.sin(a) * 3.5, 3.0));
                }
                g.audio.playSfx(Audio.SFX_DOOR);
                g.say("Wool burst!", 1.2);
            }
        }
    }

    // Ewe boss: wool volley, armoured charge, or a ring of armour shots.
    private static void eweAttack(Game g, Entities.Enemy e, double dist, double dx, double dy) {
        int pat = e.pattern % 3;
        e.pattern++;
        double nx = dist > 0.001 ? dx / dist : 0, ny = dist > 0.001 ? dy / dist : 1;
        // The volley's five shots sit 0.18 rad apart, covering 0.72 rad centred on the player.
        double base = Math.atan2(ny, nx);
        if (pat == 0) {
            for (int i = -2; i <= 2; i++) {
                double a = base + i * 0.18;
                g.shots.add(new Entities.Shot(Entities.SHOT_WOOL, false, 8,
                        e.x, e.y, Math.cos(a) * 4.2, Math.sin(a) * 4.2, 3.0));
            }
            g.audio.playSfx(Audio.SFX_BAA);
            g.say("Wool volley!", 1.2);
        } else if (pat == 1) {
            // The charge direction is fixed now. At 7 units/s for 0.9 s it covers at most 6.3
            // units unless the Ewe hits something first.
            e.chargeTimer = 0.9;
            e.chargeX = nx;
            e.chargeY = ny;
            e.chargeHit = false;
            g.audio.playSfx(Audio.SFX_DOOR);
            g.say("Armoured charge! Step aside!", 1.4);
        } else {
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6;
                g.shots.add(new Entities.Shot(Entities.SHOT_ROCKET, false, 10,
                        e.x, e.y, Math.cos(a) * 3.2, Math.sin(a) * 3.2, 3.5));
            }
            g.audio.playSfx(Audio.SFX_ROCKET);
            g.say("Armour ring! Keep your distance!", 1.6);
        }
    }

    // Armoured charge: the Ewe rushes in a straight line and hits the player,
    // or stops and is briefly dazed when it slams into a wall.
    private static void updateCharge(Game g, Entities.Enemy e, double dt) {
        e.chargeTimer -= dt;
        double sp = 7.0 * dt;
        double nx = e.x + e.chargeX * sp, ny = e.y + e.chargeY * sp;
        double er = Game.bodyRadius(e.kind);
        // The player is checked before walls, so if a step would both reach the player and enter a
        // wall, it counts as a ram.
        boolean playerHit = Game.overlapBlocks(nx, ny, er, e.x, e.y, g.px, g.py, Game.PLAYER_R);
        if (playerHit) {
            // Apply the ram damage only once per charge, then end the charge.
            if (!e.chargeHit) {
                e.chargeHit = true;
                g.hurt(18);
            }
            e.chargeTimer = 0;
            e.patternTimer = 1.0;
            g.audio.playSfx(Audio.SFX_DOOR);
            g.say("The Ewe rammed you! Step back!", 1.5);
        } else if (g.blockedAt(nx, ny, 0.30) || g.enemyBlocks(nx, ny, er, e)) {
            e.chargeTimer = 0;
            e.patternTimer = 1.0;
            g.audio.playSfx(Audio.SFX_DOOR);
            g.say("The Ewe hit the wall and is dazed!", 1.5);
        } else {
            e.x = nx;
            e.y = ny;
        }
    }

    // Marshal boss: a blink to another spot in the arena followed by a laser,
    // a triple laser, or a rocket salvo.
    private static void marshalAttack(Game g, Entities.Enemy e, double dist, double dx, double dy) {
        int pat = e.pattern % 3;
        e.pattern++;
        double nx = dist > 0.001 ? dx / dist : 0, ny = dist > 0.001 ? dy / dist : 1;
        double base = Math.atan2(ny, nx);
        if (pat == 0) {
            blink(g, e);
            // The angle is recomputed from the position after blink. If blink found no spot, the
            // laser fires from where the Marshal already stood.
            double ang = Math.atan2(g.py - e.y, g.px - e.x);
            g.shots.add(new Entities.Shot(Entities.SHOT_LASER, false, 12,
                    e.x, e.y, Math.cos(ang) * 10.0, Math.sin(ang) * 10.0, 2.0));
            g.audio.playSfx(Audio.SFX_LASER);
            g.say("Blink! Then laser!", 1.3);
        } else if (pat == 1) {
            for (int i = -1; i <= 1; i++) {
                double a = base + i * 0.15;
                g.shots.add(new Entities.Shot(Entities.SHOT_LASER, false, 10,
                        e.x, e.y, Math.cos(a) * 10.0, Math.sin(a) * 10.0, 2.0));
            }
            g.audio.playSfx(Audio.SFX_LASER);
            g.say("Triple laser!", 1.2);
        } else {
            for (int i = -1; i <= 1; i++) {
                double a = base + i * 0.25;
                g.shots.add(new Entities.Shot(Entities.SHOT_ROCKET, false, 14,
                        e.x, e.y, Math.cos(a) * 4.5, Math.sin(a) * 4.5, 4.0));
            }
            g.audio.playSfx(Audio.SFX_ROCKET);
            g.say("Rocket salvo!", 1.3);
        }
    }

    // Teleports an enemy to a random open tile inside the arena, at least 3 tiles
    // from the player and out of walls.
    private static void blink(Game g, Entities.Enemy e) {
        // Only the interior of the arena is used, one tile in from each of ax1..ax2 and ay1..ay2.
        // A blink is skipped when that interior is empty.
        int x1 = g.level.ax1 + 1, x2 = g.level.ax2 - 1;
        int y1 = g.level.ay1 + 1, y2 = g.level.ay2 - 1;
        if (x2 < x1 || y2 < y1) return;
        for (int attempt = 0; attempt < 16; attempt++) {
            // Picks a whole tile index from x1 to x2 inclusive, and likewise for y. Adding 0.5
            // then centres the target on the tile.
            int cx = x1 + (int) (Math.random() * (x2 - x1 + 1));
            int cy = y1 + (int) (Math.random() * (y2 - y1 + 1));
            double nx = cx + 0.5, ny = cy + 0.5;
            double ddx = nx - g.px, ddy = ny - g.py;
            // A squared distance below 9 means closer than 3 units to the player. After 16 failed
            // tries the enemy stays where it is.
            if (ddx * ddx + ddy * ddy < 9) continue;
            if (g.blockedAt(nx, ny, 0.30)) continue;
            e.x = nx;
            e.y = ny;
            return;
        }
    }

    /**
     * Shots are only marked dead during the loop and are removed afterwards by a backward sweep,
     * so removing them never shifts an index the forward loop still needs.
     */
    private static void updateShots(Game g, double dt) {
        for (int i = 0; i < g.shots.size(); i++) {
            Entities.Shot s = g.shots.get(i);
            if (s.dead) continue;
            // An expired shot is dropped before it moves, so it never reaches a wall or target
            // that frame.
            s.life -= dt;
            if (s.life <= 0) {
                s.dead = true;
                continue;
            }
            s.x += s.vx * dt;
            s.y += s.vy * dt;
            // wall hit (rockets explode on impact)
            if (g.level.solid(Game.cell(s.x), Game.cell(s.y))) {
                // Only the two rocket kinds explode. SHOT_ROCKET hurts the player and
                // SHOT_PLAYER_ROCKET hurts enemies; the others simply vanish.
                if (s.kind == Entities.SHOT_ROCKET)
                    explode(g, s.x, s.y, 1.1, 14, false);
                else if (s.kind == Entities.SHOT_PLAYER_ROCKET)
                    explode(g, s.x, s.y, 1.6, 60, true);
                s.dead = true;
                continue;
            }
            if (s.fromPlayer) {
                for (int j = 0; j < g.enemies.size(); j++) {
                    Entities.Enemy en = g.enemies.get(j);
                    if (en.dead) continue;
                    double ddx = en.x - s.x, ddy = en.y - s.y;
                    // 0.2 is a squared radius, about 0.45 units. Enemies are checked in list
                    // order, so a plain shot damages only the first enemy in range. A player
                    // rocket instead explodes at its own position, also catching nearby enemies.
                    if (ddx * ddx + ddy * ddy < 0.2) { // hit radius
                        if (s.kind == Entities.SHOT_PLAYER_ROCKET)
                            explode(g, s.x, s.y, 1.6, 60, true);
                        else hurtEnemy(g, en, s.damage);
                        s.dead = true;
                        break;
                    }
                }
            } else {
                double ddx = s.x - g.px, ddy = s.y - g.py;
                // Against the player the squared radius is 0.16, or 0.4 units. A direct rocket hit
                // is therefore at most 0.4 from the centre of its 1.1 blast, which gives a factor
                // of at least about 0.64.
                if (ddx * ddx + ddy * ddy < 0.16) {
                    if (s.kind == Entities.SHOT_ROCKET)
                        explode(g, s.x, s.y, 1.1, s.damage, false);
                    else g.hurt(s.damage);
                    s.dead = true;
                }
            }
        }
        for (int i = g.shots.size() - 1; i >= 0; i--)
            if (g.shots.get(i).dead) g.shots.remove(i);
    }

    /**
     * Damage falls off linearly with a floor of 0.3. For example, with radius 1.6 and damage 60,
     * an enemy at d = 0.8 takes 30, and one at d = 1.5 would get 0.0625 but is raised to 0.3,
     * taking 18. Enemy damage is rounded to an int; the player's is passed on unrounded.
     */
    private static void explode(Game g, double cx, double cy, double radius, int damage, boolean vsEnemies) {
        g.audio.playSfx(Audio.SFX_ROCKET);
        if (vsEnemies) {
            for (int i = 0; i < g.enemies.size(); i++) {
                Entities.Enemy en = g.enemies.get(i);
                if (en.dead) continue;
                double d = Math.sqrt((en.x - cx) * (en.x - cx) + (en.y - cy) * (en.y - cy));
                if (d < radius) {
                    double f = Math.max(0.3, 1.0 - d / radius);
                    hurtEnemy(g, en, (int) Math.round(damage * f));
                }
            }
        } else {
            double d = Math.sqrt((g.px - cx) * (g.px - cx) + (g.py - cy) * (g.py - cy));
            if (d < radius) {
                double f = Math.max(0.3, 1.0 - d / radius);
                g.hurt(damage * f);
            }
        }
    }

    /**
     * Dead targets and non-positive amounts are ignored, so a kill is never counted twice. Any hit
     * sets alerted, so a sheep struck from out of sight starts hunting. On a kill, hp is clamped
     * to 0, kills goes up, and a boss gives 2000 and calls bossDefeated, while a sheep gives 100.
     */
    static void hurtEnemy(Game g, Entities.Enemy e, int amount) {
        if (e.dead || amount <= 0) return;
        e.hp -= amount;
        e.hurtTimer = 0.15;
        e.alerted = true;
        if (e.hp > 0) {
            g.audio.playSfx(Audio.SFX_BAA);
            return;
        }
        e.hp = 0;
        e.dead = true;
        g.kills++;
        if (Level.isBoss(e.kind)) {
            g.score += 2000;
            g.bossDefeated();
        } else {
            g.score += 100;
            g.audio.playSfx(Audio.SFX_DEATH);
            g.say("Sheep sentry down! +100", 1.8);
        }
    }

    static void meleeHit(Game g) {
        Entities.Enemy best = null;
        // Only enemies within 1.3 units and within 0.6 rad of the facing angle count. Because
        // bestDist shrinks with each match, the nearest such enemy takes the 35 damage.
        double bestDist = 1.3;
        for (int i = 0; i < g.enemies.size(); i++) {
            Entities.Enemy e = g.enemies.get(i);
            if (e.dead) continue;
            double dx = e.x - g.px, dy = e.y - g.py;
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d > bestDist) continue;
            double ang = Math.atan2(dy, dx);
            if (Math.abs(Game.wrap(ang - g.pa)) > 0.6) continue;
            bestDist = d;
            best = e;
        }
        if (best != null) hurtEnemy(g, best, 35);
    }

    // Instant-hit shot: damages the nearest enemy along the aim ray, short of the first wall.
    static void hitscan(Game g, int damage) {
        // Marches along the aim ray in steps of 0.05 until it reaches a solid cell or 30 units,
        // and uses that as the limit for hits.
        double dx = Math.cos(g.pa), dy = Math.sin(g.pa);
        double maxD = 0;
        while (maxD < 30 && !g.level.solid(Game.cell(g.px + dx * maxD), Game.cell(g.py + dy * maxD)))
            maxD += 0.05;
        Entities.Enemy best = null;
        double bestD = maxD;
        for (int i = 0; i < g.enemies.size(); i++) {
            Entities.Enemy e = g.enemies.get(i);
            if (e.dead) continue;
            double ex = e.x - g.px, ey = e.y - g.py;
            // along is the enemy's projection onto the unit aim ray, and perp is its sideways
            // distance from the ray. For example, an enemy 3 ahead and 0.3 to the side of the aim
            // is hit if it is a sheep, since the limit is 0.4, or a boss, since the limit is 0.8.
            // Enemies behind the player or beyond the wall are skipped. The nearest match takes
            // the damage.
            double along = ex * dx + ey * dy;
            if (along <= 0 || along >= bestD) continue;
            double perp = Math.abs(ex * dy - ey * dx);
            double hitR = Level.isBoss(e.kind) ? 0.8 : 0.4;
            if (perp < hitR) {
                bestD = along;
                best = e;
            }
        }
        if (best != null) hurtEnemy(g, best, damage);
    }

}
