/*
 * Drives Game1Activity under Robolectric, opened through the menu buttons, and checks which letter
 * images, text and sounds it shows. The first test walks the alphabet with the arrows and a
 * synthetic swipe, wrapping at both ends. It idles the looper through TestHost so that a card
 * change finishes before the images are checked. The second test opens the UPPER and LOWER
 * variants and compares what is shown with the activity's current word. fling builds the down,
 * move and up events by hand.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game1ActivityTest {

    /** arrows and flings walk the alphabet and wrap both ways; a tap on the small letter is heard */
    @Test
    public void arrowsAndFlingsWalkTheAlphabet() throws Exception {
        // The alphabet variant starts on the first letter, so the upper image shows the A card.
        Game1Activity game = TestHost.<Game1Activity>game(R.id.menu_game1_alphabet).get();
        ImageView upper = game.findViewById(R.id.image1);
        assertTrue(TestHost.shows(upper, "img/letters/upper_a.png"));

        game.findViewById(R.id.bigarrow_prev).performClick();
        assertTrue("the new card shows when the fling ends", TestHost.shows(upper, "img/letters/upper_a.png"));
        // One second of idle lets the change finish; after it, both cards show the last letter of
        // the list, because going back from the first letter wraps around.
        TestHost.idle(1000);
        assertTrue(TestHost.shows(upper, "img/letters/upper_zz.png"));
        assertTrue(TestHost.shows((ImageView) game.findViewById(R.id.image2), "img/letters/lower_zz.png"));

        // A swipe to the left from the last letter wraps forward to the first one, the same move
        // as the next arrow below.
        fling(game.findViewById(R.id.full_screen), -1);
        TestHost.idle(1000);
        assertTrue(TestHost.shows(upper, "img/letters/upper_a.png"));
        game.findViewById(R.id.bigarrow_next).performClick();
        TestHost.idle(1000);
        assertTrue(TestHost.shows(upper, "img/letters/upper_aa.png"));

        // The long idle and the cleared PLAYED list keep sounds from the earlier steps out of the
        // comparison below.
        TestHost.idle(5000);
        TestHost.PLAYED.clear();
        game.findViewById(R.id.image2).performClick();
        TestHost.idle(2000);
        // A tap on the small letter plays the spoken prompt first and then the short sound of the
        // current letter, in that order.
        assertEquals(Arrays.asList(TestHost.sound("snd/game/pismeno_male.ogg"), TestHost.sound("snd/letters/short/aa.ogg")),
                TestHost.PLAYED);
    }

    /** UPPER and LOWER show a word card beside its first letter, with the word's text */
    @Test
    public void upperAndLowerShowAWordBesideItsFirstLetter() throws Exception {
        // Each variant gets a fresh activity; the boolean picks which case of the text and of the
        // letter image the current word must match.
        for (int button : new int[] { R.id.menu_game1_upper, R.id.menu_game1_lower }) {
            Game1Activity game = TestHost.<Game1Activity>game(button).get();
            boolean lower = button == R.id.menu_game1_lower;
            Word word = game.mCurrentWord;
            assertEquals(lower ? word.lower : word.upper, ((TextView) game.findViewById(R.id.text)).getText().toString());
            assertTrue(TestHost.shows((ImageView) game.findViewById(R.id.image1),
                    "img/letters/" + (lower ? word.letter.img_lower : word.letter.img_upper)));
            assertTrue(TestHost.shows((ImageView) game.findViewById(R.id.image2), "img/cards/" + word.image));
        }
    }

    /** a quick horizontal swipe; direction -1 is to the left */
    private static void fling(View view, int direction) {
        // All three events share one down time and are 10 ms apart. With direction -1 the x goes
        // 150, 100, 50 at a fixed y, which the test expects the game to treat as a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + direction * 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + direction * 100, 100, 0));
    }
}
