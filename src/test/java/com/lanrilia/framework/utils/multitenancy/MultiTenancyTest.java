/*
 * Runs the multitenancy library end to end against the test PostgreSQL database. Before Spring
 * starts, an admin connection drops and recreates two tenant schemas, each with its own NOLOGIN
 * role, one note row and read grants, plus a parking login role that is granted both tenant roles.
 * The Spring application plugs the library's connection provider and tenant resolver into
 * Hibernate. Each test loads a tenant context, reads through a new EntityManager, and checks which
 * rows, role and search path it got. The context is cleared after every test so none leaks into
 * the next.
 */
package com.lanrilia.framework.utils.multitenancy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.cfg.AvailableSettings;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

import com.lanrilia.framework.utils.TestDatabase;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

/**
 * Two tenants, each a schema and a NOLOGIN role, reached through a parking login role, with the
 * library wired the way a caller wires it.
 */
class MultiTenancyTest {

    static final String DRIVER = "org.postgresql.Driver";
    static final String PARKING = "mt_parking";
    /**
     * These are random for each run; the tests need only that the two differ.
     */
    static final UUID TENANT_A = UUID.randomUUID();
    static final UUID TENANT_B = UUID.randomUUID();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        @Bean
        ConnectionCache connectionCache() {
            // One connection in all, so a tenant's connection is the one later handed back as parking.
            // No parking schema of its own: the server's default search path.
            return new ConnectionCache(DRIVER, TestDatabase.URL, null, PARKING, PARKING, 1, 1, null);
        }

        @Bean
        HikariMultiTenantDataSourceFactory dataSourceFactory() {
            return new HikariMultiTenantDataSourceFactory();
        }

        @Bean
        DefaultMultiTenantConnectionProvider connectionProvider() {
            return new DefaultMultiTenantConnectionProvider();
        }

