/*
 * Base unchecked exception, with no message or cause, that the other tenant exceptions extend.
 */
package com.lanrilia.framework.utils.multitenancy.exceptions;

@SuppressWarnings("unused")
public class TenantException extends RuntimeException {
    private static final long serialVersionUID = 8221195579750600154L;

    public TenantException() {
        super();
    }
}
