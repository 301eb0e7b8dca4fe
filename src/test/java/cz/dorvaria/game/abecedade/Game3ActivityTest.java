/*
 * Plays one spelling round of Game3Activity. The word's letters are tapped in order, and the level
 * of the curtain drawable tracks how many have been uncovered. The current word is read by
 * reflection from a private field. An out-of-order tap is checked first, then the full word, and
 * finally the move to the next word.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Game3ActivityTest {

    /** tapping the letters in order uncovers them and opens the curtain fully; then the next word comes */
    @Test
    public void spellingTheWordOpensTheCurtain() throws Exception {
        Game3Activity game = TestHost.<Game3Activity>game(R.id.menu_game3).get();
        TestHost.idle(2000);
        Word word = ReflectionHelpers.getField(game, "mCurrentWord");
        Drawable curtain = ((ImageView) game.findViewById(R.id.curtain)).getDrawable();
        ImageView[] letters = new ImageView[6];
        int[] ids = { R.id.letter1, R.id.letter2, R.id.letter3, R.id.letter4, R.id.letter5, R.id.letter6 };
        // There are six letter slots; the slots past the word's length are GONE, so a 4-letter
        // word shows slots 0 to 3.
        for (int i = 0; i < 6; i++) {
            letters[i] = game.findViewById(ids[i]);
            assertEquals(i < word.length() ? View.VISIBLE : View.GONE, letters[i].getVisibility());
        }

        letters[1].performClick();
        TestHost.idle(1000);
        assertEquals("a tap out of order uncovers nothing", 0, curtain.getLevel());

        for (int i = 0; i < word.length(); i++) {
            letters[i].performClick();
            TestHost.idle(500);
            // The expected level is 1 plus the letters uncovered so far plus the slots the word
            // leaves unused, so every word ends at 7. For a 5-letter word the levels are 3, 4, 5,
            // 6, 7.
            assertEquals(1 + (i + 1) + (6 - word.length()), curtain.getLevel());
            assertTrue(TestHost.shows(letters[i], "img/letters/" + game.mGameDef.getLetterByKey(word.letterAt(i)).img_upper));
        }
        assertEquals(7, curtain.getLevel());

        // After the full word the game moves on by itself, and the new word resets the curtain to
        // 0.
        TestHost.idle(5000);
        assertNotSame(word, ReflectionHelpers.getField(game, "mCurrentWord"));
        assertEquals(0, curtain.getLevel());
    }
}
