/*
 * Starts a small non-web Spring Boot application that imports the post-initialize module, the
 * tenant aspect and the lowercase-enum JSON setup, then prints one line per feature. It prints an
 * event serialized through the context's ObjectMapper, the result of a password check, and a
 * guarded service call made first without and then with a loaded tenant context. The service's
 * annotated ready method prints during startup. Closing the context at the end of the try block
 * shuts the application down.
 */
package com.lanrilia.framework.utils.example;

import java.time.LocalDateTime;
import java.util.UUID;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lanrilia.framework.utils.cryptography.PasswordUtils;
import com.lanrilia.framework.utils.json.ISOLocalDateTimeSerializer;
import com.lanrilia.framework.utils.json.LowercaseEnumJSON;
import com.lanrilia.framework.utils.multitenancy.TenantAspect;
import com.lanrilia.framework.utils.multitenancy.TenantContext;
import com.lanrilia.framework.utils.multitenancy.WithTenant;
import com.lanrilia.framework.utils.spring.PostInitialize;
import com.lanrilia.framework.utils.spring.PostInitializeModuleConfiguration;

/**
 * The README's example: a caller's non-web Spring Boot application using the library. It needs no
 * database. Run it with {@code mvn -q test-compile exec:java}.
 */
@Configuration
@ImportAutoConfiguration({JacksonAutoConfiguration.class, AopAutoConfiguration.class})
@Import({PostInitializeModuleConfiguration.class, TenantAspect.class, LowercaseEnumJSON.class, Example.Service.class})
public class Example {

    public enum Status { ACTIVE, CLOSED }

    public record Event(Status status, @JsonSerialize(using = ISOLocalDateTimeSerializer.class) LocalDateTime at) {
    }

    // It is imported as a bean so that the post-initialize runner sees its annotated method and
    // the tenant aspect wraps it; an instance made with new would get neither.
    public static class Service {
        @PostInitialize
        public void ready() {
            System.out.println("@PostInitialize: service ready");
        }

        @WithTenant
        public String work() {
            // This is reached only when the guard lets the call through; the call helper below
            // covers the case where the guard refuses.
            return "ran for tenant " + TenantContext.getInstance().getUuid();
        }
    }

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Example.class)
                .web(WebApplicationType.NONE)
                .properties("spring.main.banner-mode=off", "logging.level.root=warn")
                .run(args)) {
            // The mapper comes from the Jackson auto-configuration with the imported
            // lowercase-enum setup applied, so ACTIVE is written in lower case and the time
            // through the ISO serializer.
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            System.out.println("JSON: " + mapper.writeValueAsString(new Event(Status.ACTIVE, LocalDateTime.of(2024, 5, 1, 10, 30))));

            // Passing the stored hash back in as the seed is the verification step: it succeeds
            // when the fresh hash equals the stored one.
            String hash = PasswordUtils.generatePasswordHash(PasswordUtils.generateSeed(), "s3cret");
            System.out.println("Password verified: " + hash.equals(PasswordUtils.generatePasswordHash(hash, "s3cret")));

            Service service = context.getBean(Service.class);
            // With no tenant context, the guard throws, and call prints that exception's simple
            // class name in place of a result.
            System.out.println("@WithTenant without context: " + call(service));
            // Loading a tenant context here is what makes the next guarded call succeed.
            TenantContext.setup().load(UUID.randomUUID(), "org.postgresql.Driver", "jdbc:postgresql://localhost:5432/app",
                    "tenant_a", "tenant_a", null, "public", "parking", "parking");
            System.out.println("@WithTenant with context: " + call(service));
            // Clears the tenant context so it does not outlive the example.
            TenantContext.cleanup();
        }
    }

    // Turns a runtime exception from the guarded call into its simple class name, so main can
    // print both outcomes in the same form.
    private static String call(Service service) {
        try {
            return service.work();
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName();
        }
    }
}
