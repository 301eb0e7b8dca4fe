/*
 * Shows a menu of game buttons and opens the chosen game activity, with an optional variant passed
 * as an extra. onCreate attaches this one listener to every id in BUTTONS and shows the buy button
 * only while the shared game definition is in demo mode. onClick maps each button id to a game
 * class and, for the games with variants, to the name of the variant's enum constant. startGame
 * then puts that name in the intent as a string extra.
 */
package cz.dorvaria.game.abecedade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu: one button for each game and variant, and in demo mode a buy button.
 */
public class MainMenuActivity extends GameAbstractActivity implements View.OnClickListener {
    public static final String TAG = "MainMenuActivity";

    /**
     * Each id here gets this activity as its click listener, so a layout button missing from this
     * array never reaches onClick.
     */
    private static final int[] BUTTONS = { R.id.menu_game1_alphabet, R.id.menu_game1_upper,
            R.id.menu_game1_lower, R.id.menu_game2, R.id.menu_game3, R.id.menu_game4,
            R.id.menu_game5, R.id.menu_game6_first, R.id.menu_game6_last, R.id.menu_buy };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        // Visibility is decided once, when the menu is created, from the demo flag that the
        // loading screen sets before loading.
        findViewById(R.id.menu_buy).setVisibility(mGameDef.isDemoMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The plain alphabet button sends no extra, unlike the upper and lower buttons, which send
        // the variant name under GAME1_VARIANT.
        case R.id.menu_game1_alphabet:
            startGame(Game1Activity.class, null, null);
            break;
        case R.id.menu_game1_upper:
            startGame(Game1Activity.class, Game1Activity.GAME1_VARIANT, Game1Activity.GameVariant.UPPER.name());
            break;
        case R.id.menu_game1_lower:
            startGame(Game1Activity.class, Game1Activity.GAME1_VARIANT, Game1Activity.GameVariant.LOWER.name());
            break;
        case R.id.menu_game2:
            startGame(Game2Activity.class, null, null);
            break;
        case R.id.menu_game3:
            startGame(Game3Activity.class, null, null);
            break;
        case R.id.menu_game4:
            startGame(Game4Activity.class, null, null);
            break;
        case R.id.menu_game5:
            startGame(Game5Activity.class, null, null);
            break;
        case R.id.menu_game6_first:
            startGame(Game6Activity.class, Game6Activity.GAME6_VARIANT, Game6Activity.GameVariant.FIRST.name());
            break;
        case R.id.menu_game6_last:
            startGame(Game6Activity.class, Game6Activity.GAME6_VARIANT, Game6Activity.GameVariant.LAST.name());
            break;
        // Only reachable while the buy button is visible, which happens only in demo mode.
        case R.id.menu_buy:
            showBuyDialogForDemoGame();
            break;
        }
    }

    /**
     * A null extra key means nothing is added to the intent, so the game gets no extra at all;
     * otherwise the variant string is stored under that key, such as GAME1_VARIANT with "UPPER".
     */
    private void startGame(Class<?> game, String extra, String variant) {
        Intent intent = new Intent(this, game);
        if (extra != null) {
            intent.putExtra(extra, variant);
        }
        startActivity(intent);
    }
}
