package com.lanrilia.framework.utils.jpa;

/**
 * Interface for enums configured in {@link AbstractPersistentEnumUserType}
 * or {@link AbstractPersistentEnumSetUserType}
 */
public interface PersistentEnum {

	/**
	 * Return a unique positive identifier for the current enum value.<br>
	 * In {@link AbstractPersistentEnumSetUserType} it is used as a bit position in a BIT-MASK (/!\ max 64)
	 */
	short getPersistentId();
}
