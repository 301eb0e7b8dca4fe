/*
 * Checks a round of Game2Activity: of three picture cards, the right one is the card whose word's
 * letter matches the shown upper-case letter. The test sorts the cards by reading the Word kept in
 * each card's tag. It taps a wrong card and then the right one, idling after each tap so the
 * sounds and animations can run before the checks.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game2ActivityTest {

    /** a wrong card is greyed out for good, the right one brings the next letter after the sounds */
    @Test
    public void theRightCardBringsTheNextLetter() throws Exception {
        Game2Activity game = TestHost.<Game2Activity>game(R.id.menu_game2).get();
        TestHost.idle(5000);
        ImageView upper = game.findViewById(R.id.letter_upper);
        ImageView right = null;
        ImageView wrong = null;
        // If more than one card fails to match the shown letter, the last of them is kept as the
        // wrong card.
        for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3 }) {
            ImageView card = game.findViewById(id);
            Letter letter = ((Word) card.getTag()).letter;
            if (TestHost.shows(upper, "img/letters/" + letter.img_upper)) {
                right = card;
            } else {
                wrong = card;
            }
        }
        assertNotNull(right);
        Letter shown = ((Word) right.getTag()).letter;

        wrong.performClick();
        TestHost.idle(3000);
        // A wrong card stays unclickable and keeps its animation, while the letter does not
        // change.
        assertFalse(wrong.isClickable());
        assertNotNull(wrong.getAnimation());
        assertTrue(TestHost.shows(upper, "img/letters/" + shown.img_upper));

        right.performClick();
        TestHost.idle(5000);
        assertFalse(TestHost.shows(upper, "img/letters/" + shown.img_upper));
        // After the right card a new letter is shown and the greyed card is clickable again, so a
        // new round resets every card.
        assertTrue(wrong.isClickable());
    }
}
