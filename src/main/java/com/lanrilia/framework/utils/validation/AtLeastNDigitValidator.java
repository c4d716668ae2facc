/*
 * Counts characters for which Character.isDigit is true, which includes non-ASCII digits. It
 * accepts the string once the count reaches the limit, taken from the annotation's value or from
 * initialize(int). A null value is valid.
 */
package com.lanrilia.framework.utils.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AtLeastNDigitValidator implements ConstraintValidator<AtLeastNDigit, String> {

    /**
     * Stays 0 until initialized, so every string passes before then. Example: limit 2 and "a1b2"
     * count 2 and pass.
     */
    private int limit = 0;

    @Override
    public void initialize(AtLeastNDigit atLeastNDigit) {
        this.limit = atLeastNDigit.value();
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
            if (Character.isDigit(c)) {
                count++;
            }
        }

        if (count >= limit) {
            return true;
        }

        return false;
    }
}
