/*
 * Reads the tests' database connection settings from environment variables once, when the class
 * loads. A variable that is unset, or set but blank, falls back to a local default.
 */
package com.lanrilia.framework.utils;

/**
 * The tests' PostgreSQL database, from the settings that the README names.
 */
public final class TestDatabase {

    public static final String URL = setting("TEST_DB_URL", "jdbc:postgresql://localhost:5432/lanrilia_test");
    public static final String USER = setting("TEST_DB_USER", "lanrilia_test");
    public static final String PASSWORD = setting("TEST_DB_PASSWORD", "lanrilia_test");

    private TestDatabase() {
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.isBlank() ? defaultValue : value;
    }
}
