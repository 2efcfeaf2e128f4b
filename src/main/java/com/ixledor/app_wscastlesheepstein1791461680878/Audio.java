/*
 * Plays synthesised sound effects and music through static-mode AudioTracks, one per clip. The
 * constructor renders the effects at once and starts a daemon thread that renders each music track
 * and hands it to install, so music may arrive after setMusic has already selected it. setMusic,
 * setEnabled, musicPlay and musicPause change the selection or flags and then call applyLocked,
 * which reconciles the current track's play state with them; watchdog, called repeatedly, rebuilds
 * or restarts a looping track that has stopped. Most state is guarded by the instance lock, and
 * release sets a flag that makes later installs free their track instead of storing it.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.ixledor.runtime.Diagnostics;

/** Synthesised audio for Castle Sheepstein: five music tracks (one AudioTrack
 *  each, the first three looping) and ten SFX, all rendered into RAM as
 *  16-bit PCM at 22.05 kHz mono. */
final class Audio {
    /**
     * Music indices address music, musicPcm and MUSIC_NAMES, and render maps each to a Music
     * generator.
     */
    static final int MUSIC_TITLE = 0;
    static final int MUSIC_MISSION = 1;
    static final int MUSIC_BOSS = 2;
    static final int MUSIC_WIN = 3;
    static final int MUSIC_LOSE = 4;
    static final int MUSIC_COUNT = 5;
    /**
     * Effect indices address sfx and DUR and choose a branch in makeSfx; SFX_CLICK takes the final
     * else branch.
     */
    static final int SFX_SHOT = 0;
    static final int SFX_BAA = 1;
    static final int SFX_HURT = 2;
    static final int SFX_PICKUP = 3;
    static final int SFX_DOOR = 4;
    static final int SFX_ROCKET = 5;
    static final int SFX_LASER = 6;
    static final int SFX_DEATH = 7;
    static final int SFX_WIN = 8;
    static final int SFX_CLICK = 9;
    static final int SFX_COUNT = 10;

    static final int RATE = 22050;

    private static final String[] MUSIC_NAMES = { "title", "mission", "boss", "win", "lose" };
    /**
     * Entries stay null when makeTrack fails, so callers check for null before use.
     */
    private final AudioTrack[] sfx = new AudioTrack[SFX_COUNT];
    private final AudioTrack[] music = new AudioTrack[MUSIC_COUNT];
    // Music PCM is kept so the watchdog can rebuild a track that is no
    // longer initialized.
    private final short[][] musicPcm = new short[MUSIC_COUNT][];
    private long lastWatchNs;
    /**
     * -1 means no track selected; applyLocked and watchdog return early for it.
     */
    private int current = -1;
    /**
     * Gates both music, through applyLocked, and effects, through playSfx.
     */
    private boolean enabled = true;
    private boolean held;          // true while music is paused by the lifecycle
    private boolean released;

