/*
 * Checks the password constraint annotations through a Bean Validation validator and by calling
 * one validator by hand, then checks that phone numbers are turned into international form.
 */
package com.lanrilia.framework.utils.validation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ValidationTest {

    static class Account {
        /**
         * Each constraint demands at least two characters of its kind.
         */
        @AtLeastNDigit(2)
        @AtLeastNLower(2)
        @AtLeastNUpper(2)
        @AtLeastNSpecial(2)
        String password;

        Account(String password) {
            this.password = password;
        }
    }

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Test
    void constraintsOnAField() {
        // One character of each kind falls short of two for every rule, and each violation's
        // message is the name of its annotation.
        assertThat(validator.validate(new Account("aB1!")))
                .extracting(ConstraintViolation::getMessage)
                .containsExactlyInAnyOrder("AtLeastNDigit", "AtLeastNLower", "AtLeastNUpper", "AtLeastNSpecial");
        // The space and "!" count as the two special characters, and B and D as the two upper-case
        // ones.
        assertThat(validator.validate(new Account("aBcD12 !"))).isEmpty();
        // A null password breaks none of the rules.
        assertThat(validator.validate(new Account(null))).isEmpty();
    }

    @Test
    void validatorUsedDirectly() {
        AtLeastNUpperValidator upper = new AtLeastNUpperValidator();
        // The minimum is passed as a plain int rather than read from an annotation.
        upper.initialize(3);

        // É counts as upper case, so "ÉCole" has two and "ÉCOle" has three; the context can be
        // null here.
        assertFalse(upper.isValid("ÉCole", null));
        assertTrue(upper.isValid("ÉCOle", null));
    }

    @Test
    void phoneNumbersToInternationalForm() {
        // Spaced, local, bare and 00-prefixed forms of one French mobile number must all end as
        // +33612345678, and the input string serves as the failure message.
        for (String phone : new String[] {"06 12 34 56 78", "612345678", "33612345678", "0033612345678"}) {
            assertEquals("+33612345678", PhoneFormatter.convert(phone), phone);
        }
        // A number that fits none of those forms only loses its spaces.
        assertEquals("1234", PhoneFormatter.convert("12 34"));
    }
}
