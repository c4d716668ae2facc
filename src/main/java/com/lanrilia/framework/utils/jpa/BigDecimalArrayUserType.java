/*
 * Stores a BigDecimal[] in a SQL ARRAY column through JDBC. nullSafeSet builds a driver array with
 * element type "numeric" from the statement's connection, and nullSafeGet casts the driver's array
 * back to BigDecimal[]. A null array and SQL NULL map to each other in both directions. Equality
 * and hashing compare elements, deepCopy clones the array, and the cached form is the array
 * itself.
 */
package com.lanrilia.framework.utils.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * A user type for persisting array of BigDecimal
 */
public class BigDecimalArrayUserType implements UserType<BigDecimal[]> {

	private static final int SQL_TYPE = Types.ARRAY;

	@Override
	public int getSqlType() {
		return SQL_TYPE;
	}

	@Override
	public Class<BigDecimal[]> returnedClass() {
		return BigDecimal[].class;
	}

	@Override
	public int hashCode(final BigDecimal[] x) throws HibernateException {
		return x == null ? 0 : Arrays.hashCode(x);
	}

	@Override
	public boolean equals(final BigDecimal[] x, final BigDecimal[] y) throws HibernateException {

		// The same reference, including both null, is equal; exactly one null is not; otherwise
		// elements are compared pairwise.
		if (x == y) {
			return true;

		} else if (x == null || y == null) {
			return false;

		} else {
			return Arrays.equals(x, y);
		}
	}

	@Override
	public BigDecimal[] nullSafeGet(final ResultSet resultSet,
			final int position,
			final SharedSessionContractImplementor session,
			final Object owner) throws HibernateException, SQLException {

		BigDecimal[] result = null;

		Array value = resultSet.getArray(position);

		// The cast relies on the driver returning BigDecimal elements for this column; any other
		// element class throws ClassCastException.
		BigDecimal[] array = value == null ? null : (BigDecimal[]) value.getArray();

		// wasNull reports on the getArray call just made, so an SQL NULL column yields null.
		if (!resultSet.wasNull()) {
			result = array;
		}

		return result;
	}

	@Override
	public void nullSafeSet(final PreparedStatement statement,
			final BigDecimal[] value,
			final int index,
			final SharedSessionContractImplementor session) throws HibernateException, SQLException {

		Connection connection = statement.getConnection();

		if (value == null) {
			statement.setNull(index, SQL_TYPE);

		} else {

			// The type name is passed to the driver unchanged, so the driver must accept "numeric"
			// as an array element type.
			Array array = connection.createArrayOf("numeric", value);
			statement.setArray(index, array);
		}
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(final BigDecimal[] value) throws HibernateException {
		return value;
	}

	@Override
	public BigDecimal[] assemble(final Serializable cached, final Object owner) throws HibernateException {
		return (BigDecimal[]) cached;
	}

	@Override
	public BigDecimal[] deepCopy(final BigDecimal[] value) throws HibernateException {
		// The clone is shallow, but BigDecimal is immutable, so sharing the elements is harmless.
		return value == null ? null : value.clone();
	}

	@Override
	public BigDecimal[] replace(final BigDecimal[] original, final BigDecimal[] target, final Object owner)
			throws HibernateException {
		// Returns the original array itself; unlike the Boolean and LocalTime types, no copy is
		// made here.
		return original;
	}
}
