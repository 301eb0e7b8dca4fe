package cz.dorvaria.game.abecedade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Locale;

/**
 * A base class providing access to the sound player and shared game resources.
 *
 */
public abstract class GameAbstractActivity extends Activity {
    /** limit of played words in the demo version  */
    protected final static int DEMO_MAX_GAME_PROGRESS = 8; 
    
    /** current language code */
    protected String mLangCode;
   
    /** pointer to string definitions */
    protected GameDefinition mGameDef;
    
    /** system AudioManager */
    private AudioManager mAudioManager;
    
    /** the serial sound player */
    protected SerialSoundPlayer mSoundPlayer;
    
    /** application-wide access to assets */
    protected AssetManager mAM;

    /** screen metrics */
    protected DisplayMetrics mDisplayMetrics;

    /** true if the user chose to buy the full version */
    protected boolean mWantBuy;

    /** the current counter of played words in order to limit the demo mode */
    protected int mGameProgress = 0;
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only the language part of the default locale is passed to the sound player, for example
        // "cs" from cs_CZ.
        mLangCode = Locale.getDefault().getLanguage();
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAM = getAssets();
        
        // create the SoundPlayer class
        mSoundPlayer = new SerialSoundPlayer(mAM, mLangCode);
        
        
        // get screen metrics
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // pointer to the definition
        mGameDef = GameDefinition.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // the sound player was released in onStop, recreate it if necessary
        if (mSoundPlayer == null) {
        	// onStop releases the player and sets it to null, so a return to the activity needs a
        	// fresh one; a game that listens for the end of its sounds listens to the new one too.
        	mSoundPlayer = new SerialSoundPlayer(mAM, mLangCode);
        	if (this instanceof MediaPlayer.OnCompletionListener) {
        		mSoundPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) this);
        	}
        }
    }
    
	@Override
	protected void onStop() {
		if (mSoundPlayer != null) {
			mSoundPlayer.release();
			// Setting the field to null is what makes onResume create a new player.
			mSoundPlayer = null;
		}
		super.onStop();
	}
	
    /**
     * load the specified image from the assets
     */
    protected void setImageToView(ImageView view, String imagefile) {
        try (InputStream stream = mAM.open(imagefile)) {
        	BitmapDrawable image = new BitmapDrawable(getResources(), stream);
        	image.setTargetDensity(mDisplayMetrics);
        	view.setImageDrawable(image);
        } catch (Exception e) {
            // Any failure, such as a missing asset, shows a placeholder image instead of crashing.
            view.setImageResource(R.drawable.missing_square);
        }
    }

    /**
     * Alert dialog asking the user what to do if the demo game limit is reached.
     *
     * @return true if the dialog was displayed
     */
    protected boolean showBuyDialogForDemoGame() {
    	// Outside demo mode no dialog is shown and false is returned, so the caller carries on.
    	if (mGameDef.isDemoMode()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.buy_title);
            alertDialog.setMessage(getString(R.string.buy_text));
            alertDialog.setIcon(R.drawable.ic_launcher);

            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( DialogInterface.BUTTON_POSITIVE == which ) {
						// Only the positive button sets the flag; the actual response waits for
						// onDismiss, which runs for both buttons and for back-cancel.
						mWantBuy = true;
					}
				}
            };
            
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.buy_yes), ocl);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.buy_no), ocl);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
	                    if (mWantBuy) { 	// go to the game loading screen
                    		Intent loadGame = new Intent(GameAbstractActivity.this, LoadGameActivity.class);
                    		// CLEAR_TOP closes the activities above an existing LoadGameActivity
                    		// instead of piling up another copy.
                    		loadGame.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    startActivity(loadGame);
	                    } else if (!(GameAbstractActivity.this instanceof MainMenuActivity)){
		                    // close the game unless it is the main menu
    	                    finish();
	                    }
					}
            });
            alertDialog.show();
            return true;
    	} 
    	return false;
    }
        
    /**
     * Check the limits (demo).
     *
     * Increments the game progress counter.
     *
     * @return true if the demo limit was reached and the buy dialog was displayed
     */
    protected boolean checkDemoGameLimit() {
        // The counter is incremented after the comparison, so with the limit of 8 the dialog first
        // appears on the tenth call; the counter stops increasing once demo mode is off.
        if (mGameDef.isDemoMode() && mGameProgress++ > DEMO_MAX_GAME_PROGRESS) {
        	return showBuyDialogForDemoGame();
        }
        return false;
    }
    
    /** 
     * Override the onKeyDown method to eat the hardware volume keys and instead use the media channel.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        	// Both volume keys change the music stream even while no sound is playing, and the key
        	// event is consumed.
        	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        	return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        	return true;
        }
		return super.onKeyDown(keyCode, event);    	
    }
 
    
}
