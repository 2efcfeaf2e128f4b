/*
 * Synthesizes each game track entirely in code: a track method sizes a float buffer to its length,
 * mixes pad chords, plucked bass, a pulse-wave lead and drum hits into it by addition, then scales
 * it to 16-bit samples in toPcm. Notes are MIDI numbers turned into frequencies by hz. Every voice
 * writes through put, and looping tracks pass wrap=true so sound running past the end folds back
 * onto the start and the loop seam stays continuous. The victory and game-over tracks pass false,
 * so any overrun is dropped. No mutable state is shared between calls.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

/**
 * Procedurally synthesized music. Each track is rendered into a 16-bit PCM
 * buffer at RATE samples per second:
 *   title    — looping theme over C - Am - F - G
 *   mission  — looping march over Am - F - C - G
 *   boss     — faster looping riff over Dm - Bb - C - Dm
 *   victory  — short resolving fanfare
 *   gameover — slow descent
 */
final class Music {
    /**
     * Every voice derives time as k/RATE, so buffer sizes and step lengths follow this value,
     * while attack, release and decay constants stay fixed in seconds.
     */
    private static final int RATE = 22050;

    // --- Title theme: C - Am - F - G ------------------------------------
    private static final int[][] TITLE_CHORDS = {
        {60, 64, 67}, {57, 60, 64}, {53, 57, 60}, {55, 59, 62}
    };
    /**
     * One bass root per entry of TITLE_CHORDS, indexed by the same bar position, two or more
     * octaves below the chord.
     */
    private static final int[] TITLE_ROOTS = {36, 33, 29, 31};
    // 0 = rest, -1 = hold the previous note
    private static final int[] TITLE_LEAD = {
        76,76,79,0, 72,0,79,0,
        76,76,81,0, 76,0,72,0,
        77,77,81,0, 74,0,77,0,
        79,-1,76,0, 74,74,71,0,
        76,76,79,0, 84,0,79,0,
        81,0,79,0, 76,0,72,0,
        77,77,81,0, 77,0,74,0,
        71,0,74,0, 79,-1,67,0
    };

    // --- Mission theme: Am - F - C - G ----------------------------------
    private static final int[][] MISSION_CHORDS = {
        {57, 60, 64}, {53, 57, 60}, {60, 64, 67}, {55, 59, 62}
    };
    private static final int[] MISSION_ROOTS = {33, 29, 36, 31};
    /**
     * Semitone offsets added to the bar's root, one per eighth: 0 is the root, 12 the octave and 7
     * the fifth.
     */
    private static final int[] MISSION_BASS = {0,12,0,12,7,12,0,12};
    /**
     * 32 steps, four bars of eight; mission() tiles it to fill all 128 steps.
     */
    private static final int[] MISSION_PHRASE = {
        69,-1,72,0, 76,0,72,0, 69,0,71,0, 72,0,71,0,
        65,-1,69,0, 72,0,77,0, 76,0,74,0, 72,0,69,0
    };

    // --- Boss theme: Dm - Bb - C - Dm -----------------------------------
    private static final int[] BOSS_RIFF = {
        62,0,62,0, 65,0,69,0, 67,0,65,0, 62,0,58,0,
        60,0,60,0, 64,0,67,0, 62,-1,0,69, 0,65,62,0
    };
    // per bar: chord voicing
    private static final int[][] BOSS_CHORDS = {
        {50, 53, 57}, {46, 50, 53}, {48, 52, 55}, {50, 53, 57}
    };
    private static final int[] BOSS_ROOTS = {38, 34, 36, 38};

    private Music() {}

