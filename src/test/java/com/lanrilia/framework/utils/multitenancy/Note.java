package com.lanrilia.framework.utils.multitenancy;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * A row of the table that each tenant schema of MultiTenancyTest holds.
 */
@Entity
public class Note {

    @Id
    public Long id;

    public String text;
}
