/*
 * Adapts ConnectionCache to Hibernate's multi-tenant connection contract. Tenant-agnostic requests
 * get a parking connection. Tenant requests get a connection prepared for the thread's
 * TenantContext. Both kinds are released through the same path, which resets search path and role
 * and then closes the connection. A tenant connection is handed out only when the requested
 * identifier equals the string form of the current context's UUID.
 */
package com.lanrilia.framework.utils.multitenancy;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.stereotype.Service;

@Service
public class DefaultMultiTenantConnectionProvider implements MultiTenantConnectionProvider {
    private static final long serialVersionUID = -4894000933430261946L;

    @Resource
    private ConnectionCache connectionCache;

    @Override
    public Connection getAnyConnection() throws SQLException {
        return connectionCache.getParkingConnection();
    }

    @Override
    public void releaseAnyConnection(Connection connection) throws SQLException {
        connectionCache.releaseConnection(connection);
    }

    @Override
    public Connection getConnection(String tenantIdentifier) throws SQLException {
        TenantContext context = TenantContext.getInstance();
        // Returns null rather than throwing when no context is set on this thread, or when the
        // identifier names a different tenant from the one loaded.
        if (context == null) {
            return null;
        }

        String uuid = context.getUuid().toString();
        if (!uuid.equals(tenantIdentifier)) {
            return null;
        }

        return connectionCache.getCurrentTenantConnection();
    }

    @Override
    public void releaseConnection(String tenantIdentifier, Connection connection) throws SQLException {
        connectionCache.releaseConnection(connection);
    }

    @Override
    public boolean isUnwrappableAs(Class unwrapType) {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> unwrapType) {
        return null;
    }

    @Override
    public boolean supportsAggressiveRelease() {
        return true;
    }
}
