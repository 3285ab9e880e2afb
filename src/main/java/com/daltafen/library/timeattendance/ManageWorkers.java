/*
 * Read-only contract for one worker: id, full name and pathway; job grade and three numbered unit
 * codes with Thai variants; a waypoint; start and finish calendars; and whether the worker is on
 * OT.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;

public interface ManageWorkers {
	/* Record Data */
	public String getId();
	public String getFullname();
	public String getPathway();

	/* Assg Data */
	public String getJobGrade();
	public String getJobGradeThaiDesc();
	public String getWayPoint();
	public String getBu1();
	public String getBu1Thai();
	public String getBu2();
	public String getBu2Thai();
	public String getBu3();
	public String getBu3Thai();
	public CscCalendar getStart();
	public CscCalendar getFinish();

	public boolean isWorkingOT();
}
