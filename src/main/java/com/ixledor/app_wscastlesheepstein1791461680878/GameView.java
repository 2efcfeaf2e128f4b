/*
 * Runs a self-scheduled frame loop that advances the Game, renders it through the Renderer into a
 * fixed-size bitmap, scales that bitmap into a viewport below a HUD strip, and draws on-screen
 * buttons over it. The button list is rebuilt whenever game.state differs from the state it was
 * last built for, so layout, hit-testing and drawing all read one list that matches the current
 * screen. Touches take two paths: every active pointer is re-scanned on each event to set the
 * Game's held movement and fire flags, while only a newly landing pointer triggers one-shot
 * actions such as menu choices, pause, use and weapon switch. The best score and the sound setting
 * persist in SharedPreferences.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The whole game on one canvas: a software-rendered 3D view (Renderer) plus a
 * drawn touch overlay. Self-driven via postOnAnimation; the host Activity only
 * forwards lifecycle + back callbacks.
 *
 * game.state: 0 title menu, 1 playing, 2 paused, 3 game over, 4 won, 5 level cleared.
 */
final class GameView extends View {

    // ---- button ids ----
    static final int B_FWD = 1, B_BACK = 2, B_LEFT = 3, B_RIGHT = 4, B_FIRE = 5, B_USE = 6, B_WEAPON = 7, B_PAUSE = 8;
    /**
     * Strafe ids lie outside the 1 to 4 range, so drawButton's B_FWD..B_RIGHT check gives them
     * text labels instead of arrows.
     */
    static final int B_STRAFE_L = 15, B_STRAFE_R = 16;
    /**
     * Menu ids (10 to 14) and overlay ids (20 to 25) are distinct from the gameplay ids, so press
     * can dispatch every button through one switch.
     */
    static final int M_EASY = 10, M_NORMAL = 11, M_HARD = 12, M_START = 13, M_SOUND = 14;
    static final int O_RESUME = 20, O_SOUND = 21, O_QUIT = 22, O_RETRY = 23, O_MENU = 24, O_NEXT = 25;

    // ---- colours ----
    private static final int C_BTN = 0xB02A2F3E, C_BTN_ON = 0xFF5B6A8A, C_GOLD = 0xFFFFD84A;

    private final Game game;
    private final Renderer renderer = new Renderer();
    private final Audio audio;
    private final SharedPreferences prefs;
    /**
     * Reused on every frame: onDraw copies renderer.buf into it with setPixels, so its size must
     * stay Renderer.BW by Renderer.BH.
     */
    private final Bitmap frame = Bitmap.createBitmap(Renderer.BW, Renderer.BH, Bitmap.Config.ARGB_8888);
    /**
     * Both Paint objects are shared by every draw method, so each method sets style, colour, size
     * and alignment before use instead of relying on what an earlier call left behind.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by drawArrow, which resets it before building each triangle.
     */
    private final Path path = new Path();
    private final RectF viewRect = new RectF();   // where the 160x120 view is drawn
    private final RectF menuDst = new RectF();
    /**
     * Null when loadAsset fails; drawMenu then falls back to a flat fill.
     */
    private final Bitmap menuBg;
    /**
     * Buttons for the current screen only; hit returns the first one in insertion order that
     * contains the touch point.
     */
    private final ArrayList<Btn> btns = new ArrayList<>();
    /**
     * Display density, which turns the dp-based margins and sizes below into pixels.
     */
    private final float dp;

    /**
     * Gates frameLoop: clearing it makes the next queued run return without reposting, which ends
     * the loop.
     */
    private boolean running;
    /**
     * Nanosecond time of the previous frame; it is reset on resume so the first dt afterwards does
     * not include the time spent paused.
     */
    private long lastNs;
    private int best;
    /**
     * 0 easy, 1 normal, 2 hard, matching the values press assigns.
     */
    private int difficulty = 1;   // menu selection
    /**
     * Makes the best-score check run once per end state; cleared whenever a mission or the next
     * level starts.
     */
    private boolean scoreSaved;
    /**
     * Zero until onSizeChanged runs.
     */
    private float hudH;
    /**
     * Starts at -1 so the first ensureBuilt sees a mismatch with any of the listed game states and
     * builds the buttons.
     */
    private int builtFor = -1;

