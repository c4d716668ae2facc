/*
 * Holds the current tenant's database settings in a per-thread slot. setup creates or reuses the
 * calling thread's instance, getInstance reads it and returns null before setup or after cleanup,
 * and cleanup removes it. load fills every field and clears any push. push swaps in another
 * identity, URL, schema and credentials while saving the previous ones, and pop restores them.
 * Only one level is saved, and the driver class and parking settings are never swapped.
 */
package com.lanrilia.framework.utils.multitenancy;

import java.util.UUID;

/**
 *
 * This is the tenant context. It is a per-thread identifier of the tenant context. It is made to be used in thread pooled application servers.
 *
 *
 */
public class TenantContext {
    /**
     * Each thread sees its own context, and pooled threads keep theirs until cleanup is called.
     */
    private static final ThreadLocal<TenantContext> TENANTS = new ThreadLocal<>();

    public static TenantContext getInstance() {
        return TENANTS.get();
    }

    /**
     * Repeat calls on the same thread return the existing instance with its data, not a fresh one.
     */
    public static TenantContext setup() {
        TenantContext instance = TENANTS.get();
        if (instance != null) return instance;

        instance = new TenantContext();

        TENANTS.set(instance);

        return instance;
    }

    /**
     * Removing the entry makes getInstance return null again, so a reused pooled thread does not
     * carry over the previous request's tenant.
     */
    public static void cleanup() {
        TENANTS.remove();
    }


    // Internal data
    private UUID uuid;
    private String databaseDriverClassName;
    /**
     * ConnectionCache also uses this value as the key that keeps one data source per URL.
     */
    private String databaseUrl;
    private String databaseSchema;
    private String databaseUsername;
    private String databasePassword;
    private String databaseParkingSchema;
    private String databaseParkingUsername;
    private String databaseParkingPassword;

    // Data tracking
    private boolean pushed = false;
    private UUID backupUuid;
    private String backupDatabaseUrl;
    private String backupDatabaseSchema;
    private String backupDatabaseUsername;
    private String backupDatabasePassword;

    /**
     * Set parameters common to all tenants...
     *
     * @param databaseDriverClassName Database driver class name
     * @param databaseUrl Database URL
     * @param databaseParkingSchema Parking schema
     * @param databaseParkingUsername Parking username
     * @param databaseParkingPassword Parking password
     */
    public void load(UUID uuid, String databaseDriverClassName, String databaseUrl, String databaseSchema, String databaseUsername, String databasePassword, String databaseParkingSchema, String databaseParkingUsername, String databaseParkingPassword) {
        // The push flag is cleared without restoring the backups, so a load after push discards
        // the saved values and a later pop does nothing.
        this.pushed = false;

        this.uuid = uuid;
        this.databaseDriverClassName = databaseDriverClassName;
        this.databaseUrl = databaseUrl;
        this.databaseSchema = databaseSchema;
        this.databaseUsername = databaseUsername;
        this.databasePassword = databasePassword;
        this.databaseParkingSchema = databaseParkingSchema;
        this.databaseParkingUsername = databaseParkingUsername;
        this.databaseParkingPassword = databaseParkingPassword;
    }

    public void push(UUID uuid, String databaseUrl, String databaseSchema, String databaseUsername, String databasePassword) {
        // A second push before pop is ignored and keeps the first backup. For example, after
        // load(T), push(A), push(B), tenant A is active, and pop returns to T.
        if (pushed) return;

        pushed = true;

        backupUuid = this.uuid;
        backupDatabaseUrl = this.databaseUrl;
        backupDatabaseSchema = this.databaseSchema;
        backupDatabaseUsername = this.databaseUsername;
        backupDatabasePassword = this.databasePassword;

        this.uuid = uuid;
        this.databaseUrl = databaseUrl;
        this.databaseSchema = databaseSchema;
        this.databaseUsername = databaseUsername;
        this.databasePassword = databasePassword;
    }

    public void pop() {
        // pop without an earlier push does nothing. After pop, the backup fields still hold their
        // values but stay unused until the next push.
        if (!pushed) return;

        pushed = false;
        uuid = backupUuid;
        databaseUrl = backupDatabaseUrl;
        databaseSchema = backupDatabaseSchema;
        databaseUsername = backupDatabaseUsername;
        databasePassword = backupDatabasePassword;
    }

    // Getters and setters -------------------------------------------------------------------------

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Setters change the active values directly. After a push they leave the backups alone, so pop
     * overwrites whatever they set.
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getDatabaseDriverClassName() {
        return databaseDriverClassName;
    }

    public void setDatabaseDriverClassName(String databaseDriverClassName) {
        this.databaseDriverClassName = databaseDriverClassName;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getDatabaseSchema() {
        return databaseSchema;
    }

    public void setDatabaseSchema(String databaseSchema) {
        this.databaseSchema = databaseSchema;
    }

    public String getDatabaseUsername() {
        return databaseUsername;
    }

    public void setDatabaseUsername(String databaseUsername) {
        this.databaseUsername = databaseUsername;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public void setDatabasePassword(String databasePassword) {
        this.databasePassword = databasePassword;
    }

    public String getDatabaseParkingSchema() {
        return databaseParkingSchema;
    }

    public void setDatabaseParkingSchema(String databaseParkingSchema) {
        this.databaseParkingSchema = databaseParkingSchema;
    }

    public String getDatabaseParkingUsername() {
        return databaseParkingUsername;
    }

    public void setDatabaseParkingUsername(String databaseParkingUsername) {
        this.databaseParkingUsername = databaseParkingUsername;
    }

    public String getDatabaseParkingPassword() {
        return databaseParkingPassword;
    }

    public void setDatabaseParkingPassword(String databaseParkingPassword) {
        this.databaseParkingPassword = databaseParkingPassword;
    }
}
