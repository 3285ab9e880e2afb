package com.daltafen.library.components;

import com.daltafen.library.utilities.MyFont;

/**
 * A piece of text drawn in a page style: process() gives the HTML.
 */
public class Label {

	private String label = "";
	private MyFont font = null;

	public Label() {
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public void setLabelFont(MyFont font) {
		this.font = font;
	}

	/** The text, HTML-escaped, in a SPAN of the font's style class when a font is set. */
	public String process() {
		String text = escape(label);
		if (font == null || font.getName() == null || font.getName().length() == 0) {
			return text;
		}
		return "<SPAN CLASS=\"" + escape(font.getName()) + "\">" + text + "</SPAN>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
