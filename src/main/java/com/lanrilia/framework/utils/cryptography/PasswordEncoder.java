/*
 * Contract for encoding raw passwords and checking a raw password against an encoded one.
 */
package com.lanrilia.framework.utils.cryptography;

public interface PasswordEncoder {

	String encode(CharSequence rawPassword);
	
	boolean matches(CharSequence rawPassword, String encodedPassword);
}