    /**
     * Reads the stored best score and sound flag, creates Audio before Game because Game takes it,
     * and loads the menu background.
     */
    GameView(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        // One private preferences file holds both stored keys, "best" and "sound".
        prefs = context.getSharedPreferences("castle_sheepstein", Context.MODE_PRIVATE);
        best = prefs.getInt("best", 0);
        audio = new Audio();
        // Sound defaults to on when no value has been stored yet.
        audio.setEnabled(prefs.getBoolean("sound", true));
        audio.setMusic(Audio.MUSIC_TITLE);
        game = new Game(audio);
        text.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        menuBg = loadAsset(context, "generated/menu_background.png");
        setKeepScreenOn(true);
    }

    /**
     * Opens the asset stream, decodes it as RGB_565, and returns null on any exception or
     * OutOfMemoryError; the finally block closes the stream and ignores errors from closing.
     */
    private static Bitmap loadAsset(Context ctx, String path) {
        InputStream in = null;
        try {
            in = ctx.getAssets().open(path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four and drops alpha, which suits an
            // opaque background.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeStream(in, null, o);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- lifecycle (called by host Activity) ----
    void onHostResume() {
        // A paused game keeps its music silent until the player resumes.
        if (game.state != Game.ST_PAUSED) audio.musicPlay();
        // Without this check a resume while the loop is already running would post a second
        // frameLoop chain and tick the game twice per frame.
        if (!running) {
            running = true;
            lastNs = System.nanoTime();
            postOnAnimation(frameLoop);
        }
    }

    /**
     * Stops the loop, pauses a running game so the player returns to the pause screen, and
     * rebuilds buttons at once for the new state.
     */
    void onHostPause() {
        running = false;
        // Only a playing game is toggled, so a game that is already paused is not resumed here.
        if (game.state == Game.ST_PLAYING) game.togglePause();
        audio.musicPause();
        buildButtons();
    }

    /**
     * Stops the loop and releases the audio resources.
     */
    void onHostDestroy() {
        running = false;
        audio.release();
    }

    /** @return true if consumed (in-game => pause or back-to-menu), false to exit. */
    boolean onBack() {
        // Playing and paused toggle each other; the three end screens go to the menu; on the menu
        // (or any other state) the method returns false so the host can exit.
        if (game.state == Game.ST_PLAYING || game.state == Game.ST_PAUSED) {
            game.togglePause();
            buildButtons();
            return true;
        }
        if (game.state == Game.ST_LEVEL_CLEAR || game.state == Game.ST_WIN || game.state == Game.ST_DEAD) {
            goMenu();
            return true;
        }
        return false;
    }

    /**
     * Each run measures the elapsed seconds, ticks, requests a redraw and reposts itself; for
     * example a gap of 16,666,667 ns gives dt of about 0.0167 s.
     */
    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            // A run already queued when onHostPause cleared running stops the chain here.
            if (!running) return;
            final long now = System.nanoTime();
            final double dt = (now - lastNs) / 1e9;
            lastNs = now;
            tick(dt);
            invalidate();
            postOnAnimation(this);
        }
    };

    /**
     * Calls the audio watchdog each frame and advances the game only while playing, so menu, pause
     * and end screens are frozen in time; ensureBuilt then picks up any state change made inside
     * update.
     */
    private void tick(double dt) {
        audio.watchdog();
        if (game.state == Game.ST_PLAYING) game.update(dt);
        ensureBuilt();
        // The best-score check runs once per end state: with score 1200 and best 900, best becomes
        // 1200 and is stored, and later frames skip the check because scoreSaved is set.
        if ((game.state == Game.ST_DEAD || game.state == Game.ST_WIN || game.state == Game.ST_LEVEL_CLEAR)
                && !scoreSaved) {
            scoreSaved = true;
            if (game.score > best) {
                best = game.score;
                // apply writes the preference in the background rather than blocking the frame.
                prefs.edit().putInt("best", best).apply();
            }
        }
    }

    /**
     * Cheap per-frame guard that rebuilds only when the state has changed since the last build.
     */
    private void ensureBuilt() {
        if (builtFor != game.state) buildButtons();
    }

    // ---- layout ----
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The HUD is at least 46 dp tall, or 9.5% of the height if larger; for example h = 2000
        // and dp = 2.75 give max(126.5, 190) = 190.
        hudH = Math.max(46 * dp, h * 0.095f);
        // 4:5 (width:height) viewport, centred horizontally, just below the HUD.
        float vh = Math.min(h * 0.6f, w * 1.25f);
        float vw = vh * 0.8f;
        float vx = (w - vw) / 2f;
        // Example with w = 1080, h = 2000, hudH = 190: vh = min(1200, 1350) = 1200, vw = 960, vx =
        // 60, so the view spans 60..1020 across and 190..1390 down.
        viewRect.set(vx, hudH, vx + vw, hudH + vh);
        // Every button position depends on the view size and viewRect, so the list is rebuilt
        // here.
        buildButtons();
    }

