package com.daltafen.library.databean.util;

import com.daltafen.library.approve.User;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Masfactor;
import com.daltafen.library.databean.definition.MyWFActor;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Recipients from the workflow definition tables of the profile's company.
 * <ul>
 * <li>step_definition (companyid, wf_id, wf_ver, step_id, recipient_def, show_mode): the next
 * step of a document is the step of its workflow version with the lowest step_id above the
 * current one; recipient_def names its recipient definition, show_mode how the send-to field
 * (GenSendToJobCode) shows the recipients ("1" or empty: ids; "2": ids, the field shows HRD and
 * leaves them as the default actors; "3": "names#'ids'#ids"; "4": "firstId#'ids'"). The
 * document header (GenSendTo) takes the ids whatever the show_mode.</li>
 * <li>recipient_definition (companyid, def_name, class_name, initiator_source, starter, extra,
 * actor_list): class_name names a MyWFActor resolver of databean.definition, called with the
 * document parameters plus "UProfile", wf_id, wf_ver, wf_seq_no and last_step_id (the current
 * step), and with the definition's initiator_source, starter and extra; without a class the
 * actors are the fixed actor_list.</li>
 * </ul>
 * Resolvers answer "id[:position...]" entries joined by commas; the ids are kept, once each. The
 * callers' own extra argument is "" (the definition's extra is used).
 */
public class Workflow_recipient extends MyRecipient {

	private static final String RESOLVER_PACKAGE = "com.daltafen.library.databean.definition.";

	private final UProfile up;

	public Workflow_recipient(UProfile up) {
		this.up = up;
	}

	public String getRecipient(int wfId, int wfVer, int wfSeqNo, int stepId, int stepSeqNo, String extra) {
		HashMap step = readRow("select recipient_def, show_mode from step_definition where companyid = ? and wf_id = ?"
				+ " and wf_ver = ? and step_id > ? order by step_id",
				new Object[] { up.getCompanyid(), String.valueOf(wfId), Integer.valueOf(wfVer), Integer.valueOf(stepId) });
		if (step == null || text(step.get("recipient_def")).length() == 0) {
			return null;
		}
		String definition = text(step.get("recipient_def"));
		String show = text(step.get("show_mode"));
		setParam("Recipient Def", definition);
		if (show.length() > 0) {
			setParam("Show", show);
		}
		String ids = resolve(definition, wfId, wfVer, wfSeqNo, stepId);
		if (ids == null) {
			return null;
		}
		if (getParam("GenSendTo") != null) {
			return ids;
		}
		if (show.equals("3")) {
			return names(ids) + "#'" + ids + "'#" + ids;
		}
		if (show.equals("4")) {
			return ids.split(",")[0] + "#'" + ids + "'";
		}
		return ids;
	}

	public String getCCRecipient(int wfId, int wfVer, int wfSeqNo, int stepId, int stepSeqNo, String extra,
			String definition) {
		return resolve(definition, wfId, wfVer, wfSeqNo, stepId);
	}

	/** The employee ids the definition gives, joined by commas; null when none. */
	private String resolve(String definition, int wfId, int wfVer, int wfSeqNo, int stepId) {
		HashMap def = readRow("select class_name, initiator_source, starter, extra, actor_list from recipient_definition"
				+ " where companyid = ? and def_name = ?", new Object[] { up.getCompanyid(), definition });
		if (def == null) {
			return null;
		}
		String className = text(def.get("class_name"));
		String actors = text(def.get("actor_list"));
		if (className.length() > 0) {
			HashMap params = new HashMap(getParam());
			params.put("UProfile", up);
			params.put("wf_id", String.valueOf(wfId));
			params.put("wf_ver", String.valueOf(wfVer));
			params.put("wf_seq_no", String.valueOf(wfSeqNo));
			params.put("last_step_id", String.valueOf(stepId));
			try {
				MyWFActor resolver = (MyWFActor) Class.forName(RESOLVER_PACKAGE + className).getDeclaredConstructor()
						.newInstance();
				actors = resolver.getListActorDef(params, text(def.get("initiator_source")), text(def.get("starter")),
						text(def.get("extra")));
			} catch (Exception e) {
				MyLog.error(this, up, e);
				return null;
			}
		}
		LinkedHashSet<String> ids = new LinkedHashSet<String>();
		String[] entries = actors == null ? new String[0] : actors.split(",");
		for (int i = 0; i < entries.length; i++) {
			String id = entries[i].indexOf(':') > -1 ? entries[i].substring(0, entries[i].indexOf(':')) : entries[i];
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids.isEmpty() ? null : String.join(",", ids);
	}

	/** The names of the ids in the profile's language, joined by commas (unknown ids left out). */
	private String names(String ids) {
		Masfactor people = new Masfactor(up);
		boolean thai = up.get("lang") == null || up.get("lang").equalsIgnoreCase("THA");
		StringBuffer sb = new StringBuffer();
		String[] list = ids.split(",");
		for (int i = 0; i < list.length; i++) {
			User u = people.findUserById(list[i]);
			if (u != null) {
				sb.append(sb.length() > 0 ? "," : "").append(thai ? u.getName() : u.getEname());
			}
		}
		return sb.toString();
	}

	/** The first row of the query as column (lower case) to value, or null. */
	private HashMap readRow(String sql, Object[] args) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = StaticProperties.myConnection.getConnection(up.getDbName(), up);
			ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			rs = ps.executeQuery();
			HashMap row = null;
			if (rs.next()) {
				row = new HashMap();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getString(c));
				}
			}
			rs.close();
			ps.close();
			return row;
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return null;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				MyLog.error(this, up, e);
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				MyLog.error(this, up, e);
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				MyLog.error(this, up, e);
			}
		}
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString().trim();
	}
}