    /** Title theme, looping. */
    static short[] title() {
        // 22050/4 = 5512.5 samples per step; each start is rounded from step*index rather than
        // summed, so rounding error never accumulates.
        double sixteenth = RATE / 4.0;          // one lead step
        int bars = 8;                           // 8 bars covers the progression
        // 8 bars * 8 steps * 5512.5 = 352800 samples, 16 s, which matches the 64 entries of
        // TITLE_LEAD.
        float[] buf = new float[(int) Math.round(bars * 8 * sixteenth)];
        for (int b = 0; b < bars; b++) {
            int ci = b % 4;
            pad(buf, (int) Math.round((b * 8) * sixteenth),
                (int) Math.round(8 * sixteenth), chord(TITLE_CHORDS[ci]), 0.10, true);
            for (int beat = 0; beat < 8; beat++) {          // bass on beats
                // Odd beats lift the root an octave, e.g. 36 then 48 under C.
                int note = TITLE_ROOTS[ci] + (beat % 2 == 1 ? 12 : 0);
                plink(buf, (int) Math.round((b * 8 + beat) * sixteenth),
                    (int) Math.round(sixteenth), hz(note), 0.28, 6.0, true);
            }
        }
        melody(buf, TITLE_LEAD, sixteenth, 0.22, true);
        // 128 drum slots at half a step cover the buffer exactly; kick falls on steps 0, 4, 8 and
        // 12, snare on 4 and 12, and hat on every odd step.
        drums(buf, bars * 16, sixteenth / 2, 0x1111, 0x1010, 0xAAAA, true);
        return toPcm(buf);
    }

    static short[] mission() {
        // 6615 samples per step; 16 bars * 8 steps gives 846720 samples, about 38.4 s.
        double eighth = RATE * 0.3;             // one lead step
        int bars = 16;                          // 4 chords x 2 bars, twice
        float[] buf = new float[(int) Math.round(bars * 8 * eighth)];
        int[] lead = new int[bars * 8];
        for (int i = 0; i < lead.length; i++) lead[i] = MISSION_PHRASE[i % MISSION_PHRASE.length];
        for (int b = 0; b < bars; b++) {
            // Each chord holds for two bars: bars 0-1 use index 0, bars 2-3 index 1, and the cycle
            // repeats from bar 8.
            int ci = (b / 2) % 4;
            pad(buf, (int) Math.round((b * 8) * eighth),
                (int) Math.round(8 * eighth), chord(MISSION_CHORDS[ci]), 0.08, true);
            for (int e = 0; e < 8; e++) {
                int note = MISSION_ROOTS[ci] + MISSION_BASS[e];
                plink(buf, (int) Math.round((b * 8 + e) * eighth),
                    (int) Math.round(eighth), hz(note), 0.26, 5.0, true);
            }
        }
        melody(buf, lead, eighth, 0.20, true);
        // Kick on steps 0 and 8, snare on 4 and 12, hat on 2, 6, 10 and 14.
        drums(buf, bars * 16, eighth / 2, 0x0101, 0x1010, 0x4444, true);
        return toPcm(buf);
    }

    static short[] boss() {
        // 4410 samples per step, shorter than the other themes, so the tempo is faster.
        double eighth = RATE / 5.0;
        int bars = 8;
        float[] buf = new float[(int) Math.round(bars * 8 * eighth)];
        int[] lead = new int[bars * 8];
        for (int i = 0; i < lead.length; i++) lead[i] = BOSS_RIFF[i % BOSS_RIFF.length];
        for (int b = 0; b < bars; b++) {
            int ci = b % 4;
            pad(buf, (int) Math.round((b * 8) * eighth),
                (int) Math.round(8 * eighth), chord(BOSS_CHORDS[ci]), 0.09, true);
            for (int s = 0; s < 16; s++) {           // 16th-note galloping bass
                // Bass moves in half steps of 2205 samples, sixteen per bar; every fourth note
                // starting from the third jumps an octave.
                int note = BOSS_ROOTS[ci] + (s % 4 == 2 ? 12 : 0);
                plink(buf, (int) Math.round((b * 16 + s) * (eighth / 2)),
                    (int) Math.round(eighth / 2), hz(note), 0.22, 3.0, true);
            }
        }
        melody(buf, lead, eighth, 0.20, true);
        // 0xFFFF sets all sixteen bits, so the hat hits on every slot.
        drums(buf, bars * 16, eighth / 2, 0x1111, 0x1010, 0xFFFF, true);
        return toPcm(buf);
    }

