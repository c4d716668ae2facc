package com.lanrilia.framework.utils.multitenancy;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class HikariMultiTenantDataSourceFactory implements MultiTenantDataSourceFactory {

    /**
     * Create a new hikari datasource from the current context and database configuration
     *
     * @param poolName pool name
     * @param driverClassName DatabaseDriver class name
     * @param url DatabaseUrl
     * @param userName User name
     * @param password Password
     * @param tenantMinPoolSize Minimum desired pool size for a tenant
     * @param tenantMaxPoolSize Maximum desired pool size for a tenant
     * @param idleTimeout Canonical value for idle timeout
     * @return A new datasource
     */
    @Override
    public DataSource openDataSource(String poolName, String driverClassName, String url, String schema, String userName, String password, Integer tenantMinPoolSize, Integer tenantMaxPoolSize, Integer idleTimeout) {
        // Each call builds a separate pool with its own connections; closing it is the caller's
        // job.
        HikariConfig hikariConfig =  new HikariConfig();

        hikariConfig.setPoolName(poolName);
        hikariConfig.setDriverClassName(driverClassName);
        hikariConfig.setJdbcUrl(url);
        hikariConfig.setUsername(userName);
        hikariConfig.setPassword(password);
        // Null arguments here and below leave the Hikari defaults untouched.
        if (schema != null) hikariConfig.setSchema(schema);

        if (tenantMinPoolSize != null) hikariConfig.setMinimumIdle(tenantMinPoolSize);
        if (tenantMaxPoolSize != null) hikariConfig.setMaximumPoolSize(tenantMaxPoolSize);
        // Hikari reads this value as milliseconds.
        if (idleTimeout!=null) hikariConfig.setIdleTimeout(idleTimeout);

        return new HikariDataSource(hikariConfig);
    }

}
