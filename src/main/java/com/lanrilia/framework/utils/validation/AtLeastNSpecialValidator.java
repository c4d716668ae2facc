/*
 * Counts characters that are neither letters nor digits, so spaces, punctuation and symbols all
 * count. It accepts the string once the count reaches the limit. A null value is valid.
 */
package com.lanrilia.framework.utils.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AtLeastNSpecialValidator implements ConstraintValidator<AtLeastNSpecial, String> {

    /**
     * Stays 0 until initialized, so every string passes before then. Example: limit 2 and "a b!"
     * count the space and the '!' and pass.
     */
    private int limit = 0;

    @Override
    public void initialize(AtLeastNSpecial atLeastNSpecial) {
        this.limit = atLeastNSpecial.value();
    }

    public void initialize(int value) {
        this.limit = value;
    }

    @Override
    public boolean isValid(
            String s,
            ConstraintValidatorContext constraintValidatorContext) {
        if (s == null) {
            return true;
        }

        int count = 0;
        for (char c : s.toCharArray()) {
            if (! Character.isDigit(c) && ! Character.isLetter(c)) {
                count++;
            }
        }

        if (count >= limit) {
            return true;
        }

        return false;
    }
}
