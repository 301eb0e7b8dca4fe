/*
 * Tests SerialSoundPlayer under Robolectric. setUp resets TestHost's record of played sources,
 * builds a player with the "cs" argument over the app's assets, and counts completion callbacks in
 * mEnds. Each test enqueues sounds, advances the main looper with TestHost.idle so the half-second
 * sounds can finish, then compares TestHost.PLAYED with the expected sources.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SerialSoundPlayerTest {
    private SerialSoundPlayer mPlayer;
    /**
     * Counts completion-listener calls; both tests expect 1 even though several sounds play.
     */
    private int mEnds;

    @Before
    public void setUp() {
        // Clears PLAYED before the player exists, so records from an earlier test cannot leak into
        // the expected lists.
        TestHost.registerMedia();
        mPlayer = new SerialSoundPlayer(RuntimeEnvironment.getApplication().getAssets(), "cs");
        mPlayer.setOnCompletionListener(mp -> mEnds++);
    }

    /** in order, from snd/ when snd-cs/ has none; a skippable sound replaces the skippable tail; a missing one is passed */
    @Test
    public void playsTheQueueInOrder() throws IOException {
        mPlayer.enqueueSound("game/pismeno_jako.ogg");
        mPlayer.enqueueSound("game/pismeno_male.ogg");
        mPlayer.enqueueSoundWhichCanBeSkipped("game/pismeno_velke.ogg");
        mPlayer.enqueueSound("game/chyba_18.ogg");
        mPlayer.enqueueSoundWhichCanBeSkipped("game/spatnetoje.ogg");
        mPlayer.enqueueSound("game/missing.ogg");
        mPlayer.enqueueSound("game/alenetoje.ogg");
        // 5000 ms covers the four sounds that play at 500 ms each; the skipped and missing sounds
        // never appear in PLAYED.
        TestHost.idle(5000);
        assertEquals(sounds("pismeno_jako", "pismeno_male", "spatnetoje", "alenetoje"), TestHost.PLAYED);
        assertEquals(1, mEnds);
        assertFalse(mPlayer.isPlaying());
    }

    /** only an interruptible sound is cut, and the queue with it; after release nothing plays */
    @Test
    public void stopCutsOnlyAnInterruptibleSound() throws IOException {
        mPlayer.enqueueSound("game/pismeno_jako.ogg");
        mPlayer.enqueueSound("game/pismeno_male.ogg");
        // The stop comes while plain pismeno_jako plays, so nothing is cut and both sounds still
        // reach PLAYED.
        mPlayer.stopPlayingIfCan();
        TestHost.idle(2000);
        mPlayer.enqueueSoundWhichCanBeInterrupted("game/pismeno_velke.ogg");
        mPlayer.enqueueSound("game/chyba_18.ogg");
        // pismeno_velke stays in PLAYED because it was already given to the MediaPlayer; queued
        // chyba_18 never is.
        mPlayer.stopPlayingIfCan();
        assertFalse(mPlayer.isPlaying());
        TestHost.idle(2000);
        mPlayer.enqueueSound("game/spatnetoje.ogg");
        mPlayer.enqueueSound("game/alenetoje.ogg");
        mPlayer.release();
        TestHost.idle(2000);
        assertEquals(sounds("pismeno_jako", "pismeno_male", "pismeno_velke", "spatnetoje"), TestHost.PLAYED);
        assertEquals(1, mEnds);
    }

    /**
     * Expected sources come from snd/game/ and match by apk offset, so a file taken from snd-cs/
     * would not compare equal.
     */
    private static List<DataSource> sounds(String... names) throws IOException {
        List<DataSource> sounds = new ArrayList<>();
        for (String name : names) {
            sounds.add(TestHost.sound("snd/game/" + name + ".ogg"));
        }
        return sounds;
    }
}
