/*
 * Starts a small context with the post-initialize module and two beans whose annotated methods
 * record their calls in a shared list, then checks what was recorded once startup is done. The
 * list is static and shared by both tests, so it is cleared before each one.
 */
package com.lanrilia.framework.utils.spring;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class PostInitializeRunnerTest {

    /**
     * The list is static because Spring, not the test, creates the beans, and they need somewhere
     * to record their calls.
     */
    static final List<String> CALLS = new ArrayList<>();

    static class Late {
        @PostInitialize(order = 2)
        public void start() {
            CALLS.add("late");
        }
    }

    static class Base {
        @PostInitialize(order = 1)
        public void start() {
            CALLS.add("base");
        }
    }

    // The annotation stands on the overridden method only.
    static class Early extends Base {
        /**
         * This override has no annotation, yet the runner still finds order 1 through Base and
         * calls the method once on the bean. The override is what runs, so "early" is recorded and
         * "base" never is.
         */
        @Override
        public void start() {
            CALLS.add("early");
        }
    }

    @Configuration
    static class Beans {
        @Bean
        Late late() {
            return new Late();
        }

        @Bean
        Early early() {
            return new Early();
        }
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(PostInitializeModuleConfiguration.class, Beans.class);

    @BeforeEach
    void clear() {
        CALLS.clear();
    }

    @Test
    void callsAnnotatedMethodsOnceInOrder() {
        // Order 1 runs before order 2, and each method runs once even though Early's start
        // overrides an annotated method.
        runner.run(context -> assertThat(CALLS).containsExactly("early", "late"));
    }

    @Test
    void disabledByProperty() {
        // With this property set to false, nothing is called during startup.
        runner.withPropertyValues("framework.utils.postInitialize=false")
                .run(context -> assertThat(CALLS).isEmpty());
    }
}
