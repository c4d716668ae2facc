/*
 * Holds the JSON media type string as one shared constant.
 */
package com.lanrilia.framework.utils.content;

public class ContentType {

	public static final String APPLICATION_JSON = "application/json";	
}
