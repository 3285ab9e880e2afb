/*
 * Turns a null string into an empty string and returns any other string unchanged.
 */
package com.daltafen.library.utilities;

public class CheckNullAps {
	public String isNullToBlank(String data) {
		String tmp = "";
		if (data != null) {
			tmp = data;
		}
		return tmp;
	}
}
