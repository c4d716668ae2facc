package com.lanrilia.framework.utils.tools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;

/**
 * A compilation of various reflection helper methods, backed by a lazily
 * created Reflections instance scanning the default package.
 */
@SuppressWarnings("unused")
public final class ReflectionUtil {

    /**
     * Only this package tree is scanned; classes outside it are never returned by the lookups
     * below.
     */
    public static final String DEFAULT_PACKAGE_NAME = "com.phoenixsoftware";

    /**
     * Stays empty until the first lookup; getReflections fills it.
     */
    private static final AtomicReference<Reflections> REFLECTIONS = new AtomicReference<>();

    private ReflectionUtil() {

    }

    // *******************
    // Base methods
    // *******************
    private static Reflections generateReflections() {
        return new Reflections(DEFAULT_PACKAGE_NAME,
                new MethodAnnotationsScanner(),
                new SubTypesScanner(),
                new TypeAnnotationsScanner());
    }

    private static Reflections getReflections() {
        Reflections value = REFLECTIONS.get();

        // Double-checked: the unlocked read avoids locking once the value is set. The second read
        // under the lock ensures the scan runs at most once.
        if (value == null) {
            synchronized (REFLECTIONS) {
                value = REFLECTIONS.get();

                if (value == null) {
                    value = generateReflections();
                    REFLECTIONS.set(value);
                }
            }
        }

        return value;
    }

    /**
     * Find all sub classes of a given class
     *
     * @param superClass The super class requested
     * @param <T>        The matching type for caller facility
     * @return The set of sub classes matching the requested superClass
     */
    public static <T> Set<Class<? extends T>> findSubTypesOf(Class<T> superClass) {
        return getReflections().getSubTypesOf(superClass);
    }

    /**
     * This method returns a list of classes annotated with the specified annotation
     *
     * @param annotation        The annotation to look for
     * @param includeSubclasses Should the subclasses of the exact annotated class be considered ?
     * @return The Set of all corresponding class
     */
    public static Set<Class<?>> findAnnotatedClasses(Class<? extends Annotation> annotation,
                                                     boolean includeSubclasses) {
        // Passed as Reflections' honorInherited flag, so includeSubclasses = true (honorInherited
        // false) also returns subtypes of annotated classes.
        return getReflections().getTypesAnnotatedWith(annotation, !includeSubclasses);
    }


    /**
     * This method returns all fields declared by a class and its super classes
     *
     * @param clazz The class whose declared fields are collected
     * @return The list of declared fields of the class and all its super classes
     */
    public static Collection<Field> getAllDeclaredFields(
            Class<?> clazz) {

        // Find field
        List<Field> fields = new ArrayList<>();

        // Fields of the class come first, then each superclass up to Object. A field hidden by a
        // subclass appears once per declaring class. Null gives an empty list.
        while (clazz != null) {
            fields.addAll(Arrays.stream(clazz.getDeclaredFields()).collect(Collectors.toList()));
            clazz = clazz.getSuperclass();
        }

        return fields;
    }
}
