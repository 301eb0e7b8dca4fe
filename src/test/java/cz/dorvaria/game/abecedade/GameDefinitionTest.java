/*
 * Checks the GameDefinition singleton directly, after TestHost.start has loaded it in demo or full
 * mode. It covers the letter and word counts, how words split into letter keys, which words count
 * as safe, and the letters and words offered to the games. wordsInARound counts the distinct words
 * that one random sequence yields before the first repeat. Most checks loop 30 or 100 times
 * because the choices are random.
 */
package cz.dorvaria.game.abecedade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDefinitionTest {
    /**
     * This is the same instance the activities use, so each load through TestHost.start replaces
     * what the previous test left.
     */
    private final GameDefinition mDef = GameDefinition.getInstance();

    /** demo mode loads the demo letters and 20 words, full mode all taught letters and words */
    @Test
    public void demoAndFullLoadTheirLettersAndWords() {
        TestHost.start(false);
        assertEquals(10, mDef.getLettersCount());
        // One round gives 20 distinct words before a repeat in demo mode, and 38 in full mode.
        assertEquals(20, wordsInARound());
        for (int i = 0; i < 30; i++) {
            assertTrue(mDef.getRandomLetter().is_demo_letter);
        }
        TestHost.start(true);
        assertEquals(28, mDef.getLettersCount());
        assertEquals(38, wordsInARound());
    }

    /** CH is one letter; a safe word has 4-6 letters and none excluded */
    @Test
    public void wordsAreSplitIntoLettersAndSafeWordsHaveNoExcludedLetter() {
        TestHost.start(true);
        // The two-character CH is a single letter key, so CHLEBA has five letters, not six.
        Word word = new Word(mDef, mDef.getLetterByKey("CH"), "CHLEBA", "chleba", "chleba.ogg", "chleba.png");
        assertArrayEquals(new String[] { "CH", "L", "E", "B", "A" }, word.letters);
        assertEquals(5, word.length());
        for (int i = 0; i < 100; i++) {
            Word safe = mDef.getRandomWord(true);
            assertTrue(safe.upper, safe.length() >= 4 && safe.length() <= 6);
            // A safe word contains none of the characters in this class.
            assertFalse(safe.upper, safe.upper.matches(".*[ÁÉÍÓŮÝĚĎŤŇQWXY].*"));
        }
    }

    /** the letters offered hold the target, and for the last letter the one before it; the other cards are of other letters */
    @Test
    public void offeredLettersAndWordsFollowTheRules() {
        TestHost.start(false);
        for (int i = 0; i < 100; i++) {
            Word word = mDef.getRandomWord(true);
            List<Letter> first = Arrays.asList(mDef.getThreeLettersForWord(word, true));
            List<Letter> last = Arrays.asList(mDef.getThreeLettersForWord(word, false));
            // A set of size 3 shows that the three offered letters are distinct.
            assertEquals(3, new HashSet<>(first).size());
            assertEquals(3, new HashSet<>(last).size());
            assertTrue(first.contains(mDef.getLetterByKey(word.letterAt(0))));
            assertTrue(last.contains(mDef.getLetterByKey(word.letterAt(word.length() - 1))));
            // For the last-letter choice, the letter before the last is also among the three.
            assertTrue(last.contains(mDef.getLetterByKey(word.letterAt(word.length() - 2))));

            // With null passed as the second argument, the asked letter is a demo letter that
            // occurs in the word.
            Letter asked = mDef.getSuitableLetterToGuessFor(word, null);
            assertTrue(asked.is_demo_letter && Arrays.asList(word.letters).contains(asked.upper));
            // Two different words are returned, and neither has the same letter object as the
            // given word.
            Word[] others = mDef.getTwoRandomWords(word.letter.upper);
            assertNotSame(others[0], others[1]);
            assertNotSame(word.letter, others[0].letter);
            assertNotSame(word.letter, others[1].letter);
        }
    }

    /** with no excluded letter every 4-6 letter word is safe; a word with no taught letter has none to ask */
    @Test
    public void noExcludedLettersAndNoTaughtLetterInTheWord() throws Exception {
        // The special definition yields BBBB as the safe word; B is not taught, so no letter can
        // be asked and null is returned.
        TestHost.loadWordWithNoTaughtLetter();
        Word word = mDef.getRandomWord(true);
        assertEquals("BBBB", word.upper);
        assertNull(mDef.getSuitableLetterToGuessFor(word, null));
    }

    private int wordsInARound() {
        mDef.resetWordsRandomSequence();
        Set<Word> words = new HashSet<>();
        // Words are added until one repeats, because add returns false on the first duplicate;
        // after the reset, the set size is the length of one round.
        while (words.add(mDef.getRandomWord(false))) {
        }
        return words.size();
    }
}
