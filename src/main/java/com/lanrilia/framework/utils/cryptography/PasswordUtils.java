package com.lanrilia.framework.utils.cryptography;

import java.security.SecureRandom;

import org.mindrot.jbcrypt.BCrypt;

public class PasswordUtils {

	private static final String PASSWORD_LETTERS = "BCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String PASSWORD_DIGITS = "0123456789";
	private static final String PASSWORD_EXTRAS = "@$#!";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Generate a new seed for BCrypt encode
	 */
	public static String generateSeed() {
		// BCrypt salt string with its default cost; pass it as the seed to generatePasswordHash.
		return BCrypt.gensalt();
	}

	/**
	 * Generate a hash of a freshly generated random value using the given seed
	 *
	 * @param seed seed
	 */
	public static String generateRandomHash(final String seed) {
		// A fresh salt string is hashed as the value and then discarded, so the result cannot be
		// reproduced later.
		String random = generateSeed();
		return generatePasswordHash(seed, random);
	}

	/**
	 * Generate a password hash based on a seed using BCrypt
	 *
	 * @param seed     seed
	 * @param password plain text password
	 */
	public static String generatePasswordHash(final String seed, final String password) {
		return BCrypt.hashpw(password, seed);
	}

	/**
	 * Generate a random plain-text password
	 *
	 * @param passwordLength  length of the final password
	 * @param nbMaxLetters    maximum of letters in the final password
	 * @param nbMaxDigits     maximum of digits in the final password
	 * @param nbMaxSpecialsCh maximum of special char in the final password
	 */
	public static String generateRandomTextPassword(final int passwordLength, final int nbMaxLetters,
			final int nbMaxDigits, final int nbMaxSpecialsCh) {

		StringBuilder result = new StringBuilder();
		// Remaining quota per class: index 0 letters, 1 digits, 2 extras. The three must sum to at
		// least passwordLength, otherwise the loop never ends.
		int[] nbRandomCharsArray = { nbMaxLetters, nbMaxDigits, nbMaxSpecialsCh };

		// build password random chars
		while (result.length() < passwordLength) {

			int rnd = RANDOM.nextInt(3);

			// A class whose quota is used up is skipped and another class is drawn, so the order
			// of classes stays random.
			if (nbRandomCharsArray[rnd] != 0) {

				String chars = null;

				switch (rnd) {

				case 0:
					chars = PASSWORD_LETTERS;
					break;
				case 1:
					chars = PASSWORD_DIGITS;
					break;
				case 2:
					chars = PASSWORD_EXTRAS;
					break;
				}

				nbRandomCharsArray[rnd]--;

				int value = RANDOM.nextInt(chars.length());
				result.append(chars.charAt(value));
			}
		}
		return result.toString();
	}
}
