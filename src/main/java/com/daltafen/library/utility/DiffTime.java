/*
 * Computes the time between clock-in and clock-out as a float, summing CscCalendar.subForHour
 * differences in a CscTime. The four-argument form leaves out any part of the span that falls
 * inside the break window.
 */
package com.daltafen.library.utility;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;

public class DiffTime {

	public float TimeOutDiffTimeIn(CscCalendar time_in, CscCalendar time_out,
			CscCalendar break_in, CscCalendar break_out) {

		CscTime result = new CscTime(0.0F);

		// Equal or reversed in and out times return 0 without looking at the break.
		if (time_in.equals(time_out) || (!(time_out.after(time_in))))
			return result.getFloat();

		// Branches cover a span that covers the whole break, lies before it, lies after it, ends
		// inside it, or starts inside it. For example, in 08:00, out 17:00 and break 12:00 to
		// 13:00 take the first branch, adding (12:00−08:00) and (17:00−13:00).
		if (time_in.beforeEquals(break_in) && time_out.afterEquals(break_out)) {
			result.add(break_in.subForHour(time_in));
			result.add(time_out.subForHour(break_out));
		} else if (time_in.beforeEquals(break_in)
				&& time_out.beforeEquals(break_in)) {
			result.add(time_out.subForHour(time_in));
		} else if (time_in.afterEquals(break_out)
				&& time_out.afterEquals(break_out)) {
			result.add(time_out.subForHour(time_in));
		} else if (time_in.beforeEquals(break_in)
				&& time_out.beforeEquals(break_out)
				&& time_out.afterEquals(break_in)) {
			result.add(break_in.subForHour(time_in));
		} else if (time_out.afterEquals(break_out)
				&& time_in.afterEquals(break_in)
				&& time_in.beforeEquals(break_out)) {
			result.add(time_out.subForHour(break_out));
		}		
		
		// A span lying wholly inside the break matches no branch, so 0 is returned.
		return result.getFloat();

	}
	
	public float TimeOutDiffTimeIn(CscCalendar time_in, CscCalendar time_out) {

		CscTime result = new CscTime(0.0F);
		
		// Unlike the four-argument form there is no order check; the result is whatever subForHour
		// gives for out minus in.
		result.add(time_out.subForHour(time_in));
		
		return result.getFloat();

	}

}
