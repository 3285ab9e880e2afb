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
		String sql = "select employeeid from " + up.getSchemaName() + ".torgani"
				+ " where bossid = ? and companyid = ? order by employeeid";
		try (Connection conn = StaticProperties.myConnection.getConnection(up.getDbName(), up);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(2, up.getCompanyid());
			List<String> level = new ArrayList<String>();
			level.add(employeeId);
			while (!level.isEmpty()) {
				List<String> next = new ArrayList<String>();
				for (String boss : level) {
					ps.setString(1, boss);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							String emp = rs.getString(1);
							if (!emp.equals(employeeId) && found.add(emp)) {
								next.add(emp);
							}
						}
					}
				}
				level = next;
			}
		} catch (Exception e) {
			MyLog.error(this, up, e);
		}
		return String.join(",", found);
	}
}
