/*
 * Starts the loading screen in demo mode. It checks that the demo definition was loaded, that the
 * progress bar reached 100, and that the main menu was opened.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadGameActivityTest {

    /** the loading screen loads the demo definition and opens the menu */
    @Test
    public void loadsTheDemoDefinitionAndOpensTheMenu() {
        LoadGameActivity loader = TestHost.start(false).get();

        GameDefinition def = GameDefinition.getInstance();
        assertTrue(def.isDemoMode());
        assertEquals(10, def.getLettersCount());
        assertNotNull(def.getRandomWord(false));
        // The loader reports its percentage through moveProgress, so 100 shows that the last
        // report reached the bar.
        assertEquals(100, ((ProgressBar) loader.findViewById(R.id.progress)).getProgress());
        Intent menu = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
    }
}
