/*
 * Formats a numeric string to two decimals and pads a one-digit whole part, e.g. "7.5" gives
 * "07.50"; Locale.ROOT keeps the dot the substring search needs.
 */
package com.daltafen.library.timeattendance;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TimeUtility {
	
	DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ROOT));
	
	public TimeUtility() {
		
	}
	
	public String getTimeFormat(String str) {
		String value = df.format(Double.valueOf(str).doubleValue());
		String tmp = value.substring(0, value.indexOf("."));
		
		if (tmp.length() ==  1) {
			value = "0" + value;
		}
		
		return value;
	} // getTimeFormat
}