    private void buildButtons() {
        btns.clear();
        // builtFor is recorded before the size check, so a build attempted before layout leaves
        // the list empty until onSizeChanged rebuilds it.
        builtFor = game.state;
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        if (game.state == Game.ST_MENU) {
            // Three difficulty buttons each take 26% of the width with 3% gaps, centred; at w =
            // 1080 that is bw = 280.8, gap = 32.4, total = 907.2 and sx = 86.4.
            float bw = w * 0.26f, bh = Math.max(56 * dp, h * 0.07f), gap = w * 0.03f;
            float total = bw * 3 + gap * 2, sx = (w - total) / 2f, sy = h * 0.42f;
            add(M_EASY, sx, sy, bw, bh);
            add(M_NORMAL, sx + bw + gap, sy, bw, bh);
            add(M_HARD, sx + (bw + gap) * 2, sy, bw, bh);
            // START and the sound toggle are stacked below the difficulty row, START 1.2 times
            // taller.
            add(M_START, w * 0.2f, h * 0.58f, w * 0.6f, bh * 1.2f);
            add(M_SOUND, w * 0.2f, h * 0.58f + bh * 1.2f + gap, w * 0.6f, bh);
        } else if (game.state == Game.ST_PLAYING) {
            // The gamepad uses all the height below the 3D view.
            float vTop = viewRect.bottom, gpH = h - vTop;
            // jr is the spacing from the move pad's centre to each direction key; continuing the
            // example, gpH = 610 gives jr = min(194.4, 158.6) = 158.6.
            float jr = Math.min(w * 0.18f, gpH * 0.26f);
            // move pad (one thumb): four direction keys around a centre.
            float mc = jr * 1.46f + 8 * dp, mcy = vTop + gpH * 0.5f;
            float bt = jr * 0.92f;
            addCentered(B_FWD, mc, mcy - jr, bt);
            addCentered(B_BACK, mc, mcy + jr, bt);
            addCentered(B_LEFT, mc - jr, mcy, bt);
            addCentered(B_RIGHT, mc + jr, mcy, bt);
            // corner strafe keys (subordinate).
            float ss = jr * 0.8f;
            // Strafe keys sit in the lower corners of the move pad, beside BACK and below LEFT and
            // RIGHT, slightly smaller than the direction keys.
            addCentered(B_STRAFE_L, mc - jr, mcy + jr, ss);
            addCentered(B_STRAFE_R, mc + jr, mcy + jr, ss);
            // fire pad (another thumb), right.
            float fb = jr * 1.2f, fc = w - 12 * dp - fb / 2f;
            addCentered(B_FIRE, fc, mcy, fb);
            // secondary pad, left of the fire pad: USE + WEAPON.
            float sgx = fc - fb / 2f - 12 * dp - jr * 0.46f, sgy = jr * 0.62f;
            addCentered(B_USE, sgx, mcy - sgy, bt);
            addCentered(B_WEAPON, sgx, mcy + sgy, bt);
            // pause, top-right just below the 3D view.
            float pb = jr * 0.7f;
            // Right-aligned with the fire pad's margin and 8 dp below the bottom of the 3D view.
            addCentered(B_PAUSE, w - 12 * dp - pb / 2f, vTop + 8 * dp + pb / 2f, pb);
        } else {
            // Overlay buttons are 70% of the width, centred, starting at mid-height and stepping
            // down by 1.35 button heights.
            float bw = w * 0.7f, bh = Math.max(56 * dp, h * 0.075f), gap = bh * 1.35f;
            float sx = (w - bw) / 2f, sy = h * 0.5f;
            if (game.state == Game.ST_PAUSED) {
                add(O_RESUME, sx, sy, bw, bh);
                add(O_SOUND, sx, sy + gap, bw, bh);
                add(O_QUIT, sx, sy + gap * 2, bw, bh);
            } else {
                // Level clear offers NEXT; every other end state here offers RETRY.
                if (game.state == Game.ST_LEVEL_CLEAR) add(O_NEXT, sx, sy, bw, bh);
                else add(O_RETRY, sx, sy, bw, bh);
                add(O_MENU, sx, sy + gap, bw, bh);
            }
        }
    }

    /**
     * Takes a top-left corner plus width and height.
     */
    private void add(int id, float x, float y, float w, float h) {
        btns.add(new Btn(id, new RectF(x, y, x + w, y + h)));
    }

