package com.daltafen.library.timeinterface;

import com.daltafen.library.databean.Ttime_current1;

/**
 * One condition of the day/night shift allowance. A day/night config row lists condition ids
 * ("conditions"); DAYNIGHT_CONDITION maps each id to a class name, and the transfer processes
 * create com.daltafen.library.configdayshift.&lt;classname&gt; and pay the allowance only when
 * every listed condition holds for the day's time record.
 */
public interface InfShiftConfig {

	/** True when the condition holds for this day's time record. */
	boolean getConditionResult(Ttime_current1 time1);
}
