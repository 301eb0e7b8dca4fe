/*
 * Runs a letter-finding round: each word is spelled across up to six card images, and the player
 * taps every card that shows the spoken letter. One shared listener handles taps: it marks cards
 * OK or WRONG, queues spoken feedback, and sets mWillGoToNextWord when the last matching card is
 * found. The sound player's completion callback then flings the panel away and loads the next
 * word. A word finished without any wrong tap fills one of eight stars, and filling all eight
 * shows a random happy-end picture and empties the stars. The first word is loaded on the first
 * window focus, not in onCreate.
 */
package cz.dorvaria.game.abecedade;

import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Game4Activity extends GameAbstractActivity implements MediaPlayer.OnCompletionListener {
	public static final String TAG = "Game4Activity";
	/**
	 * Number of stars in the bar and the upper bound of mNumPerfectWords, which loadNewWord resets
	 * before another star could be indexed past the end.
	 */
	public static final int MAX_STARS = 8;
	
	// Control to display help
	private ImageView mHelpImage;
	// Object with letters
	private Card [] mCards;
	// Happy end screen
	private ImageView mHappyEnd;
	private LinearLayout mStarsBar;
	private RelativeLayout mCentralPanel;
	private ImageView[] mStars;
	/**
	 * True from the moment the last matching card is found until loadNewWord runs; taps are
	 * ignored meanwhile.
	 */
	private boolean mWillGoToNextWord = false;
	/**
	 * Any wrong tap in the current word sets this, so that word earns no star.
	 */
	private boolean mFailureDetected = false;
	private int mNumPerfectWords = 0;
	private boolean mIsGameStarted;

	private Word mCurrentWord;
	private Letter mLetterToFind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game4);   
		
		// The completion callback, not the click handler, is what moves the game to the next word.
		mSoundPlayer.setOnCompletionListener(this);
        mHelpImage = findViewById(R.id.button_help);
        mHappyEnd = findViewById(R.id.happyend);
        mStarsBar = findViewById(R.id.bar_stars);
        mCentralPanel = findViewById(R.id.central);
		mCards = new Card[] { 
				new Card (findViewById(R.id.letter1)),
				new Card (findViewById(R.id.letter2)),
				new Card (findViewById(R.id.letter3)),
				new Card (findViewById(R.id.letter4)),
				new Card (findViewById(R.id.letter5)),
				new Card (findViewById(R.id.letter6))
		};

		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore taps while the word is finished and waiting for its exit animation, or
				// while no word has a letter to find.
				if (mWillGoToNextWord || mLetterToFind == null) {
					return;
				}
				if (v == mHelpImage) {
					sayHelp(true);
				} else {
					final Card c = (Card) v.getTag();
					// Cards that were already tapped are ignored, so a card can neither score nor
					// cost a star twice.
					if (c.state == LetterState.UNTOUCHED) {
						// Letters are compared by reference, so this relies on cards holding the
						// same Letter objects that getLetterByKey returns.
						if (c.letter == mLetterToFind) {
							c.state = LetterState.OK;
							startAnimation(c.image, R.anim.correct_card_game4);
							// Stops the current sound so the praise plays at once instead of after
							// the queued prompt.
							mSoundPlayer.stopPlayingIfCan();
							mSoundPlayer.enqueueRandomCongratulation();
							if (anotherLetterToFindExists()) {
								mSoundPlayer.enqueueRandomG4FindAnotherLetter();
								mSoundPlayer.enqueueSound("letters/short/" + mLetterToFind.sound);
							} else {
								// Example: after three perfect words mNumPerfectWords is 3, so
								// mStars[3] lights and the count becomes 4.
								if (!mFailureDetected) {
									mStars[mNumPerfectWords].setImageResource(R.drawable.final_star);
									mNumPerfectWords++;
								}
								// The next word is not loaded here; onCompletion does that once
								// the queued congratulation has finished.
								mWillGoToNextWord = true;
							}
						} else {
							c.state = LetterState.WRONG;
							mFailureDetected = true;
							startAnimation(c.image, R.anim.wrong_card_game4);
							mSoundPlayer.enqueueSound("game4/" + c.letter.error_sound);
							mSoundPlayer.enqueueRandomG4FixSound();
							mSoundPlayer.enqueueSound("letters/short/" + mLetterToFind.sound);
						}
					}
				}
			}
		};
		
		// Help button repeats the instruction
		mHelpImage.setOnClickListener(clickListener);
		
		for (Card c : mCards) {
			c.image.setOnClickListener(clickListener);
			c.image.setTag(c);
		}

		// Rebuilds the bar as MAX_STARS empty-star images, which the click handler and
		// showFunnyPage later swap.
		mStarsBar.removeAllViews();
		mStars = new ImageView[MAX_STARS];
		for (int i = 0; i < MAX_STARS; i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(5, 0, 5, 0);
			iv.setImageResource(R.drawable.final_star_bg);
			mStarsBar.addView(iv);
			mStars[i] = iv;
		}
		
		mHappyEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showBuyDialogForDemoGame()) {
					loadNewWord();
				}
			}
		});

		mIsGameStarted = false;
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The views have their sizes only once the window has focus; the flag stops later focus
		// changes from restarting the word.
		if (hasFocus && !mIsGameStarted) {
			loadNewWord();
			mIsGameStarted = true;
		}
	}
	
	protected boolean anotherLetterToFindExists() {
		boolean result = false;
		for (Card c : mCards) {
			// Hidden cards have a null letter and never count as still to be found.
			if (c.letter != null && c.state == LetterState.UNTOUCHED && c.letter == mLetterToFind) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void loadNewWord() {
		mWillGoToNextWord = false;
		mFailureDetected = false;
		mHappyEnd.setVisibility(View.GONE);
		// After eight perfect words, the happy end is shown instead of a new word.
		if (mNumPerfectWords == Game4Activity.MAX_STARS) {
			showFunnyPage();
			return;
		}
		mCurrentWord = mGameDef.getRandomWord(true);
		Log.d(TAG, "loadNewWord: " + mCurrentWord.upper);
		mLetterToFind = mGameDef.getSuitableLetterToGuessFor(mCurrentWord, this);
		// If no suitable letter is found, the cards stay as they were and taps are ignored because
		// mLetterToFind is null.
		if (mLetterToFind != null) {
			// Set new image to imageview
		    for (int i = 0; i < mCards.length; i++) {
		    	mCards[i].reset();
		    	// Cards beyond the word length are hidden, e.g. a four-letter word shows cards 0
		    	// to 3 and hides 4 and 5.
		    	if (i < mCurrentWord.length()) {
			    	final Letter letter = mGameDef.getLetterByKey(mCurrentWord.letterAt(i));
			    	setImageToView(mCards[i].image, "img/letters/" + letter.img_upper);
			    	mCards[i].image.setVisibility(View.VISIBLE);
			    	mCards[i].letter = letter;
		    	} else {
		    		mCards[i].image.setVisibility(View.GONE);
		    	}
		    }
		    mCentralPanel.invalidate();
			sayHelp(false);
		}
	}
	
	private class Card {
		ImageView image;
		Letter letter;
		LetterState state;
		
		public Card(View v) {
			image = (ImageView) v;
		}
		
		public void reset() {
			letter = null;
			state = LetterState.UNTOUCHED;
			// Removes any correct or wrong animation left over from the previous word.
			image.clearAnimation();
		}
	}
	
	private void showFunnyPage()
	{
		mSoundPlayer.enqueueRandomFanfare();
		for (int i = 0; i < MAX_STARS; i++) {
			mStars[i].setImageResource(R.drawable.final_star_bg);
		}
		mNumPerfectWords = 0;
		((LevelListDrawable)mHappyEnd.getDrawable()).setLevel(RandomGenerator.getInstance().nextInt(11));
		mHappyEnd.setVisibility(View.VISIBLE);
		startAnimation(mHappyEnd, R.anim.splash_fadein);
	}

	private enum LetterState
	{
		UNTOUCHED,
		OK,
		WRONG
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mWillGoToNextWord) {
			final Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.game4_fling_left);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					loadNewWord();
				}
			});
			mCentralPanel.startAnimation(a);
		}
		// Once the fanfare finishes, the next round starts by itself unless the demo dialog is
		// shown instead.
		if (mHappyEnd.getVisibility() == View.VISIBLE) {
			if (!showBuyDialogForDemoGame()) {
				loadNewWord();
			}
		}
	}
	
	private void sayHelp(boolean force_first_sound)
	{
		// Because mIsGameStarted is set only after the first loadNewWord, the first word always
		// gets the standard prompt; later words randomly get the standard prompt, another prompt,
		// or (case 2) only the letter.
		if (force_first_sound || !mIsGameStarted) {
			mSoundPlayer.enqueueSoundWhichCanBeSkipped("game4/najdipismeno.ogg");
		} else {
			final int what = RandomGenerator.getInstance().nextInt(3);
			switch (what) {
			case 0:
				mSoundPlayer.enqueueSoundWhichCanBeSkipped("game4/najdipismeno.ogg");
				break;
			case 1:
				mSoundPlayer.enqueueSoundWhichCanBeSkipped("game4/umisnajit.ogg");
				break;
			default:
				break;
			}
		}
		// Assumes mLetterToFind is non-null; both callers ensure this.
		mSoundPlayer.enqueueSound("letters/short/" + mLetterToFind.sound);
	}

	private void startAnimation(View v, int animation_id)
	{
		final Animation a = AnimationUtils.loadAnimation(getApplicationContext(), animation_id);
		v.startAnimation(a);
	}
}
