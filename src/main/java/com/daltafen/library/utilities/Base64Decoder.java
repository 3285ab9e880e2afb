package com.daltafen.library.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Decodes Base64 data (as stored in database columns) to UTF-8 text. */
public class Base64Decoder {

	private final String data;

	public Base64Decoder(String data) {
		this.data = data;
	}

	/** The decoded text; line breaks in the data are ignored. */
	public String processString() {
		return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
	}
}
