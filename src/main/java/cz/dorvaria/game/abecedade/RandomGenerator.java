/*
 * Lazily creates one shared java.util.Random behind a static accessor, so all callers draw bounded
 * integers from the same generator.
 */
package cz.dorvaria.game.abecedade;

import java.util.Random;

public class RandomGenerator {

	private static RandomGenerator _instance = null;
	private Random mGenerator = null;

	private RandomGenerator() {
		mGenerator = new Random();
	}

	public static RandomGenerator getInstance() {
		if (_instance == null) {
			_instance = new RandomGenerator();
		}
		return _instance;
	}

	public int nextInt(int maxval) {
		return mGenerator.nextInt(maxval);
	}

}
