package com.daltafen.library.database;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the background processes by process id: their last progress text, the cancel
 * requests, and their result files <GLOBAL temp-dir>/process/result/<id>.txt.
 */
public class ServerManager {
	private final Map<String, String> alive = new ConcurrentHashMap<>();
	private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

	/** keeps the progress text of a running process */
	public void aliveProcess(String processId, String text) {
		if (isId(processId)) {
			alive.put(processId, text == null ? "" : text);
		}
	}

	/** the last progress text, null when the process never reported */
	public String getAlive(String processId) {
		return isId(processId) ? alive.get(processId) : null;
	}

	/** asks a process to stop; it stops at its next check of isCancle */
	public void cancel(String processId) {
		if (isId(processId)) {
			cancelled.add(processId);
		}
	}

	public boolean isCancle(String processId) {
		return isId(processId) && cancelled.contains(processId);
	}

	/** forgets the progress text and cancel request of a finished process */
	public void finishProcess(String processId) {
		if (isId(processId)) {
			alive.remove(processId);
			cancelled.remove(processId);
		}
	}

	/** appends text (ending the line) to the result file of the process */
	public void writeFileResultProcess(String processId, String text) {
		if (!isId(processId) || text == null) {
			return;
		}
		try {
			File f = getResultFile(processId);
			f.getParentFile().mkdirs();
			String line = text.endsWith("\n") ? text : text + "\n";
			Files.write(f.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	/* a job run outside the runner (a timer task) has no id */
	private static boolean isId(String processId) {
		return processId != null && !processId.equals("");
	}

	/** <GLOBAL temp-dir>/process/result/<processId>.txt */
	public File getResultFile(String processId) {
		return new File(getResultDir(), processId + ".txt");
	}

	/** <GLOBAL temp-dir>/process/result, where results and export files of processes go */
	public File getResultDir() {
		return new File(new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("temp-dir"), "process/result");
	}
}
