package com.daltafen.library.service;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTimerTask;
import com.daltafen.library.utilities.UProfile;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Timer;

/**
 * Runs the schedule.* tasks that the settings of a database list, each on the timer with a
 * system profile. Keys of the database's section: timer-tasks (comma list of class names in
 * com.daltafen.library.schedule), timer-companyid/-employeeid/-lang/-appname (the profile),
 * schema-name, and per task &lt;Task&gt;-period (minutes), &lt;Task&gt;-start (HH.MM of the first run,
 * empty = one period after start) and &lt;Task&gt;-formatfile (profile key formatfile).
 */
public class ScheduleTimer {
	private final String dbName;
	private Timer timer;

	public ScheduleTimer(String dbName) {
		this.dbName = dbName;
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer("schedule-" + dbName, true);
		InitialEnvironment env = new InitialEnvironment(dbName);
		for (String name : env.getValue("timer-tasks").split(",")) {
			name = name.trim();
			if (name.equals("")) {
				continue;
			}
			try {
				MyTimerTask task = createTask(name);
				long period = Long.parseLong(env.getValue(name + "-period").trim()) * 60000L;
				timer.scheduleAtFixedRate(task, firstDelay(env.getValue(name + "-start"), period), period);
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** the task schedule.&lt;name&gt; with its system profile */
	public MyTimerTask createTask(String name) throws Exception {
		InitialEnvironment env = new InitialEnvironment(dbName);
		MyTimerTask task = (MyTimerTask) Class.forName("com.daltafen.library.schedule." + name)
				.asSubclass(MyTimerTask.class).getDeclaredConstructor().newInstance();
		UProfile up = new UProfile();
		up.setDbName(dbName);
		up.setSchemaName(env.getValue("schema-name"));
		for (String key : new String[] { "companyid", "employeeid", "lang", "appname" }) {
			up.set(key, env.getValue("timer-" + key));
		}
		String format = env.getValue(name + "-formatfile");
		if (!format.equals("")) {
			up.set("formatfile", format);
		}
		task.setUProfile(up);
		return task;
	}

	/* milliseconds until the next start time (H.MM), or one period when no start is set */
	private static long firstDelay(String start, long period) {
		if (start.trim().equals("")) {
			return period;
		}
		String[] hm = start.trim().split("\\.");
		String mm = hm.length > 1 ? (hm[1] + "0").substring(0, 2) : "0";
		LocalTime at = LocalTime.of(Integer.parseInt(hm[0]), Integer.parseInt(mm));
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime next = now.toLocalDate().atTime(at);
		if (next.isBefore(now)) {
			next = next.plusDays(1);
		}
		return Duration.between(now, next).toMillis();
	}
}
