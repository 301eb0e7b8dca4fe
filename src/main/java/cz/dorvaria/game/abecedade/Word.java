/*
 * Holds a word's upper and lower forms, sound and image names and its Letter, plus a per-letter
 * split read through length() and letterAt().
 */
package cz.dorvaria.game.abecedade;

import android.util.Log;

public class Word {
	
	int len;
	String[] letters;
	
	Letter letter;			// which letter
	String upper;
	String lower;
	String sound;
	String image;
	
	/**
	 * len and letters are not assigned here; they hold whatever the explodeWordToLetters call
	 * leaves in them.
	 */
	public Word(GameDefinition gameDef, Letter letter, String upper, String lower, String sound,
			String image) {
		super();
		
		this.letter = letter;
		this.upper = upper;
		this.lower = lower;
		this.sound = sound;
		this.image = image;
		
		// explode the word into letters
		gameDef.explodeWordToLetters(this);
	}
	
	@Override
	public String toString() {
		String ret = "";
		// A word without a letter still prints, with a placeholder and an error log.
		if (letter == null) {
			ret = "letter is null";
			Log.e("Word", "ERROR Word&letter: upper, lower - " + upper + ", " + lower);
		} else {
			ret = letter.upper;
		}
		return lower + "[" + ret + "]";
	}
	
	public int length() {
		return len;
	}
	
	public String letterAt(int i) {
		return letters[i];
	}

}
