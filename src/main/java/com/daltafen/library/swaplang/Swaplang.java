package com.daltafen.library.swaplang;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.UProfile;

/**
 * Screen texts by code (e.g. "SW000308") in the user's language, from the program's message
 * catalogue.
 */
public class Swaplang {

	/** The text of the code in the profile's language; the code itself when it has none. */
	public static String get(UProfile up, String code) {
		return StaticProperties.messagePools.getMessage(code, up.get("lang"));
	}
}
