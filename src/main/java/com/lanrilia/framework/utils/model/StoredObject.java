package com.lanrilia.framework.utils.model;

import java.util.UUID;

/**
 *
 *  This interface is used by DAO who needs a class to be uniquely identifiable
 *
 */
public interface StoredObject {
    /**
     * Identifier DAOs use to tell stored instances apart.
     */
    UUID getUuid();
}
