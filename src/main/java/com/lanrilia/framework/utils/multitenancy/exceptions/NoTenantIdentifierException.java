/*
 * Marker subtype of TenantException with no message or cause, so callers can catch it on its own.
 */
package com.lanrilia.framework.utils.multitenancy.exceptions;

@SuppressWarnings("unused")
public class NoTenantIdentifierException extends TenantException {
    private static final long serialVersionUID = 5620950113226181522L;

    public NoTenantIdentifierException() {
        super();
    }
}
