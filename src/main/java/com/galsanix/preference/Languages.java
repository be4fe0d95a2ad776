package com.galsanix.preference;

import java.util.Locale;

/**
 * The device's language and country, read from the default Locale.
 */
public class Languages {

	/**
	 * The language code of the default Locale, e.g. "en"; puzzle names are looked up by it.
	 */
	public static String getLocationLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The country code of the default Locale, e.g. "ES"; empty when the Locale has no country.
	 */
	public static String getLocationCountryCode() {
		return Locale.getDefault().getCountry();
	}

}
