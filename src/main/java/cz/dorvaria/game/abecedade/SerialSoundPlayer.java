/*
 * Plays short sound assets one after another through a single MediaPlayer, with a queue of pending
 * sounds that the completion callback drains. A sound starts at once when nothing is playing;
 * otherwise it is queued with two flags: whether a later skippable sound may drop it and
 * everything after it, and whether stopPlayingIfCan may cut it off. mIsPlaying and
 * mCanInterruptCurrentPlaying describe the sound now playing, and startPlaying and onCompletion
 * keep them current. When the queue runs dry, an optional outer listener is told, and release()
 * ends the player's use.
 */
package cz.dorvaria.game.abecedade;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class SerialSoundPlayer implements MediaPlayer.OnCompletionListener {

	public static final String TAG = "SerialSoundPlayer";
	
	// definition of files with sounds that are picked randomly
	private static final String[] mAdmonishes = { "spatnetoje.ogg", "alenetoje.ogg" };
	private static final String[] mFixes = { 
		"chyba2_aco2.ogg", "chyba2_alekdeje2.ogg", "chyba2_aletymusisnajit.ogg", "chyba2_hledaspreci.ogg", 
		"chyba2_hledejdal2.ogg", "chyba2_kdeje.ogg", "chyba2_musisnajit.ogg", "chyba2_myhledame.ogg", 
		"chyba2_mypotrebujeme2.ogg", "chyba2_nevadialetednajdi2.ogg", "chyba2_pokracujanajdi.ogg", "chyba2_potrebujesnajit.ogg", 
		"chyba2_snazsedalpotrebujeme.ogg", "chyba2_zkusmeznovunajit.ogg" };
	private static final String[] mCongratulations = { 
		"bravo2.ogg", "dobraprace.ogg", "dobry.ogg", 
		"fantasticky2.ogg", "hezky2.ogg", "jedemedal.ogg", "jentakdal.ogg", "jsihlavicka2.ogg",
		"jsijednicka2.ogg", "jsipasak2.ogg", "jsisikulka3.ogg", "jupi2.ogg", "palitito2.ogg",
		"parada.ogg", "perfektni.ogg", "spravne2.ogg", "super.ogg", "taksetodela2.ogg", 
		"tobetojde3.ogg", "tonenispatne3.ogg", "vyborne2.ogg", "vydrzjdetitodobre.ogg" };
	private static final String[] mAnother = new String[] { "najdidalsipismeno.ogg", "pokracujanajdipismeno.ogg" };
	private static final String[] mFanfares = new String[] { 
		"fanfara_05.ogg", "fanfara_07.ogg", "fanfara_10.ogg", "fanfara_12.ogg", "spravne_01.ogg" };
	
	// sound player context
	private AssetManager mAM;
	private MediaPlayer mMediaPlayer;
	/**
	 * Applies only to the sound now playing; it is copied from each entry as that sound starts.
	 */
	private boolean mCanInterruptCurrentPlaying = false;
	/**
	 * Sounds waiting to play, in playing order; the sound now playing is not in it.
	 */
	private LinkedList<SndDef> mQueue;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	/**
	 * Becomes true only after a successful start and goes false when onCompletion finds the queue
	 * empty or stopPlayingIfCan cuts playback.
	 */
	private boolean mIsPlaying;
	private String mLangCode;
	
	public SerialSoundPlayer(AssetManager am, String lang_code) {
		mAM = am;
		// initialize media player
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(this);
		// init rest of the fields
		mQueue = new LinkedList<SerialSoundPlayer.SndDef>();
		mIsPlaying = false;
		mLangCode = lang_code;
	}
	
	/**
	 * The three public enqueue variants differ only in flags: this one lets a later skippable
	 * sound drop it, the next also lets stopPlayingIfCan cut it off, and plain enqueueSound allows
	 * neither.
	 */
	public void enqueueSoundWhichCanBeSkipped(String soundfile) {
		enqueueSound(soundfile, true, false);
	}
	
	public void enqueueSoundWhichCanBeInterrupted(String soundfile) {
		enqueueSound(soundfile, true, true);
	}
	
	public void enqueueSound(String soundfile) {
		enqueueSound(soundfile, false, false);
	}
	
	/**
	 * Acts only when the current sound was started as interruptible; it then also discards every
	 * queued sound, and the outer listener is not called here.
	 */
	public void stopPlayingIfCan() {
		if (mIsPlaying && mCanInterruptCurrentPlaying) {
			mCanInterruptCurrentPlaying = false;
			mIsPlaying = false;
			mQueue.clear();
			mMediaPlayer.reset();
			Log.d(TAG, "interrupted current playing");
		}
	}

	/**
	 * Drops the sound rather than queuing it when something is already playing; any sound it
	 * starts is always interruptible.
	 */
	public void playImmediatelyOrNever(String soundfile) {
		if (!mIsPlaying) {
			mCanInterruptCurrentPlaying = true;  // this is forced play so we can interrupt it :)
			startPlaying(soundfile);
			Log.d(TAG, "play now-or-never: " + soundfile);
		}
	}

	private void enqueueSound(String soundfile, boolean may_be_overriden, boolean may_be_interrupted) {
		// A sound played directly never enters the queue, so its override flag has no further
		// effect.
		if (!mIsPlaying) {
			mCanInterruptCurrentPlaying = may_be_interrupted;
			startPlaying(soundfile);
			Log.d(TAG, "play direct (override:" + may_be_overriden + ", interrupt:" + may_be_interrupted + "): " + soundfile);
		} else {
			Log.d(TAG, "enqueueing (override:" + may_be_overriden + ", interrupt:" + may_be_interrupted + "): " + soundfile);
			Log.v(TAG, "current queue: " + mQueue);
			// Example: queue [A(o:false), B(o:true), C(o:false)]; the scan stops at B with index
			// 1, so 3-1=2 items are removed from the end, leaving [A] before the new sound is
			// appended. With no overridable entry, nothing is removed.
			if (may_be_overriden) {
				// find first item that can be overriden and remove it and all following items
				int i = 0, pos_which_can_be_overriden = -1;
				for (SndDef def : mQueue) { 
					if (def.may_be_overriden) {
						pos_which_can_be_overriden = i;
						break;
					}
					i++;
				}
				if (pos_which_can_be_overriden > -1) {
					// they may be overriden -> we must remove them
					int cnt_to_remove = mQueue.size() - pos_which_can_be_overriden;
					Log.v(TAG, "find override point at index: " + pos_which_can_be_overriden + ", removing " + cnt_to_remove + " items");
					for (int j = 0; j < cnt_to_remove; j++)
						mQueue.removeLast();
				}
			}
			mQueue.add(new SndDef(soundfile, may_be_overriden, may_be_interrupted));
			Log.v(TAG, "final queue: " + mQueue);
		}
	}
	
	/**
	 * Looks for the sound under snd-<lang>/ first and falls back to snd/; prepare() is
	 * synchronous, so start() can follow at once.
	 */
	private void startPlaying(String soundfile) {
		AssetFileDescriptor snd_fd = null;
		try {
			mMediaPlayer.reset();
			try {
				snd_fd = mAM.openFd("snd-"+mLangCode+"/"+soundfile);
			} catch (IOException e) {
				// language-code specific sound does not exist, try to load language-neutral
				snd_fd = mAM.openFd("snd/"+soundfile);
			}
			mMediaPlayer.setDataSource(snd_fd.getFileDescriptor(), snd_fd.getStartOffset(),
					snd_fd.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			snd_fd.close();
			// Set only after start succeeds, so a sound that fails to load first leaves the player
			// marked idle.
			mIsPlaying = true;
		} catch (IOException e) {
			if (snd_fd != null) {
				try { snd_fd.close(); } catch (IOException ex) {/*ignore*/}
			}
			// On any IO failure the sound is skipped: onCompletion is posted to the main looper
			// instead of being called directly, so the next queued sound is tried later on the
			// main thread rather than recursing inside this call.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onCompletion(mMediaPlayer);
				}
			});
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Both checks stop work after release() has nulled the player, including callbacks already
		// posted from startPlaying.
		if (mMediaPlayer != null && mp != null) {
			// poll() removes from queue (if is not empty) and returns first element
			SndDef next = mQueue.poll();  
			if (next != null) {
				// The next sound's interrupt flag replaces the finished sound's flag before it
				// starts.
				mCanInterruptCurrentPlaying = next.may_be_interrupted;
				startPlaying(next.soundfile);
			} else {
				// The outer listener hears only about the end of the whole series, not of each
				// sound.
				mIsPlaying = false;
				mCanInterruptCurrentPlaying = false;
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mp);
			}
		}
	}
	
	/**
	 * Must be the last call on this object, since later plays would reach the nulled player.
	 */
	public void release() {
		mQueue.clear();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mOnCompletionListener = null;
		}
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	
	/**
	 * Each random picker chooses uniformly from its array through the shared RandomGenerator and
	 * prefixes the asset subfolder; congratulations and find-another prompts are interruptible,
	 * fixes and admonishes skippable, fanfares neither.
	 */
	public void enqueueRandomCongratulation() {
		enqueueSoundWhichCanBeInterrupted("game4/" + mCongratulations[RandomGenerator.getInstance().nextInt(mCongratulations.length)]);
	}
	
	public void enqueueRandomAdmonish() {
		enqueueSoundWhichCanBeSkipped("game/" + mAdmonishes[RandomGenerator.getInstance().nextInt(mAdmonishes.length)]);
	}
	
	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void enqueueRandomG4FixSound() {
		enqueueSoundWhichCanBeSkipped("game4/" + mFixes[RandomGenerator.getInstance().nextInt(mFixes.length)]);
	}
	
	public void enqueueRandomG4FindAnotherLetter() {
		enqueueSoundWhichCanBeInterrupted("game4/" + mAnother[RandomGenerator.getInstance().nextInt(mAnother.length)]);
	}

	public void enqueueRandomFanfare() {
		enqueueSound("game4/" + mFanfares[RandomGenerator.getInstance().nextInt(mFanfares.length)]);
	}


	/**
	 * Queued entry holding the asset path below the language folder and the two flags that become
	 * player state when it starts; toString feeds the queue log lines.
	 */
	private class SndDef {
		String soundfile;
		boolean may_be_overriden;
		boolean may_be_interrupted;
		public SndDef(String soundfile, boolean may_be_overriden,
				boolean may_be_interrupted) {
			super();
			this.soundfile = soundfile;
			this.may_be_overriden = may_be_overriden;
			this.may_be_interrupted = may_be_interrupted;
		}
		@Override
		public String toString() {
			return this.soundfile + "(o:" + may_be_overriden + ", i:"
					+ may_be_interrupted + ")";
		}

		
	}

}
