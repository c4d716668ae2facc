/*
 * Parses a User-Agent string into a browser type, major and minor version, display name, the
 * Mozilla/ level and a mobile flag, all set once in the constructor and then only read through
 * getters. The constructor upper-cases the string and dispatches to one parse method on the first
 * matching token. Each parse method first calls parseMozilla for the level, then sets the browser
 * and reads the version that follows its own token. Parts that cannot be parsed leave the
 * defaults: UNKNOWN, versions 0, level 4 and empty names.
 */
package com.lanrilia.framework.utils.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility per il recupero delle informazioni dal browser installato sulla
 * macchina client.
 * 
 */
public class UserAgent {
	/**
	 * Kept as received, not upper-cased, so revalidate can compare the exact header text.
	 */
	private String rawValue;

	private UserAgentBrowser browser = UserAgentBrowser.UNKNOWN;

	private int versionLo = 0;

	private int versionHi = 0;

	private int htmlLevel = 4;

	private String browserName = "";

	private String osName = "";

	private String deviceName = "";

	private boolean mobile = false;

	public UserAgent(HttpServletRequest request) {
		this(request.getHeader("User-Agent"));
	}

	public UserAgent(String ua) {
		rawValue = ua;
		// A null string leaves every default in place, so the browser stays UNKNOWN.
		if (ua != null) {
			// MAIUSCOLO
			ua = ua.toUpperCase(Locale.ROOT);

			// Order matters because a string can hold several tokens and only the first match is
			// parsed; for instance one holding both CHROME and SAFARI is treated as Chrome, and
			// one holding EDGE and CHROME as Edge.
			if (ua.contains("MSIE") || ua.contains("IEMOBILE")) {
				parseMsie(ua);
			} else if (ua.contains("EDGE")) {
				parseEdge(ua);
			} else if (ua.contains("FIREFOX")) {
				parseFirefox(ua);
			} else if (ua.contains("CHROME")) {
				parseChrome(ua);
			} else if (ua.contains("CRIOS")) {
				parseChromeIOS(ua);
			} else if (ua.contains("OPERA")) {
				parseOpera(ua);
			} else if (ua.contains("SAFARI")) {
				parseSafari(ua);
			} else if (ua.contains("MOZILLA")) {
				parseMozilla(ua);
			}
		}
	}

	public boolean revalidate(HttpServletRequest request) {
		return revalidate(request.getHeader("User-Agent"));
	}

	/**
	 * Returns true only when both strings are non-null and exactly equal, case included, to the
	 * value this object was built from.
	 */
	public boolean revalidate(String ua) {
		if (ua == null) {
			return false;
		}
		if (rawValue == null) {
			return false;
		}

		return ua.equals(rawValue);
	}

	/**
	 * Restituisce il tipo di browser.
	 * 
	 * @return the browser
	 */
	public UserAgentBrowser getBrowser() {
		return browser;
	}

	/**
	 * Restituisce il numero piu' basso della versione del browser.
	 * 
	 * @return
	 */
	public int getVersionLo() {
		return versionLo;
	}

	/**
	 * Restituisce il numero piu' alto della versione del browser.
	 * 
	 * @return
	 */
	public int getVersionHi() {
		return versionHi;
	}

	/**
	 * Restituisce il valore del <code>Mozilla/{htmlLevel}</code> nello User
	 * Agent.
	 * 
	 * @return
	 */
	public int getHtmlLevel() {
		return htmlLevel;
	}

	/**
	 * Restituisce il nome del browser.
	 * 
	 * @return
	 */
	public String getBrowserName() {
		return browserName;
	}

	/**
	 * Restituisce il nome del device.
	 * 
	 * @return
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Restituisce il nome del sistema operativo.
	 * 
	 * @return
	 */
	public String getOsName() {
		return osName;
	}

	/**
	 * Restituisce <code>true</code> se si tratta di un dispositivo mobile.
	 * 
	 * @return
	 */
	public boolean isMobile() {
		return mobile;
	}

