/*
 * Plays a whole memory game in Game5Activity. The twenty cards are collected from the table rows
 * and paired by the letter that each card's tag reports through getLetter. They are then flipped
 * two at a time. The test checks the try counter, that matched cards stop being clickable, and
 * that finishing shows the happy end and later deals new cards.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Game5ActivityTest {

    /** every second card is a try, pairs of one letter go, all pairs found show the happy end and a new game */
    @Test
    public void findingAllPairsShowsTheHappyEnd() {
        Game5Activity game = TestHost.<Game5Activity>game(R.id.menu_game5, true).get();
        TextView tries = game.findViewById(R.id.nr_tries);
        View happyEnd = game.findViewById(R.id.happyend);
        List<ImageView> cards = new ArrayList<>();
        ViewGroup table = game.findViewById(R.id.tbl_cards);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cards.add((ImageView) row.getChildAt(c));
            }
        }
        // Twenty cards make ten pairs, which the loop below relies on.
        assertEquals(20, cards.size());
        ImageView first = cards.get(0);
        // A mismatched pair counts as one try, and the first card turns back to clickable.
        flip(first);
        flip(cards.stream().filter(c -> letter(c) != letter(first)).findFirst().get());
        assertEquals("1", tries.getText().toString());
        assertTrue(first.isClickable());
        Object firstCard = first.getTag();

        // Each pass takes the first clickable card and its twin. Pairs 1 to 9 leave the counter at
        // 2 to 10, and after the tenth pair it reads 0.
        for (int pairs = 1; pairs <= 10; pairs++) {
            ImageView card = cards.stream().filter(View::isClickable).findFirst().get();
            ImageView pair = cards.stream().filter(c -> c != card && letter(c) == letter(card)).findFirst().get();
            flip(card);
            flip(pair);
            assertFalse(pair.isClickable());
            assertEquals(pairs < 10 ? String.valueOf(1 + pairs) : "0", tries.getText().toString());
        }
        assertEquals(View.VISIBLE, happyEnd.getVisibility());

        // Some seconds later the happy end hides, and a new deal gives the first slot a different
        // card object.
        TestHost.idle(5000);
        assertEquals(View.GONE, happyEnd.getVisibility());
        assertTrue(first.isClickable());
        assertNotSame(firstCard, first.getTag());
    }

    private static Letter letter(ImageView card) {
        return ReflectionHelpers.callInstanceMethod(card.getTag(), "getLetter");
    }

    /**
     * Each flip is followed by a second of idle, so the flip has finished before the next tap.
     */
    private static void flip(ImageView card) {
        card.performClick();
        TestHost.idle(1000);
    }
}
