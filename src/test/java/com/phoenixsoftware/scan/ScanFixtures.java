package com.phoenixsoftware.scan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Classes for the ReflectionUtil tests, in the only package that ReflectionUtil scans.
 */
public class ScanFixtures {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Scanned {
    }

    @Scanned
    public static class Animal {
        String name;
    }

    public static class Dog extends Animal {
        int legs;
    }
}
