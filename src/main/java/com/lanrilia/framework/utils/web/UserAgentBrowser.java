package com.lanrilia.framework.utils.web;

/**
 * Enumeratore dei tipi di browser supportati.
 * 
 */
public enum UserAgentBrowser {
	/**
	 * Browser sconosciuto.
	 */
	UNKNOWN, // Sconosciuto
	/**
	 * Microsoft Internet Explorer.
	 */
	MSIE,	// Microsoft Internet Explorer
	/**
	 * Microsoft Edge.
	 */
	EDGE,	// Edge
	/**
	 * Mozilla Firefox
	 */
	FIREFOX, // Firefox
	/**
	 * Google Chrome
	 */
	CHROME, // Chrome
	/**
	 * Google Chrome su iOS
	 */
	CHROME_IOS, // Chrome su ios
	/**
	 * Safari
	 */
	SAFARI, // Safari
	/**
	 * Opera
	 */
	OPERA, // Opera
	/**
	 * Altri browser
	 */
	OTHER; // Altri
}
