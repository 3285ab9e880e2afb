package com.daltafen.library.utilities;

/**
 * A text buffer for file imports; import layouts read it from their scripts as "fs". In lazy mode
 * delAllString removes the text only where it pads the value (at its start and end), so a blank
 * inside the value stays; otherwise it removes every occurrence.
 */
public class FileString {

	private String data = "";
	private boolean lazy;

	public FileString() {
	}

	public void setData(String data) {
		this.data = data == null ? "" : data;
	}

	public String getData() {
		return data;
	}

	public void clearData() {
		data = "";
	}

	public void setLazy(boolean lazy) {
		this.lazy = lazy;
	}

	/** Replaces find by replacement: everywhere, or in lazy mode only its runs at both ends. */
	public void delAllString(String find, String replacement) {
		if (find == null || find.length() == 0) {
			return;
		}
		String with = replacement == null ? "" : replacement;
		if (!lazy) {
			data = data.replace(find, with);
			return;
		}
		StringBuilder head = new StringBuilder();
		while (data.startsWith(find)) {
			data = data.substring(find.length());
			head.append(with);
		}
		StringBuilder tail = new StringBuilder();
		while (data.length() > 0 && data.endsWith(find)) {
			data = data.substring(0, data.length() - find.length());
			tail.append(with);
		}
		data = head + data + tail;
	}

	/** The part of text before the first separator, or all of it when there is none. */
	public String getStrBefore(String separator, String text) {
		int at = text.indexOf(separator);
		return at < 0 ? text : text.substring(0, at);
	}

	/** The part of text after the first separator, or "" when there is none. */
	public String getStrAfter(String separator, String text) {
		int at = text.indexOf(separator);
		return at < 0 ? "" : text.substring(at + separator.length());
	}
}
