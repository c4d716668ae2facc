/*
 * Normalizes a phone number by removing all whitespace, testing it against several patterns and
 * adding +33 or + where they match. Every matcher is built on the whitespace-free text before any
 * rewrite, so each test sees the original digits, even after an earlier branch has changed the
 * string.
 */
package com.lanrilia.framework.utils.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneFormatter {

    static Pattern patternNoSpace = Pattern.compile("^0?\\d{10}$");
    static Pattern patternCountryCodeNoSpace = Pattern.compile("^+?\\d{10,12}$");
    static Pattern patternFullCCNoSpace = Pattern.compile("^00?\\d{1,3}?\\d{9}$");
    static Pattern patternNoZero = Pattern.compile("^[1-9]?\\d{8}$");
    static Pattern patternNoPlus = Pattern.compile("^33?\\d{9}$");
    public static String convert(String toConvert){

        toConvert.trim();
        String converted = toConvert.replaceAll("\\s+", "");

        Matcher matcherNoSpace = patternNoSpace.matcher(converted);
        Matcher matcherCountryCodeNoSpace = patternCountryCodeNoSpace.matcher(converted);
        Matcher matcherFullCCNoSpace = patternFullCCNoSpace.matcher(converted);
        Matcher matcherNoZero = patternNoZero.matcher(converted);
        Matcher matcherNoPlus = patternNoPlus.matcher(converted);
        //match no space phone
        if(matcherNoSpace.matches()){
            // Example: "0612345678" matches with the optional 0 left empty and becomes
            // "+33612345678"; none of the later patterns match it.
            converted = converted.replaceFirst("^0","+33");
        }


        if(matcherFullCCNoSpace.matches()){
            converted = converted.replaceFirst("^00","+");

        }

         if (matcherCountryCodeNoSpace.matches()){

        }

        // Example: nine digits such as "612345678" become "+33612345678".
        if(matcherNoZero.matches()){
            converted = "+33".concat(converted);

        }
        // Example: "33612345678" matches as 3, 3, then nine digits and becomes "+33612345678".
        if(matcherNoPlus.matches()){
            converted = "+".concat(converted);

        }


        return converted;
    }
}