        /**
         * It hands the provider bean itself to Hibernate, so Hibernate and the tests share one
         * instance. The resolver is created here and is not a bean.
         */
        @Bean
        HibernatePropertiesCustomizer multiTenancy(DefaultMultiTenantConnectionProvider connectionProvider) {
            return properties -> {
                properties.put(AvailableSettings.MULTI_TENANT_CONNECTION_PROVIDER, connectionProvider);
                properties.put(AvailableSettings.MULTI_TENANT_IDENTIFIER_RESOLVER, new DefaultTenantIdentifierResolver());
            };
        }
    }

    private static ConfigurableApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // It connects as the admin user directly, not through Spring, so the roles and schemas
        // exist before the application context starts.
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD);
                Statement statement = connection.createStatement()) {
            // Dropping first lets a run start clean even if an earlier run left objects behind.
            // Schemas go first because a role that still holds privileges on them can't be
            // dropped.
            statement.execute("DROP SCHEMA IF EXISTS mt_tenant_a, mt_tenant_b CASCADE");
            statement.execute("DROP ROLE IF EXISTS mt_tenant_a, mt_tenant_b, mt_parking");
            statement.execute("CREATE ROLE mt_parking LOGIN PASSWORD 'mt_parking'");
            for (String tenant : List.of("mt_tenant_a", "mt_tenant_b")) {
                statement.execute("CREATE ROLE " + tenant + " NOLOGIN");
                // Membership in each tenant role is what lets the parking login act as that role,
                // since a NOLOGIN role can't connect on its own.
                statement.execute("GRANT " + tenant + " TO mt_parking");
                statement.execute("CREATE SCHEMA " + tenant);
                statement.execute("CREATE TABLE " + tenant + ".note (id bigint PRIMARY KEY, text varchar(40))");
                statement.execute("GRANT USAGE ON SCHEMA " + tenant + " TO " + tenant);
                // Tenants get only SELECT, which is enough for the reads below.
                statement.execute("GRANT SELECT ON " + tenant + ".note TO " + tenant);
                try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + tenant + ".note VALUES (?, ?)")) {
                    insert.setLong(1, 1);
                    insert.setString(2, "note of " + tenant);
                    insert.executeUpdate();
                }
            }
        }
        // The datasource settings point Boot at the admin user, and ddl-auto none keeps Hibernate
        // from changing the prepared tables.
        context = new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(
                "spring.main.banner-mode=off",
                "spring.datasource.url=" + TestDatabase.URL,
                "spring.datasource.username=" + TestDatabase.USER,
                "spring.datasource.password=" + TestDatabase.PASSWORD,
                "spring.jpa.hibernate.ddl-auto=none",
                "spring.jpa.open-in-view=false").run();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @AfterEach
    void cleanup() {
        TenantContext.cleanup();
    }

    /**
     * One name serves as both the tenant schema and the tenant user. The parking schema is public,
     * and the parking login is fixed.
     */
    private static void load(UUID uuid, String schema) {
        TenantContext.setup().load(uuid, DRIVER, TestDatabase.URL, schema, schema, null, "public", PARKING, PARKING);
    }

    /** What the current tenant reads: its notes, then current_user and search_path. */
    private static List<Object> read() {
        // A new EntityManager for each read makes Hibernate ask the provider for a connection for
        // whichever tenant is current at that moment.
        EntityManager entityManager = context.getBean(EntityManagerFactory.class).createEntityManager();
        try {
            List<Object> result = new ArrayList<>(entityManager.createQuery("select n.text from Note n", Object.class).getResultList());
            result.add(entityManager.createNativeQuery("select current_user").getSingleResult());
            result.add(entityManager.createNativeQuery("select current_setting('search_path')").getSingleResult());
            return result;
        } finally {
            entityManager.close();
        }
    }

    @Test
    void eachTenantSeesItsOwnRows() throws Exception {
        load(TENANT_A, "mt_tenant_a");
        // Three values come back: the tenant's note, the tenant role as current_user, and its
        // schema as the search_path.
        assertThat(read()).containsExactly("note of mt_tenant_a", "mt_tenant_a", "mt_tenant_a");

        // Pushing B switches the following reads to B, and the pop below brings A back unchanged.
        TenantContext.getInstance().push(TENANT_B, TestDatabase.URL, "mt_tenant_b", "mt_tenant_b", null);
        assertThat(read()).containsExactly("note of mt_tenant_b", "mt_tenant_b", "mt_tenant_b");

        TenantContext.getInstance().pop();
        assertThat(read()).containsExactly("note of mt_tenant_a", "mt_tenant_a", "mt_tenant_a");

        // Loading again replaces the current tenant outright.
        load(TENANT_B, "mt_tenant_b");
        assertThat(read()).containsExactly("note of mt_tenant_b", "mt_tenant_b", "mt_tenant_b");

        // Released connections are back to the parking user and schema.
        TenantContext.cleanup();
        // The only pooled connection, checked after release, is back on the parking login with
        // public as its search path.
        assertThat(parkingState()).containsExactly(PARKING, "public");
    }

    private static List<String> parkingState() throws Exception {
        // It is taken from the cache bean directly, bypassing Hibernate. With a pool of one, it is
        // the same connection the tenant reads used.
        try (Connection parking = context.getBean(ConnectionCache.class).getParkingConnection();
                ResultSet row = parking.createStatement().executeQuery("select current_user, current_setting('search_path')")) {
            row.next();
            return List.of(row.getString(1), row.getString(2));
        }
    }

    @Test
    void noSchemaMeansTheDefaultSearchPath() throws Exception {
        // Neither the tenant nor parking names a schema; "$user" leads the tenant's role to its own.
        TenantContext.setup().load(TENANT_A, DRIVER, TestDatabase.URL, null, "mt_tenant_a", null, null, PARKING, PARKING);
        // With no schema set, search_path stays at PostgreSQL's default. Its "$user" entry finds
        // the mt_tenant_a schema because that schema has the role's name.
        assertThat(read()).containsExactly("note of mt_tenant_a", "mt_tenant_a", "\"$user\", public");

        TenantContext.cleanup();
        // The parking connection shows the same default, since parking names no schema either.
        assertThat(parkingState()).containsExactly(PARKING, "\"$user\", public");
    }

    @Test
    void failedSetsStillHandTheConnectionBack() throws Exception {
        ConnectionCache cache = context.getBean(ConnectionCache.class);
        // No role or schema of this name exists, so fetching the tenant connection fails.
        load(TENANT_A, "mt_missing_role");
        assertThrows(SQLException.class, cache::getCurrentTenantConnection);

        load(TENANT_A, "mt_tenant_a");
        Connection connection = cache.getCurrentTenantConnection();
        // Turning autocommit off keeps the failed statement's transaction open and aborted until
        // the release step.
        connection.setAutoCommit(false);
        assertThrows(SQLException.class, () -> connection.createStatement().execute("select * from missing_table"));
        // The transaction is aborted, so the reset fails.
        assertThrows(SQLException.class, () -> cache.releaseConnection(connection));

        // The pool's only connection is free again.
        assertThat(read()).containsExactly("note of mt_tenant_a", "mt_tenant_a", "mt_tenant_a");
    }

    @Test
    void providerServesOnlyTheCurrentTenant() throws Exception {
        load(TENANT_A, "mt_tenant_a");

        // The provider serves only the tenant that is current; asking for B while A is loaded
        // gives null.
        assertNull(context.getBean(DefaultMultiTenantConnectionProvider.class).getConnection(TENANT_B.toString()));
    }
}
