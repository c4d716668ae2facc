package com.phoenixsoftware.jpa;

import com.lanrilia.framework.utils.jpa.PersistentEnum;
import com.phoenixsoftware.jpa.UserTypeEntity.Level;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

/**
 * Two enum fields that PersistentEnumTestHelper must report; never given to Hibernate.
 */
@Entity
public class MisconfiguredEntity {

    public enum Size implements PersistentEnum {
        SMALL;

        @Override
        public short getPersistentId() {
            return 1;
        }
    }

    @Id
    public Long id;

    @Enumerated(EnumType.ORDINAL)
    public Level withEnumerated;

    public Size withoutUserType;
}
