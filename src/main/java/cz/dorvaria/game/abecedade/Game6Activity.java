package cz.dorvaria.game.abecedade;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 *  This game presents randomly one card from a subset
 *  and asks what is its first or last letter.
 *
 */
public class Game6Activity extends GameAbstractActivity implements MediaPlayer.OnCompletionListener {
	public static final String TAG = Game6Activity.class.getSimpleName();
	
	/** incoming parameter for deciding the game variant */
	public static final String GAME6_VARIANT = "GAME6_VARIANT";

    enum GameVariant {
        FIRST ("abc_find_char3.ogg"),
        LAST ("abc_find_char1.ogg");
        
        public final String invitation_sound; 
        
        private GameVariant(String invitation_sound) {
            this.invitation_sound = invitation_sound;
        }
    }
	
    /** the word to be shown to the user */
    private Word mCurrentWord;
    private GameVariant mGameVariant;
    /** if true then the next round will be loaded */
    private boolean mWillGoToNextWord = false;

    private ImageView mImage;
    /** array of three letter images, each associated with a Letter object */
    private ImageView[] mLetters;
    private View mButtonsPanel;
    
       
    /**
     * click listener to handle guesses and play the sound on image click
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	// Once a correct answer is accepted, every tap is ignored until the completion
        	// callback loads the next word, so the success sound cannot be triggered twice.
        	if (mWillGoToNextWord) {
        		return;
        	}
        	
        	// The help button re-plays the instruction as interruptible, followed by the word's
        	// own sound; it never counts as a guess.
        	if (v.getId() == R.id.button_help) {
        		// play the voice instruction
                mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/" + mGameVariant.invitation_sound);
                // play the image sound again
                mSoundPlayer.enqueueSound("cards/" + mCurrentWord.sound);
        		return;
        	}
        	
            if (v == mImage) {
            	// repeat the image sound
                mSoundPlayer.enqueueSound("cards/" + mCurrentWord.sound);
                return;
            }

            // Any queued interruptible sound is cut so the reaction to this guess is heard at
            // once.
            mSoundPlayer.stopPlayingIfCan();
            

            
            // The tag was set to the Letter in loadNewWord; only the three letter views reach this
            // point, so the cast holds.
            Letter letter = (Letter)v.getTag();
            // In the LAST variant the target is the final letter by letter count, so a
            // multi-character letter at the end counts as one letter.
            if (letter.upper.equals( 
            			mCurrentWord.letterAt( (mGameVariant==GameVariant.FIRST)? 
                                            		0 
                                            		: mCurrentWord.length() - 1 ) )) {
                // correct, play sound and go to next word

                mSoundPlayer.enqueueSound("letters/short/" + letter.sound);
                mSoundPlayer.enqueueRandomCongratulation();

                Animation correctAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.correct_card);
                v.startAnimation(correctAnimation);
                
                // Cards already marked wrong keep their earlier animation and are not animated
                // again.
                Animation wrongAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wrong_card);
                for (int i=0; i < 3; i++){               // for each letter card
                    // The already_wrong tag is reset to false for every card in loadNewWord, so
                    // the Boolean unboxing never meets null.
                    if (v != mLetters[i] && !(Boolean)(mLetters[i].getTag(R.id.already_wrong))) {
                        mLetters[i].startAnimation(wrongAnimation);
                    }
                }
                
                // The next word is loaded from onCompletion, after the congratulation has finished
                // playing.
                mWillGoToNextWord = true;

            } else { 
                // wrong answer, play error sound
                mSoundPlayer.enqueueSound("game/chyba_18.ogg");
                
                // animate the tapped card
                Animation wrongAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wrong_card);
                v.startAnimation(wrongAnimation);
                // A wrong card cannot be tapped again this round; loadNewWord makes it clickable
                // again.
                v.setClickable(false);
                // make sure that repeated tapping will not result into playing success sound
                v.setTag(R.id.already_wrong, true);
              
            }
        }
    };
       

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game6);
		
        // This must be registered before any sound is queued, or the completion that follows a
        // correct answer would not advance the game.
        mSoundPlayer.setOnCompletionListener(this);

        // views mapping
        mImage = findViewById(R.id.image);
        mButtonsPanel = findViewById(R.id.buttons_panel);
        mLetters = new ImageView[]{findViewById(R.id.letter1), 
				findViewById(R.id.letter2),
				findViewById(R.id.letter3)};

        String variantName = getIntent().getStringExtra(GAME6_VARIANT);
        if (variantName != null) {
        	// valueOf throws IllegalArgumentException for a name that is neither FIRST nor LAST; a
        	// missing extra defaults to FIRST.
        	mGameVariant = GameVariant.valueOf(variantName);
        } else {
        	mGameVariant = GameVariant.FIRST;
        }

        // set tap listeners
        mImage.setOnClickListener(ocl);
        mLetters[0].setOnClickListener(ocl);
        mLetters[1].setOnClickListener(ocl);
        mLetters[2].setOnClickListener(ocl);
        findViewById(R.id.button_help).setOnClickListener(ocl);

        // announce invitation
        mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/" + mGameVariant.invitation_sound);
        
        // The word sound is queued after the invitation, so the instruction is heard first.
        loadNewWord();

	}

    /**
     *  Loads and displays a new word after the current one is correctly guessed.
     */
    private void loadNewWord() {
		// In demo mode, once the limit is passed, the buy dialog appears and no new word is
		// loaded.
		if (checkDemoGameLimit()) {
			return;
		}

        mWillGoToNextWord = false;
        // Only words of 4 to 6 letters without excluded letters are used, so letterAt(length - 2)
        // in getThreeLettersForWord stays in range.
        mCurrentWord = mGameDef.getRandomWord(true);
        
        // randomly populate the three letters
        Letter[] letters = mGameDef.getThreeLettersForWord(mCurrentWord, (mGameVariant == GameVariant.FIRST));
        
        // load the big image
        setImageToView(mImage, "img/cards/" + mCurrentWord.image);
        
        // load three letter images
        for (int i=0; i < 3; i++) {
            setImageToView(mLetters[i], "img/letters/" + letters[i].img_upper);
            mLetters[i].setTag(letters[i]);
            mLetters[i].setClickable(true);
            mLetters[i].clearAnimation();
            // Every round starts with all three cards in the not-yet-wrong state that the click
            // handler relies on.
            mLetters[i].setTag( R.id.already_wrong, false );
        }
        mButtonsPanel.invalidate();
        
        // play the image sound
        mSoundPlayer.enqueueSound("cards/" + mCurrentWord.sound);
    }


    /**
     * SerialSoundPlayer listener
     *
     * Method is being called after the current sound is completed.
     * It calls the next word to be guessed.
     *
     * @param   mp      the media player telling us that playing is finished.
     */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A completion that comes while no correct answer is pending, for example the end of the
		// help sound, does nothing.
		if (mWillGoToNextWord) {
			loadNewWord();
		}
	}	   

}
