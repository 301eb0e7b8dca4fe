/*
 * Tests Game4Activity, where the cards holding an asked letter must be found. The tap helper reads
 * the asked letter and each card's letter by reflection, then taps the matching visible cards,
 * optionally after one wrong card. The first test checks the star bar after each word and then the
 * happy end. The second loads a word with no taught letter and checks that the game's buttons do
 * not finish the activity.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Game4ActivityTest {
    /**
     * The six card slots, scanned in this order by tap.
     */
    private static final int[] CARDS = { R.id.letter1, R.id.letter2, R.id.letter3, R.id.letter4, R.id.letter5, R.id.letter6 };

    /** a word found with no wrong tap earns a star; 8 stars show the happy end and reset the stars */
    @Test
    public void eightPerfectWordsShowTheHappyEnd() {
        Game4Activity game = TestHost.<Game4Activity>game(R.id.menu_game4).get();
        LinearLayout stars = game.findViewById(R.id.bar_stars);
        TestHost.idle(3000);
        // The first word gets one wrong tap before the right ones, so its star slot keeps the
        // empty background.
        tap(game, false);
        assertEquals("a wrong tap denies the star", R.drawable.final_star_bg, star(stars, 0));
        // MAX_STARS perfect words follow, and the star for word n is expected at index n, so the
        // wrongly played first word takes no slot.
        for (int word = 0; word < Game4Activity.MAX_STARS; word++) {
            TestHost.idle(3000);
            assertEquals(View.GONE, game.findViewById(R.id.happyend).getVisibility());
            tap(game, true);
            assertEquals(R.drawable.final_star, star(stars, word));
        }
        // After the last star the happy end shows and the stars reset to the background; one more
        // idle brings the buy dialog in demo mode.
        TestHost.idle(1000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.happyend).getVisibility());
        assertEquals(R.drawable.final_star_bg, star(stars, 0));
        TestHost.idle(1000);
        assertTrue("demo mode: the buy dialog follows the happy end", ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /** a word with no letter to find: the help button and the cards do not crash the game */
    @Test
    public void noLetterToFindKeepsTheGameRunning() throws Exception {
        TestHost.loadWordWithNoTaughtLetter();
        // The activity is built directly, after the special word has been loaded, and is given
        // window focus before its buttons are used.
        ActivityController<Game4Activity> controller = Robolectric.buildActivity(Game4Activity.class).setup();
        controller.windowFocusChanged(true);
        Game4Activity game = controller.get();
        game.findViewById(R.id.button_help).performClick();
        tap(game, false);
        assertFalse(game.isFinishing());
    }

    /** taps the cards that hold the asked letter, after a wrong card first unless perfect */
    private static void tap(Game4Activity game, boolean perfect) {
        Letter asked = ReflectionHelpers.getField(game, "mLetterToFind");
        // Pass 0 taps the first visible card whose letter differs from the asked one, then stops.
        // Pass 1 taps every visible card that holds the asked letter. A perfect run skips pass 0.
        for (int pass = perfect ? 1 : 0; pass < 2; pass++) {
            for (int id : CARDS) {
                View card = game.findViewById(id);
                Letter letter = ReflectionHelpers.getField(card.getTag(), "letter");
                if (card.getVisibility() == View.VISIBLE && (letter == asked) == (pass == 1)) {
                    card.performClick();
                    TestHost.idle(100);
                    if (pass == 0) {
                        break;
                    }
                }
            }
        }
        TestHost.idle(100);
    }

    private static int star(LinearLayout stars, int index) {
        // Reads the drawable resource the star image was created from: final_star for an earned
        // star, final_star_bg for an empty slot.
        return shadowOf(((ImageView) stars.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