	// Parsificazioni
	/**
	 * Analisi di una stringa che contiene informazioni di Microsoft Internet
	 * Explorer.
	 * 
	 * @param ua
	 */
	private void parseMsie(String ua) {
		parseMozilla(ua);

		browser = UserAgentBrowser.MSIE;
		browserName = "Internet Explorer";
		// MSIE 7. is split by its TRIDENT/ version into compatibility modes of later releases;
		// versionHi stays as set here unless the string also holds IEMOBILE/, whose branch below
		// then overwrites versionHi and appends to the name.
		if (ua.contains("MSIE 7.")) {
			if (ua.contains("TRIDENT/4.0")) {
				versionHi = 8;
				browserName += " 8 COMPATIBILITY MODE";
			} else if (ua.contains("TRIDENT/5.0")) {
				versionHi = 9;
				browserName += " 9 COMPATIBILITY MODE";
			} else if (ua.contains("TRIDENT/6.0")) {
				versionHi = 10;
				browserName += " 10 COMPATIBILITY MODE";
			} else {
				versionHi = 7;
				browserName += " 7";
			}
		}
		if (ua.contains("MSIE 8.")) {
			versionHi = 8;
			browserName += " 8";
		} else if (ua.contains("MSIE 9.")) {
			versionHi = 9;
			browserName += " 9";
		} else if (ua.contains("MSIE 10.")) {
			versionHi = 10;
			browserName += " 10";
		} else if (ua.contains("MSIE 11.")) {
			versionHi = 11;
			browserName += " 11";
		} else if (ua.contains("IEMOBILE/")) {
			// The version runs from just after IEMOBILE/ up to the next space, e.g.
			// "IEMOBILE/10.0; ARM" gives "10.0;". That sets versionHi to 10, but versions[1] is
			// "0;", which is not numeric, so versionLo stays 0; "10" is appended to the name with
			// no space.
			int pos = ua.indexOf("IEMOBILE/") + 9;
			int end = ua.indexOf(" ", pos);
			mobile = true;
			if (end > pos) {
				String[] versions = StringUtils.split(ua.substring(pos, end), ".");
				if (StringUtils.isNumeric(versions[0])) {
					versionHi = Integer.parseInt(versions[0]);
				}
				browserName += versions[0];
				if (versions.length > 1)
					if (StringUtils.isNumeric(versions[1])) {
						versionLo = Integer.parseInt(versions[1]);
					}
			}
		}

	}

