/*
 * Spelling game: shows a word picture and up to six face-down letter cards, each tagged with a
 * letter key, and hides any cards the word does not need. The cards must be tapped in order from
 * the left. Each correct tap flips the card to its letter, plays the letter and raises the curtain
 * by one level. After the last letter, the word and a pause are queued and mWillGoToNextWord is
 * set, so the next onCompletion calls loadNewWord. The first word loads on the first window focus
 * rather than in onCreate.
 */
package cz.dorvaria.game.abecedade;

import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

public class Game3Activity extends GameAbstractActivity implements MediaPlayer.OnCompletionListener {
    public static final String TAG = "Game3Activity";

    private Word mCurrentWord;
    private ImageView mImage;
    private ImageView mCurtain;
    private ImageView[] mLetters;
    private boolean mWillGoToNextWord = false;
    private boolean mIntroAlreadyPlayed = false;
    /**
     * This flag ensures onWindowFocusChanged starts the game only once, however often focus
     * returns.
     */
    private boolean mIsGameStarted;
    /**
     * Counts the uncovered letters, and it is also the index of the only card that counts as
     * correct.
     */
    private int mNumUncoveredLetters = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game3);
        mSoundPlayer.setOnCompletionListener(this);

        mImage = findViewById(R.id.image);
        mCurtain = findViewById(R.id.curtain);
        mLetters = new ImageView[]{
                findViewById(R.id.letter1),
                findViewById(R.id.letter2),
                findViewById(R.id.letter3),
                findViewById(R.id.letter4),
                findViewById(R.id.letter5),
                findViewById(R.id.letter6)
        };

        View.OnClickListener btn_listener = new View.OnClickListener() {
            public void onClick(View v) {
                // When the word is complete, further taps do nothing until the next word loads.
                if( mNumUncoveredLetters < mCurrentWord.length()) {
                    mSoundPlayer.stopPlayingIfCan();
                    if( v == mLetters[mNumUncoveredLetters] ) {
                        // correct letter!
                        Letter nextl = mGameDef.getLetterByKey((String)v.getTag());
                        if (nextl != null) {
                            uncoverLetter(v, nextl);
                            mSoundPlayer.enqueueSound("letters/short/" + nextl.sound);
                            ++mNumUncoveredLetters;
                            moveCurtain();
                            if (mNumUncoveredLetters >= mCurrentWord.length()) {
                                mSoundPlayer.enqueueSound("cards/" + mCurrentWord.sound);
                                // The silence is queued after the word, so the pause plays before
                                // the completion that loads the next word.
                                mSoundPlayer.enqueueSound("game/silence_2sec.ogg");
                                mWillGoToNextWord = true;
                            }
                        } else{
                            Log.e(TAG, "get letter by tag error " + v.getTag());
                            Toast.makeText(Game3Activity.this, "ERROR: get letter by tag error" + v.getTag(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A tap on any other visible card plays the error sound and changes no
                        // state.
                        mSoundPlayer.enqueueSoundWhichCanBeSkipped("game/chyba_18.ogg");
                    }                }
            }
        };

        for( ImageView v : mLetters ){
            v.setOnClickListener(btn_listener);
        }
        mIsGameStarted = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if( hasFocus && !mIsGameStarted) {
            mIsGameStarted = true;
            loadNewWord();
        }
    }

    /**
     * The level is 1 + uncovered + (6 - length), so every full word ends at level 7. Example: for
     * a 4-letter word with 2 letters uncovered, the level is 1 + 2 + 2 = 5.
     */
    void moveCurtain() {
        ((LevelListDrawable)mCurtain.getDrawable()).setLevel( 1 + mNumUncoveredLetters + (6 - mCurrentWord.length()) );
    }

    /**
     * Flips the card in two 200 ms halves: from 0 to 90 degrees until it is edge-on, then the
     * image is swapped in the end callback, then from -90 to 0 degrees.
     */
    protected void uncoverLetter(final View v, final Letter l) {

        final float centerX = v.getWidth() / 2;
        final float centerY = v.getHeight() / 2;
        Rotate3dAnimation a = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f, false);
        a.setDuration(200);
        a.setInterpolator(new AccelerateInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation){}

            public void onAnimationEnd(Animation animation) {
                setImageToView((ImageView)v, "img/letters/" + l.img_upper);
                Rotate3dAnimation b = new Rotate3dAnimation(-90, 0, centerX, centerY, 0.0f, false);
                b.setDuration(200);
                b.setInterpolator(new DecelerateInterpolator());
                v.startAnimation(b);
            }
        });
        v.startAnimation(a);
    }

    private void loadNewWord() {
        if (checkDemoGameLimit())
            return;
        mWillGoToNextWord = false;
        mCurrentWord = mGameDef.getRandomWord(true);
        this.setImageToView(mImage, "img/cards/" + mCurrentWord.image );
        // Cards beyond the word length are set to GONE. Example: a 4-letter word hides the fifth
        // and sixth cards.
        for( int i = 0; i < mLetters.length; ++i){
            if( i < mCurrentWord.length()) {
                mLetters[i].setImageResource(R.drawable.empty_card);
                mLetters[i].setVisibility(View.VISIBLE);
                mLetters[i].setTag(mCurrentWord.letterAt(i));
            } else {
                mLetters[i].setVisibility(View.GONE);
            }
        }
        // curtain
        mNumUncoveredLetters = 0;
        // Clears any running curtain animation and resets the level to 0 for the new word.
        mCurtain.clearAnimation();
        ((LevelListDrawable)mCurtain.getDrawable()).setLevel(0);

        // intro sound, played only once
        if( !mIntroAlreadyPlayed) {
            mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/tvorenislov_start.ogg");
            mIntroAlreadyPlayed = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completions before the word is finished are ignored.
        if( mWillGoToNextWord )
            loadNewWord();
    }
}
