/*
 * Holds one leave amount in hours together with the hours-per-day figure it is measured against.
 */
package com.daltafen.library.timeattendance;

public class LeaveItems {

	private float hour = 0;
	private float dayhour = 0;

	public LeaveItems(float hour, float dayhour){
		this.hour = hour;
		this.dayhour = dayhour;
	}

	public float getHour() {
		return hour;
	}

	public float getDayHour() {
		return dayhour;
	}

}
