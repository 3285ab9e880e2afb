package com.daltafen.library.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

/**
 * Settings kept in the table MCONFIG (companyid, configid, config_value): a company's row, else
 * the global row (companyid empty). Config ids are matched ignoring case.
 */
public class StaticConfig {

	/** config_value of the profile's company (or the global row); "" when there is none. */
	public static String getConfigCompany(UProfile up, String configid) {
		String value = read(up.getDbName(), up.getCompanyid(), configid);
		return value == null ? "" : value;
	}

	/**
	 * config_value of the global row (companyid empty) in the program's database (GLOBAL setting
	 * default-dbname); throws IllegalStateException when there is none.
	 */
	public static String getConfigGlobal(String configid) {
		String db = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("default-dbname");
		String value = read(db, "", configid);
		if (value == null) {
			throw new IllegalStateException("MCONFIG has no global " + configid);
		}
		return value;
	}

	private static String read(String dbName, String companyid, String configid) {
		String company = companyid == null ? "" : companyid;
		String sql = "select config_value from mconfig where upper(configid) = upper(?)"
				+ " and (companyid = ? or companyid is null or companyid = '')"
				+ " order by case when companyid = ? then 0 else 1 end";
		try (Connection c = StaticProperties.myConnection.getConnection(dbName);
				PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, configid);
			ps.setString(2, company);
			ps.setString(3, company);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			MyLog.error("StaticConfig: cannot read MCONFIG " + configid, e);
			return null;
		}
	}
}
