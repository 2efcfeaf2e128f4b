package com.ixledor.app_wscastlesheepstein1791461680878;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Test helper: the launcher Activity as the host starts it, touched and stepped as a player does. */
final class Play {
    final ActivityController<MainActivity> controller;
    final GameView view;
    final Game game;

    Play() {
        // Frames run only when the test idles the looper, at 16 ms each, so game time is exact.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Fields are private and read by name, so renaming them breaks these tests.
        view = (GameView) get(controller.get(), "view");
        game = (Game) get(view, "game");
        // One frame lets the first update and layout run before a test taps, because buttons come
        // from layout.
        frames(1);
    }

    /** Launches, picks the difficulty (0 EASY, 1 NORMAL, 2 HARD) and presses START. */
    static Play mission(int difficulty) {
        Play p = new Play();
        // Relies on M_EASY, M_NORMAL and M_HARD being consecutive ids.
        p.tap(GameView.M_EASY + difficulty);
        p.tap(GameView.M_START);
        p.frames(1);
        return p;
    }

    /** Stands the player at (x, y) facing angle a, as play would have brought it there. */
    void place(double x, double y, double a) {
        // The fields are written directly, so no collision check happens here.
        game.px = x;
        game.py = y;
        game.pa = a;
    }

    void face(Entities.Enemy e) {
        // Angle 0 faces +x and π/2 faces +y, matching Math.atan2(dy, dx).
        game.pa = Math.atan2(e.y - game.py, e.x - game.px);
    }

    Entities.Enemy enemyAt(int tx, int ty) {
        for (Entities.Enemy e : game.enemies)
            if (Game.cell(e.homeX) == tx && Game.cell(e.homeY) == ty) return e;
        throw new AssertionError("no enemy spawned at " + tx + "," + ty);
    }

    /** Whether this event was recorded through Diagnostics. */
    static boolean logged(String event) {
        return ShadowLog.getLogsForTag("Diagnostics").stream().anyMatch(l -> l.msg.equals(event));
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones.
     */
    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Centre of the on-screen button with this id, as GameView laid it out. */
    float[] at(int id) {
        for (Object b : (List<?>) get(view, "btns"))
            if ((int) get(b, "id") == id) {
                RectF r = (RectF) get(b, "r");
                return new float[] {r.centerX(), r.centerY()};
            }
        // Buttons exist only in the states that lay them out.
        throw new AssertionError("no button " + id + " in state " + game.state);
    }

    void tap(int id) {
        float[] p = at(id);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
    }

    /** Puts one finger down on each point (buttons or the 3D view) and keeps them there. */
    void hold(float[]... points) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            // The first finger is ACTION_DOWN. Each later finger is POINTER_DOWN with its index
            // shifted in, and every event carries all i + 1 fingers so earlier ones stay down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, i + 1, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    void release() {
        // ACTION_UP ends the gesture for every held finger, so the point passed has no effect on
        // which are lifted.
        touch(MotionEvent.ACTION_UP, new float[] {0, 0});
    }

    void touch(int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    /** A point on the 3D view that no button covers. */
    float[] sky() {
        RectF r = (RectF) get(view, "viewRect");
        return new float[] {r.centerX(), r.top + 4};
    }

    void frames(int n) {
        // Each step advances the clock by the 16 ms frame delay set in the constructor.
        for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    void seconds(double s) {
        // Rounds up. For example, 1.1 s is ceil(68.75) = 69 frames, or 1.104 s.
        frames((int) Math.ceil(s * 1000 / 16));
    }

    Bitmap draw() {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /** Finishes off the current boss, worn down to its last hit point, with one blaster shot. */
    void killBoss() {
        Entities.Enemy boss = game.currentBoss();
        // One hit point, a Blaster with at least one ball and no cooldown make this single shot
        // kill.
        boss.hp = 1;
        game.hasBlaster = true;
        game.weapon = Game.W_BLASTER;
        game.wool = Math.max(game.wool, 1);
        game.fireCooldown = 0;
        face(boss);
        fire();
    }

    /** One press of FIRE held for a single frame. */
    void fire() {
        float[] fire = at(GameView.B_FIRE);
        touch(MotionEvent.ACTION_DOWN, fire);
        // The press is held one frame so the game sees it, and one more frame after release lets
        // the shot resolve.
        frames(1);
        touch(MotionEvent.ACTION_UP, fire);
        frames(1);
    }
}
