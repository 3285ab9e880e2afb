package com.daltafen.library.utilities;

/** Thai text helpers. */
public class ThaiUtilities {

	public ThaiUtilities() {
	}

	/**
	 * Converts Thai text held as TIS-620 bytes, one byte per char (0xA1..0xFB), into Unicode Thai
	 * (U+0E01..U+0E5B); every other char is kept. null gives null.
	 */
	public String ASCII2Unicode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c >= 0xA1 && c <= 0xFB ? (char) (c + 0x0D60) : c);
		}
		return sb.toString();
	}
}
