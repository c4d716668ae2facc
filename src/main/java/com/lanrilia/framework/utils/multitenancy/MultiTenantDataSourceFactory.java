package com.lanrilia.framework.utils.multitenancy;

import javax.sql.DataSource;

/**
 *
 * The Interface for the datasource factory
 *
 */
public interface MultiTenantDataSourceFactory {
    /**
     * Create a new datasource from the current context and database configuration
     *
     * @param poolName Pool name
     * @param driverClassName DatabaseDriver class name
     * @param url DatabaseUrl
     * @param schema Default schema can be null
     * @param userName User name
     * @param password Password
     * @param tenantMinPoolSize Minimum desired pool size for a tenant
     * @param tenantMaxPoolSize Maximum desired pool size for a tenant
     * @param idleTimeout Canonical value for idle timeout
     * @return A new datasource
     */
    DataSource openDataSource(String poolName, String driverClassName, String url, String schema, String userName, String password, Integer tenantMinPoolSize, Integer tenantMaxPoolSize, Integer idleTimeout);

}
