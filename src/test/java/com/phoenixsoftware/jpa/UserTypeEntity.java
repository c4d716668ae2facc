/*
 * Maps one field to each user type in the library: a single enum, an enum set and four array
 * types. Each enum gives its constants a persistent id equal to the ordinal plus one. Each
 * user-type subclass has an empty body and supplies only its enum as the type argument.
 */
package com.phoenixsoftware.jpa;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.EnumSet;

import org.hibernate.annotations.Type;

import com.lanrilia.framework.utils.jpa.AbstractPersistentEnumSetUserType;
import com.lanrilia.framework.utils.jpa.AbstractPersistentEnumUserType;
import com.lanrilia.framework.utils.jpa.BigDecimalArrayUserType;
import com.lanrilia.framework.utils.jpa.BooleanArrayUserType;
import com.lanrilia.framework.utils.jpa.LocalTimeArrayUserType;
import com.lanrilia.framework.utils.jpa.LongArrayUserType;
import com.lanrilia.framework.utils.jpa.PersistentEnum;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Converts;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * An entity mapped with all the library's user types; its enum is set up as PersistentEnumTestHelper
 * expects.
 */
@Entity
public class UserTypeEntity {

    public enum Level implements PersistentEnum {
        LOW, HIGH;

        @Override
        public short getPersistentId() {
            // Ids start at 1, so LOW is 1 and HIGH is 2; MisconfiguredEntity's enum with an id of
            // zero is a case the helper reports.
            return (short) (ordinal() + 1);
        }

        public static class LevelUserType extends AbstractPersistentEnumUserType<Level> {
        }
    }

    public enum Flag implements PersistentEnum {
        A, B, C;

        @Override
        public short getPersistentId() {
            return (short) (ordinal() + 1);
        }

        /**
         * Stores an EnumSet of Flag, whose ids are 1, 2 and 3.
         */
        public static class FlagSetUserType extends AbstractPersistentEnumSetUserType<Flag> {
        }
    }

    /**
     * A holder class whose only role is to carry the converter annotation for LevelUserType.
     */
    @Converts(@Convert(converter = Level.LevelUserType.class))
    public static class TypeDefs {
    }

    @Id
    public Long id;

    @Type(Level.LevelUserType.class)
    public Level level;

    @Type(Flag.FlagSetUserType.class)
    public EnumSet<Flag> flags;

    /**
     * columnDefinition fixes the SQL array column type for the generated schema, and each array
     * field pairs its Java element type with the matching column type.
     */
    @Type(LongArrayUserType.class)
    @Column(columnDefinition = "bigint[]")
    public Long[] longs;

    @Type(BooleanArrayUserType.class)
    @Column(columnDefinition = "boolean[]")
    public Boolean[] booleans;

    @Type(BigDecimalArrayUserType.class)
    @Column(columnDefinition = "numeric[]")
    public BigDecimal[] decimals;

    @Type(LocalTimeArrayUserType.class)
    @Column(columnDefinition = "time[]")
    public LocalTime[] times;
}
