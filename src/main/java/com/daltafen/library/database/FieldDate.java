package com.daltafen.library.database;

import com.daltafen.library.utilities.CscCalendar;

/**
 * A date field: set from a date text in any form CscCalendar reads ("dd-MM-yyyy",
 * "yyyy-MM-dd", ...); getSaveString() gives the form the database keeps, "yyyy-MM-dd".
 */
public class FieldDate extends FieldManager {

	public FieldDate(String name, String description) {
		super("Date", name, description);
	}

	/** The value as "yyyy-MM-dd"; "" when unset; a text that is no date is returned unchanged. */
	public String getSaveString() {
		String v = getString().trim();
		if (v.length() == 0) {
			return "";
		}
		try {
			return new CscCalendar(v).getYYYYMMDD();
		} catch (RuntimeException e) {
			return v;
		}
	}
}
