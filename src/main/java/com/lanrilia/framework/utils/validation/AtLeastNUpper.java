/*
 * Bean Validation constraint for fields or parameters that requires at least value uppercase
 * letters, one by default; its message defaults to the literal key AtLeastNUpper.
 */
package com.lanrilia.framework.utils.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Documented
@Constraint(validatedBy = AtLeastNUpperValidator.class)
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AtLeastNUpper {

    String message() default "AtLeastNUpper";

    int value() default 1;

    Class[] groups() default {};

    Class[] payload() default {};
}
