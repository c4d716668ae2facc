/*
 * Marker subtype of TenantException with no message or cause, so callers can catch it on its own.
 */
package com.lanrilia.framework.utils.multitenancy.exceptions;

@SuppressWarnings("unused")
public class NoTenantContextException extends TenantException {
    private static final long serialVersionUID = -7878360134764088197L;

    public NoTenantContextException() {
        super();
    }
}
