package com.daltafen.library.utilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The program's message catalogue: the UTF-8 file messages.properties on the classpath, one line
 * per code and language, e.g. <code>MSGTA0001.THA=...</code> and <code>MSGTA0001.ENG=...</code>.
 * OT formulas get it as "msg".
 */
public class MessagePools {

	private static final String FILE = "messages.properties";

	private Properties messages;

	public MessagePools() {
	}

	/** (Re)reads the catalogue. */
	public void loadMessage() {
		Properties p = new Properties();
		try (InputStream in = MessagePools.class.getClassLoader().getResourceAsStream(FILE)) {
			if (in == null) {
				MyLog.error(this, "Message catalogue " + FILE + " not found on the classpath");
			} else {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		messages = p;
	}

	/** The text of code in lang ("THA", "ENG"; case ignored), or the code itself when missing. */
	public String getMessage(String code, String lang) {
		if (messages == null) {
			loadMessage();
		}
		String text = messages.getProperty(code + "." + lang.toUpperCase());
		return text == null ? code : text;
	}
}
