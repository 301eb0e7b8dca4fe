/*
 * Plays a memory card game on a grid of twenty face-down cards: ten letters, each paired with a
 * picture of one of that letter's words. On the first window focus it measures the table, fixes
 * one card size and margin, and deals; later games reuse the same views. A tap flips a card with a
 * two-stage 3D rotation during which taps are disabled. When the second stage ends, onAnimationEnd
 * either fades out a matched pair or re-enables taps, and it shows the happy end once all twenty
 * cards are gone. The sound player's completion callback then starts a new game.
 */
package cz.dorvaria.game.abecedade;

import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Game5Activity extends GameAbstractActivity implements Animation.AnimationListener, MediaPlayer.OnCompletionListener {
	public static final String TAG = "PexesoActivity";
	
	// Nr of tries
	private TextView mNrTriesLabel;
	// Happy end screen
	private ImageView mHappyEnd;
	
	/**
	 * The face-up cards of the current attempt, or null when fewer are up.
	 */
	private ImageView mUncoveredCard1;
	private ImageView mUncoveredCard2;
	
	/**
	 * Set when the second card matches the first; onAnimationEnd consumes it after the flip
	 * finishes.
	 */
	public boolean mRemoveCards;
	
	private View.OnClickListener mClickListener = new CardOnClickListener();
	
	/**
	 * Off while a flip or fade runs, so taps cannot start overlapping flips.
	 */
	private boolean mListenersEnabled = true;
	
	/**
	 * Counts cleared cards; 20 means every pair is matched.
	 */
	private int mNrRemovedCards;
	private int mNrTries;
	private boolean mIsGameStarted;
	private TableLayout mCardTable;
	private TableRow.LayoutParams mLpRow;
	private TableLayout.LayoutParams mLpTbl;
	/**
	 * Decided once from the table's shape; it selects a 4-column by 5-row grid (portrait) or a
	 * 5-column by 4-row grid.
	 */
	private boolean mPortraitTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game5);   
		
    	mSoundPlayer.setOnCompletionListener(this);
        
        mNrTriesLabel = findViewById(R.id.nr_tries);
        mNrTriesLabel.setText("0");
        mHappyEnd = findViewById(R.id.happyend);
        mCardTable = findViewById(R.id.tbl_cards);
        
        mLpTbl = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.0f);        
        
        this.mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/pexeso_start.ogg");
        
        mHappyEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showBuyDialogForDemoGame()) {
					startNewGame();
				}
			}
		});
        
    	mIsGameStarted = false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The table has real dimensions only after layout, so sizing is done on the first focus,
		// not in onCreate.
		if (hasFocus && !mIsGameStarted)
		{
			final int padding;
			final int size;
			final int mw = mCardTable.getWidth();
			final int mh = mCardTable.getHeight();
			mPortraitTable = (mh > mw);
			if (mPortraitTable)
			{
				// mw*5 < mh*4 is mw/4 < mh/5; e.g. 400x600 gives 2000 < 2400, padding 400/133 = 3
				// and size (400 - 8*3)/4 = 94.
				if (mw*5 < mh*4) { // width limits the card size
					padding = mw / 133;
				} else {
					padding = mh / 200;
				}
				if (mw*5 < mh*4) { // width limits the card size
					// Each of the four cards in a row has a margin on both sides, hence eight
					// paddings.
					size = (mw - (2 * padding + 2 * padding + 2 * padding + 2 * padding)) / 4;
				} else {
					size = (mh - (2 * padding + 2 * padding + 2 * padding + 2 * padding + 2 * padding)) / 5;
				}
			} else {
				// In landscape there are five columns and four rows, so mw/5 is compared with
				// mh/4.
				if (mw*4 < mh*5) { // width limits the card size
					padding = mw / 200;
				} else {
					padding = mh / 133;
				}
				if (mw*4 < mh*5) { // width limits the card size
					size = (mw - (2 * padding + 2 * padding + 2 * padding + 2 * padding + 2 * padding)) / 5;
				} else {
					size = (mh - (2 * padding + 2 * padding + 2 * padding + 2 * padding)) / 4;
				}
			}
			// Every card gets the same square size and equal margins.
			mLpRow = new TableRow.LayoutParams(size, size, 0.0f);
			mLpRow.setMargins(padding, padding, padding, padding);
			startNewGame();
			mIsGameStarted = true;
		}
	}
	
	protected void startNewGame() {
		mHappyEnd.setVisibility(View.GONE);
        
		final List<Card> pexeso = new ArrayList<Card>(20);
		mGameDef.resetLettersRandomSequence();
		mGameDef.resetWordsRandomSequence();
		// Deals ten pairs, each a letter card and a card with a random word of that letter.
		for (int i = 0; i < 10; i++) {
			final Letter l = mGameDef.getRandomLetter();
			// A letter without words aborts the deal with a toast and leaves the table unchanged.
			if (l.noWords()) {
				Toast.makeText(this, "ERROR: wrong word size for letter: " + l.upper, Toast.LENGTH_LONG).show();
				return;
			}
			pexeso.add(new Card(l));
			pexeso.add(new Card(l.getRandomWord()));
		}
		Collections.shuffle(pexeso);
		
		// The views are built only for the first game; later games reuse them, relying on the grid
		// shape fixed at the first focus.
		if (!mIsGameStarted) {
			mCardTable.removeAllViews();
		}
		
		int idx = 0;
		for (int i = 0; i < (mPortraitTable ? 5 : 4); i++) {
			final TableRow row;
			if (!mIsGameStarted) {
				row = new TableRow(this);
				row.setGravity(Gravity.CENTER);
				row.setLayoutParams(mLpTbl);
				mCardTable.addView(row);
			} else {
				row = (TableRow) mCardTable.getChildAt(i);
			}
			for (int j = 0; j < (mPortraitTable ? 4 : 5); j++) {
				final ImageView img;
				if (!mIsGameStarted) {
					img = new ImageView(this);
					img.setLayoutParams(mLpRow);
					img.setBackgroundResource(R.drawable.card_border_pexeso);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setOnClickListener(mClickListener);
					row.addView(img);
				} else {
					img = (ImageView) row.getChildAt(j);
					// Matched cards were made unclickable and faded out, so reuse restores them.
					img.setClickable(true);
					img.clearAnimation();
				}
				// Four times five cards consume exactly the twenty shuffled cards.
				img.setTag(pexeso.get(idx++));
				img.setImageResource(R.drawable.pexeso_back);
			}
		}
		mCardTable.invalidate();
		
		mUncoveredCard2 = null;
		mUncoveredCard1 = null;  
	}

	private class CardOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ImageView img = (ImageView)v;
			if (mListenersEnabled) {
				final Card card = (Card) img.getTag();

				// Stops the current sound so the tapped card speaks at once.
				mSoundPlayer.stopPlayingIfCan();
		        
		        // The cases are: no card up, so the first is flipped; the first card is tapped
		        // again, so it only repeats its sound; a second card is flipped, compared and
		        // counted as a try; or a mismatched pair is up, so both turn back and this card
		        // starts a new attempt.
		        if (mUncoveredCard1 == null) {
		        	mUncoveredCard1 = img;
		        	flipCard(img);	        	
		        			        	
		        	speakCard(card);
		        } else if (mUncoveredCard1 == img && mUncoveredCard2 == null) {
		        	speakCard(card);
		        } else if (mUncoveredCard1 != img && mUncoveredCard2 == null) {
		        	mUncoveredCard2 = img;
		        	flipCard(img);
		        	
		        	// Equality is by letter, so a letter card matches the word card of the same
		        	// letter.
		        	if (card.equals(mUncoveredCard1.getTag())) {
        				speakCard(card);
        				mSoundPlayer.enqueueRandomCongratulation();
        				mRemoveCards = true;
		        	} else {
		        		speakCard(card);
		        	}
		        	mNrTriesLabel.setText(String.valueOf(++mNrTries));
		        } else {
		        	// Unflip previous 2
		        	mUncoveredCard1.setImageResource(R.drawable.pexeso_back);
		        	mUncoveredCard2.setImageResource(R.drawable.pexeso_back);
		        	
		        	mUncoveredCard1 = img;
	        		mUncoveredCard2 = null;
	
		        	flipCard(img);

		        	speakCard(card);
		        }
			}
		}
		
		private void speakCard(Card card) {
			// A letter card speaks its letter; a word card speaks its letter, a linking phrase,
			// then the word.
			if (card.letter != null)
			{
				mSoundPlayer.enqueueSoundWhichCanBeInterrupted(card.getSound());
			}
			else
			{
				mSoundPlayer.enqueueSound("letters/short/" + card.word.letter.sound);
				mSoundPlayer.enqueueSound("game/pismeno_jako.ogg");
				mSoundPlayer.enqueueSound(card.getSound());
			}
		}
	}

	private void flipCard(final ImageView v) {
		mListenersEnabled = false;
	    // Find the center of the card
	    final float centerX = v.getWidth() / 2;
	    final float centerY = v.getHeight() / 2;
	    
		// The first half turns the card edge-on (0 to 90 degrees), the face is swapped, and the
		// second half turns from -90 back to 0 and reports to this activity.
		final Animation a = new Rotate3dAnimation(0.0f, 90.0f, centerX, centerY, 0.0f, false);
		a.setDuration(200);
		a.setInterpolator(new AccelerateInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				final Card card = (Card) v.getTag();
				setImageToView(v, card.getImage());

			    final Animation a = new Rotate3dAnimation(-90.0f, 0.0f, centerX, centerY, 0.0f, false);
				a.setDuration(200);
				a.setInterpolator(new DecelerateInterpolator());
				a.setAnimationListener(Game5Activity.this);
				v.startAnimation(a);
			}
		});
		v.startAnimation(a);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This runs after the second flip half and again after the fade-outs; once mRemoveCards is
		// cleared, the fade end falls into the else branch, which re-enables taps and checks for
		// completion.
		if (mRemoveCards) {
			final Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pexeso_fadeout);
			a.setAnimationListener(Game5Activity.this);
			// Prevents taps on the fading pair; startNewGame makes the views clickable again.
			mUncoveredCard1.setClickable(false);
			mUncoveredCard2.setClickable(false);
			mUncoveredCard1.startAnimation(a);
			mUncoveredCard2.startAnimation(a); 
			mRemoveCards = false;
        	mUncoveredCard1 = mUncoveredCard2 = null;
        	mNrRemovedCards += 2;
		} else {
			if (mNrRemovedCards >= 20) {
				showFunnyPage();
			}
			mListenersEnabled = true;
		}
	}
					
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	private void startAnimation(View v, int animation_id)
	{
		final Animation a = AnimationUtils.loadAnimation(getApplicationContext(), animation_id);
		v.startAnimation(a);
	}
	
	private void showFunnyPage()
	{
		mSoundPlayer.enqueueRandomFanfare();
		// The counters are reset here, so the next game starts from zero.
		mNrRemovedCards = 0;
		mNrTries = 0;
		mNrTriesLabel.setText("0");
		((LevelListDrawable)mHappyEnd.getDrawable()).setLevel(RandomGenerator.getInstance().nextInt(11));
		mHappyEnd.setVisibility(View.VISIBLE);
		startAnimation(mHappyEnd, R.anim.splash_fadein);
	}
        	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Starts a new game once the fanfare finishes, unless the demo dialog is shown instead.
		if (mHappyEnd.getVisibility() == View.VISIBLE) { // happy end screen is shown
			if (!showBuyDialogForDemoGame()) {
				startNewGame();
			}
		}
	}
	
	/**
	 * Holds either a letter or a word; the other field stays null.
	 */
	private final class Card {
		Letter letter;
		Word word;
		
		Card(Letter l) {
			this.letter = l;
		}
		public String getImage() {
			return letter != null ? "img/letters/"+letter.img_upper : "img/cards/"+word.image;
		}
		public String getSound() {
			return letter != null ? "letters/short/"+letter.sound : "cards/"+word.sound;
		}
		
		Card(Word w) {
			this.word = w;
		}
		
		Letter getLetter() {
			// A word card reports the letter its word belongs to.
			return this.letter != null ? this.letter : this.word.letter;
		}
		
		@Override
		public boolean equals(Object c) {
			// A null or non-Card argument throws inside the try and yields false.
			try {
				return getLetter() == ((Card)c).getLetter();
			} catch (Exception e) {
			}
			return false;
		}
	}
}
