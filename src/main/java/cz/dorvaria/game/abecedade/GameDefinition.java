package cz.dorvaria.game.abecedade;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameDefinition {
    public static final String TAG = GameDefinition.class.getSimpleName();

    /** sleep between data loading cycles in milliseconds */
    private static final long DELAY = 5l;
    
    /**
     * Created eagerly once per process and shared by every activity; loadFromXml refills it in
     * place.
     */
    private static GameDefinition mInstance = new GameDefinition();
    
    /** set of all letters defined in the XML definition file */
    private HashMap<String, Letter> mLetters = new HashMap<String, Letter>();
    /** list of all words */ 
    private ArrayList<Word> mWords = new ArrayList<Word>(150);
    
    /** the whole alphabet, as it is used to walk through */
    private ArrayList<String> mAlphabet = new ArrayList<String>(30);
    
    /** a list of letters which will be taught */
    private ArrayList<String> mLetterIndex = new ArrayList<String>(30);
    
    /** list of letters to be excluded from the game */
    private HashSet<String> mExcludedLetters = new HashSet<String>(10);

    /** will keep pointers to all multi-character letters */
    private TreeMap<String, Character> mMultiCharacterLetters = new TreeMap<String, Character>(Collections.reverseOrder()); 
    
    /** placeholders for multi-character letters */
    private HashMap<Character, String> mPlaceholders = new HashMap<Character, String>();
    
    /** pattern for excluded letters, constructed automatically from the list of the excluded letters from the XML */
    private Pattern mExcludedPattern;

    private LinkedList<String> mRandomLetters = new LinkedList<String>();
    private LinkedList<Word> mRandomWords = new LinkedList<Word>();
    private LinkedList<Word> mRandomSafeWords = new LinkedList<Word>();
    private HashSet<String> mGuessedLetters = new HashSet<String>();
    
    /**
     * flag to enable demo mode
     */
    private boolean mDemoMode = true;
            
    
    /**
     * private default constructor as the GameDefinition should be managed as a singleton 
     */
    private GameDefinition() {}
    
    
    /**
     * Get the singleton instance so different activities can access the same data. 
     * 
     * @return instance of all string definitions
     */
    public static GameDefinition getInstance() {
    	return mInstance;
    }
    
    /**
     * method to load and parse the Words and Letter XML definitions
     */
    public void loadFromXml(InputStream xml, LoadGameActivity.LoadGameDefinitionTask task) 
    				throws ParserConfigurationException, SAXException, IOException {
		// Loading again replaces all earlier data, including the random queues, so no old word or
		// letter survives a reload.
		clearAllData();

	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse(xml);
		
		Element letters_elem = (Element) dom.getElementsByTagName("letters").item(0);
		
		Element words_elem = (Element) dom.getElementsByTagName("words").item(0);
		
		NodeList letters = letters_elem.getElementsByTagName("letter");
		NodeList words = words_elem.getElementsByTagName("word");

		// In demo mode the progress total assumes 20 demo words. If more words are marked demo,
		// the percentage goes beyond 100.
		int total = letters.getLength() + ((mDemoMode)? 20 : words.getLength());
		int counter = 0;

		// parse and store excluded letters
		// XML: <letter upper="Ě" />
		Element excl_letters_elem = (Element) dom.getElementsByTagName("excluded_letters").item(0);
		NodeList excl_letters = excl_letters_elem.getElementsByTagName("letter");
		for (int i=0; i < excl_letters.getLength(); i++) {
			Element letter = (Element)excl_letters.item(i);
			mExcludedLetters.add(letter.getAttribute("upper"));
		}
		// compose the pattern for excluded letters; with none, it matches no word
		mExcludedPattern = Pattern.compile(mExcludedLetters.isEmpty() ? "(?!)" : ".*(" + mExcludedLetters.toString().replaceAll(", ", "|").replaceAll("^\\[|\\]$", "") + ").*");
		
		// set the multi-placeholder ASCII for replacing letters word makeup
		char multi_letter_ascii_placeholder = '/'; 
    	
		// parse and store letters
		// XML: <letter upper="A" lower="a" snd="Aaa.ogg" img_upper="aaa.png" img_lower="Aaa.png" />
		for (int i=0; i < letters.getLength(); i++) {
			Element e = (Element)letters.item(i);
			boolean is_demo_letter = "1".equals(e.getAttribute("demo"));
			Letter l = new Letter(e.getAttribute("upper"),
	    						  e.getAttribute("lower"),
	    						  e.getAttribute("snd"),
	    						  e.getAttribute("img_upper"),
	    						  e.getAttribute("img_lower"),
	    						  e.getAttribute("error"),
	    						  is_demo_letter);
			// A letter that abc="0" keeps out of mAlphabet gets the index of the alphabet letter
			// after it, or the end.
			l.pos_in_alphabet = mAlphabet.size();
			addLetter(l,
						(		  !mExcludedLetters.contains(l.upper) 		// the upper form must not be in the exluded list
							   && (!mDemoMode || is_demo_letter) 				// and must be in the demo mode if it's set
						),
						!"0".equals(e.getAttribute("abc"))					// only those with abc != 0 will be added to the alphabet
			);
			if (l.upper.length() > 1) {
				mMultiCharacterLetters.put(l.upper, multi_letter_ascii_placeholder);
				mPlaceholders.put(multi_letter_ascii_placeholder, l.upper);
				// Each multi-character letter gets the next ASCII character, starting at '/' and
				// going on to '0', '1', and so on. A word containing such a character directly
				// would be read as that letter.
				multi_letter_ascii_placeholder++;
			}
			counter++;
			
			// A short pause per element lets the progress bar move visibly; an interrupt only cuts
			// the pause short.
			try { Thread.sleep(DELAY); } catch (InterruptedException ex) {/*ignore*/}
			task.moveProgress(counter * 100 / total);
		}
		
		// parse and store words
		// XML: <word upper="ANA" lower="ana" snd="ana.ogg" letter="A" img="ana.png" />
		for (int i=0; i < words.getLength(); i++) {
			Element e = (Element)words.item(i);
			if (!mDemoMode || "1".equals(e.getAttribute("demo"))) {
				// A missing or unknown letter attribute gives null; addWord then skips linking the
				// word to a letter.
				Letter letter = mLetters.get(e.getAttribute("letter"));
				Word word = new Word(this,
									letter,
									e.getAttribute("upper"),
									e.getAttribute("lower"),
									e.getAttribute("snd"),
									e.getAttribute("img"));
				addWord(word);
				counter++;
			}
			try { Thread.sleep(DELAY); } catch (InterruptedException ex) {/*ignore*/}
			task.moveProgress(counter * 100 / total);
		}

    }
    
    
    private void clearAllData() {
		mLetters.clear();
		mWords.clear();
		mLetterIndex.clear();
		mAlphabet.clear();
		mExcludedLetters.clear();
		mMultiCharacterLetters.clear();
		mPlaceholders.clear();
		
		mRandomLetters.clear();
		mRandomWords.clear();
		mRandomSafeWords.clear();

		mGuessedLetters.clear();
    }

	/**
     * add a new letter to the internal HashMap and to append it to the letter pool. 
     */
    private void addLetter(Letter letter, boolean add_to_index, boolean add_to_alphabet) {
    	mLetters.put(letter.upper, letter);
    	if (add_to_index) {
    		mLetterIndex.add(letter.upper);
    	}
    	if (add_to_alphabet) {
    		mAlphabet.add(letter.upper);
    	}
    }
    
    /**
     * add a new word and link it to its letter
     *
     */
    private void addWord(Word word) {
    	mWords.add(word);
    	if (word.letter != null) {
    		word.letter.addWord(word);
    	}
    	Log.d(TAG, "added word: "+word);
    }

    /**
     * get the next/prev one from the full alphabet
     */
    public Letter getNextLetterInAlphabet(Letter letter, boolean upward) {
    	int idx;
	    if (letter == null) {
	    	idx = 0;
	    } else {
	    	idx = mLetters.get(letter.upper).pos_in_alphabet;
	    	idx =  idx +  (upward ? (mAlphabet.contains(letter.upper) ? 1 : 0) : -1);
	    	// The alphabet wraps around in both directions: next after the last is the first,
	    	// previous before the first is the last.
	    	if (idx >= mAlphabet.size()) {
	    		idx = 0;
	    	} else if (idx < 0) {
	    		idx = mAlphabet.size() - 1;
	    	}
	    }
    	return mLetters.get(mAlphabet.get(idx));
    }
    
    /**
     * shuffle the collection of letters and pick one each time the method is called
     */
    public Letter getRandomLetter() {
        // Letters come in shuffled rounds: each letter of the index appears once before any
        // repeats.
        if (mRandomLetters.size() == 0) {
        	mRandomLetters.addAll(mLetterIndex);
    		Collections.shuffle(mRandomLetters);
        }
        return mLetters.get(mRandomLetters.poll());
    }
    
    /**
     * get a suitable letter for the specified word
     */
    public Letter getSuitableLetterToGuessFor(Word word, Context ctx) {
    	Log.d(TAG, "GameDefinition - word "+word.upper+", "+word.lower);
        if (word.letters != null) {
        	ArrayList<String> wordLetters = new ArrayList<String>(Arrays.asList(word.letters));
        	Collections.shuffle(wordLetters);
        	for (String l : wordLetters) {
    			// A letter is handed out only once until all have been used; when none of this
    			// word's letters are left, the pool is refilled and the search repeats. A word
    			// with no letters, or only letters outside the index, has none to ask: null.
    			if (mGuessedLetters.contains(l)) {
    				mGuessedLetters.remove(l); 
    				return getLetterByKey(l);
    			}
        	}
			mGuessedLetters.addAll(mLetterIndex);
			return Collections.disjoint(wordLetters, mLetterIndex) ? null : getSuitableLetterToGuessFor(word, ctx);
        	
        } else {
        	Log.e(TAG, "GameDefinition - word.letters error "+word.upper+", "+word.lower);
            Toast.makeText(ctx, "ERROR: GameDefinition - word.letters error "+word.upper+", "+word.lower, Toast.LENGTH_LONG).show();
        	return null;
        }
    }
    
    /**
     * create two randomly selected words which do not belong to the specified letter
     */
    public Word[] getTwoRandomWords(String exclude) {
    	Word[] ret = new Word[2];
    	
    	ret[0] = null;
    	ret[1] = null;
    	
    	// These loops never end if too few words belong to other letters. A word with a null
    	// letter throws a NullPointerException here.
    	while (ret[0] == null || ret[0].letter.upper.equals(exclude)) {
    		ret[0] = mWords.get(RandomGenerator.getInstance().nextInt(mWords.size()));
    	}

    	// The second word must be a different object from the first, so two distinct words are
    	// returned.
    	while (ret[1] == null || ret[1].letter.upper.equals(exclude) || ret[1] == ret[0]) {
    		ret[1] = mWords.get(RandomGenerator.getInstance().nextInt(mWords.size()));
    	}
    	
    	return ret;
    }
    
    /**
     * get the current word to be guessed
     */
    public Word getRandomWord(boolean only_safe_word) {
    	// Words come in shuffled rounds. poll returns null when no word qualifies.
    	LinkedList<Word> words = (only_safe_word)? mRandomSafeWords : mRandomWords;
        if (words.size() == 0) {
			if (only_safe_word) {
				// pick random words from the list with only 4,5 or 6 characters and with no letters matching the excluded pattern
				for (Word w : mWords) {
					if (   w.length() >= 4
						&& w.length() <= 6
						&& !mExcludedPattern.matcher(w.upper).matches() ) {
						words.add(w);
					}
				}
			} else {
				words.addAll(mWords);
			}
    		Collections.shuffle(words);
        }
        return words.poll();
    }
    
    public void resetLettersRandomSequence() {
    	mRandomLetters.clear();
    }

    public void resetWordsRandomSequence() {
    	mRandomWords.clear();
    	mRandomSafeWords.clear();
    }
    
    public Letter getLetterByKey(String key) {
    	return mLetters.get(key);
    }
    
    public void setDemoMode(boolean demo) {
    	mDemoMode = demo;
    }
    
    public boolean isDemoMode() {
    	return mDemoMode;
    }

    /**
     * return the number of letters to be taught by the games
     */
	public int getLettersCount() {
		return mLetterIndex.size();
	}
    
	/**
	 * Based on a complete word string, create the Word.letters array and write there the letters of the provided word.
	 * If the letter is multi character letter then a single character representation will be used instead.
	 * The Word.len field will be modified accordingly.
	 */
	public void explodeWordToLetters(Word word) {
		String w = word.upper;
		// replace multi-character letters with a special ASCII character so we can treat them as a single letter
		for (Map.Entry<String, Character> e : mMultiCharacterLetters.entrySet()) {
			w = w.replace( e.getKey(), e.getValue().toString() );
		}
		
		word.len = w.length();
		word.letters = new String[word.len];
		 
		for (int i=0; i < word.len; i++) {
			char c = w.charAt(i);
			word.letters[i] = (mPlaceholders.containsKey(c)) ? mPlaceholders.get(c) : Character.toString(c);  // need to use Character.toString() for placeholders (getting warning if calling c.toString()
		}

	}

	/**
	 * Add to the collection three letters based on target letter position in the word.
	 */
	public Letter[] getThreeLettersForWord(Word word, boolean guessing_first_letter) {
		HashSet<Letter> ls = new HashSet<Letter>();
		// take the target letter first
		if (guessing_first_letter) {
			// The target letter is added first so it is always in the set. HashSet ignores
			// duplicates, so the loop keeps drawing random letters until there are three distinct
			// ones.
			ls.add( getLetterByKey(word.letterAt(0)) );
		} else {
			ls.add( getLetterByKey(word.letterAt(word.length()-1)) );
			// For the last letter, the second-to-last letter is added as a deliberate near-miss;
			// if it equals the last one, only one slot is used.
			ls.add( getLetterByKey(word.letterAt(word.length()-2)) );
		}
		// fill with random letters
		while (ls.size() < 3) {
			ls.add(this.getRandomLetter());
		}
		ArrayList<Letter> list = new ArrayList<Letter>(ls);
		// The shuffle sets the display order, because HashSet order depends on hashing and not on
		// chance.
		Collections.shuffle(list);
		return list.toArray(new Letter[list.size()]);
	}

}
