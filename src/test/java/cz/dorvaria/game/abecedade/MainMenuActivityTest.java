/*
 * Clicks every menu button and checks the intent it starts. It then checks the buy button, which
 * opens a dialog in demo mode and is hidden in the full version. Each check reads the next started
 * activity from the menu's Robolectric shadow, so each click has to start its own activity.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /** each button opens its game with its variant */
    @Test
    public void eachButtonStartsItsGameAndVariant() {
        MainMenuActivity menu = TestHost.menu(TestHost.start(false).get());
        // Each row holds the button id, game class, extra key and expected variant, and a null key
        // skips the extra check. The alphabet row expects null under GAME1_VARIANT, because
        // startGame adds no extra for it.
        Object[][] buttons = {
                { R.id.menu_game1_alphabet, Game1Activity.class, Game1Activity.GAME1_VARIANT, null },
                { R.id.menu_game1_upper, Game1Activity.class, Game1Activity.GAME1_VARIANT, "UPPER" },
                { R.id.menu_game1_lower, Game1Activity.class, Game1Activity.GAME1_VARIANT, "LOWER" },
                { R.id.menu_game2, Game2Activity.class, null, null },
                { R.id.menu_game3, Game3Activity.class, null, null },
                { R.id.menu_game4, Game4Activity.class, null, null },
                { R.id.menu_game5, Game5Activity.class, null, null },
                { R.id.menu_game6_first, Game6Activity.class, Game6Activity.GAME6_VARIANT, "FIRST" },
                { R.id.menu_game6_last, Game6Activity.class, Game6Activity.GAME6_VARIANT, "LAST" } };
        for (Object[] b : buttons) {
            menu.findViewById((Integer) b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the activity its own click started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            if (b[2] != null) {
                assertEquals(b[3], started.getStringExtra((String) b[2]));
            }
        }
    }

    /** the buy button shows the dialog in demo mode, "no" leaves the menu open; it is gone in the full version */
    @Test
    public void buyButtonShowsTheDialogInDemoModeOnly() {
        MainMenuActivity menu = TestHost.menu(TestHost.start(false).get());
        menu.findViewById(R.id.menu_buy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "No" closes the dialog and, unlike in a game, leaves the menu running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        // A full-mode start hides the buy button, because the menu reads the demo flag when it is
        // created.
        MainMenuActivity full = TestHost.menu(TestHost.start(true).get());
        assertEquals(View.GONE, full.findViewById(R.id.menu_buy).getVisibility());
    }
}
