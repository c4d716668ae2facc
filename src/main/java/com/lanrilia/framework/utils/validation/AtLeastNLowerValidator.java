/*
 * Counts characters that are lowercase letters and accepts the string once the count reaches the
 * limit, taken from the annotation's value or from initialize(int). A null value is valid.
 */
package com.lanrilia.framework.utils.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AtLeastNLowerValidator implements ConstraintValidator<AtLeastNLower, String> {

    /**
     * Stays 0 until initialized, so every string passes before then. Example: limit 2 and "aB c"
     * count 2 and pass.
     */
    private int limit = 0;

    @Override
    public void initialize(AtLeastNLower atLeastNLower) {
        this.limit = atLeastNLower.value();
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
            if (Character.isLetter(c) && Character.isLowerCase(c)) {
                count++;
            }
        }

        if (count >= limit) {
            return true;
        }

        return false;
    }
}
