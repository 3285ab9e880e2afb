package com.daltafen.library.utilities;

import com.daltafen.library.formula.FormulaString;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * A mutable duration in hours written as H.MM (1.30 = 1 hour 30 minutes). It is kept as a number
 * of minutes, so adding 0.45 to 0.30 gives 1.15, and it may go below zero (-0.30).
 * <p>
 * The "DD:HH:MM" helpers count a day as hour_d hours (H.MM text such as "8.00"); a negative
 * amount is written with a leading "-".
 */
public class CscTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final FormulaString DHM = new FormulaString();

	private long minutes;

	public CscTime() {
	}

	/** From H.MM hours. */
	public CscTime(float hmm) {
		add(hmm);
	}

	/** From whole hours. */
	public CscTime(int hours) {
		minutes = hours * 60L;
	}

	public void add(float hmm) {
		minutes += CscCalendar.cscToMinutes(Double.parseDouble(Float.toString(hmm)));
	}

	public void add(double hmm) {
		minutes += CscCalendar.cscToMinutes(hmm);
	}

	public void add(CscTime time) {
		minutes += time.minutes;
	}

	public void sub(float hmm) {
		minutes -= CscCalendar.cscToMinutes(Double.parseDouble(Float.toString(hmm)));
	}

	public void sub(double hmm) {
		minutes -= CscCalendar.cscToMinutes(hmm);
	}

	public void sub(CscTime time) {
		minutes -= time.minutes;
	}

	public void addHour(int hours) {
		minutes += hours * 60L;
	}

	public void addMinute(int minute) {
		minutes += minute;
	}

	public void resetTime() {
		minutes = 0;
	}

	/** Replaces the hours, keeping the minutes. */
	public void setHour(int hour) {
		minutes = hour * 60L + getMinute();
	}

	/** Replaces the minutes, keeping the hours; 60 or more carries into the hours. */
	public void setMinute(int minute) {
		minutes = getHour() * 60L + minute;
	}

	/** Whole hours (toward zero). */
	public int getHour() {
		return (int) (minutes / 60);
	}

	/** Minutes beyond the whole hours (negative for a negative time). */
	public int getMinute() {
		return (int) (minutes % 60);
	}

	/** H.MM. */
	public float getFloat() {
		return (float) getDouble();
	}

	/** H.MM. */
	public double getDouble() {
		return CscCalendar.minutesToCsc(minutes);
	}

	@Override
	public String toString() {
		return String.valueOf(getFloat());
	}

	// ---------------------------------------------------------------- text helpers

	/** H.MM text ("1.30") to minutes (90). */
	public int getTime_to_min(String hmm) {
		return CscCalendar.cscToMinutes(Double.parseDouble(hmm.trim().replace(':', '.')));
	}

	/** Minutes ("90", "90.0") to H.MM text ("1.30"). */
	public String getMin_to_time(String minute) {
		long m = (long) Double.parseDouble(minute.trim());
		return new DecimalFormat("0.00").format(CscCalendar.minutesToCsc(m));
	}

	/** "DD:HH:MM" to minutes, a day being hour_d (H.MM) long. */
	public double convertDDHHMMtoMinute(String ddhhmm, String hourD) {
		return DHM.DhmToM(ddhhmm, Double.parseDouble(hourD.trim()));
	}

	/** Minutes ("630", "630.5") to "DD:HH:MM", a day being hour_d (H.MM) long; part minutes are dropped. */
	public String convertMinuteToDDHHMM(String minute, String hourD) {
		return DHM.MTODhm((int) Double.parseDouble(minute.trim()), Double.parseDouble(hourD.trim()));
	}

	public String plusDDHHMM(String a, String b, String hourD) {
		return convertMinuteToDDHHMM(
				String.valueOf(convertDDHHMMtoMinute(a, hourD) + convertDDHHMMtoMinute(b, hourD)), hourD);
	}

	public String minusDDHHMM(String a, String b, String hourD) {
		return convertMinuteToDDHHMM(
				String.valueOf(convertDDHHMMtoMinute(a, hourD) - convertDDHHMMtoMinute(b, hourD)), hourD);
	}

	/** Monthly salary / 30 days / minutes of a working day. */
	public String getSalaryPerMin(String salary, String hourD) {
		return getDailyWagePerMin(String.valueOf(Double.parseDouble(salary.trim()) / 30), hourD);
	}

	/** Daily wage / minutes of a working day ("0" when the day has no length). */
	public String getDailyWagePerMin(String dailyWage, String hourD) {
		int perDay = minutesPerDay(hourD);
		return perDay == 0 ? "0" : String.valueOf(Double.parseDouble(dailyWage.trim()) / perDay);
	}

	/** Money for a "DD:HH:MM" amount at a rate per minute, two decimals. */
	public String getAmountFromDDHHMM(String ddhhmm, String perMinute, String hourD) {
		double amount = convertDDHHMMtoMinute(ddhhmm, hourD) * Double.parseDouble(perMinute.trim());
		return new DecimalFormat("0.00").format(amount);
	}

	private static int minutesPerDay(String hourD) {
		return CscCalendar.cscToMinutes(Double.parseDouble(hourD.trim()));
	}
}
