package com.daltafen.library.service;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the log row of a process run into the table named by set("process", table): the key
 * field given to saveLog holds the process id, the other set() values go to their columns, and
 * the condition map is stored serialised as <conpath><process id>.ser (column condition).
 */
public class WriteLogProcess {
	private final Map<String, String> fields = new LinkedHashMap<>();
	private HashMap condition;
	private String processId;
	private UProfile up;

	public WriteLogProcess() {
	}

	public void set(String field, String value) {
		fields.put(field, value);
	}

	public void setCondition(HashMap condition) {
		this.condition = condition;
	}

	public void setProcess_id(String processId) {
		this.processId = processId;
	}

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	/** saves the log row, keyField holding the process id */
	public void saveLog(String keyField) {
		try {
			File f = new File(fields.get("conpath") + processId + ".ser");
			f.getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
				out.writeObject(condition);
			}
			DbRecord rec = new InitialRecord(up).getDbRecord(fields.get("process"));
			rec.clearField();
			rec.set(keyField, processId);
			rec.set("companyid", up.getCompanyid());
			rec.set("employeeid", up.getEmployee());
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (!e.getKey().equals("process") && !e.getKey().equals("conpath")) {
					rec.set(e.getKey(), e.getValue());
				}
			}
			rec.set("condition", processId + ".ser");
			rec.save();
		} catch (Exception e) {
			MyLog.error(this, up, e);
		}
	}
}