    static short[] victory() {
        double q = RATE * 0.13;
        int[] notes = {72, 76, 79, 84, 79, 84, -1, -1};   // C E G high C
        // 3.2 s buffer; the pad starts at round(2866.5*5) = 14333 and lasts 52920 samples, ending
        // near 67253, inside the 70560 samples.
        float[] buf = new float[(int) Math.round(RATE * 3.2)];
        melody(buf, notes, q, 0.25, false);
        pad(buf, (int) Math.round(q * 5), (int) Math.round(RATE * 2.4),
            chord(new int[] {60, 64, 67, 72}), 0.12, false);
        return toPcm(buf);
    }

    static short[] gameOver() {
        double q = RATE * 0.32;
        int[] notes = {67, -1, 65, 0, 63, 0, 60, -1};   // slow descent
        float[] buf = new float[(int) Math.round(RATE * 3.0)];
        melody(buf, notes, q, 0.25, false);
        // One low note at MIDI 36 under the whole descent; decay 1.2 leaves about exp(-3.1) of its
        // level after 2.6 s.
        plink(buf, 0, (int) Math.round(RATE * 2.6), hz(36), 0.35, 1.2, false);
        return toPcm(buf);
    }

    // ---- voices --------------------------------------------------------
    private static double hz(int midi) { return 440.0 * Math.pow(2, (midi - 69) / 12.0); }

    private static double[] chord(int[] midis) {
        double[] f = new double[midis.length];
        for (int i = 0; i < midis.length; i++) f[i] = hz(midis[i]);
        return f;
    }

    /**
     * Voices add rather than overwrite, so overlapping notes mix. With wrap an index at or past
     * the end restarts from 0; without it, out-of-range samples are skipped.
     */
    private static void put(float[] buf, int i, double v, boolean wrap) {
        if (wrap) i %= buf.length;
        if (i >= 0 && i < buf.length) buf[i] += (float) v;
    }

    /**
     * Returns 1 until the last 0.012 s (about 265 samples), then ramps linearly toward 0, e.g. k =
     * len-1 gives 1/264.6.
     */
    private static double fade(int k, int len) {
        return Math.min(1.0, (len - k) / (RATE * 0.012));   // anti-click tail
    }

