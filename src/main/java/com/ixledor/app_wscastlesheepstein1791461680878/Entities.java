/*
 * Holds plain mutable records for enemies, shots and pickups; they carry state only, with all
 * movement, combat and collection logic done by code that reads and writes these fields. Each
 * record has a flag (dead or taken) for retiring it instead of removing it at once.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

/** Live game objects: enemies, shots and pickups. */
final class Entities {
    /**
     * Besides position and health, an enemy keeps timers and targets for cooldown, charging,
     * wandering, attack patterns and hit flashes.
     */
    static final class Enemy {
        final int kind;
        final double homeX, homeY;  // spawn position
        double x, y, angle = 0;
        double strafe = 1;
        double cooldown;
        double chargeX, chargeY; // charge target
        double chargeTimer;
        boolean chargeHit;
        double wanderTimer;
        int pattern;
        double patternTimer;
        int hp, maxHp;
        boolean alerted;
        boolean dead;
        double hurtTimer;        // hit flash

        /**
         * The spawn point is stored as the fixed home position, and maxHp is the starting hp,
         * which stays fixed while hp drops.
         */
        Enemy(int kind, double x, double y, int hp) {
            this.kind = kind; this.x = x; this.y = y; this.homeX = x; this.homeY = y;
            this.hp = hp; this.maxHp = hp;
        }
    }

    static final int SHOT_WOOL = 0;
    static final int SHOT_ROCKET = 1;
    static final int SHOT_LASER = 2;
    static final int SHOT_PLAYER_ROCKET = 3;

    static final class Shot {
        final int kind;
        final boolean fromPlayer;
        final int damage;
        double x, y, vx, vy, life;
        boolean dead;
        /**
         * kind, owner and damage are fixed at creation, while position, velocity and remaining
         * life change as the shot moves.
         */
        Shot(int kind, boolean fromPlayer, int damage, double x, double y, double vx, double vy, double life) {
            this.kind = kind; this.fromPlayer = fromPlayer; this.damage = damage;
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.life = life;
        }
    }

    static final class Pickup {
        final int kind;
        final double x, y;
        final int value;
        boolean taken;
        /**
         * Position, kind and value never change; only taken is set later.
         */
        Pickup(int kind, double x, double y, int value) {
            this.kind = kind; this.x = x; this.y = y; this.value = value;
        }
    }

    private Entities() {}
}
