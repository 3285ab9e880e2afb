package com.daltafen.library.utilities;

/**
 * Guards for values read from records and requests: null or blank text becomes "" (or the given
 * default), and the number readers give 0 for text that is not a number.
 */
public class CheckNull {

	private static final CheckNull INSTANCE = new CheckNull();

	public CheckNull() {
	}

	public static CheckNull getInstance() {
		return INSTANCE;
	}

	public String chkNullString(String value) {
		return chkNullString(value, "");
	}

	/** value, or defaultValue when value is null or blank. */
	public String chkNullString(String value, String defaultValue) {
		return value == null || value.trim().length() == 0 ? defaultValue : value;
	}

	public double chkNullStringToDouble(String value) {
		try {
			return Double.parseDouble(chkNullString(value, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float chkNullStringToFloat(String value) {
		return (float) chkNullStringToDouble(value);
	}

	/** The whole part of the number ("4", "4.0" give 4). */
	public int chkNullStringToInt(String value) {
		return (int) chkNullStringToDouble(value);
	}
}
