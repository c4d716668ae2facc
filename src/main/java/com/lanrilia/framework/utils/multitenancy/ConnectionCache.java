package com.lanrilia.framework.utils.multitenancy;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Holds one pool per database URL, plus the parking pool, which shares that map when the URLs
 * match.
 */
@Service
public class ConnectionCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionCache.class);

    @Resource
    private MultiTenantDataSourceFactory dataSourceFactory;

    private String parkingDriverClass = null;
    private String parkingSchema = null;
    private String parkingUrl = null;
    private String parkingUser = null;
    private String parkingPassword = null;
    private Integer tenantMinPoolSize = null;
    /**
     * The constructor overwrites these values; a null passed there leaves the pool factory's own
     * default in place.
     */
    private Integer tenantMaxPoolSize = 5;
    private Integer idleTimeout = null;

    private DataSource parkingDataSource = null;
    /**
     * Keyed by URL only, so the first tenant to reach a URL fixes that pool's name and parking
     * credentials for every later tenant on it. Access is guarded by synchronizing on the map
     * itself.
     */
    private Map<String,DataSource> dataSourceByUrl = new HashMap<>();

    /**
     * @param parkingDriverClass database driver class name
     * @param parkingUrl jdbc url
     * @param parkingSchema default schema, can be null
     * @param parkingUser default user
     * @param parkingPassword default password
     * @param tenantMinPoolSize Minimum desired pool size for a tenant
     * @param tenantMaxPoolSize Maximum desired pool size for a tenant
     * @param idleTimeout Canonical value for idle timeout
     */
    public ConnectionCache(String parkingDriverClass, String parkingUrl, String parkingSchema, String parkingUser, String parkingPassword, Integer tenantMinPoolSize, Integer tenantMaxPoolSize, Integer idleTimeout) {
        this.parkingDriverClass = parkingDriverClass;
        this.parkingUrl = parkingUrl;
        this.parkingSchema = parkingSchema;
        this.parkingUser = parkingUser;
        this.parkingPassword = parkingPassword;
        this.tenantMinPoolSize = tenantMinPoolSize;
        this.tenantMaxPoolSize = tenantMaxPoolSize;
        this.idleTimeout = idleTimeout;
    }

    /**
     * Retrieve the connection of the parking area
     * 
     * @return The connection, null if not exists
     */
    public Connection getParkingConnection() throws SQLException {
        // Returns null only when the factory gave no pool.
        DataSource ds = openDefaultDataSource();
        if (ds!=null) return ds.getConnection();
        return null;
    }

    /**
     * Release the connection to the parking zone, close it
     * 
     * @param connection The connection to be released and closed
     */
    public void releaseConnection(Connection connection) throws SQLException {
        TenantContext context = TenantContext.getInstance();

        // Restores the parking search path and drops the tenant role before close hands the
        // connection back to its pool, so the next borrower starts from parking state. The
        // connection goes back even when a reset fails.
        try (Statement statement = connection.createStatement()) {
            // A non-blank parking schema from the thread's context takes precedence over the
            // configured one.
            if (context != null && StringUtils.isNotBlank(context.getDatabaseParkingSchema())) {
                LOGGER.debug("Set search path to [{}]", context.getDatabaseParkingSchema());
                statement.execute("SET search_path TO " + quoteLiteral(context.getDatabaseParkingSchema()) + ";");
            } else {
                LOGGER.debug("Set search path to [{}]", parkingSchema);
                statement.execute("SET search_path TO " + (parkingSchema == null ? "DEFAULT" : quoteLiteral(parkingSchema)) + ";");
            }

            LOGGER.debug("Reset role");
            statement.execute("RESET ROLE;");
        } finally {
            connection.close();
        }
    }

    /**
     * get the connection of the current tenant, with search path and role set for that tenant
     * 
     * @return The connection to the current tenant context
     */
    public Connection getCurrentTenantConnection() throws SQLException {
        LOGGER.debug("Get current tenant transaction...");

        TenantContext context = TenantContext.getInstance();
        DataSource ds;

        // Lookup and creation share one lock so two threads cannot open two pools for the same
        // URL; opening a pool blocks other callers meanwhile.
        synchronized (dataSourceByUrl) {
            ds = dataSourceByUrl.get(context.getDatabaseUrl());
            if (ds == null) {
                // use the parking settings in case of null
                String currentParkingSchema = Optional.ofNullable(context.getDatabaseParkingSchema()).orElse(parkingSchema);
                String currentParkingUsername = Optional.ofNullable(context.getDatabaseParkingUsername()).orElse(parkingUser);
                String currentParkingPassword = Optional.ofNullable(context.getDatabaseParkingPassword()).orElse(parkingPassword);

                LOGGER.debug("Open new datasource: url[{}], schema=[{}], currentParkingUsername=[{}]", context.getDatabaseUrl(), context.getDatabaseParkingSchema(), context.getDatabaseParkingUsername());
                // The pool is named after the tenant schema, or the tenant UUID string when the
                // schema is null. It logs in with parking credentials, and the tenant identity is
                // applied per connection below.
                ds = dataSourceFactory.openDataSource(Optional.ofNullable(context.getDatabaseSchema()).orElse(context.getUuid().toString()),
                                                          context.getDatabaseDriverClassName(),
                                                          context.getDatabaseUrl(),
                                                          currentParkingSchema,
                                                          currentParkingUsername,
                                                          currentParkingPassword,
                                                          tenantMinPoolSize,
                                                          tenantMaxPoolSize,
                                                          idleTimeout);
                dataSourceByUrl.put(context.getDatabaseUrl(), ds);
            }
        }

        // Pooled connections keep session state from earlier borrowers, so the search path and
        // role are set on every borrow; a connection they fail on goes back to its pool. A null
        // schema gives the server's default search path.
        Connection connection = ds.getConnection();
        try (Statement statement = connection.createStatement()) {
            LOGGER.debug("Set search path to [{}] and role to [{}]", context.getDatabaseSchema(), context.getDatabaseUsername());
            statement.execute("SET search_path TO " + (context.getDatabaseSchema() == null ? "DEFAULT" : quoteLiteral(context.getDatabaseSchema())) + ";");
            statement.execute("SET ROLE TO " + quoteLiteral(context.getDatabaseUsername()) + ";");
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
        return connection;
    }

    // Wraps a value as a SQL string literal, doubling embedded quotes
    private static String quoteLiteral(String value) {
        // Example: O'Neil becomes 'O''Neil'. A null value becomes the text 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Locks this object and then the map. Other code takes only the map lock, so keep this order
     * when adding locking.
     */
    private synchronized DataSource openDefaultDataSource() {
        if (parkingDataSource != null) return parkingDataSource;

        synchronized (dataSourceByUrl) {
            // Reuses a pool a tenant already opened for the parking URL; otherwise it opens one
            // named after the parking schema.
            parkingDataSource = dataSourceByUrl.computeIfAbsent(parkingUrl, url-> {
                LOGGER.debug("Opening DEFAULT DATASOURCE for [{}]", url);
                return dataSourceFactory.openDataSource(parkingSchema,
                        parkingDriverClass,
                        url,
                        parkingSchema,
                        parkingUser,
                        parkingPassword,
                        tenantMinPoolSize,
                        tenantMaxPoolSize,
                        idleTimeout);
            });
        }

        return parkingDataSource;
    }
}
