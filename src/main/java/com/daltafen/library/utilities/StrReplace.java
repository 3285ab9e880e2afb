package com.daltafen.library.utilities;

/** Replaces text literally (no patterns). */
public class StrReplace {

	public StrReplace() {
	}

	/** source with every occurrence of find replaced by replacement. */
	public String replace(String source, String find, String replacement) {
		return source.replace(find, replacement);
	}
}
