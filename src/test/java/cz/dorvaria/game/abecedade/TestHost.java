package cz.dorvaria.game.abecedade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import store.Purchases;

/**
 * The host's part in tests: media info for Robolectric's MediaPlayer, and the app started as a
 * user starts it, from the loading screen to the menu and on to a game.
 */
final class TestHost {
    private TestHost() {}

    /** the sounds given to the MediaPlayer, in order */
    static final List<DataSource> PLAYED = new ArrayList<>();

    /** every sound plays for half a second; a sound is known by its place in the apk */
    static void registerMedia() {
        // PLAYED is static, so it keeps the previous test's sounds unless cleared.
        PLAYED.clear();
        // All assets share the apk's file descriptor, so a sound is named by its offset; two opens
        // of one asset then give equal sources.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A source is recorded once it is given to the player, even if the sound is cut later.
            PLAYED.add(source);
            // Each sound lasts 500 ms and takes no time to prepare.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /** the data source of an asset, as the MediaPlayer sees it */
    static DataSource sound(String asset) throws IOException {
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
            // Uses the same offset form as the transform in registerMedia, so it equals entries in
            // PLAYED.
            return DataSource.toDataSource(String.valueOf(fd.getStartOffset()));
        }
    }

    /** true if the view shows the image asset (the placeholders are one colour each) */
    static boolean shows(ImageView view, String asset) throws IOException {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap image = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset));
        // Only the centre pixel is compared, which works because each placeholder image is one
        // colour.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)
                == image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** starts the loading screen, which loads the definition and opens the menu */
    static ActivityController<LoadGameActivity> start(boolean fullVersionOwned) {
        registerMedia();
        // Set before the loader starts, so the screens read the chosen version.
        Purchases.setFullVersionOwned(fullVersionOwned);
        // AsyncTask work runs on the calling thread, so loading ends inside setup().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<LoadGameActivity> loader = Robolectric.buildActivity(LoadGameActivity.class).setup();
        // Runs the main-looper tasks that were posted during loading, including opening the menu.
        idle(0);
        return loader;
    }

    /**
     * loads, as the loading screen does, a demo definition with no excluded letters whose one
     * word has none of the demo letters
     */
    static void loadWordWithNoTaughtLetter() throws Exception {
        String xml = "<game><excluded_letters/><letters>"
                + "<letter upper=\"A\" lower=\"a\" demo=\"1\"/><letter upper=\"B\" lower=\"b\" demo=\"0\"/>"
                + "</letters><words><word upper=\"BBBB\" lower=\"bbbb\" letter=\"B\" demo=\"1\"/></words></game>";
        LoadGameActivity loader = start(false).get();
        // The task is an inner class of the loading screen, so it needs that instance.
        GameDefinition.getInstance().loadFromXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                loader.new LoadGameDefinitionTask());
        idle(0);
    }

    /** the menu that the loading screen opened */
    static MainMenuActivity menu(LoadGameActivity loader) {
        // The started intent is taken from the shadow, so a second call on the same loader does
        // not return it again.
        Intent intent = shadowOf(loader).getNextStartedActivity();
        return Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
    }

    /** presses a menu button of the demo version and runs the game that it starts */
    static <T extends Activity> ActivityController<T> game(int menuButton) {
        return game(menuButton, false);
    }

    /** presses a menu button and runs the game that it starts, with its window focused */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> game(int menuButton, boolean fullVersionOwned) {
        MainMenuActivity menu = menu(start(fullVersionOwned).get());
        menu.findViewById(menuButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        try {
            // The cast is unchecked, so a T that does not match the started activity fails only
            // where the result is used.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> game = Robolectric.buildActivity(cls, intent).setup();
            game.windowFocusChanged(true);
            return game;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** lets the main looper pass the given time, so sounds and animations end */
    static void idle(long millis) {
        // In paused looper mode this moves the clock forward and runs every task due within the
        // given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
