package com.daltafen.library.utilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.daltafen.library.database.StaticProperties;

/**
 * Walks the organisation chart (table TORGANI: bossid -> employeeid, per company) of the
 * profile's database and company.
 */
public class FindingOrganizationChart {

	private final UProfile up;

	public FindingOrganizationChart(UProfile up) {
		this.up = up;
	}

	/**
	 * Everybody under employeeId at every level, nearest level first, as a comma list
	 * ("E2,E3,E4"); "" when nobody. A chart that loops back is followed only once.
	 */
	public String getSubOrdinateAll(String employeeId) {
		Set<String> found = new LinkedHashSet<String>();
		String schema = up.getSchemaName();
		String table = schema.length() > 0 ? schema + ".torgani" : "torgani";
		boolean byCompany = up.getCompanyid().length() > 0;
		String sql = "select employeeid from " + table + " where bossid = ?"
				+ (byCompany ? " and companyid = ?" : "") + " order by employeeid";
		Connection conn = null;
		try {
			conn = StaticProperties.myConnection.getConnection(up.getDbName(), up);
			PreparedStatement ps = conn.prepareStatement(sql);
			List<String> level = new ArrayList<String>();
			level.add(employeeId);
			while (!level.isEmpty()) {
				List<String> next = new ArrayList<String>();
				for (String boss : level) {
					ps.setString(1, boss);
					if (byCompany) {
						ps.setString(2, up.getCompanyid());
					}
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						String emp = rs.getString(1);
						if (emp != null && !emp.equals(employeeId) && found.add(emp)) {
							next.add(emp);
						}
					}
					rs.close();
				}
				level = next;
			}
			ps.close();
		} catch (Exception e) {
			MyLog.error(this, up, e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error(this, up, e);
			}
		}
		return String.join(",", found);
	}
}
