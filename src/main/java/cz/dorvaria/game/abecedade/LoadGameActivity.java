package cz.dorvaria.game.abecedade;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.InputStream;

import store.Purchases;

/**
 * The loading screen: loads the game definition from the assets with a progress bar, then opens
 * the main menu. It stays beneath the menu, so the buy dialog comes back here and loads again.
 */
public class LoadGameActivity extends Activity {
    public static final String TAG = "LoadGameActivity";
    public static final String GAME_DEFINITION = "game_definition.xml";

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_game);
        mProgressBar = findViewById(R.id.progress);

        // Set before the load starts, so every load, including the one after the buy dialog, uses
        // the store's current answer. The tests expect 10 letters in demo mode and 28 in the full
        // version.
        GameDefinition.getInstance().setDemoMode(!Purchases.isFullVersionOwned());
        new LoadGameDefinitionTask().execute();
    }

    /**
     * Loads the definition in the background; GameDefinition.loadFromXml reports its progress.
     */
    public class LoadGameDefinitionTask extends AsyncTask<Void, Integer, Exception> {

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // A failure in open or in loading is returned as the result rather than thrown, so
                // onPostExecute reports it on the UI thread.
                InputStream xml = getAssets().open(GAME_DEFINITION);
                try {
                    GameDefinition.getInstance().loadFromXml(xml, this);
                } finally {
                    // Closed in finally, so the asset is released even when loadFromXml throws.
                    xml.close();
                }
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        /** called by the loader with the percentage done */
        public void moveProgress(int percent) {
            // publishProgress is protected in AsyncTask, so this public method lets the loader
            // report progress. It must run on the background thread.
            publishProgress(percent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                Log.e(TAG, "game definition error", error);
                Toast.makeText(LoadGameActivity.this, "ERROR: game definition: " + error, Toast.LENGTH_LONG).show();
                // On error the menu is not opened and the loading screen stays.
                return;
            }
            startActivity(new Intent(LoadGameActivity.this, MainMenuActivity.class));
        }
    }
}
