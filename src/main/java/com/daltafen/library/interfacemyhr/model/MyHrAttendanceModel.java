package com.daltafen.library.interfacemyhr.model;

import com.daltafen.library.interfacemyhr.resource.MyHrAttendance;

import java.util.Vector;

/** The MyHR service's answer to an attendance request: {"attendance":[check-in, ...]}. */
public class MyHrAttendanceModel {

	private Vector<MyHrAttendance> attendance;

	/** The check-ins; empty when the answer holds none. */
	public Vector<MyHrAttendance> getAttendance() {
		if (attendance == null) {
			attendance = new Vector<MyHrAttendance>();
		}
		return attendance;
	}
}
