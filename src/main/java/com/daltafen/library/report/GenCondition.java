package com.daltafen.library.report;

import java.util.Properties;

/**
 * A report condition written as parts separated by '*' (condition*AND *condition...), as the
 * screens and ControlSchedule give it, turned into the SQL filter under key FILTER.
 */
public class GenCondition {
	public static final String FILTER = "filter";
	private final String text;

	public GenCondition(String text) {
		this.text = text;
	}

	public Properties getCondition() {
		StringBuilder sb = new StringBuilder();
		for (String part : text.split("\\*")) {
			if (!part.trim().equals("")) {
				sb.append(sb.length() == 0 ? "" : " ").append(part.trim());
			}
		}
		Properties p = new Properties();
		p.setProperty(FILTER, sb.toString());
		return p;
	}
}
