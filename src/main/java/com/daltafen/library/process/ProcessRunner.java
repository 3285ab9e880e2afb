package com.daltafen.library.process;

import com.daltafen.library.database.ServerManager;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs processes: run() creates a process by name and takes it through its life cycle;
 * runQueued() takes the waiting CSC_QUQUE rows of the database in ququeid order and runs each
 * with the parameters its row names; start() does that every quque-period seconds (setting of
 * the database, 30 if absent) on a thread of its own until stop().
 */
public class ProcessRunner {
	private static final AtomicLong SEQ = new AtomicLong();

	private final String dbName;
	private ScheduledExecutorService worker;
	private volatile String current;
	private volatile boolean stopping;

	public ProcessRunner(String dbName) {
		this.dbName = dbName;
	}

	/** polls the queue on a thread of its own */
	public synchronized void start() {
		if (worker != null) {
			return;
		}
		stopping = false;
		long period = 30;
		String value = new InitialEnvironment(dbName).getValue("quque-period");
		if (!value.trim().equals("")) {
			period = Long.parseLong(value.trim());
		}
		worker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "process-runner-" + dbName);
			t.setDaemon(true);
			return t;
		});
		worker.scheduleWithFixedDelay(this::runQueued, 0, period, TimeUnit.SECONDS);
	}

	/** cancels the running process and waits for it to end */
	public synchronized void stop() {
		if (worker == null) {
			return;
		}
		stopping = true;
		worker.shutdown();
		String id = current;
		if (id != null) {
			StaticProperties.serverManager.cancel(id);
		}
		try {
			worker.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		worker = null;
	}

	/** Runs the waiting queue rows in order; returns how many it ran. */
	public int runQueued() {
		int count = 0;
		try {
			String id;
			while (!stopping && (id = takeNext()) != null) {
				runRow(id);
				count++;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return count;
	}

	/** Runs process className now, as a queued row runs, on a copy of up and a new process id. */
	public static MyProcess run(String className, UProfile up, HashMap data) throws Exception {
		String processId = "P" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
		try {
			return run(className, copy(up), data, processId);
		} finally {
			StaticProperties.serverManager.finishProcess(processId);
		}
	}

	/**
	 * Runs process className (simple name in this package): the profile gets companyid,
	 * schemaname, dbname, appname and lang from the parameters and processID; then
	 * setProcessList(getProcessList()) and process(). The process's full message goes to its
	 * result file (or its export file).
	 */
	private static MyProcess run(String className, UProfile up, HashMap data, String processId) throws Exception {
		ServerManager sm = StaticProperties.serverManager;
		for (String key : new String[] { "companyid", "schemaname", "dbname", "appname", "lang" }) {
			if (data.get(key) instanceof String) {
				up.set(key, (String) data.get(key));
			}
		}
		up.set("processID", processId);

		MyProcess p = Class.forName("com.daltafen.library.process." + className).asSubclass(MyProcess.class)
				.getDeclaredConstructor().newInstance();
		p.processId = processId;
		p.processCode = className;
		p.setUProfile(up);
		p.setData(data);
		p.param = data;
		try {
			p.setProcessList(p.getProcessList());
			p.process();
		} finally {
			if (p.fullMessage != null) {
				if (p.exportFileName != null) {
					File f = new File(sm.getResultDir(), processId + "_" + new File(p.exportFileName).getName());
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), p.fullMessage.getBytes(StandardCharsets.UTF_8));
					sm.writeFileResultProcess(processId, "EXPORT FILE : " + f.getName());
				} else {
					sm.writeFileResultProcess(processId, p.fullMessage);
				}
			}
		}
		return p;
	}

	/* the caller's profile stays as it was */
	private static UProfile copy(UProfile up) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(up);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (UProfile) in.readObject();
		}
	}

	/* claims the first waiting row (W -> R); null when none waits */
	private String takeNext() throws Exception {
		try (Connection conn = StaticProperties.myConnection.getConnection(dbName)) {
			while (true) {
				String id;
				try (PreparedStatement ps = conn.prepareStatement(
						"select ququeid from csc_quque where process_status = 'W' order by ququeid")) {
					ps.setMaxRows(1);
					try (ResultSet rs = ps.executeQuery()) {
						if (!rs.next()) {
							return null;
						}
						id = rs.getString(1);
					}
				}
				try (PreparedStatement ps = conn.prepareStatement("update csc_quque set process_status = 'R',"
						+ " start_time = ? where ququeid = ? and process_status = 'W'")) {
					ps.setString(1, GenProcessQuque.now());
					ps.setLong(2, Long.parseLong(id));
					if (ps.executeUpdate() == 1) {
						return id;
					}
				}
			}
		}
	}

	/* runs a claimed row and records its end: F done, C cancelled, E failed */
	private void runRow(String id) {
		ServerManager sm = StaticProperties.serverManager;
		String status = "F";
		String message = null;
		current = id;
		try {
			String className;
			String condition;
			try (Connection conn = StaticProperties.myConnection.getConnection(dbName);
					PreparedStatement ps = conn
							.prepareStatement("select class_name, condition from csc_quque where ququeid = ?")) {
				ps.setLong(1, Long.parseLong(id));
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					className = rs.getString(1);
					condition = rs.getString(2);
				}
			}
			HashMap data;
			try (ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(GenProcessQuque.conditionFile(condition)))) {
				data = (HashMap) in.readObject();
			}
			if (!data.containsKey("dbname")) {
				data.put("dbname", dbName);
			}
			UProfile up = data.get("uprofile") instanceof UProfile ? (UProfile) data.get("uprofile")
					: new UProfile();
			message = run(className, up, data, id).message;
			if (sm.isCancle(id)) {
				status = "C";
			}
		} catch (Throwable e) {
			MyLog.error(this, e instanceof Exception ? (Exception) e : new Exception(e));
			status = "E";
			message = String.valueOf(e);
			sm.writeFileResultProcess(id, "ERROR : " + e);
		} finally {
			current = null;
			sm.finishProcess(id);
		}
		finish(id, status, message);
	}

	private void finish(String id, String status, String message) {
		try (Connection conn = StaticProperties.myConnection.getConnection(dbName);
				PreparedStatement ps = conn.prepareStatement(
						"update csc_quque set process_status = ?, end_time = ?, message = ? where ququeid = ?")) {
			ps.setString(1, status);
			ps.setString(2, GenProcessQuque.now());
			ps.setString(3, message);
			ps.setLong(4, Long.parseLong(id));
			ps.executeUpdate();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
