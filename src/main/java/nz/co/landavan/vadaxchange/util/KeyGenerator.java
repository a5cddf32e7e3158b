/*
 * Builds a random string of the requested length from 52 ASCII letters, drawing each character
 * independently from a SecureRandom.
 */
package nz.co.landavan.vadaxchange.util;

import java.security.SecureRandom;
import java.util.Random;

public class KeyGenerator {
	public static String generateKey(int length) {

		final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int N = AB.length();
		StringBuilder text = new StringBuilder(length);
		Random rand = new SecureRandom();
		for (int i = 0; i < length; i++) {
			text.append(AB.charAt(rand.nextInt(N)));
		}
		return text.toString();
	}

}
