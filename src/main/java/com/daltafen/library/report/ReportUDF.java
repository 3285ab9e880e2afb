package com.daltafen.library.report;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Functions of reports and beans: OT rounding, hours as a rate of the working day, and system
 * codes. System codes are rows of table MSYSTEMCODE (codetype, codeid, tdesc = Thai text, edesc =
 * English text, seq = list order) in the program's database (GLOBAL setting default-dbname).
 */
public class ReportUDF {

	/** OT is counted in steps of this many minutes. */
	private static final int OT_STEP = 30;

	private final FormulaString fs = new FormulaString();

	public ReportUDF() {
	}

	/**
	 * An OT time (H.MM text, thousands commas allowed) rounded down to whole half hours, as
	 * "#,##0.00" H.MM text: "2.45" gives "2.30", "1,200.10" gives "1,200.00". Text that is not a
	 * number gives "0.00".
	 */
	public String getRoundOTEasy(String time) {
		int minutes = fs.Tm_To_Min(number(time));
		int rounded = minutes / OT_STEP * OT_STEP;
		return new DecimalFormat("#,##0.00").format(Double.parseDouble(fs.min2time(rounded)));
	}

	/**
	 * A time (H.MM text) as a rate of the working day hourPerDay (H.MM text), i.e. in days, as
	 * "#,##0.00": "12.00" with "8.00" gives "1.50", "7.30" with "7.30" gives "1.00". A zero
	 * working day gives "0.00".
	 */
	public String getTimeRate(String time, String hourPerDay) {
		int perDay = fs.Tm_To_Min(number(hourPerDay));
		double rate = perDay == 0 ? 0 : (double) fs.Tm_To_Min(number(time)) / perDay;
		return new DecimalFormat("#,##0.00").format(rate);
	}

	/**
	 * Every code of a type as "codeid,description", in list order; the description is Thai when
	 * lang is THA, English otherwise.
	 */
	public String[] getSystemCode(String codeType, String lang) {
		List<String> codes = new ArrayList<String>();
		String sql = "select codeid, " + descColumn(lang) + " from msystemcode where codetype=? order by seq, codeid";
		try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, codeType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					codes.add(text(rs.getString(1)) + "," + text(rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			MyLog.error(this, e);
		}
		return codes.toArray(new String[codes.size()]);
	}

	/** The description of one code (Thai when lang is THA, English otherwise); "" when unknown. */
	public String getSystemCode(String codeType, String lang, String code) {
		String sql = "select " + descColumn(lang) + " from msystemcode where codetype=? and codeid=?";
		try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, codeType);
			ps.setString(2, code);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return text(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			MyLog.error(this, e);
		}
		return "";
	}

	private static Connection connection() {
		String dbName = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("default-dbname");
		return StaticProperties.myConnection.getConnection(dbName);
	}

	private static String descColumn(String lang) {
		return lang.trim().equalsIgnoreCase("tha") ? "tdesc" : "edesc";
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(text(value).replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}
}