    /**
     * Builds a square of side s centred on (cx, cy).
     */
    private void addCentered(int id, float cx, float cy, float s) {
        btns.add(new Btn(id, new RectF(cx - s / 2f, cy - s / 2f, cx + s / 2f, cy + s / 2f)));
    }

    /**
     * Linear scan in list order; returns null when no button contains the point.
     */
    private Btn hit(float x, float y) {
        for (int i = 0; i < btns.size(); i++) {
            Btn b = btns.get(i);
            if (b.r.contains(x, y)) return b;
        }
        return null;
    }

    // ---- input ----
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Hit tests must use the buttons of the current state even if the state changed since the
        // last frame.
        ensureBuilt();
        final int action = ev.getActionMasked();
        // Re-derive held state from EVERY active pointer so simultaneous gamepad
        // pads (move + fire) feel right and a slide on a key keeps it held.
        updateHeld(ev, action);
        // Only a landing pointer triggers one-shot actions; ACTION_MOVE does not, so sliding a
        // finger onto a button does not activate it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int idx = ev.getActionIndex();
            press(ev.getX(idx), ev.getY(idx));
        }
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture, which updateHeld needs
        // for moves and lifts.
        return true;
    }

    private void updateHeld(MotionEvent ev, int action) {
        // Outside play, or when the last pointer lifts or the gesture is cancelled, every held
        // flag is dropped.
        if (game.state != Game.ST_PLAYING || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            game.clearHeld();
            return;
        }
        // Pointers being lifted this event no longer hold anything.
        final int liftIdx = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        // All flags start false and any remaining pointer can set them, so two fingers on
        // different keys both count and a finger sliding off a key releases it on the next move
        // event.
        boolean fwd = false, back = false, left = false, rt = false, fire = false, sl = false, sr = false;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            // liftIdx is -1 for every action except a pointer lift, so no pointer is skipped
            // otherwise.
            if (i == liftIdx) continue;
            float x = ev.getX(i), y = ev.getY(i);
            Btn b = hit(x, y);
            if (b == null) {
                // A bare touch on the 3D view fires.
                if (viewRect.contains(x, y)) fire = true;
                continue;
            }
            if (b.id == B_FWD) fwd = true;
            else if (b.id == B_BACK) back = true;
            else if (b.id == B_LEFT) left = true;
            else if (b.id == B_RIGHT) rt = true;
            else if (b.id == B_FIRE) fire = true;
            else if (b.id == B_STRAFE_L) sl = true;
            else if (b.id == B_STRAFE_R) sr = true;
        }
        // All seven flags are overwritten on every event, so they reflect exactly the pointers
        // currently down.
        game.inFwd = fwd;
        game.inBack = back;
        game.inLeft = left;
        game.inRight = rt;
        game.inFire = fire;
        game.inStrafeL = sl;
        game.inStrafeR = sr;
    }

    /**
     * Maps a button to its Game held flag for highlighting; ids without such a flag give false.
     */
    private boolean held(int id) {
        return (id == B_FWD && game.inFwd) || (id == B_BACK && game.inBack)
                || (id == B_LEFT && game.inLeft) || (id == B_RIGHT && game.inRight)
                || (id == B_FIRE && game.inFire) || (id == B_STRAFE_L && game.inStrafeL)
                || (id == B_STRAFE_R && game.inStrafeR);
    }

    private void press(float x, float y) {
        Btn b = hit(x, y);
        if (b == null) return;
        switch (b.id) {
            case B_PAUSE:
                game.togglePause();
                buildButtons();
                break;
            case B_USE:
                // Raised here only; this view does not clear it.
                game.reqUse = true;
                break;
            case B_WEAPON:
                game.reqWeapon = true;
                break;
            case B_FWD:
            case B_BACK:
            case B_LEFT:
            case B_RIGHT:
            case B_STRAFE_L:
            case B_STRAFE_R:
                break; // held via updateHeld()
            // The difficulty buttons only change the highlighted choice; the mission begins when
            // START is pressed.
            case M_EASY:
                difficulty = 0;
                break;
            case M_NORMAL:
                difficulty = 1;
                break;
            case M_HARD:
                difficulty = 2;
                break;
            case M_START:
                startMission(difficulty);
                break;
            case M_SOUND:
            case O_SOUND:
                toggleSound();
                break;
            case O_RESUME:
                game.togglePause();
                buildButtons();
                break;
            case O_QUIT:
            case O_MENU:
                goMenu();
                break;
            case O_RETRY:
                // Retry reuses the difficulty the game was started with, not the current menu
                // choice.
                startMission(game.difficulty);
                break;
            case O_NEXT:
                game.nextLevel();
                // Lets the next level's end state run the best-score check again.
                scoreSaved = false;
                buildButtons();
                break;
        }
    }

    /**
     * Resets scoreSaved so the new run's end state is checked against the best score, then
     * rebuilds for the state start leaves.
     */
    private void startMission(int diff) {
        game.start(diff);
        scoreSaved = false;
        buildButtons();
    }

    /**
     * Clears held input so no movement carries over, sets the menu state directly, and switches to
     * title music.
     */
    private void goMenu() {
        game.clearHeld();
        game.state = Game.ST_MENU;
        audio.setMusic(Audio.MUSIC_TITLE);
        audio.musicPlay();
        buildButtons();
    }

    /**
     * Flips sound and stores the new value; music is restarted only when the game is playing.
     */
    private void toggleSound() {
        audio.setEnabled(!audio.isEnabled());
        prefs.edit().putBoolean("sound", audio.isEnabled()).apply();
        if (audio.isEnabled() && game.state == Game.ST_PLAYING) audio.musicPlay();
    }

    // ---- drawing ----
    @Override
    protected void onDraw(Canvas canvas) {
        ensureBuilt();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF0B0A10);
        // Clears the whole view before any screen is drawn.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // The menu skips 3D rendering and the HUD entirely.
        if (game.state == Game.ST_MENU) {
            drawMenu(canvas);
            return;
        }

        // The scene is rendered in paused and end states too, so the last view stays visible
        // behind the dim overlay.
        renderer.render(game);
        // Stride Renderer.BW copies the buffer row by row into the bitmap.
        frame.setPixels(renderer.buf, 0, Renderer.BW, 0, 0, Renderer.BW, Renderer.BH);
        // A null source rectangle scales the whole bitmap to fill viewRect.
        canvas.drawBitmap(frame, null, viewRect, null);
        drawMessage(canvas);
        drawHud(canvas);
        if (game.state == Game.ST_PLAYING || game.state == Game.ST_PAUSED) {
            drawLevelBadge(canvas);
            drawBossBar(canvas);
        }

        if (game.state == Game.ST_PLAYING) {
            // Controls are always visible while playing.
            for (int i = 0; i < btns.size(); i++) {
                Btn b = btns.get(i);
                drawButton(canvas, b, held(b.id), false);
            }
        } else {
            drawOverlay(canvas);
        }
    }

    /** Pickup / status message: big gold text shown top-centre of the 3D view
     *  while game.msgTimer is running. */
    private void drawMessage(Canvas canvas) {
        // Nothing is drawn once the timer has run out or when the message is empty.
        if (game.msgTimer <= 0 || game.message.length() == 0) return;
        float sw = getWidth();
        float ms = sw * 0.032f;          // scales with WIDTH so the view edges fit
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(ms);
        // Shrinks the size by 8% per step until the text fits 90% of the width or the size falls
        // to 10 px; at sw = 1080 it starts at 34.56 px, and text measuring 1100 px against a 972
        // px limit drops to about 31.8 px.
        while (ms > 10 && text.measureText(game.message) > sw * 0.90f) {
            ms *= 0.92f;
            text.setTextSize(ms);
        }
        float tw = text.measureText(game.message);
        float msy = viewRect.top + ms * 1.9f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB0000000);      // readability pad regardless of wall colour
        // The dark box pads the text by 8 dp on each side.
        canvas.drawRect(sw / 2f - tw / 2f - dp * 8, msy - ms * 1.25f, sw / 2f + tw / 2f + dp * 8, msy + ms * 0.4f, paint);
        text.setColor(C_GOLD);
        canvas.drawText(game.message, sw / 2f, msy, text);
    }

    /** "LEVEL n/3" badge in the 3D view's top-left corner. */
    private void drawLevelBadge(Canvas canvas) {
        String s = "LEVEL " + (game.level.index + 1) + "/" + Level.COUNT;
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(11 * dp);
        text.setColor(C_GOLD);
        float tw = text.measureText(s);
        float x = viewRect.left + 6 * dp, y = viewRect.top + 6 * dp;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB0000000);
        canvas.drawRect(x, y, x + tw + 12 * dp, y + 20 * dp, paint);
        canvas.drawText(s, x + 6 * dp, y + 14.5f * dp, text);
    }

    /** Boss health bar across the bottom of the 3D view once the boss is awake. */
    private void drawBossBar(Canvas canvas) {
        // The bar needs both the awake flag and a non-null boss from currentBoss.
        if (!game.bossAwake) return;
        Entities.Enemy boss = game.currentBoss();
        if (boss == null) return;
        float l = viewRect.left + 6 * dp, r = viewRect.right - 6 * dp;
        float t = viewRect.bottom - 42 * dp, b = viewRect.bottom - 6 * dp;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xC0000000);
        canvas.drawRect(l, t, r, b, paint);
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(12 * dp);
        text.setColor(0xFFFF6A4A);
        canvas.drawText(game.level.bossName, l + 8 * dp, t + 15 * dp, text);
        float br = 8 * dp, fL = l + br, fR = r - br, fT = t + 22 * dp, fB = b - 6 * dp;
        // The fill fraction is clamped to 0..1 and the divisor is at least 1, so maxHp of 0 cannot
        // divide by zero; hp 30 of 120 fills a quarter, and negative hp shows empty.
        float frac = Math.max(0f, Math.min(1f, boss.hp / (float) Math.max(1, boss.maxHp)));
        paint.setColor(0xFF3A1010);
        canvas.drawRect(fL, fT, fR, fB, paint);
        paint.setColor(0xFFE04040);
        canvas.drawRect(fL, fT, fL + (fR - fL) * frac, fB, paint);
    }

    /**
     * All HUD sizes derive from hudH; at hudH = 190 the font is 49.4 px, the upper row's baseline
     * is at 76 and the lower row's at 163.4.
     */
    private void drawHud(Canvas canvas) {
        float w = getWidth();
        float pad = 10 * dp;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xE0101218);
        canvas.drawRect(0, 0, w, hudH, paint);
        // Health is the eye: one bold line + bar. Everything else is small print.
        float f = hudH * 0.26f; // health font
        float row1 = hudH * 0.40f, row2 = hudH * 0.86f;
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(f);
        text.setColor(Color.WHITE);
        canvas.drawText("HP " + game.hp, pad, row1, text);
        // Wide health bar so it can't be missed.
        float bx = pad + f * 4.2f, bw = w * 0.20f, byT = row1 - f * 0.85f, byB = row1 - f * 0.10f;
        paint.setColor(0xFF3A1010);
        canvas.drawRect(bx, byT, bx + bw, byB, paint);
        // Green above 40 hp, red at 40 or below.
        paint.setColor(game.hp > 40 ? 0xFF50D060 : 0xFFE04040);
        // The bar width assumes hp is out of MAX_HP; a value above it would draw past the bar's
        // background.
        canvas.drawRect(bx, byT, bx + bw * game.hp / Game.MAX_HP, byB, paint);

        text.setTextAlign(Paint.Align.RIGHT);
        text.setColor(Color.WHITE);
        canvas.drawText("SCORE " + game.score, w - pad, row1, text);

        float fs = f * 0.85f; // small bottom-row print
        text.setTextSize(fs);
        text.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(Game.weaponName(game.weapon) + "   " + ammoText(), pad, row2, text);

        // keys as coloured chips
        float kx = w - pad - 3 * (6 * dp + fs * 0.9f);
        int[] kc = {0xFFE02828, 0xFF3A6AFF, 0xFFFFD040};
        boolean[] kh = {game.keyRed, game.keyBlue, game.keyGold};
        for (int i = 0; i < 3; i++) {
            paint.setColor(kh[i] ? kc[i] : 0xFF333842);
            float s = fs * 0.9f, x = kx + i * (s + 6 * dp);
            canvas.drawRect(x, row2 - s * 0.85f, x + s, row2 - s * 0.85f + s, paint);
        }
    }

    /**
     * Blaster shows wool, zooka shows rockets, any other weapon shows a placeholder.
     */
    private String ammoText() {
        if (game.weapon == Game.W_BLASTER) return "WOOL " + game.wool;
        if (game.weapon == Game.W_ZOOKA) return "ROCKETS " + game.rockets;
        return "AMMO --";
    }

    /**
     * Dims the whole screen, 3D view included, then draws a title, score details and the overlay
     * buttons.
     */
    private void drawOverlay(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xC8000000);
        canvas.drawRect(0, 0, w, h, paint);
        String title;
        int col;
        if (game.state == Game.ST_PAUSED) {
            title = "PAUSED";
            col = C_GOLD;
        } else if (game.state == Game.ST_LEVEL_CLEAR) {
            title = "LEVEL " + (game.level.index + 1) + " CLEARED";
            col = C_GOLD;
        } else if (game.state == Game.ST_WIN) {
            title = "HUMANITY IS SAVED";
            col = C_GOLD;
        } else {
            title = "GAME OVER";
            // Any state not matched above (ST_DEAD, or another value) shows GAME OVER; only ST_DEAD
            // gets the red colour.
            col = game.state == Game.ST_DEAD ? 0xFFE02828 : C_GOLD;
        }
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(w * 0.06f);
        text.setColor(col);
        canvas.drawText(title, w / 2f, h * 0.30f, text);
        // The pause screen omits the score line and the message.
        if (game.state != Game.ST_PAUSED) {
            text.setTextSize(w * 0.04f);
            text.setColor(Color.WHITE);
            canvas.drawText("Score " + game.score + "   Best " + best, w / 2f, h * 0.40f, text);
            text.setTextSize(w * 0.03f);
            text.setColor(0xFFDDDDDD);
            canvas.drawText(game.message, w / 2f, h * 0.46f, text);
        }
        // Overlay buttons are drawn unpressed and unselected.
        for (int i = 0; i < btns.size(); i++) drawButton(canvas, btns.get(i), false, false);
    }

    /**
     * Scales the background to cover the screen (the larger ratio) and centres it, cropping what
     * overflows; a 1024 x 1024 image on 1080 x 2000 gets s = 1.953, so it is 2000 px wide and
     * starts at x = -460.
     */
    private void drawMenu(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (menuBg != null) {
            float s = Math.max(w / menuBg.getWidth(), h / menuBg.getHeight());
            float bw = menuBg.getWidth() * s, bh = menuBg.getHeight() * s;
            menuDst.set((w - bw) / 2f, (h - bh) / 2f, (w + bw) / 2f, (h + bh) / 2f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF120E1A);
            canvas.drawRect(0, 0, w, h, paint);
            canvas.drawBitmap(menuBg, null, menuDst, null);
            paint.setColor(0x59000000); // dim for text legibility
            canvas.drawRect(0, 0, w, h, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF120E1A);
            canvas.drawRect(0, 0, w, h, paint);
        }
        text.setTextAlign(Paint.Align.CENTER);
        // The shadow applies to the title lines only and is cleared before buttons are drawn, so
        // button labels have none.
        text.setShadowLayer(6 * dp, 0, 3 * dp, 0xFF000000);
        text.setTextSize(w * 0.1f);
        text.setColor(C_GOLD);
        canvas.drawText("CASTLE", w / 2f, h * 0.15f, text);
        text.setTextSize(w * 0.085f);
        text.setColor(0xFFE02828);
        canvas.drawText("SHEEPSTEIN", w / 2f, h * 0.25f, text);
        text.setTextSize(w * 0.03f);
        text.setColor(0xFFDDDDDD);
        canvas.drawText("Save humanity from the wool-brained villains!", w / 2f, h * 0.31f, text);
        canvas.drawText("Choose a difficulty:", w / 2f, h * 0.37f, text);
        text.clearShadowLayer();
        for (int i = 0; i < btns.size(); i++) {
            Btn b = btns.get(i);
            // Highlights the button that matches the current difficulty choice.
            boolean sel = (b.id == M_EASY && difficulty == 0) || (b.id == M_NORMAL && difficulty == 1)
                    || (b.id == M_HARD && difficulty == 2);
            drawButton(canvas, b, false, sel);
        }
        text.setTextSize(w * 0.04f);
        text.setColor(C_GOLD);
        canvas.drawText("BEST SCORE " + best, w / 2f, h * 0.92f, text);
    }

    /**
     * Fill colour priority is selected, then held, then normal; ids 1 to 4 get arrows and all
     * others a text label, dark on a selected button.
     */
    private void drawButton(Canvas canvas, Btn b, boolean down, boolean selected) {
        // Corner radius is 18% of the button height.
        float rad = b.r.height() * 0.18f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? C_GOLD : (down ? C_BTN_ON : C_BTN));
        canvas.drawRoundRect(b.r, rad, rad, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(0xFFEEEEEE);
        canvas.drawRoundRect(b.r, rad, rad, paint);
        paint.setStyle(Paint.Style.FILL);
        if (b.id >= B_FWD && b.id <= B_RIGHT) {
            drawArrow(canvas, b);
        } else {
            drawLabel(canvas, b, labelFor(b.id), selected ? 0xFF111111 : 0xFFFFFFFF);
        }
    }

    /** Draw {@code s} centred in the button, shrinking to fit and wrapping onto
     *  two lines if needed, so labels never overflow or clip. */
    private void drawLabel(Canvas canvas, Btn b, String s, int color) {
        float cx = b.r.centerX(), cy = b.r.centerY();
        float maxW = b.r.width() * 0.86f;
        // Starts at the smaller of 36% of the height and 20% of the width.
        float ts = Math.min(b.r.height() * 0.36f, b.r.width() * 0.20f);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(color);
        text.setTextSize(ts);
        // Prefer breaking at the first space over shrinking small.
        int sp = s.indexOf(' ');
        // Splits only at the first space and only when one exists after the first character and
        // the whole label is too wide; "SOUND: OFF" becomes "SOUND:" and "OFF".
        if (sp > 0 && text.measureText(s) > maxW) {
            String l1 = s.substring(0, sp);
            String l2 = s.substring(sp + 1);
            text.setTextSize(ts);
            // Shrinking stops once the size reaches 8 dp.
            while (ts > dp * 8 && Math.max(text.measureText(l1), text.measureText(l2)) > maxW) {
                ts *= 0.92f;
                text.setTextSize(ts);
            }
            // The two baselines straddle the centre so the pair reads as one centred block.
            canvas.drawText(l1, cx, cy - ts * 0.15f, text);
            canvas.drawText(l2, cx, cy + ts * 0.85f, text);
        } else {
            text.setTextSize(ts);
            while (ts > dp * 8 && text.measureText(s) > maxW) {
                ts *= 0.92f;
                text.setTextSize(ts);
            }
            // Dropping the baseline by 0.36 of the size brings a single line close to the vertical
            // centre.
            canvas.drawText(s, cx, cy + ts * 0.36f, text);
        }
    }

    /** Fire-pad label for the current weapon. */
    private String fireLabel() {
        // The fire pad's label follows the current weapon.
        if (game.weapon == Game.W_BLASTER) return "MACHINE CUT";
        if (game.weapon == Game.W_ZOOKA) return "FIRE";
        return "CUT";
    }

    /**
     * Builds a triangle with its tip s ahead of the centre, its base 0.6 s behind, and base
     * corners 0.8 s to either side; for FWD the tip is (cx, cy - s) and the corners are (cx ± 0.8
     * s, cy + 0.6 s).
     */
    private void drawArrow(Canvas canvas, Btn b) {
        float cx = b.r.centerX(), cy = b.r.centerY(), s = b.r.width() * 0.26f;
        // Arrow direction: v along x, u along y (up, down, left, right).
        float u, v;
        // Any id other than FWD, BACK or LEFT is drawn pointing right; drawButton calls this only
        // for ids 1 to 4.
        if (b.id == B_FWD) { u = -1; v = 0; }
        else if (b.id == B_BACK) { u = 1; v = 0; }
        else if (b.id == B_LEFT) { u = 0; v = -1; }
        else { u = 0; v = 1; }
        float tipX = cx + v * s, tipY = cy + u * s;
        float baseX = cx - v * s * 0.6f, baseY = cy - u * s * 0.6f;
        float perpX = -u * s * 0.8f, perpY = v * s * 0.8f;
        path.reset();
        path.moveTo(tipX, tipY);
        path.lineTo(baseX + perpX, baseY + perpY);
        path.lineTo(baseX - perpX, baseY - perpY);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(path, paint);
    }

    /**
     * Arrow buttons and any unknown id get an empty string.
     */
    private String labelFor(int id) {
        switch (id) {
            case B_PAUSE: return "PAUSE";
            case B_FIRE: return fireLabel();
            case B_USE: return "USE";
            case B_WEAPON: return "WEAPON";
            case B_STRAFE_L: return "STRAFE L";
            case B_STRAFE_R: return "STRAFE R";
            case M_EASY: return "EASY";
            case M_NORMAL: return "NORMAL";
            case M_HARD: return "HARD";
            case M_START: return "START";
            case M_SOUND: return "SOUND: " + (audio.isEnabled() ? "ON" : "OFF");
            case O_RESUME: return "RESUME";
            case O_RETRY: return "RETRY";
            case O_QUIT: return "QUIT";
            case O_MENU: return "MENU";
            case O_NEXT: return "NEXT LEVEL";
            case O_SOUND: return "SOUND: " + (audio.isEnabled() ? "ON" : "OFF");
            default: return "";
        }
    }

    /**
     * Pairs a button id with its screen rectangle; both are fixed when buildButtons creates it.
     */
    private static final class Btn {
        final int id;
        final RectF r;

        Btn(int id, RectF r) {
            this.id = id;
            this.r = r;
        }
    }
}
