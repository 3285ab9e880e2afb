package com.daltafen.library.interfacemyhr.resource;

/**
 * One mobile check-in of the MyHR service, as its JSON gives it: employeeId, swipeDate
 * (yyyy-MM-dd), swipeTime (H.MM), swipeType ("1" = in), machineNo, location, lat, lng.
 */
public class MyHrAttendance {

	private String employeeId;
	private String swipeDate;
	private String swipeTime;
	private String swipeType;
	private String machineNo;
	private String location;
	private String lat;
	private String lng;

	public String getEmployeeId() {
		return employeeId;
	}

	public String getSwipeDate() {
		return swipeDate;
	}

	public String getSwipeTime() {
		return swipeTime;
	}

	public String getSwipeType() {
		return swipeType;
	}

	public String getMachineNo() {
		return machineNo;
	}

	public String getLocation() {
		return location;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
