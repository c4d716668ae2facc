/*
 * Marker subtype of TenantException with no message or cause, so callers can catch it on its own.
 */
package com.lanrilia.framework.utils.multitenancy.exceptions;

@SuppressWarnings("unused")
public class TenantNotReadyException extends TenantException {
    private static final long serialVersionUID = 4961955750478576129L;

    public TenantNotReadyException() {
        super();
    }
}
