/*
 * Stores a Boolean[] in a SQL ARRAY column through JDBC. nullSafeSet builds a driver array with
 * element type "boolean", and nullSafeGet casts the driver's array back to Boolean[]. A null array
 * and SQL NULL map to each other in both directions. Equality and hashing are element-wise,
 * deepCopy clones the array, and replace hands out a clone so the target does not share the
 * original's array.
 */
package com.lanrilia.framework.utils.jpa;

import java.io.Serializable;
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
 * A user type for persisting array of boolean
 */
public class BooleanArrayUserType implements UserType<Boolean[]> {

	private static final int SQL_TYPE = Types.ARRAY;

	@Override
	public int getSqlType() {
		return SQL_TYPE;
	}

	@Override
	public Class<Boolean[]> returnedClass() {
		return Boolean[].class;
	}

	@Override
	public int hashCode(final Boolean[] x) throws HibernateException {
		return x == null ? 0 : Arrays.hashCode(x);
	}

	@Override
	public boolean equals(final Boolean[] x, final Boolean[] y) throws HibernateException {

		// The same reference, including both null, is equal; exactly one null is not; otherwise
		// elements are compared pairwise, null elements included.
		if (x == y) {
			return true;

		} else if (x == null || y == null) {
			return false;

		} else {
			return Arrays.equals(x, y);
		}
	}

	@Override
	public Boolean[] nullSafeGet(final ResultSet resultSet,
			final int position,
			final SharedSessionContractImplementor session,
			final Object owner) throws HibernateException, SQLException {

		Boolean[] result = null;

		Array value = resultSet.getArray(position);

		// The cast relies on the driver returning Boolean elements; another element class throws
		// ClassCastException.
		Boolean[] array = value == null ? null : (Boolean[]) value.getArray();

		// wasNull refers to the getArray call, so an SQL NULL column gives null.
		if (!resultSet.wasNull()) {
			result = array;
		}

		return result;
	}

	@Override
	public void nullSafeSet(final PreparedStatement statement,
			final Boolean[] value,
			final int index,
			final SharedSessionContractImplementor session) throws HibernateException, SQLException {

		Connection connection = statement.getConnection();

		if (value == null) {
			statement.setNull(index, SQL_TYPE);

		} else {

			// "boolean" is passed to the driver as the element type name; null elements are handed
			// over as they are.
			Array array = connection.createArrayOf("boolean", value);
			statement.setArray(index, array);
		}
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(final Boolean[] value) throws HibernateException {
		return value;
	}

	@Override
	public Boolean[] assemble(final Serializable cached, final Object owner) throws HibernateException {
		return (Boolean[]) cached;
	}

	@Override
	public Boolean[] deepCopy(final Boolean[] value) throws HibernateException {
		// A shallow clone is enough, as Boolean values are immutable.
		return value == null ? null : value.clone();
	}

	@Override
	public Boolean[] replace(final Boolean[] original, final Boolean[] target, final Object owner)
			throws HibernateException {
		// Copies through deepCopy, so the merged entity gets its own array and a null original
		// stays null.
		return deepCopy(original);
	}
}
