/*
 * Maps an EnumSet of a PersistentEnum type to one BIGINT bit mask for Hibernate. The constructor
 * resolves the enum class from the subclass's generic argument and rejects it unless every
 * constant has a distinct, strictly positive persistent id. nullSafeSet then ORs one bit per
 * member, and nullSafeGet tests each constant's bit to rebuild the set. A persistent id n owns bit
 * n-1, so ids 1 and 3 together give mask 5. A null set and SQL NULL map to each other, while mask
 * 0 reads back as an empty, non-null set.
 */
package com.lanrilia.framework.utils.jpa;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.EnumSet;
import java.util.Objects;
import java.util.stream.Stream;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.springframework.core.GenericTypeResolver;

/**
 * A user type for a set of persistent enums implementing {@link PersistentEnum}
 *
 * <p>
 * Same as {@link AbstractPersistentEnumUserType} but the enum values are
 * aggregated in a BIT-MASK <b>in database</b>
 * </p>
 *
 * @param <T> The enum type
 */
public abstract class AbstractPersistentEnumSetUserType<T extends Enum<T>> implements UserType<EnumSet<T>> {

    /** Persisted enum class type. */
    private final Class<T> persistedEnumClass;

    @Override
    public int getSqlType() {

        return Types.BIGINT;
    }

    @Override
    public final Class returnedClass() {

        return EnumSet.class;
    }

    /**
     * if inheritance was used for enum it is possible that
     * {@link Class#getEnumConstants()} returns null
     */
    protected AbstractPersistentEnumSetUserType() {

        // Resolves T from the concrete subclass, e.g. a class extending
        // AbstractPersistentEnumSetUserType<MyEnum>; if T is not fixed there the result is null
        // and the check below throws.
        Class<?> enumClass = GenericTypeResolver.resolveTypeArgument(getClass(),
                AbstractPersistentEnumSetUserType.class);

        this.persistedEnumClass = (Class<T>) enumClass;

        if (enumClass == null || !Enum.class.isAssignableFrom(enumClass)
                || !PersistentEnum.class.isAssignableFrom(enumClass)) {

            throw new IllegalArgumentException(String.format(
                    "A PersistentEnumUserType must be used to persist an enum class that implements PersistentEnum "
                            + "interface. The class \"%s\" is not configured "
                            + "properly, it tried to persist the class \"%s\". Please read the javadoc in the "
                            + "PersistentEnum interface.",
                    getClass().getName(), String.valueOf(enumClass)));
        }

        T[] enumConstants = (T[]) enumClass.getEnumConstants();

        if (enumConstants == null || enumConstants.length == 0) {

            throw new IllegalArgumentException(
                    String.format("getEnumConstants() returned null or empty array for enum class \"%s\"",
                            enumClass.getName()));
        }

        // Every id must be at least 1, zero included in the rejection, because id n is turned into
        // bit n-1 by the shifts below.
        boolean positiveIds = Stream.of(enumConstants)
                .allMatch(persistentEnum -> ((PersistentEnum) persistentEnum).getPersistentId() > 0);

        if (!positiveIds) {

            throw new IllegalArgumentException(String.format(
                    "Persistent enum class \"%s\" has negative ids ! Make sure "
                            + "getPersistentId() returns a positive integer for each value in your enum",
                    enumClass.getName()));
        }

        // Two constants with the same id would share one bit and could not be told apart when read
        // back, so duplicates are refused here.
        long distinctIds = Stream.of(enumConstants)
                .mapToInt(persistentEnum -> ((PersistentEnum) persistentEnum).getPersistentId())
                .distinct().count();

        if (distinctIds != enumConstants.length) {

            throw new IllegalArgumentException(String.format(
                    "Persistent enum class \"%s\" has duplicate ids ! Make sure "
                            + "getPersistentId() returns a distinct integer for each value in your enum",
                    enumClass.getName()));
        }
    }

    @Override
    public EnumSet<T> assemble(Serializable cached, Object owner) throws HibernateException {
        return (EnumSet<T>) cached;
    }

    @Override
    public EnumSet<T> deepCopy(EnumSet<T> value) throws HibernateException {
        // EnumSet.copyOf of another EnumSet also works when the set is empty, because it takes the
        // element type from its argument. NULL stays null.
        return value == null ? null : EnumSet.copyOf(value);
    }

    @Override
    public Serializable disassemble(EnumSet<T> value) throws HibernateException {
        return value;
    }

    @Override
    public boolean equals(EnumSet<T> x, EnumSet<T> y) throws HibernateException {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(EnumSet<T> x) throws HibernateException {
        return x == null ? 0 : x.hashCode();
    }

    @Override
    public boolean isMutable() {
        // An EnumSet can be changed in place, so Hibernate must keep a snapshot to see it dirty.
        return true;
    }

    @Override
    public EnumSet<T> nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner)
            throws HibernateException, SQLException {

        // getLong gives 0 for SQL NULL, so only wasNull separates a NULL column from a stored
        // empty set.
        long mask = rs.getLong(position);

        if (rs.wasNull()) {
            return null;
        }

        EnumSet<T> enumSet = EnumSet.noneOf(persistedEnumClass);

        // Mask 0 skips the loop and returns the empty set created above.
        if (mask != 0) {

            for (T oneValue : persistedEnumClass.getEnumConstants()) {

                // Subtraction binds tighter than the shift, so id 3 gives 1L << 2 = 4; with mask 5
                // (binary 101) the constants with ids 1 and 3 are added and id 2 is not, and bits
                // matching no constant are ignored.
                long bit = 1L << PersistentEnum.class.cast(oneValue).getPersistentId() - 1;

                if ((mask & bit) == bit) {
                    enumSet.add(oneValue);
                }
            }
        }

        return enumSet;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, EnumSet<T> value, int index, SharedSessionContractImplementor session)
            throws HibernateException, SQLException {

        if (value == null) {

            st.setNull(index, Types.BIGINT);
        } else {

            long mask = 0L;

            for (T oneValue : value) {

                // Same id-to-bit rule as nullSafeGet, so a set holding ids 1 and 3 is written as
                // 5, and an empty set is written as 0, not NULL.
                mask |= 1L << PersistentEnum.class.cast(oneValue).getPersistentId() - 1;
            }

            st.setLong(index, mask);
        }
    }

    @Override
    public EnumSet<T> replace(EnumSet<T> original, EnumSet<T> target, Object owner) throws HibernateException {
        // Hands back the original set itself, not a deepCopy of it.
        return original;
    }
}
