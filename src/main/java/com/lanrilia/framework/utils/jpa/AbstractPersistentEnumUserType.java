/*
 * Maps a single PersistentEnum constant to its short persistent id in a SMALLINT column for
 * Hibernate. The constructor resolves the enum class from the subclass's generic argument,
 * requires distinct strictly positive ids, and builds an id-to-constant map. nullSafeGet uses that
 * map to turn a stored id back into a constant, and nullSafeSet writes the constant's id. Enum
 * constants are singletons, so values are treated as immutable, copies are the same reference and
 * equality is identity.
 */
package com.lanrilia.framework.utils.jpa;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.springframework.core.GenericTypeResolver;

/**
 * Base class for UserType of PersistentEnum.<br>
 * The enum value is stored as its persistent id (SMALLINT) in database.
 *
 * @param <T> The enum type
 */
public abstract class AbstractPersistentEnumUserType<T extends Enum<T>> implements UserType<Enum<T>> {

	/**
	 * Persisted enum class type
	 */
	private final Class<Enum<T>> persistedEnumClass;

	/**
	 * Cached enum values
	 */
	private final Map<Short, T> cachedEnumValues;

	@Override
	public int getSqlType() {

		return Types.SMALLINT;
	}

	/**
	 * if inheritance was used for enum it is possible that
	 * {@link Class#getEnumConstants()} returns null
	 */
	protected AbstractPersistentEnumUserType() {

		// Resolves T from the concrete subclass's declaration; if T is not fixed there the result
		// is null and the check below throws.
		Class<?> enumClass = GenericTypeResolver.resolveTypeArgument(getClass(), AbstractPersistentEnumUserType.class);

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

			throw new IllegalArgumentException(String.format("getEnumConstants() returned null or empty array for enum class \"%s\"", enumClass.getName()));
		}

		// Ids must be at least 1, so zero fails this check as well as negatives.
		boolean positiveIds = Stream.of(enumConstants)
				.allMatch(persistentEnum -> ((PersistentEnum) persistentEnum).getPersistentId() > 0);

		if (!positiveIds) {

			throw new IllegalArgumentException(String.format(
					"Persistent enum class \"%s\" has negative ids ! Make sure "
							+ "getPersistentId() returns a positive integer for each value in your enum",
					enumClass.getName()));
		}

		// Duplicates are refused before the map is built, since two constants under one id could
		// not both be found by nullSafeGet.
		long distinctIds = Stream.of(enumConstants)
				.mapToInt(persistentEnum -> ((PersistentEnum) persistentEnum).getPersistentId())
				.distinct().count();

		if (distinctIds != enumConstants.length) {

			throw new IllegalArgumentException(String.format(
					"Persistent enum class \"%s\" has duplicate ids ! Make sure "
							+ "getPersistentId() returns a distinct integer for each value in your enum",
					enumClass.getName()));
		}

		// Fields are set only after every check has passed.
		this.persistedEnumClass = (Class<Enum<T>>) enumClass;
		// getPersistentId returns short, so keys box to Short and match the boxed short read in
		// nullSafeGet; a constant with id 2 is stored under key 2.
		this.cachedEnumValues =
				Stream.of(enumConstants).collect(Collectors.toMap(e -> ((PersistentEnum) e).getPersistentId(), e -> e));
	}

	@Override
	public final Class<Enum<T>> returnedClass() {

		return this.persistedEnumClass;
	}

	@Override
	public Enum<T> assemble(Serializable cached, Object owner) throws HibernateException {
		return (Enum<T>) cached;
	}

	@Override
	public Enum<T> deepCopy(Enum<T> value) throws HibernateException {
		return value;
	}

	@Override
	public Serializable disassemble(Enum<T> value) throws HibernateException {
		return value;
	}

	@Override
	public boolean equals(Enum<T> x, Enum<T> y) throws HibernateException {
		// Identity comparison is enough because each enum constant exists exactly once.
		return x == y;
	}

	@Override
	public int hashCode(Enum<T> x) throws HibernateException {
		return x == null ? 0 : x.hashCode();
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Enum<T> nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {

		// getShort gives 0 for SQL NULL, so wasNull decides; a real 0 could never match since the
		// constructor requires ids above zero.
		final short id = rs.getShort(position);

		if (rs.wasNull()) {

			return null;
		}

		T enumValue = this.cachedEnumValues.get(id);

		// A stored id with no matching constant, such as 7 when ids run 1 to 3, throws instead of
		// reading as null.
		if (enumValue == null) {

			throw new IllegalStateException(String.format("Unknown id %d for enum %s", id, this.persistedEnumClass));
		}

		return enumValue;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Enum<T> value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {

		if (value == null) {

			st.setNull(index, Types.SMALLINT);
		} else {

			st.setShort(index, PersistentEnum.class.cast(value).getPersistentId());
		}
	}

	@Override
	public Enum<T> replace(Enum<T> original, Enum<T> target, Object owner) throws HibernateException {
		return original;
	}
}
