package com.daltafen.library.utilities;

/** Replaces text literally (no patterns). */
public class StrReplace {

	public StrReplace() {
	}

	/** source with every occurrence of find replaced by replacement; null source gives "". */
	public String replace(String source, String find, String replacement) {
		if (source == null) {
			return "";
		}
		if (find == null || find.length() == 0) {
			return source;
		}
		return source.replace(find, replacement == null ? "" : replacement);
	}
}
