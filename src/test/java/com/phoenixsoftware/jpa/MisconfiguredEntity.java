package com.phoenixsoftware.jpa;

import com.lanrilia.framework.utils.jpa.AbstractPersistentEnumUserType;
import com.lanrilia.framework.utils.jpa.PersistentEnum;
import com.phoenixsoftware.jpa.UserTypeEntity.Level;

import jakarta.persistence.Convert;
import jakarta.persistence.Converts;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

/**
 * Three enum fields that PersistentEnumTestHelper must report; never given to Hibernate.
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

    /** Set up right in every way but its id of zero. */
    public enum Zero implements PersistentEnum {
        NONE;

        @Override
        public short getPersistentId() {
            return 0;
        }

        public static class ZeroUserType extends AbstractPersistentEnumUserType<Zero> {
        }
    }

    /** LevelUserType is declared on UserTypeEntity too. */
    @Converts({@Convert(converter = Zero.ZeroUserType.class), @Convert(converter = Level.LevelUserType.class)})
    public static class TypeDefs {
    }

    @Id
    public Long id;

    @Enumerated(EnumType.ORDINAL)
    public Level withEnumerated;

    public Size withoutUserType;

    public Zero withZeroId;
}
