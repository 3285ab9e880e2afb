package com.daltafen.library.service;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues a background process: one CSC_QUQUE row (status W) whose condition column names the
 * parameter map, stored serialised as <GLOBAL temp-dir>/process/condition/<name>.ser.
 * ProcessRunner takes the rows in ququeid order and runs them.
 */
public class GenProcessQuque {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final AtomicInteger SEQ = new AtomicInteger();

	private static final String INSERT = "insert into csc_quque (tname, ename, class_name, screen_name, remark,"
			+ " process_priority, process_status, export_type, commit_type, duedate_null, owner, remote_ip,"
			+ " employeeid, companyid, user_name, server_name, next_time, start_time, end_time, condition,"
			+ " parentid, create_date) values (?,?,?,?,?,?,'W',?,?,?,?,?,?,?,?,'NONE',?,?,'waiting',?,?,?)";

	public GenProcessQuque() {
	}

	/** The form with the databeans' defaults for the last four values. */
	public String createQuque(UProfile up, String tName, String eName, String className, String screenName,
			String remark, String priority, HashMap condition) {
		return createQuque(up, tName, eName, className, screenName, remark, priority, condition, "EXPORT_TXT", "P",
				"N", "cond");
	}

	/**
	 * Queues process className (simple name of a com.daltafen.library.process class) with its
	 * parameters. Returns the ququeid, or null when the process could not be queued (logged).
	 *
	 * @param tName        the name shown to the user
	 * @param eName        the English name
	 * @param screenName   the screen or document that queued it
	 * @param exportType   the type of the export the process makes
	 * @param commitType   commit type, kept in the row
	 * @param dueDateNull  status when the due date is empty, kept in the row
	 * @param conditionKey first part of the condition file name
	 */
	public String createQuque(UProfile up, String tName, String eName, String className, String screenName,
			String remark, String priority, HashMap condition, String exportType, String commitType,
			String dueDateNull, String conditionKey) {
		String now = now();
		try {
			String name = conditionKey + "_" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
			writeCondition(name + ".ser", condition);
			try (Connection conn = StaticProperties.myConnection.getConnection(up.getDbName());
					PreparedStatement ps = conn.prepareStatement(INSERT, Statement.RETURN_GENERATED_KEYS)) {
				String[] values = { tName, eName, className, screenName, remark, priority, exportType, commitType,
						dueDateNull, up.get("appname"), up.get("remote_ip"), up.getEmployee(), up.getCompanyid(),
						up.getUserName(), now, now, name + ".ser", name, now };
				for (int i = 0; i < values.length; i++) {
					ps.setString(i + 1, values[i]);
				}
				ps.executeUpdate();
				try (ResultSet keys = ps.getGeneratedKeys()) {
					return keys.next() ? keys.getString(1) : null;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return null;
		}
	}

	/** The time as the queue's time columns hold it. */
	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The condition map stored under a queue row's condition name. */
	public static File conditionFile(String name) {
		return new File(new InitialEnvironment("GLOBAL").getValue("temp-dir"), "process/condition/" + name);
	}

	/* serialised now: callers reuse and change the same map for the next row */
	private static void writeCondition(String name, HashMap condition) throws IOException {
		File f = conditionFile(name);
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(condition);
		}
	}
}
