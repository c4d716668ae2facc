package com.lanrilia.framework.utils.multitenancy;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;

/**
 * 
 * A simple tenant identifier resolver
 * 
 */
public class DefaultTenantIdentifierResolver implements CurrentTenantIdentifierResolver {

    @Override
    public String resolveCurrentTenantIdentifier() {
        // Returns null when no tenant context is set on this thread or no tenant is loaded in it;
        // otherwise the UUID string the connection provider compares against.
        TenantContext context = TenantContext.getInstance();
        if (context == null || context.getUuid() == null) {
            return null;
        }

        return context.getUuid().toString();
    }

    @Override
    public boolean validateExistingCurrentSessions() {
        return true;
    }
}
