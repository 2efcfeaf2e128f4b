/*
 * Starts the game through Play and waits for the music tracks to be built. It then checks the PCM
 * written to each music and effect track, including its length, peak level and looping. The test
 * stops, releases and swaps the title track to exercise the watchdog and a late install. Finally
 * it checks the switch to mission music, the sheep's cry and death sounds, and that leaving the
 * app pauses the music. A shadow AudioTrack records the last buffer written to each track and the
 * loop count that was set.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Job 14: synthesised music and effects played through AudioTrack, the watchdog, Diagnostics. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixledor", shadows = AudioTest.PcmTrack.class)
public class AudioTest {
    /** Robolectric's AudioTrack takes no 16-bit PCM; this one keeps what is written and the loop asked for. */
    @Implements(AudioTrack.class)
    public static class PcmTrack extends ShadowAudioTrack {
        /**
         * Holds only the most recent write, so a track written more than once reports its last
         * buffer.
         */
        short[] pcm;
        int loopCount;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies just the written range, offset to offset + size. Later reuse of the caller's
            // array then cannot change what was captured.
            pcm = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }

        @Implementation
        protected int native_set_loop(int start, int end, int loopCount) {
            this.loopCount = loopCount;
            return AudioTrack.SUCCESS;
        }
    }

    private static PcmTrack shadow(AudioTrack t) {
        return Shadow.extract(t);
    }

    /**
     * Largest absolute sample. Each short is widened to int before Math.abs, so -32768 gives 32768
     * with no overflow.
     */
    private static int peak(short[] pcm) {
        int peak = 0;
        for (short s : pcm) peak = Math.max(peak, Math.abs(s));
        return peak;
    }

    @Test
    public void musicAndEffectsAreSynthesisedPlayedAndKeptPlayingByTheWatchdog() throws Exception {
        Play p = new Play();
        Audio audio = (Audio) Play.get(p.view, "audio");
        AudioTrack[] music = (AudioTrack[]) Play.get(audio, "music");
        // The tracks appear from another thread, so this polls every 100 ms for up to 600 tries
        // (60 s). It stops as soon as the last music slot is non-null.
        for (int i = 0; i < 600 && music[Audio.MUSIC_COUNT - 1] == null; i++) Thread.sleep(100);

        // Expected length in seconds per music index. For example, 16.0 s becomes Math.round(16.0
        // * RATE) samples.
        double[] seconds = {16.0, 38.4, 12.8, 3.2, 3.0};
        for (int i = 0; i < Audio.MUSIC_COUNT; i++) {
            short[] pcm = shadow(music[i]).pcm;
            assertEquals(Math.round(seconds[i] * Audio.RATE), pcm.length);
            // 10240 is 0.32 x 32768, and the tolerance of 1 allows for rounding.
            assertEquals("normalised to 0.32 of full scale", 10240, peak(pcm), 1);
            // Indices up to MUSIC_BOSS must loop endlessly (loop count -1); the rest play once
            // (0).
            assertEquals("title, mission and boss loop", i <= Audio.MUSIC_BOSS ? -1 : 0, shadow(music[i]).loopCount);
        }
        AudioTrack[] sfx = (AudioTrack[]) Play.get(audio, "sfx");
        double[] sfxSeconds = {0.15, 0.45, 0.25, 0.25, 0.4, 0.5, 0.35, 1.0, 1.2, 0.03};
        for (int i = 0; i < Audio.SFX_COUNT; i++) {
            short[] pcm = shadow(sfx[i]).pcm;
            // Effect lengths are truncated with (int), whereas the music lengths above are
            // rounded.
            assertEquals((int) (Audio.RATE * sfxSeconds[i]), pcm.length);
            assertTrue("effect " + i + " is heard", peak(pcm) > 2000);
        }

        assertEquals(AudioTrack.PLAYSTATE_PLAYING, music[Audio.MUSIC_TITLE].getPlayState());
        music[Audio.MUSIC_TITLE].stop();
        // 1.1 s is ceil(1100 / 16) = 69 frames of 16 ms, enough for the watchdog to notice the
        // stopped track and log a restart.
        p.seconds(1.1);
        assertTrue(Play.logged("music watchdog restart title"));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, music[Audio.MUSIC_TITLE].getPlayState());
        AudioTrack dead = music[Audio.MUSIC_TITLE];
        // A released track cannot play again, so the watchdog must build a new instance. That is
        // why the test checks for a different object as well as the log line.
        dead.release();
        p.seconds(1.1);
        assertTrue(Play.logged("music watchdog rebuilt title"));
        assertNotSame(dead, music[Audio.MUSIC_TITLE]);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, music[Audio.MUSIC_TITLE].getPlayState());
        // the music thread installing its track after the watchdog built one frees the watchdog's
        AudioTrack late = music[Audio.MUSIC_TITLE];
        late.stop();
        // Emptying the slot makes the watchdog build its own track ("early"). The reflective
        // install of "late" then stands in for the music thread arriving afterwards; the early
        // track must end up released and the late one playing.
        music[Audio.MUSIC_TITLE] = null;
        p.seconds(1.1);
        AudioTrack early = music[Audio.MUSIC_TITLE];
        Method install = Audio.class.getDeclaredMethod("install", int.class, AudioTrack.class);
        install.setAccessible(true);
        install.invoke(audio, Audio.MUSIC_TITLE, late);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, early.getState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, late.getPlayState());

        // Starting the mission must start the mission track and stop the title track.
        p.tap(GameView.M_START);
        p.frames(1);
        assertTrue(Play.logged("music mission"));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, music[Audio.MUSIC_MISSION].getPlayState());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, music[Audio.MUSIC_TITLE].getPlayState());

        // a cut that leaves a sheep standing plays the cry, the killing cut the death sound
        Entities.Enemy sheep = p.enemyAt(11, 22);
        p.place(10.4, 22.5, 0);
        p.frames(1);
        // The cry is stopped first, so a PLAYING state afterwards can only come from this cut. The
        // sheep's 40 hp minus 35 leaves 5, so it survives.
        sfx[Audio.SFX_BAA].stop();
        p.fire();
        assertEquals(40 - 35, sheep.hp);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, sfx[Audio.SFX_BAA].getPlayState());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, sfx[Audio.SFX_DEATH].getPlayState());
        p.seconds(0.5);
        p.fire();
        assertTrue(sheep.dead);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, sfx[Audio.SFX_DEATH].getPlayState());
        // Pausing the controller runs MainActivity.onPause, which forwards to the view; the
        // mission track must then report PAUSED.
        p.controller.pause();
        assertEquals("leaving the app pauses the music",
                AudioTrack.PLAYSTATE_PAUSED, music[Audio.MUSIC_MISSION].getPlayState());
    }
}
