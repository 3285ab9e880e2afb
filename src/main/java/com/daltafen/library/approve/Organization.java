package com.daltafen.library.approve;

import java.util.Vector;

/**
 * Org chart: setDaTaResult names the chart table and the columns of each row returned, setSub
 * finds the subordinates of one employee, getSub gives the rows found.
 */
public interface Organization {

	/** The employee with this id, or null when there is none. */
	User findUserById(String employeeId);

	/** Rows (DbRecord) of the subordinates found by the last setSub. */
	Vector getSub();

	void setDaTaResult(String table, String columns);

	/** Finds the subordinates of employeeId at the given level ("1": the rows whose bossColumn holds the id). */
	void setSub(String level, String employeeColumn, String bossColumn, String employeeId);
}