    /** Bright pulse lead with slight vibrato. */
    private static void bleat(float[] buf, int start, int len, double freq,
                              double vol, boolean wrap) {
        double phase = 0;
        final double vibRate = 2 * Math.PI * 5.5;
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            // pitch bend in, plus vibrato
            phase += (1 - 0.07 * Math.exp(-t * 28)) * freq * (1 + 0.015 * Math.sin(vibRate * t)) / RATE;
            // Keeps phase in [0,1) so the pulse and triangle thresholds below work.
            phase -= Math.floor(phase);
            // 0.75 for a quarter of the cycle and -0.25 otherwise averages to zero, so the wave
            // adds no DC offset.
            double pulse = phase < 0.25 ? 0.75 : -0.25;    // 25% pulse wave: nasal
            double tri = phase < 0.5 ? (4 * phase - 1) : (3 - 4 * phase);
            // 70% pulse plus 30% triangle, with an 8 ms attack, decay of about 4 per second and
            // the fade tail.
            double env = (0.3 * tri + 0.7 * pulse) * vol
                * (Math.exp(-t * 4.0) * Math.min(1, t / 0.008) * fade(k, len));
            put(buf, start + k, env, wrap);
        }
    }

    /** Short plucked bass. */
    private static void plink(float[] buf, int start, int len, double freq,
                              double vol, double decay, boolean wrap) {
        double phase = 0;
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            // Phase is accumulated and wrapped, which gives a triangle from -1 to 1 below.
            phase += freq / RATE; phase -= Math.floor(phase);
            double tri = phase < 0.5 ? (4 * phase - 1) : (3 - 4 * phase);
            // decay is a rate per second, e.g. 6.0 leaves exp(-1.5), about 0.22, after a 0.25 s
            // title bass note.
            double env = Math.exp(-t * decay)
                * Math.min(1, t / 0.004) * fade(k, len);
            put(buf, start + k, tri * vol * env, wrap);
        }
    }

    /** Sustained organ pad: octave sines with soft attack/release. */
    private static void pad(float[] buf, int start, int len, double[] freqs,
                            double vol, boolean wrap) {
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            // 60 ms linear release times 30 ms linear attack.
            double env = Math.min(1, (len - k) / (RATE * 0.06))
                * Math.min(1, t / 0.03);
            double s = 0;
            for (double f : freqs) {
                // Each chord tone adds its sine plus 0.3 of its octave; the sum is divided by the
                // tone count below so larger chords are no louder.
                s += Math.sin(2 * Math.PI * f * t) + 0.3 * Math.sin(2 * Math.PI * 2 * f * t);
            }
            put(buf, start + k, s / freqs.length * vol * env, wrap);
        }
    }

    /**
     * Plays a step list through bleat: a positive entry starts a note that lasts one step plus
     * each -1 that follows it, while 0 and any -1 without a note before it are skipped; e.g.
     * 79,-1,76 gives 79 for two steps, then 76.
     */
    private static void melody(float[] buf, int[] notes, double step,
                               double vol, boolean wrap) {
        for (int n = 0; n < notes.length; n++) {
            if (notes[n] <= 0) continue;
            // extend through following holds (-1)
            int len = 1;
            while (n + len < notes.length && notes[n + len] == -1) len++;
            bleat(buf, (int) Math.round(n * step),
                (int) Math.round(len * step), hz(notes[n]), vol, wrap);
            // With the loop's n++, this moves n to the first step after the held steps.
            n += len - 1;
        }
    }

    // 16-step drum masks, one bit per step; kick/snare/hat patterns
    private static void drums(float[] buf, int sixteenths, double sixteenth,
                              int kick, int snare, int hat, boolean wrap) {
        for (int s = 0; s < sixteenths; s++) {
            int step = s % 16;
            int start = (int) Math.round(s * sixteenth);
            // Shift binds tighter than &, so this tests bit step of the mask, step being s modulo
            // 16.
            if ((kick >> step & 1) != 0) kick(buf, start, wrap);
            if ((snare >> step & 1) != 0) snare(buf, start, wrap);
            if ((hat >> step & 1) != 0) hat(buf, start, wrap);
        }
    }

    private static void kick(float[] buf, int start, boolean wrap) {
        // 5512 samples, a quarter second, no matter where the hit starts.
        int len = RATE / 4;
        double phase = 0;
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            double f = 42 + 120 * Math.exp(-t * 28);   // pitch drop
            // Frequency changes every sample, so phase is summed instead of computed from t.
            phase += f / RATE;
            double env = Math.exp(-t * 13) * fade(k, len);
            put(buf, start + k, 0.9 * Math.sin(2 * Math.PI * phase) * env, wrap);
        }
    }

    private static void snare(float[] buf, int start, boolean wrap) {
        int len = RATE / 5;
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            double env = Math.exp(-t * 24) * fade(k, len);
            double tone = Math.sin(2 * Math.PI * 185 * t) * 0.4;
            // The offset picks a different stretch of the noise sequence than the hat, and every
            // snare hit repeats the same noise.
            put(buf, start + k, (tone + 0.6 * noise(k + 7001)) * 0.35 * env, wrap);
        }
    }

    private static void hat(float[] buf, int start, boolean wrap) {
        // 22050/20 in integer division gives 1102 samples.
        int len = RATE / 20;
        for (int k = 0; k < len; k++) {
            double t = (double) k / RATE;
            double env = Math.exp(-t * 90) * fade(k, len);
            put(buf, start + k, 0.15 * noise(k + 9001) * env, wrap);
        }
    }

    private static double noise(int k) {
        // Integer hashing that relies on int overflow wrapping; the same k always yields the same
        // value.
        int h = k * 374761393 + 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Keeps 31 non-negative bits, scales them to about 0..2 and shifts them to about -1..1.
        return ((h ^ (h >>> 16)) & 0x7FFFFFFF) / (double) 0x3FFFFFFF - 1.0;
    }

    private static short[] toPcm(float[] buf) {
        // A small floor keeps the division below finite for an all-silent buffer.
        float peak = 0.0001f;
        for (float v : buf) peak = Math.max(peak, Math.abs(v));
        // Maps the loudest sample to 0.32*32000 = 10240, well inside the short range.
        float gain = 0.32f / peak;
        short[] pcm = new short[buf.length];
        for (int i = 0; i < buf.length; i++) {
            pcm[i] = (short) Math.round(buf[i] * gain * 32000.0f);
        }
        return pcm;
    }
}
