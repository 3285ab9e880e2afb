package com.daltafen.library.web;

import com.daltafen.library.database.SchemaLoader;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.process.ProcessRunner;
import com.daltafen.library.service.ScheduleTimer;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the program with the web application: opens the program's database (GLOBAL setting
 * default-dbname), creating its tables on the first start, then starts the process queue runner
 * (also kept as the context attribute {@value #RUNNER}) and the timer tasks the database's
 * settings list; stops both when the application stops.
 */
public class StartListener implements ServletContextListener {
	/** Name of the servlet context attribute holding the queue runner. */
	public static final String RUNNER = "com.daltafen.library.process.ProcessRunner";

	private ProcessRunner runner;
	private ScheduleTimer timer;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String dbName = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("default-dbname");
		try (Connection c = StaticProperties.myConnection.getConnection(dbName)) {
			if (SchemaLoader.loadIfEmpty(c)) {
				MyLog.info(this, "database " + dbName + ": tables created");
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		runner = new ProcessRunner(dbName);
		runner.start();
		event.getServletContext().setAttribute(RUNNER, runner);
		timer = new ScheduleTimer(dbName);
		timer.start();
		String tasks = new InitialEnvironment(dbName).getValue("timer-tasks");
		MyLog.info(this, "database " + dbName + ": process queue runner started, timer tasks: "
				+ (tasks.trim().equals("") ? "none" : tasks));
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (timer != null) {
			timer.stop();
		}
		if (runner != null) {
			runner.stop();
		}
	}
}
