package com.daltafen.library.utilities;

/** The style a screen component is drawn with, named as the page's style sheet names it ("label"). */
public class MyFont {

	private final String name;

	public MyFont(String name) {
		this.name = name;
	}

	/** The style name, e.g. for an HTML class attribute. */
	public String getName() {
		return name;
	}
}
