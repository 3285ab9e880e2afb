package com.daltafen.library.components;

import com.daltafen.library.utilities.MyFont;

/**
 * A piece of text drawn in a page style: process() gives the HTML.
 */
public class Label {

	private String label = "";
	private MyFont font;

	public Label() {
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public void setLabelFont(MyFont font) {
		this.font = font;
	}

	/** The text, HTML-escaped, in a SPAN of the font's style class. */
	public String process() {
		return "<SPAN CLASS=\"" + escape(font.getName()) + "\">" + escape(label) + "</SPAN>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
