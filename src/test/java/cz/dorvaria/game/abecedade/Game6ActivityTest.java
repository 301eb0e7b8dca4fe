/*
 * Runs Game6Activity in both the FIRST and LAST variants. Three letter buttons are offered, and
 * the right one equals the word's first or last letter. Each button keeps its Letter in its tag,
 * and the current word is read by reflection. This lets the test find the right button and a wrong
 * one, and check that only the right one moves on to a new word.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Game6ActivityTest {

    /** of three letters the first / last one of the word brings the next word; a wrong one is greyed out */
    @Test
    public void theFirstOrLastLetterBringsTheNextWord() throws Exception {
        for (int button : new int[] { R.id.menu_game6_first, R.id.menu_game6_last }) {
            Game6Activity game = TestHost.<Game6Activity>game(button).get();
            TestHost.idle(3000);
            Word word = ReflectionHelpers.getField(game, "mCurrentWord");
            assertTrue(TestHost.shows((ImageView) game.findViewById(R.id.image), "img/cards/" + word.image));
            // FIRST asks for index 0 and LAST for length - 1; letterAt returns a letter key such
            // as CH as one unit.
            String target = word.letterAt(button == R.id.menu_game6_first ? 0 : word.length() - 1);
            ImageView right = null;
            ImageView wrong = null;
            for (int id : new int[] { R.id.letter1, R.id.letter2, R.id.letter3 }) {
                ImageView letter = game.findViewById(id);
                if (((Letter) letter.getTag()).upper.equals(target)) {
                    right = letter;
                } else {
                    wrong = letter;
                }
            }
            assertNotNull(right);

            // A wrong tap greys the button out and keeps the same word.
            wrong.performClick();
            TestHost.idle(2000);
            assertFalse(wrong.isClickable());
            assertNotNull(wrong.getAnimation());
            assertSame(word, ReflectionHelpers.getField(game, "mCurrentWord"));

            // After the idle, the right tap brings a new word whose picture replaces the old one.
            right.performClick();
            TestHost.idle(3000);
            Word next = ReflectionHelpers.getField(game, "mCurrentWord");
            assertNotSame(word, next);
            assertTrue(TestHost.shows((ImageView) game.findViewById(R.id.image), "img/cards/" + next.image));
        }
    }
}
