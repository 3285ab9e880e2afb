/*
 * Stands in for SQL Server: the database's own functions that the code's SQL calls
 * (dbo.FC_GETLEAVEHOUR, dbo.timespan, dbo.toDate, dbo.GetAllAbsents), written as Java static
 * methods for H2's CREATE ALIAS (the schema creates the aliases), and the date styles of
 * CONVERT(varchar, datetime, style) that SqlServerDriver hands to STANDIN_STYLE.
 */
package com.daltafen.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import org.h2.value.Value;
import org.h2.value.ValueNull;

public class DboFunctions {

	/**
	 * dbo.FC_GETLEAVEHOUR(employee, leave code, from, to): the leave of that code the employee
	 * used from 'yyyy-MM-dd' to 'yyyy-MM-dd' (both included), summed from TLEAVE_SUMMARY.M_LV as
	 * hours H.MM (8.30 = 8 h 30 min); 0 when there is none.
	 */
	public static double fcGetLeaveHour(Connection con, String employeeid, String leaveCode, String from, String to)
			throws SQLException {
		int minutes = 0;
		try (PreparedStatement ps = con.prepareStatement(
				"select m_lv from tleave_summary where employeeid=? and lv_type=? and dateid between ? and ?")) {
			ps.setString(1, employeeid);
			ps.setString(2, leaveCode);
			ps.setString(3, from);
			ps.setString(4, to);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					double hm = rs.getDouble(1);
					int h = (int) hm;
					minutes += h * 60 + (int) Math.round((hm - h) * 100);
				}
			}
		}
		return minutes / 60 + (minutes % 60) / 100.0;
	}

	/**
	 * dbo.timespan(start, asOf, 'date'): the time from start to asOf as "YY:MM:DD" (years, months,
	 * days); "00:00:00" when asOf is before start, null when start is null.
	 */
	public static String timespan(LocalDate start, LocalDate asOf, String unit) {
		if (start == null || asOf == null) {
			return null;
		}
		if (asOf.isBefore(start)) {
			return "00:00:00";
		}
		Period p = Period.between(start, asOf);
		return String.format("%02d:%02d:%02d", p.getYears(), p.getMonths(), p.getDays());
	}

	/** dbo.toDate(text, 'YMD'): the date of a 'yyyy-MM-dd' (or 'yyyy/MM/dd') text; null if empty. */
	public static LocalDate toDate(String text, String format) {
		if (text == null || text.trim().length() < 10) {
			return null;
		}
		return LocalDate.parse(text.trim().substring(0, 10).replace('/', '-'));
	}

	/**
	 * dbo.GetAllAbsents(employee, from, to): the employee's absence days (TTIME_CURRENT1 rows of
	 * event group 'J') from 'yyyy-MM-dd' to 'yyyy-MM-dd', each as "#dd/MM/yyyy", in date order; ""
	 * when there is none.
	 */
	public static String getAllAbsents(Connection con, String employeeid, String from, String to) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = con.prepareStatement("select distinct dateid from ttime_current1"
				+ " where employeeid=? and eventgrp='J' and dateid between ? and ? order by dateid")) {
			ps.setString(1, employeeid);
			ps.setString(2, from);
			ps.setString(3, to);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String d = rs.getString(1);
					sb.append('#').append(d.length() >= 10
							? d.substring(8, 10) + "/" + d.substring(5, 7) + "/" + d.substring(0, 4) : d);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * STANDIN_STYLE(value, style): a date as SQL Server's CONVERT(varchar, value, style) writes it
	 * (110 mm-dd-yyyy, 111 yyyy/mm/dd, the styles the code uses); any other value as text,
	 * unchanged, as SQL Server ignores the style for text.
	 */
	public static String style(Value value, int style) {
		if (value == null || value == ValueNull.INSTANCE) {
			return null;
		}
		String text = value.getString();
		int type = value.getValueType();
		if (type != Value.DATE && type != Value.TIMESTAMP && type != Value.TIMESTAMP_TZ) {
			return text;
		}
		LocalDate d = LocalDate.parse(text.substring(0, 10));
		switch (style) {
		case 110:
			return DateTimeFormatter.ofPattern("MM-dd-yyyy").format(d);
		case 111:
			return DateTimeFormatter.ofPattern("yyyy/MM/dd").format(d);
		default:
			return text;
		}
	}
}