	private void parseFirefox(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.FIREFOX;
		browserName = "Firefox";
		int pos = ua.indexOf("FIREFOX/");
		// The version is the text after FIREFOX/ up to the next space, or to the end when none
		// follows; e.g. "FIREFOX/115.0" gives versionHi 115, versionLo 0 and the name "Firefox
		// 115.0".
		if (pos > 0) {
			String sub = ua.substring(pos + 8);
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
			}
			// A non-numeric part stops parsing but keeps any versionHi already read; the name only
			// gains a version when both parts parse.
			try {
				StringTokenizer tknz = new StringTokenizer(sub, ".");
				if (tknz.hasMoreTokens()) {
					versionHi = Integer.parseInt(tknz.nextToken());
				}
				if (tknz.hasMoreTokens()) {
					versionLo = Integer.parseInt(tknz.nextToken());
					browserName += " " + versionHi + "." + versionLo;
				}
			} catch (NumberFormatException e) {
				// Ignora l'eccezione
			}
		}
	}

	private void parseEdge(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.EDGE;
		browserName = "Microsoft Edge";
		int pos = ua.indexOf("EDGE/");
		if (pos > 0) {
			String sub = ua.substring(pos + 5);
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
			}
			try {
				StringTokenizer tknz = new StringTokenizer(sub, ".");
				if (tknz.hasMoreTokens()) {
					versionHi = Integer.parseInt(tknz.nextToken());
				}
				if (tknz.hasMoreTokens()) {
					versionLo = Integer.parseInt(tknz.nextToken());
					browserName += " " + versionHi + "." + versionLo;
				}
			} catch (NumberFormatException e) {
				// Ignora l'eccezione
			}
		}
	}

	private void parseChrome(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.CHROME;
		browserName = "Chrome";
		if (ua.contains("ANDROID")) {
			mobile = true;
		}
		int pos = ua.indexOf("CHROME/");
		if (pos > 0) {
			String sub = ua.substring(pos + 7);
			// Unlike the Firefox and Edge parsers, the version is read only when a space follows
			// it; at the end of the string both versions stay 0.
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
				try {
					StringTokenizer tknz = new StringTokenizer(sub, ".");
					if (tknz.hasMoreTokens()) {
						versionHi = Integer.parseInt(tknz.nextToken());
					}
					if (tknz.hasMoreTokens()) {
						versionLo = Integer.parseInt(tknz.nextToken());
						browserName += " " + versionHi + "." + versionLo;
					}
				} catch (NumberFormatException e) {
					// Ignora l'eccezione
				}
			}
		}
	}

	/* Chrome su IOS */
	private void parseChromeIOS(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.CHROME;
		browserName = "Chrome";
		// Strings with CRIOS get the CHROME type, not CHROME_IOS, and are always marked mobile.
		mobile = true;
		int pos = ua.indexOf("CRIOS/");
		if (pos > 0) {
			String sub = ua.substring(pos + "CRIOS/".length());
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
				try {
					StringTokenizer tknz = new StringTokenizer(sub, ".");
					if (tknz.hasMoreTokens()) {
						versionHi = Integer.parseInt(tknz.nextToken());
					}
					if (tknz.hasMoreTokens()) {
						versionLo = Integer.parseInt(tknz.nextToken());
						browserName += " " + versionHi + "." + versionLo;
					}
				} catch (NumberFormatException e) {
					// Ignora l'eccezione
				}
			}
		}
	}

	private void parseOpera(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.OPERA;
		browserName = "Opera";
		int pos = ua.indexOf("OPERA/");
		// Here the token may also sit at the very start of the string, since pos 0 is accepted,
		// while the other parsers require pos above 0.
		if (pos >= 0) {
			String sub = ua.substring(pos + 6);
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
				try {
					StringTokenizer tknz = new StringTokenizer(sub, ".");
					if (tknz.hasMoreTokens()) {
						versionHi = Integer.parseInt(tknz.nextToken());
					}
					if (tknz.hasMoreTokens()) {
						versionLo = Integer.parseInt(tknz.nextToken());
						browserName += " " + versionHi + "." + versionLo;
					}
				} catch (NumberFormatException e) {
					// Ignora l'eccezione
				}
			}
		}
	}

	private void parseSafari(String ua) {
		parseMozilla(ua);
		browser = UserAgentBrowser.SAFARI;
		browserName = "Safari";
		if (ua.contains("IPAD") || ua.contains("IPHONE")) {
			mobile = true;
		}
		// Safari's version comes from the VERSION/ token, not from SAFARI/; e.g. "VERSION/16.5
		// MOBILE" gives versionHi 16 and versionLo 5.
		int pos = ua.indexOf("VERSION/");
		if (pos > 0) {
			String sub = ua.substring(pos + 8);
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
				try {
					StringTokenizer tknz = new StringTokenizer(sub, ".");
					if (tknz.hasMoreTokens()) {
						versionHi = Integer.parseInt(tknz.nextToken());
					}
					if (tknz.hasMoreTokens()) {
						versionLo = Integer.parseInt(tknz.nextToken());
						browserName += " " + versionHi + "." + versionLo;
					}
				} catch (NumberFormatException e) {
					// Ignora l'eccezione
				}
			}
		}
	}

	/**
	 * Reads only the integer before the first dot after MOZILLA/, and only when a space follows;
	 * e.g. "MOZILLA/5.0 (X11..." sets htmlLevel to 5, otherwise it stays 4.
	 */
	private void parseMozilla(String ua) {
		int pos = ua.indexOf("MOZILLA/");
		if (pos >= 0) {
			String sub = ua.substring(pos + 8);
			int end = sub.indexOf(' ');
			if (end > 0) {
				sub = sub.substring(0, end);
				try {
					StringTokenizer tknz = new StringTokenizer(sub, ".");
					if (tknz.hasMoreTokens()) {
						htmlLevel = Integer.parseInt(tknz.nextToken());
					}
				} catch (NumberFormatException e) {
					// Ignora l'eccezione
				}
			}
		}
	}

}
