/*
 * Runs a find-the-card round: a random letter is shown in both cases beside three cards, only one
 * of which is a word for that letter. A tap on the correct card plays praise, animates the cards
 * and sets mWillGoToNextLetter. A wrong card is disabled and tagged already_wrong. onCompletion
 * drives the rest. Until a correct guess, each completion announces the next card that is not
 * marked wrong, using mInitialReading. After a correct guess, the next completion loads a new
 * letter through loadNewLetter.
 */
package cz.dorvaria.game.abecedade;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class Game2Activity extends GameAbstractActivity implements  MediaPlayer.OnCompletionListener {
    public static final String TAG = "Game2Activity";

    private Letter mCurrentLetter;
    private boolean mWillGoToNextLetter = false;
    /**
     * Index of the next card onCompletion will announce. The value 3 means no card is left to
     * read, and the reading sequence ends.
     */
    private int mInitialReading;

    private ImageView[] mImages;
    private ImageView mLower;
    private ImageView mUpper;
    private View mButtonsPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game2);
        mSoundPlayer.setOnCompletionListener(this);

        mLower = findViewById(R.id.letter_lower);
        mUpper = findViewById(R.id.letter_upper);
        mButtonsPanel = findViewById(R.id.buttons_panel);
        mImages = new ImageView[]{
                findViewById(R.id.img1),
                findViewById(R.id.img2),
                findViewById(R.id.img3)
        };

        View.OnClickListener btn_listener = new View.OnClickListener() {
            public void onClick(View v) {
                // ignore clicks when we go to next letter
                if (mWillGoToNextLetter)
                    return;

                if( v.getId() == R.id.button_help ) {
                    // Help replays the intro and the letter, and it resets the index so the cards
                    // are announced again from the first one.
                    mInitialReading = 0;
                    mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/najdikarticku_start.ogg");
                    mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
                } else if(  v == mLower ) {
                    mSoundPlayer.enqueueSoundWhichCanBeSkipped("game/pismeno_male.ogg");
                    mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
                } else if( v == mUpper) {
                    mSoundPlayer.enqueueSoundWhichCanBeSkipped("game/pismeno_velke.ogg");
                    mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
                } else {
                    mSoundPlayer.stopPlayingIfCan();
                    // possibly correct answer
                    mInitialReading = 3;
                    // The tag holds the Word assigned to this card in loadNewLetter.
                    Word cw = (Word)v.getTag();
                    // The comparison is by object identity with the round's Letter.
                    if(cw.letter == mCurrentLetter) {
                        mSoundPlayer.enqueueSoundWhichCanBeSkipped("letters/short/" + mCurrentLetter.sound);
                        mSoundPlayer.enqueueSound("game/pismeno_jako.ogg");
                        mSoundPlayer.enqueueSound("cards/" + cw.sound);
                        // sound congratulation
                        mSoundPlayer.enqueueRandomCongratulation();
                        // animate
                        Animation a = AnimationUtils.loadAnimation(Game2Activity.this.getApplicationContext(), R.anim.correct_card);
                        v.startAnimation(a);
                        // also gray out all other images
                        Animation a2 = AnimationUtils.loadAnimation(Game2Activity.this.getApplicationContext(), R.anim.wrong_card);
                        // Cards already marked wrong are skipped, since they were greyed when they
                        // were tapped. The Boolean cast relies on loadNewLetter tagging every
                        // card.
                        for (int i = 0; i < 3; ++i) {
                            if (v != mImages[i] && !(Boolean)mImages[i].getTag(R.id.already_wrong))
                                mImages[i].startAnimation(a2);
                        }
                        mWillGoToNextLetter = true;
                    } else {
                        mSoundPlayer.enqueueRandomAdmonish();
                        mSoundPlayer.enqueueSound("letters/short/" + cw.letter.sound);
                        mSoundPlayer.enqueueSound("game/pismeno_jako.ogg");
                        mSoundPlayer.enqueueSound("cards/" + cw.sound);
                        Animation a = AnimationUtils.loadAnimation(Game2Activity.this.getApplicationContext(), R.anim.wrong_card);
                        v.startAnimation(a);
                        // Disabling the card blocks repeat taps, and the tag keeps it out of the
                        // card reading and the win greying.
                        v.setClickable(false);
                        v.setTag(R.id.already_wrong, true);
                    }
                }
            }
        };

        mLower.setOnClickListener(btn_listener);
        mUpper.setOnClickListener(btn_listener);
        mImages[0].setOnClickListener(btn_listener);
        mImages[1].setOnClickListener(btn_listener);
        mImages[2].setOnClickListener(btn_listener);
        findViewById(R.id.button_help).setOnClickListener(btn_listener);

        mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/najdikarticku_start.ogg");
        loadNewLetter();
    }

    private void loadNewLetter() {
        // If the demo limit is reached, the round is not replaced.
        if (checkDemoGameLimit())
            return;
            
        mWillGoToNextLetter = false;
        mCurrentLetter = mGameDef.getRandomLetter();
        // report an error if the letter has no words
        if (mCurrentLetter.noWords()){
            Toast.makeText(this, "ERROR: wrong word size for letter: " + mCurrentLetter.upper, Toast.LENGTH_LONG).show();
            return;
        }

        // The two distractor words are chosen using the current letter's upper form as the key.
        Word[] others = mGameDef.getTwoRandomWords(mCurrentLetter.upper);
        Word the_word = mCurrentLetter.getRandomWord();

        this.setImageToView(mLower, "img/letters/" + mCurrentLetter.img_lower);
        this.setImageToView(mUpper, "img/letters/" + mCurrentLetter.img_upper);

        // Example: with correct_pos 1, card 0 gets others[0], card 1 gets the word, and card 2
        // gets others[1]. j advances only on distractor slots, so it stays within 0..1.
        int correct_pos = RandomGenerator.getInstance().nextInt(3);
        int j = 0;
        for (int i = 0; i < 3; ++i) {
            if (i == correct_pos) {
                this.setImageToView(mImages[i], "img/cards/" + the_word.image );
                mImages[i].setTag(the_word);
            } else {
                this.setImageToView(mImages[i], "img/cards/" + others[j].image);
                mImages[i].setTag(others[j]);
                ++j;
            }
            // Per-card state from the previous round is reset: clickability, any grey animation
            // and the wrong mark.
            mImages[i].setClickable(true);
            mImages[i].clearAnimation();
            mImages[i].setTag(R.id.already_wrong, false);
        }
        // Starts the card reading at the first card once the letter sound completes.
        mInitialReading = 0;
        mButtonsPanel.invalidate();

        mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
    }

    /**
     * Reads at most one card per completion and then returns, so each completion triggers the
     * next. Example: card 0 is marked wrong, so the loop skips it, announces card 1 and leaves the
     * index at 2.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!mWillGoToNextLetter) {
            while( mInitialReading < 3){
                if ((Boolean)mImages[mInitialReading].getTag(R.id.already_wrong)) {
                    ++mInitialReading;
                } else {
                    mSoundPlayer.enqueueSound("cards/" + ((Word)mImages[mInitialReading].getTag()).sound);
                    Animation a = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.identify_card);
                    mImages[mInitialReading].startAnimation(a);
                    ++mInitialReading;
                    return;
                }
            }
        } else {
            loadNewLetter();
        }
    }
}
