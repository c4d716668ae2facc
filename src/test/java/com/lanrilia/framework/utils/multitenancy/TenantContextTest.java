/*
 * Tests the tenant context's stack rules and the WithTenant guard. The first test traces load,
 * push, pop and cleanup on one context. The second starts a context with the AOP
 * auto-configuration and the tenant aspect, then calls both guarded beans three ways: with no
 * context, with a context lacking a UUID, and with a UUID set.
 */
package com.lanrilia.framework.utils.multitenancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import com.lanrilia.framework.utils.multitenancy.exceptions.NoTenantContextException;
import com.lanrilia.framework.utils.multitenancy.exceptions.NoTenantIdentifierException;

class TenantContextTest {

    static final UUID A = UUID.randomUUID();
    static final UUID B = UUID.randomUUID();
    static final UUID C = UUID.randomUUID();

    /**
     * This class is guarded at class level and GuardedMethod at method level, and both are
     * expected to behave alike.
     */
    @WithTenant
    static class GuardedClass {
        public String run() {
            return "ran";
        }
    }

    static class GuardedMethod {
        @WithTenant
        public String run() {
            return "ran";
        }
    }

    @AfterEach
    void cleanup() {
        TenantContext.cleanup();
    }

    @Test
    void pushPopLoadAndCleanupRules() {
        TenantContext context = TenantContext.setup();
        context.load(A, null, "url-a", "schema-a", "user-a", null, null, null, null);
        // A second setup returns the existing context instead of making a new one.
        assertSame(context, TenantContext.setup());

        // Popping with nothing pushed leaves the loaded tenant in place.
        context.pop();
        assertEquals(A, context.getUuid());

        // After these two pushes B is still current, not C, and the single pop below returns
        // straight to A.
        context.push(B, "url-b", "schema-b", "user-b", null);
        context.push(C, "url-c", "schema-c", "user-c", null);
        assertEquals(B, context.getUuid());
        assertEquals("schema-b", context.getDatabaseSchema());

        context.pop();
        assertEquals(A, context.getUuid());
        assertEquals("url-a", context.getDatabaseUrl());
        assertEquals("user-a", context.getDatabaseUsername());

        // A load while a tenant is pushed replaces the whole state, so the following pop has
        // nothing to undo and C stays current.
        context.push(B, "url-b", "schema-b", "user-b", null);
        context.load(C, null, "url-c", "schema-c", "user-c", null, null, null, null);
        context.pop();
        assertEquals(C, context.getUuid());

        // cleanup removes the context itself, not just its values.
        TenantContext.cleanup();
        assertNull(TenantContext.getInstance());
    }

    @Test
    void withTenantGuard() {
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class))
                .withUserConfiguration(TenantAspect.class, GuardedClass.class, GuardedMethod.class)
                .run(spring -> {
                    List<Supplier<String>> calls = List.of(spring.getBean(GuardedClass.class)::run, spring.getBean(GuardedMethod.class)::run);
                    for (Supplier<String> call : calls) {
                        // Each round starts from no context at all, because the previous round
                        // left one with a UUID set.
                        TenantContext.cleanup();
                        assertThrows(NoTenantContextException.class, call::get);

                        TenantContext.setup();
                        // A context with no UUID is refused as well, with its own exception.
                        assertThrows(NoTenantIdentifierException.class, call::get);

                        TenantContext.getInstance().setUuid(A);
                        assertEquals("ran", call.get());
                    }
                });
    }
}
