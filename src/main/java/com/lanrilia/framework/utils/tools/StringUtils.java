/*
 * Normalizes text for loose comparison. canonize transliterates to ASCII with Junidecode,
 * collapses runs of repeated characters, lowercases, then strips everything but spaces, letters
 * and digits.
 */
package com.lanrilia.framework.utils.tools;

import java.util.Locale;

import net.gcardone.junidecode.Junidecode;

@SuppressWarnings("unused")
public class StringUtils {

    public static String removeDuplicateChars(String string) {
        char[] chars = string.toCharArray();
        // Only consecutive repeats collapse, so "aabba" becomes "aba"; starting from a space also
        // drops any leading spaces.
        char previous = ' ';
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (c != previous) {
                previous = c;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String canonize(String source) {
        String buffer = transliterateAndRemoveDuplicateChars(source);
        buffer = buffer.toLowerCase(Locale.ROOT);
        // Example: "Héllo!!" becomes "Hello!!", then "Helo!", then "helo!", then "helo".
        return buffer.replaceAll("[^\\ a-zA-Z0-9]+", "");
    }

    public static String transliterateAndRemoveDuplicateChars(String string) {
        if (string == null) return null;

        String temp = Junidecode.unidecode(string);
        //I'm not sure about uppercase
        return (removeDuplicateChars(temp));

    }

    public static String transliterate(String string) {
        if (string == null) return null;
        //I'm not sure about uppercase
        return Junidecode.unidecode(string);

    }
}
