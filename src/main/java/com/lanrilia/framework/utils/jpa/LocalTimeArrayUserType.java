/*
 * Stores a LocalTime[] in a SQL ARRAY column through JDBC. nullSafeSet builds a driver array with
 * element type "time without time zone". nullSafeGet walks the array's own result set and reads
 * each element as LocalTime, instead of casting the array. A null array and SQL NULL map to each
 * other in both directions. Equality and hashing are element-wise, deepCopy clones the array, and
 * replace returns a clone of the original.
 */
package com.lanrilia.framework.utils.jpa;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * A user type for persisting array of LocalTime
 */
public class LocalTimeArrayUserType implements UserType<LocalTime[]> {

	private static final int SQL_TYPE = Types.ARRAY;

	@Override
	public int getSqlType() {
		return SQL_TYPE;
	}

	@Override
	public Class<LocalTime[]> returnedClass() {
		return LocalTime[].class;
	}

	@Override
	public int hashCode(final LocalTime[] x) throws HibernateException {
		return x == null ? 0 : Arrays.hashCode(x);
	}

	@Override
	public boolean equals(final LocalTime[] x, final LocalTime[] y) throws HibernateException {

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
	public LocalTime[] nullSafeGet(final ResultSet resultSet,
			final int position,
			final SharedSessionContractImplementor session,
			final Object owner) throws HibernateException, SQLException {

		LocalTime[] result = null;

		Array value = resultSet.getArray(position);

		// The driver's array holds java.sql.Time, which drops fractional seconds, so the elements are
		// read from the array's result set (rows of index and value) as LocalTime.
		List<LocalTime> times = new ArrayList<>();
		// For SQL NULL the driver returns no Array, so the list stays empty and is not used.
		if (value != null) {
			// try-with-resources closes the element result set even if a read throws.
			try (ResultSet elements = value.getResultSet()) {
				while (elements.next()) {
					// Column 2 holds the element value, and column 1 holds its index; a null
					// element is added as null, so positions are kept.
					times.add(elements.getObject(2, LocalTime.class));
				}
			}
		}
		// A present but empty SQL array becomes a zero-length array, not null.
		LocalTime[] array = value == null ? null : times.toArray(new LocalTime[0]);

		// wasNull is asked of the outer result set, whose last read was getArray, so the reads on
		// elements do not affect it.
		if (!resultSet.wasNull()) {
			result = array;
		}

		return result;
	}

	@Override
	public void nullSafeSet(final PreparedStatement statement,
			final LocalTime[] value,
			final int index,
			final SharedSessionContractImplementor session) throws HibernateException, SQLException {

		Connection connection = statement.getConnection();

		if (value == null) {
			statement.setNull(index, SQL_TYPE);

		} else {

			// The element type name is passed to the driver unchanged; LocalTime carries no zone,
			// matching a time type without one.
			Array array = connection.createArrayOf("time without time zone", value);
			statement.setArray(index, array);
		}
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(final LocalTime[] value) throws HibernateException {
		return value;
	}

	@Override
	public LocalTime[] assemble(final Serializable cached, final Object owner) throws HibernateException {
		return (LocalTime[]) cached;
	}

	@Override
	public LocalTime[] deepCopy(final LocalTime[] value) throws HibernateException {
		// A shallow clone is enough, as LocalTime is immutable.
		return value == null ? null : value.clone();
	}

	@Override
	public LocalTime[] replace(final LocalTime[] original, final LocalTime[] target, final Object owner)
			throws HibernateException {
		// Copies through deepCopy, so the merged entity gets its own array and a null original
		// stays null.
		return deepCopy(original);
	}
}