    Audio() {
        for (int i = 0; i < SFX_COUNT; i++) sfx[i] = makeTrack(makeSfx(i), AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // Render the music on a background thread instead of in the constructor.
        final Thread t = new Thread(new Runnable() { public void run() { buildMusic(); } }, "sheep-music");
        // A daemon thread does not keep the process alive if rendering is still running at exit.
        t.setDaemon(true);
        t.start();
    }

    private void buildMusic() {
        // Rendering runs outside the lock, so other calls are not blocked; released is checked
        // between tracks, so release stops the loop after the track in progress.
        for (int i = 0; i < MUSIC_COUNT && !isReleased(); i++) {
            short[] pcm = render(i);
            musicPcm[i] = pcm;                           // keep for watchdog rebuilds
            install(i, makeMusicTrack(pcm, isLooping(i)));
        }
    }

    private static short[] render(int index) {
        return index == MUSIC_TITLE ? Music.title() : index == MUSIC_MISSION ? Music.mission()
                : index == MUSIC_BOSS ? Music.boss() : index == MUSIC_WIN ? Music.victory()
                : Music.gameOver();
    }

    private static boolean isLooping(int index) {
        return index == MUSIC_TITLE || index == MUSIC_MISSION || index == MUSIC_BOSS;
    }

    private static AudioTrack makeMusicTrack(short[] pcm, boolean loop) {
        AudioTrack track = makeTrack(pcm, AudioAttributes.CONTENT_TYPE_MUSIC);
        if (track != null && loop) {
            // A loop count of -1 repeats the whole clip indefinitely; if setting loop points
            // throws, the track is still returned and plays once.
            try { track.setLoopPoints(0, pcm.length, -1); } catch (RuntimeException ignored) {}
        }
        return track;
    }

    private synchronized boolean isReleased() { return released; }

    private synchronized void install(int index, AudioTrack track) {
        // A track that arrives after release(), or that failed to build, is freed here and never
        // stored. One the watchdog built meanwhile is freed before it is replaced.
        if (released || track == null) { releaseTrack(track); return; }
        releaseTrack(music[index]);
        music[index] = track;
        if (index == current) applyLocked();
    }

    /** Cheap self-heal for the current looping track: rebuild it if it is no
     *  longer initialized, and restart it if it is not playing while it
     *  should be. Runs at most once a second. */
    synchronized void watchdog() {
        if (released || current < 0 || current >= MUSIC_COUNT) return;
        if (!isLooping(current) || !enabled || held) return;
        long now = System.nanoTime();
        // Throttles the checks to once per second of System.nanoTime time.
        if (now - lastWatchNs < 1000000000L) return;
        lastWatchNs = now;
        try {
            AudioTrack track = music[current];
            // A missing or uninitialized track is rebuilt from the kept PCM, replacing the old one
            // after it is released.
            if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
                short[] pcm = musicPcm[current];
                if (pcm == null) return;                 // still rendering
                releaseTrack(track);
                music[current] = makeMusicTrack(pcm, true);
                track = music[current];
                if (track == null) return;
                Diagnostics.event("music watchdog rebuilt " + MUSIC_NAMES[current]);
            }
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                Diagnostics.event("music watchdog restart " + MUSIC_NAMES[current]);
                // Stopping and resetting the head restarts a stalled loop from the start rather
                // than resuming it.
                track.stop();
                track.setPlaybackHeadPosition(0);
                track.play();
            }
        } catch (RuntimeException ignored) {}
    }

    boolean isEnabled() { return enabled; }

    /**
     * Only the current music reacts at once; effects just read the flag on their next playSfx
     * call.
     */
    synchronized void setEnabled(boolean on) { enabled = on; applyLocked(); }

    synchronized void setMusic(int index) {
        if (released || index < 0 || index >= MUSIC_COUNT) return;
        Diagnostics.event("music " + MUSIC_NAMES[index]);
        // Both the old and new tracks are rewound, so selecting the already current index also
        // restarts it from the beginning.
        if (current >= 0) rewind(music[current]);
        current = index;
        rewind(music[current]);
        applyLocked();
    }

    /** Lifecycle hooks: music keeps its position (resumes where it left off). */
    synchronized void musicPlay() { held = false; applyLocked(); }

    synchronized void musicPause() { held = true; applyLocked(); }

    /**
     * Called only from synchronized methods, so it runs under the instance lock; it plays when
     * enabled and not held and pauses otherwise, doing nothing if the current track is not built
     * yet.
     */
    private void applyLocked() {
        if (current < 0 || current >= MUSIC_COUNT || music[current] == null) return;
        AudioTrack track = music[current];
        try {
            boolean wantPlay = enabled && !held;
            int state = track.getPlayState();
            if (wantPlay && state != AudioTrack.PLAYSTATE_PLAYING) {
                // A one-shot track that has already finished is not replayed.
                boolean oneShot = current == MUSIC_WIN || current == MUSIC_LOSE;
                // A stopped track with its head past 0 has ended, but setMusic rewinds to 0 first,
                // so selecting a win or lose track again plays it anew.
                boolean finished = state == AudioTrack.PLAYSTATE_STOPPED
                        && track.getPlaybackHeadPosition() > 0;
                if (!oneShot || !finished) track.play();
            } else if (!wantPlay && state == AudioTrack.PLAYSTATE_PLAYING) {
                track.pause();
            }
        } catch (RuntimeException ignored) {}
    }

    /**
     * Each effect has a single track that is stopped and rewound before playing, so a repeat cuts
     * off the earlier one instead of overlapping it.
     */
    void playSfx(int index) {
        if (!enabled || index < 0 || index >= SFX_COUNT || sfx[index] == null) return;
        try {
            AudioTrack track = sfx[index];
            track.stop();
            track.setPlaybackHeadPosition(0);
            track.play();
        } catch (RuntimeException ignored) {}
    }

    synchronized void release() {
        // Set first so the music thread discards anything it installs from now on; current = -1
        // turns later applyLocked and watchdog calls into no-ops.
        released = true;
        for (int i = 0; i < SFX_COUNT; i++) { releaseTrack(sfx[i]); sfx[i] = null; }
        for (int i = 0; i < MUSIC_COUNT; i++) { releaseTrack(music[i]); music[i] = null; }
        current = -1;
    }

    private static void rewind(AudioTrack track) {
        if (track == null) return;
        try { track.stop(); track.setPlaybackHeadPosition(0); } catch (RuntimeException ignored) {}
    }

    private static void releaseTrack(AudioTrack track) {
        if (track == null) return;
        // stop can throw on a track that is not initialized; release is still attempted
        // afterwards.
        try { track.stop(); } catch (RuntimeException ignored) {}
        track.release();
    }

    private static AudioTrack makeTrack(short[] pcm, int contentType) {
        try {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).setContentType(contentType).build();
            AudioFormat fmt = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
            // A static track holds the whole clip, so the buffer is 2 bytes per 16-bit sample,
            // e.g. SFX_SHOT has 22050 * 0.15 = 3307 samples and 6614 bytes.
            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(attrs).setAudioFormat(fmt)
                    .setBufferSizeInBytes(pcm.length * 2).setTransferMode(AudioTrack.MODE_STATIC).build();
            // A short write means the static track is unusable.
            if (track.write(pcm, 0, pcm.length) != pcm.length) { track.release(); return null; }
            return track;
        } catch (RuntimeException e) {
            return null;                      // degrade to silence rather than crash
        }
    }

    /**
     * Scales to 20000 per unit and clamps to the 16-bit range; with makeSfx levels capped at 0.6
     * its samples stay within ±12000.
     */
    private static short toShort(double v) {
        double s = v * 20000.0;
        if (s > 32767) s = 32767;
        if (s < -32768) s = -32768;
        return (short) s;
    }

    /**
     * Phase is in [0, 1): square is high for the first half of each cycle, and sawtooth rises from
     * -1 towards +1.
     */
    private static double square(double ph) { return ph < 0.5 ? 1.0 : -1.0; }

    private static double sawtooth(double ph) { return 2.0 * ph - 1.0; }

    // ---- sound effects ----------------------------------------------------

    private static short[] makeSfx(int kind) {
        double dur = DUR[kind];
        // t runs from 0 towards 1 over the clip, so every pitch and envelope curve spans the whole
        // effect whatever its length, e.g. SFX_CLICK has 661 samples.
        short[] out = new short[(int) (RATE * dur)];
        double phase = 0.0;
        // The noise generator is reseeded for each effect, so the same noise sequence is rendered
        // every time.
        long noiseTerm = 99991L;
        for (int i = 0; i < out.length; i++) {
            double t = (double) i / out.length;
            double freq, env, tone;
            noiseTerm = noiseTerm * 1103515245L + 12345L;
            // Takes 15 bits of the state, 0..32767, and maps them to -1.0..0.99994.
            double noise = (((noiseTerm >> 16) & 0x7FFF) / 16384.0) - 1.0;
            if (kind == SFX_SHOT) {                       // wool bolt: quick pew
                freq = 700 * (1 - t) + 90;
                env = (1 - t) * (1 - t); tone = 0.4 * square(phase) + 0.6 * noise;
            } else if (kind == SFX_BAA) {                 // the war cry
                freq = 430 - 140 * t + 40 * Math.sin(t * 30);
                env = Math.min(1, t * 12) * (1 - t * 0.6); tone = sawtooth(phase);
            } else if (kind == SFX_HURT) {
                freq = 320 - 220 * t; env = 1 - t; tone = square(phase);
            } else if (kind == SFX_PICKUP) {
                // t * 4 picks one of four notes per quarter of the clip, e.g. t = 0.6 gives index
                // 2, 784 Hz; t stays below 1, so the index stays within 0..3.
                freq = PICK_NOTES[(int) Math.min(3, t * 4)]; env = 0.8 * (1 - t * 0.5); tone = square(phase);
            } else if (kind == SFX_DOOR) {
                freq = 110 - 50 * t; env = 1 - t; tone = 0.5 * square(phase) + 0.5 * noise;
            } else if (kind == SFX_ROCKET) {
                freq = 260 - 180 * t; env = 1 - t * 0.5; tone = 0.5 * noise + 0.5 * sawtooth(phase);
            } else if (kind == SFX_LASER) {
                freq = 1500 - 1300 * t; env = 1 - t; tone = sawtooth(phase);
            } else if (kind == SFX_DEATH) {               // a little sheep dies
                freq = 380 - 340 * t + 25 * Math.sin(t * 40); env = 1 - t; tone = square(phase);
            } else if (kind == SFX_WIN) {
                freq = WIN_NOTES[(int) Math.min(6, t * 7)]; env = 1 - t * 0.3; tone = square(phase);
            } else {                                      // menu tick
                freq = 900; env = 1 - t; tone = square(phase);
            }
            out[i] = toShort(tone * env * 0.6);
            // Accumulating phase instead of computing it from time keeps the wave continuous while
            // the frequency sweeps; e.g. 900 Hz adds about 0.041 per sample, wrapped back into [0,
            // 1).
            phase += freq / RATE;
            phase -= Math.floor(phase);
        }
        return out;
    }

    /**
     * Durations in seconds, in SFX index order, so adding an effect needs an entry here and a
     * branch in makeSfx.
     */
    private static final double[] DUR = { 0.15, 0.45, 0.25, 0.25, 0.4, 0.5, 0.35, 1.0, 1.2, 0.03 };
    private static final double[] PICK_NOTES = { 523.25, 659.25, 784.0, 1046.5 };            // C E G C
    /**
     * Seven notes, one per seventh of the clip through the Math.min(6, t * 7) index in makeSfx.
     */
    private static final double[] WIN_NOTES = { 523.25, 659.25, 784.0, 1046.5, 784.0, 1046.5, 1318.5 };
}
