/*
 * Shows one letter per screen in one of three variants chosen by the intent extra. ALPHABET steps
 * forward or back through the letters; UPPER and LOWER pick a random word and show its first
 * letter next to the word's card. Arrow taps and horizontal flings both call loadNextScreen, which
 * updates the shared mCurrentLetter and mCurrentWord. On the first call it shows the screen at
 * once; later calls start a fling animation, and onAnimationEnd then calls showCurrentImages.
 * speakImage reads the same shared fields when an image is tapped.
 */
package cz.dorvaria.game.abecedade;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Game1Activity extends GameAbstractActivity implements Animation.AnimationListener {
    public static final String TAG = "Game1Activity";
    public static final String GAME1_VARIANT = "GAME1_VARIANT";

    /**
     * Each variant carries the intro sound file that onCreate queues under "game/".
     */
    enum GameVariant {
        ALPHABET("vyukaabecedy_a_start.ogg"),
        UPPER("vyukaabecedy_b_start.ogg"),
        LOWER("vyukaabecedy_c_start.ogg");

        public final  String invitation_sound;

        private GameVariant(String invitation_sound) {
            this.invitation_sound = invitation_sound;
        }
    }

    Letter mCurrentLetter = null;
    Word mCurrentWord = null;
    private GameVariant mGameVariant;
    private boolean mGameJustStarted;
    private LinearLayout mGrp;
    private TextView mText;
    private ImageView mImage1;
    private ImageView mImage2;
    GestureDetector mGestureDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling has a negative velocityX and moves forward; a rightward fling moves
            // back.
            loadNextScreen(velocityX < 0);
            return true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game1);

        mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

        mImage1 = findViewById(R.id.image1);
        mImage2 = findViewById(R.id.image2);
        mGrp = findViewById(R.id.grp1);
        mText = findViewById(R.id.text);
        GestureOverlayView gestureOverlayView = findViewById(R.id.full_screen);
        gestureOverlayView.setGestureVisible(false);

        // One listener serves both arrows and both images: the arrows are told apart by id, and
        // any other view is treated as a tapped image.
        View.OnClickListener btn_listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (R.id.bigarrow_next == v.getId()) {
                    loadNextScreen(true);
                } else if (R.id.bigarrow_prev == v.getId()) {
                    loadNextScreen(false);
                } else {
                    // Current playback is stopped first so the tapped image's sounds do not queue
                    // behind the card announcement.
                    mSoundPlayer.stopPlayingIfCan();
                    speakImage((ImageView) v);
                }
            }
        };
        // Returns whatever the gesture detector reports, so touches it does not consume still
        // reach the view's own click handling.
        View.OnTouchListener touch_listener = new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }};

        findViewById(R.id.bigarrow_next).setOnClickListener(btn_listener);
        findViewById(R.id.bigarrow_prev).setOnClickListener(btn_listener);
        mImage1.setOnClickListener(btn_listener);
        mImage2.setOnClickListener(btn_listener);
        mImage1.setOnTouchListener(touch_listener);
        mImage2.setOnTouchListener(touch_listener);
        findViewById(R.id.full_screen).setOnTouchListener(touch_listener);
        findViewById(R.id.bigarrow_next).setOnTouchListener(touch_listener);
        findViewById(R.id.bigarrow_prev).setOnTouchListener(touch_listener);

        // With no extra the game defaults to ALPHABET; otherwise the string must match an enum
        // constant name exactly, or valueOf throws IllegalArgumentException.
        String gv_string = getIntent().getStringExtra(GAME1_VARIANT);
        if (gv_string != null) {
            this.mGameVariant = GameVariant.valueOf(gv_string);
        } else {
            this.mGameVariant = GameVariant.ALPHABET;
        }

        mSoundPlayer.enqueueSoundWhichCanBeInterrupted("game/" + mGameVariant.invitation_sound);

        // The flag makes the first loadNextScreen skip the fling animation, and it makes
        // showCurrentImages queue extra sounds.
        mGameJustStarted = true;
        loadNextScreen(true);
    }

    /**
     * In ALPHABET, image1 speaks the letter, and image2 adds the "pismeno_male" prompt first. In
     * UPPER and LOWER, image1 speaks the letter (LOWER adds the prompt), and image2 speaks the
     * word card.
     */
    protected void speakImage(ImageView v) {
        switch (this.mGameVariant) {
        case ALPHABET:
            if (v == mImage1)
                mSoundPlayer.enqueueSoundWhichCanBeSkipped("letters/short/" + mCurrentLetter.sound);
            else {
                mSoundPlayer.enqueueSoundWhichCanBeSkipped("game/pismeno_male.ogg");
                mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
            }
            break;
        case UPPER:
        case LOWER:
            if (v == mImage1) {
                if (mGameVariant == GameVariant.LOWER) {
                    mSoundPlayer.enqueueSoundWhichCanBeSkipped("game/pismeno_male.ogg");
                    mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
                } else
                    mSoundPlayer.enqueueSoundWhichCanBeSkipped("letters/short/" + mCurrentLetter.sound);
            } else
                mSoundPlayer.enqueueSoundWhichCanBeSkipped("cards/" + mCurrentWord.sound);
            break;
        default:
            break;
        }
    }

    private void loadNextScreen(boolean next) {
        // If the demo limit is reached, nothing changes and no screen or animation follows.
        if (checkDemoGameLimit())
            return;
        
        if (mGameVariant == GameVariant.ALPHABET) {
            // The current letter is null on the first call, and the direction is passed on to the
            // game definition.
            mCurrentLetter = mGameDef.getNextLetterInAlphabet(mCurrentLetter, next);
        } else{
            // Word variants ignore the direction and take a new random word; the shown letter is
            // the word's first letter.
            mCurrentWord = mGameDef.getRandomWord(false);
            mCurrentLetter = mGameDef.getLetterByKey(mCurrentWord.letterAt(0));
        }

        // New data are set before the animation, but they are displayed only when onAnimationEnd
        // calls showCurrentImages after the old card has flown out.
        if (mGameJustStarted) {
            showCurrentImages();
            mGameJustStarted = false;
        } else {
            mSoundPlayer.stopPlayingIfCan();
            // Forward uses the left fling animation and backward uses the right one, matching the
            // swipe direction.
            Animation a = AnimationUtils.loadAnimation(this.getApplicationContext(), next ? R.anim.card_fling_left : R.anim.card_fling_right );
            a.setAnimationListener(this);
            mGrp.startAnimation(a);
        }
    }
	
    // called when the card fling animation ends
	public void onAnimationEnd(Animation animation) {
        showCurrentImages();
	}

	public void onAnimationRepeat(Animation animation) { }
    public void onAnimationStart(Animation animation) { }

    /**
     * Builds both image paths and the caption from the shared current letter and word, and queues
     * the matching sounds; text stays empty in ALPHABET, which clears any caption left from
     * before.
     */
    private void showCurrentImages() {
        String imagefile1 = null;
        String imagefile2 = null;
        String text = "";

        switch (mGameVariant) {
            case ALPHABET:
                imagefile1 = "img/letters/" + mCurrentLetter.img_upper;
                imagefile2 = "img/letters/" + mCurrentLetter.img_lower;
                mSoundPlayer.enqueueSoundWhichCanBeSkipped("letters/short/" + mCurrentLetter.sound);
                // This is still true on the first screen, because loadNextScreen clears the flag
                // only after this method returns. That first ALPHABET screen therefore also queues
                // the prompt and the letter again.
                if (mGameJustStarted) {
                    mSoundPlayer.enqueueSound("game/pismeno_male.ogg");
                    mSoundPlayer.enqueueSound("letters/short/" + mCurrentLetter.sound);
                }
                break;
            case UPPER:
            case LOWER:
                // LOWER shows the lowercase letter image and UPPER shows the uppercase one; the
                // second image is always the word card.
                imagefile1 = "img/letters/" + ((mGameVariant == GameVariant.LOWER)? mCurrentLetter.img_lower : mCurrentLetter.img_upper);
                imagefile2 = "img/cards/" + mCurrentWord.image;
                if (mGameVariant == GameVariant.LOWER)
                    text = mCurrentWord.lower;
                else
                    text = mCurrentWord.upper;
                mSoundPlayer.enqueueSoundWhichCanBeSkipped("letters/short/" + mCurrentLetter.sound);
                mSoundPlayer.enqueueSound("game/pismeno_jako.ogg");
                mSoundPlayer.enqueueSound("cards/" + mCurrentWord.sound);
                break;
            default:
                break;
        }

        mText.setText(text);
        setImageToView(mImage1, imagefile1);
        setImageToView(mImage2, imagefile2);
    }
}
