package cz.dorvaria.game.abecedade;

import android.util.Log;

import java.util.ArrayList;

public class Letter implements Comparable<Letter>{
	String upper;
	String lower;
	String sound;
	String img_upper;
	String img_lower;
    String error_sound;
    /** given as an attribute of <letter> in the XML definitions */
    boolean is_demo_letter;
    int pos_in_alphabet;
    
    /** an array list of all words linked to this letter */
    private ArrayList<Word> mWords = new ArrayList<Word>(5);

    public Letter(String upper, String lower, String sound,
    		String img_upper, String img_lower, String error_sound, boolean is_demo_letter) {
        this.upper = upper;
        this.lower = lower;
        this.sound = sound;
        this.img_upper = img_upper;
        this.img_lower = img_lower;                                
        this.error_sound = error_sound;                                
        this.is_demo_letter = is_demo_letter;                                
    }
    
    public void addWord(Word word) {
    	mWords.add(word);
    }
    
    public Word getWordAtIndex(int index) {
    	return mWords.get(index);
    }
    
    public Word getRandomWord() {
        if (mWords.size() == 0) {
        	Log.e("Letter", "wrong word size for letter: "+upper);
        }
    	// When there are no words the error is logged, but nextInt(0) then throws
    	// IllegalArgumentException.
    	return mWords.get(RandomGenerator.getInstance().nextInt(mWords.size())); 
    }
    
    @Override
    public String toString() {
    	return upper + "[seq:"+pos_in_alphabet+"]";
    }
	@Override
	public int compareTo(Letter anotherLetter) {
		// Orders letters by length only, longest first. Letters of equal length compare as 0, so
		// this is not consistent with equals.
		return (this.upper.length() > anotherLetter.upper.length()) ? -1 
                : (this.upper.length() < anotherLetter.upper.length()) ? 1 : 0;
	}    

	/**
	 * Checks if there are loaded words for the letter.
	 * @return true if there is no word for the current letter
	 */
	public boolean noWords() {
		return mWords.size() == 0;
	}
}
