package com.lanrilia.framework.utils.spring;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;

/**
 * This class provides some static method to retrieve
 * annotations in various context
 */
@SuppressWarnings("unused")
public class AnnotationTools {
    /**
     * Try to retrieve annotation on a method or it's containing class who may
     * be sub-classed and thus will try, as a last recourse, the super classes.
     *
     * @param method The method to fetch the annotation from
     * @param clazz  The class of the annotation to fetch
     * @param <A>    The type of the annotation to fetch
     * @return The fetched annotation or null
     */
    public static <A extends Annotation> A findMethodThenClassAnnotation(
            final Method method,
            final Class<A> clazz) {

        // The annotation on the method wins; Spring's lookup also covers overridden methods and
        // meta-annotations.
        A annotation = AnnotationUtils.findAnnotation(method, clazz);
        // The fallback uses the class that declares the method, so a subclass that only inherits
        // the method is never consulted.
        if (annotation == null) {
            annotation = AnnotationUtils
                    .findAnnotation(method.getDeclaringClass(), clazz);
        }
        return annotation;
    }

    /**
     * This method will try to find the first parent class annotation (annotation on the class
     * or any super class
     *
     * @param clazz           The class to be lookup for annotation
     * @param annotationClass The annotation class to look for
     * @param <A>             The annotation class to look for
     * @return The found annotation or null
     */
    @SuppressWarnings("unchecked")
    public static <A extends Annotation> A findClassAnnotation(
            final Class<?> clazz,
            final Class<A> annotationClass) {
        // clazz must not be null. The walk starts at clazz itself and stops after Object, whose
        // superclass is null.
        Class<?> currentClass = clazz;
        do {
            if (currentClass.isAnnotationPresent(annotationClass)) {
                return currentClass.getAnnotation(annotationClass);
            }
            currentClass = currentClass.getSuperclass();
        }
        while (currentClass != null);

        return null;
    }

    /**
     * This method will try to find the first parent method annotation (annotation on the method
     * or any super class method
     *
     * @param method          The method to be lookup for annotation
     * @param annotationClass The annotation class to look for
     * @param <A>             The annotation class to look for
     * @return The found annotation or null
     */
    @SuppressWarnings("unchecked")
    public static <A extends Annotation> A findMethodAnnotation(
            final Method method,
            final Class<A> annotationClass) {
        Method currentMethod = method;

        // The method itself is checked first, then each same-signature public method up the
        // superclass chain.
        do {
            if (currentMethod.isAnnotationPresent(annotationClass)) {
                return currentMethod.getAnnotation(annotationClass);
            }
            currentMethod = getSuperMethod(currentMethod);
        }
        while (currentMethod != null);

        return null;
    }

    /**
     * This method is used to get the super method of a given method
     * (it will return null if no super method can be found)
     *
     * @param method The method you want to resolve
     * @return The super method or null if the given method is a root parent method
     */
    public static Method getSuperMethod(
            final Method method) {
        // Only superclasses are searched, never interfaces.
        Class<?> currentClass = method.getDeclaringClass();

        if (currentClass.getSuperclass() != null) {
            currentClass = currentClass.getSuperclass();
            try {
                // getMethod sees public methods only, including ones the superclass inherits, so
                // the result may be declared higher up. No match throws, and that is returned as
                // null below.
                return currentClass.getMethod(method.getName(), method.getParameterTypes());
            } catch (Exception e) {
            }
        }
        return null;
    }
}
