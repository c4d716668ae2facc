/*
 * Bean Validation constraint for fields or parameters that requires at least value digits, one by
 * default; its message defaults to the literal key AtLeastNDigit.
 */
package com.lanrilia.framework.utils.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Documented
@Constraint(validatedBy = AtLeastNDigitValidator.class)
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AtLeastNDigit {

    String message() default "AtLeastNDigit";

    int value() default 1;

    Class[] groups() default {};

    Class[] payload() default {};
}
