/*
 * Tests behaviour shared by the games, using Game1Activity and Game6Activity: the demo round limit
 * with its buy dialog, the volume keys, and going on after the activity was stopped. The buy flow
 * is followed from end to end. "Yes" starts LoadGameActivity with CLEAR_TOP, and the test then
 * marks the full version as owned and builds that loader from the same intent. It checks that the
 * definition reloads in full mode with no limit. nextRounds and answer each idle the looper so
 * that round changes and dialog clicks take effect.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import store.Purchases;

@RunWith(RobolectricTestRunner.class)
public class GameAbstractActivityTest {

    /** the 10th round in demo mode shows the buy dialog; "no" closes the game, "yes" loads again */
    @Test
    public void demoLimitShowsTheBuyDialog() {
        Game1Activity game = TestHost.<Game1Activity>game(R.id.menu_game1_alphabet).get();
        // Eight next taps give no dialog; the ninth tap brings the dialog instead of a new round,
        // so the letter stays the same.
        nextRounds(game, 8);
        assertNull(ShadowAlertDialog.getLatestDialog());
        Letter letter = game.mCurrentLetter;
        nextRounds(game, 1);
        assertSame("the round is not played", letter, game.mCurrentLetter);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // "No" finishes the game activity.
        assertTrue(game.isFinishing());

        // A fresh game reaches the dialog again after nine taps, where "yes" leaves the game
        // running and starts the loader.
        game = TestHost.<Game1Activity>game(R.id.menu_game1_alphabet).get();
        nextRounds(game, 9);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.isFinishing());
        Intent load = shadowOf(game).getNextStartedActivity();
        assertEquals(LoadGameActivity.class.getName(), load.getComponent().getClassName());
        // CLEAR_TOP brings the started loader to the top of the task instead of stacking it over
        // the game and the menu.
        assertTrue((load.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // bought: the loader asks the store again and loads the full version, with no limit
        Purchases.setFullVersionOwned(true);
        // The loader reads the purchase state in onCreate, so the flag is set before setup;
        // idle(0) then runs what the load posted before the checks.
        LoadGameActivity loader = Robolectric.buildActivity(LoadGameActivity.class, load).setup().get();
        TestHost.idle(0);
        assertFalse(game.mGameDef.isDemoMode());
        // 28 letters is the full set, against 10 in demo mode.
        assertEquals(28, game.mGameDef.getLettersCount());
        MainMenuActivity menu = TestHost.menu(loader);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_buy).getVisibility());
        game = TestHost.<Game1Activity>game(R.id.menu_game1_alphabet, true).get();
        // Twenty rounds go past the demo limit; the latest dialog is still the earlier, closed
        // one, so it must not be showing.
        nextRounds(game, 20);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /** the volume keys change the music stream and are consumed */
    @Test
    public void volumeKeysChangeTheMusicStream() {
        Game1Activity game = TestHost.<Game1Activity>game(R.id.menu_game1_alphabet).get();
        AudioManager audio = game.getSystemService(AudioManager.class);
        // The volume is set to 5 so that one step up and one step down can be checked against
        // known values.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** coming back to a game: a right answer still brings the next round */
    @Test
    public void aGameGoesOnAfterComingBack() {
        ActivityController<Game6Activity> controller = TestHost.game(R.id.menu_game6_first);
        // The full pause, stop and restart cycle runs before any play, so the round must still
        // work after the activity comes back.
        controller.pause().stop().restart().start().resume();
        Game6Activity game = controller.get();
        TestHost.idle(3000);
        Word word = ReflectionHelpers.getField(game, "mCurrentWord");
        for (int id : new int[] { R.id.letter1, R.id.letter2, R.id.letter3 }) {
            // Only the button whose letter equals the word's first letter is tapped, which is the
            // right answer in the FIRST variant.
            if (((Letter) game.findViewById(id).getTag()).upper.equals(word.letterAt(0))) {
                game.findViewById(id).performClick();
            }
        }
        TestHost.idle(3000);
        assertNotSame(word, ReflectionHelpers.getField(game, "mCurrentWord"));
    }

    private static void nextRounds(Game1Activity game, int rounds) {
        for (int i = 0; i < rounds; i++) {
            game.findViewById(R.id.bigarrow_next).performClick();
            // One second per round lets the card change finish before the next tap.
            TestHost.idle(1000);
        }
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // idle(0) runs what the button click posted, such as finishing the game or starting the
        // loader.
        TestHost.idle(0);
    }
}
