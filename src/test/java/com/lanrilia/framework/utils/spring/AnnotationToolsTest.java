/*
 * Checks that findMethodThenClassAnnotation prefers an annotation on the method, falls back to one
 * on the declaring class, and returns null when neither has it.
 */
package com.lanrilia.framework.utils.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.core.annotation.Order;

// findMethodAnnotation through an overridden method is checked by PostInitializeRunnerTest.
class AnnotationToolsTest {

    @Order(1)
    static class Guarded {
        @Order(2)
        public void own() {
        }

        public void plain() {
        }
    }

    @Test
    void methodAnnotationThenDeclaringClass() throws Exception {
        assertEquals(2, AnnotationTools.findMethodThenClassAnnotation(Guarded.class.getMethod("own"), Order.class).value());
        assertEquals(1, AnnotationTools.findMethodThenClassAnnotation(Guarded.class.getMethod("plain"), Order.class).value());
        // Object has no Order on hashCode or on the class itself, which gives the null case.
        assertNull(AnnotationTools.findMethodThenClassAnnotation(Object.class.getMethod("hashCode"), Order.class));
    }
}
