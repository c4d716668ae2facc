package com.lanrilia.framework.utils.multitenancy;

import com.lanrilia.framework.utils.multitenancy.exceptions.TenantException;

import java.io.Serial;

/**
 *
 * This exception is used when an attempt to add a tenant in an already instanciated tenant context
 *
*/
public class TenantContextAlreadyInitializedException extends TenantException {

    /**
     * A fixed serial version keeps serialized instances readable after this class is recompiled.
     */
    @Serial
    private static final long serialVersionUID = 529015782593914650L;
}
