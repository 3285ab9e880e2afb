/*
 * Builds a CSV export of working minutes per employee, project, period and day category from the
 * tworkout_daily rows matched by the mainfilter parameter. process() names the output after
 * today's date and the process id. getJsonData then collects the rows into a nested JSON tree,
 * generateLogJsonFile saves that tree as a .json file under EXPORT-dir/REPORT/, and setDataDetail
 * flattens it into CSV lines added to datadetail, which becomes the full message. The filename
 * field and the datadetail buffer are shared by these steps, so they must run in this order.
 * genProcessLog records a run in the report log and is not called by process().
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.service.WriteLogProcess;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DHMConvert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportDataToIAAS2_TKS extends MyProcess {
	/**
	 * CSV text built up by process(); it is never cleared, so new rows are added after whatever an
	 * earlier call on this instance left.
	 */
	private StringBuilder datadetail = new StringBuilder();
	DHMConvert dhm = new DHMConvert();
	CheckNull chknull = new CheckNull();
	private String filename = "";
	/**
	 * Lines are joined with the platform separator, so the CSV line ends follow the host system.
	 */
	String new_line = System.getProperty("line.separator");

	@Override
	public Vector<String> getProcessList() {
		Vector<String> v = new Vector<>();
		v.add("ALL");
		return v;
	}

	/**
	 * Copies the String entries of param into a WriteLogProcess and saves it under reportid; any
	 * failure, including a value that is not a String, is only logged.
	 */
	public void genProcessLog(UProfile up, HashMap<?, ?> param) {
		WriteLogProcess w = new WriteLogProcess();
		try {
			w.setProcess_id((String) param.get("PROCESSID"));
			w.set("name", (String) param.get("REPORTNAME"));
			w.set("screen_name", (String) param.get("SCREEN"));
			w.set("export_type", (String) param.get("EXPORT_TYPE"));
			w.set("file_type", (String) param.get("FILE_TYPE"));
			w.set("class_name", (String) param.get("CLASSNAME"));
			w.set("process", "lreport_log");
			// The log uses the same REPORT folder that generateLogJsonFile writes into.
			w.set("conpath", new InitialEnvironment("GLOBAL").getValue("EXPORT-dir") + "REPORT/");
			w.setCondition(param);
			w.setUProfile(up);
			w.saveLog("reportid");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	@Override
	public void process() {
		try {
			// Base name shared by the .csv export and the .json log from generateLogJsonFile, so
			// it must be set before that call.
			filename = "EXPORT_CSV_IAAS2_" + new CscCalendar().getYYYYMMDD() + "_" + super.processId;
			setExportFileName(filename + ".csv");
			setFileType("EXPORT_TXT");
			// Header with eight columns, matching the fields that setDataDetail writes on each
			// line.
			datadetail.append("Period,Staff ID,Indirect Job,Project,Budget Code,Date Category,Working Hour,Working Minute");
			JsonObject jsonData = getJsonData();
			generateLogJsonFile(jsonData);
			setDataDetail(jsonData);
			setFullMessage(datadetail.toString());
		} catch (Exception ex) {
			MyLog.error(this, getUProfile(), ex);
			// Wrapped so the caller sees the failure; by this point the message may already hold
			// the header.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns employeeid → {employeeid, indirect_job, budget_code, project → {dateid → minutes per
	 * category}}. Any exception ends the scan and is rethrown, so no partial result is returned.
	 */
	private JsonObject getJsonData() {
		JsonObject jobj_contrainer = new JsonObject();
		// indirect_job is fixed, while budget_code is worked out again for every row.
		String employeeid = "", indirect_job = "I000100", budget_code = "", project = "", type = "";
		Double hour = 0.0;
		String dateid = "";
		try {
			DbInquiry mcostcenter0 = new InitialInquiry(getUProfile()).getDbInquiry("mcostcenter0");
			mcostcenter0.setColumn("*");

			DbInquiry memployee = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
			memployee.setColumn("*");
			// Employee rows carry their cost centre, which is read later through
			// getString("mcostcenter0", "edesc").
			memployee.putChild(mcostcenter0);

			DbInquiry t_daily = new InitialInquiry(getUProfile()).getDbInquiry("tworkout_daily");
			t_daily.setColumn("*");
			t_daily.setFilter(getData("mainfilter"));
			// Ordered by employee and then date, so the date keys are added to each project in
			// date order.
			t_daily.setOrderBy("employeeid,dateid");
			t_daily.putChild(memployee);
			t_daily.refresh();

			while (t_daily.next() && !isCancle()) {

				dateid = t_daily.getString("dateid");

				// Cost centres whose edesc contains "(JP)" get J0401, and all others get J9900.
				// Because addProperty replaces the value, the employee keeps the code from its
				// last row, and every project line is later written with that code.
				if (t_daily.getString("mcostcenter0", "edesc").indexOf("(JP)") > -1) {
					budget_code = "J0401";
				} else {
					budget_code = "J9900";
				}

				employeeid = t_daily.getString("employeeid");
				if (!jobj_contrainer.has(employeeid)) {
					jobj_contrainer.add(employeeid, new JsonObject());
				}
				JsonObject jobj_employee = jobj_contrainer.getAsJsonObject(employeeid);

				jobj_employee.addProperty("employeeid", employeeid);
				jobj_employee.addProperty("indirect_job", indirect_job);
				jobj_employee.addProperty("budget_code", budget_code);

				// work_hour holds the text of a JSON array whose entries have workplaceid, type
				// and hour; "[]" is the fallback passed to chkNullString.
				JSONArray j_arr = new JSONArray(chknull.chkNullString(t_daily.getString("work_hour"), "[]"));

				for (int i = 0; i < j_arr.length(); i++) {
					JSONObject obj = j_arr.getJSONObject(i);
					project = obj.getString("workplaceid");
					type = obj.getString("type");
					hour = obj.getDouble("hour");

					// Unless notcode_yz is "false", projects containing Y or Z are skipped
					if (!getData("notcode_yz").equals("false")) {
						if (project.indexOf("Y") > -1 || project.indexOf("Z") > -1)
							continue;
					}

					// Project keys sit next to the three scalar properties in the same employee
					// object, and setDataDetail tells them apart with isJsonObject.
					if (!jobj_employee.has(project)) {
						jobj_employee.add(project, new JsonObject());
					}
					JsonObject jobj_project = jobj_employee.getAsJsonObject(project);

					if (!jobj_project.has(dateid)) {
						jobj_project.add(dateid, new JsonObject());
					}
					JsonObject jobj_date = jobj_project.getAsJsonObject(dateid);

					// Maps hour_d to normal, ot1 to restday_normal, ot5 to normal_ot and ot3 to
					// restday_ot; other types are ignored. A repeated type for the same project
					// and day replaces the earlier minutes instead of adding to them.
					if (type.equals("hour_d")) {
						jobj_date.addProperty("normal", dhm.timeToMin(hour));
					} else if (type.equals("ot1")) {
						jobj_date.addProperty("restday_normal", dhm.timeToMin(hour));
					} else if (type.equals("ot5")) {
						jobj_date.addProperty("normal_ot", dhm.timeToMin(hour));
					} else if (type.equals("ot3")) {
						jobj_date.addProperty("restday_ot", dhm.timeToMin(hour));
					}
				}

			}
		} catch (Exception e) {
			MyLog.error("Error in method getJsonData class ExportDataToIAAS2_TKS :::::", getUProfile(), e);
			throw new RuntimeException(e);
		}
		return jobj_contrainer;
	}

	private void setDataDetail(JsonObject jsonData) {
		String employeeid = "", indirect_job = "", project = "", budget_code = "", working_hour = "",
				working_minute = "";
		try {
			// Walks employee, then project, then day; the scalar employee properties fail
			// isJsonObject and are skipped.
			for (Map.Entry<String, JsonElement> set_employee_detail : jsonData.entrySet()) {
				if (set_employee_detail.getValue().isJsonObject()) {
					JsonObject jobj_employee = set_employee_detail.getValue().getAsJsonObject();
					employeeid = jobj_employee.get("employeeid").getAsString();
					indirect_job = jobj_employee.get("indirect_job").getAsString();
					budget_code = jobj_employee.get("budget_code").getAsString();

					for (Map.Entry<String, JsonElement> set_project : jobj_employee.entrySet()) {
						project = set_project.getKey();
						if (set_project.getValue().isJsonObject()) {

							// Per project, map gathers the distinct periods and its keySet sets
							// the output order, while the four maps sum the minutes for each
							// period.
							MyTreeMap map = new MyTreeMap();
							MyHashMap hm_normal = new MyHashMap();
							MyHashMap hm_ot = new MyHashMap();
							MyHashMap hm_restday_normal = new MyHashMap();
							MyHashMap hm_restday_ot = new MyHashMap();
							JsonObject jobj_project = set_project.getValue().getAsJsonObject();

							for (Map.Entry<String, JsonElement> set_period : jobj_project.entrySet()) {
								String period_key = set_period.getKey();
								CscCalendar cal_period = new CscCalendar(period_key);
								// Days from the 21st onward belong to the next month's period
								if (cal_period.getDate() >= 21) {
									cal_period.incMonth(1);
								}
								// The period key is the year followed by getMM of the shifted
								// date, so a day on the 25th counts in the next month's period and
								// a day on the 20th counts in its own month.
								String thisperiod = String.valueOf(cal_period.getYear()) + cal_period.getMM();

								map.put(thisperiod, thisperiod);

								JsonObject jobj_period = set_period.getValue().getAsJsonObject();

								// A category missing for the day adds 0.
								hm_normal.putToSum(thisperiod, jobj_period.get("normal") != null ? jobj_period.get("normal").getAsInt() : 0);
								hm_ot.putToSum(thisperiod, jobj_period.get("normal_ot") != null ? jobj_period.get("normal_ot").getAsInt() : 0);
								hm_restday_normal.putToSum(thisperiod, jobj_period.get("restday_normal") != null ? jobj_period.get("restday_normal").getAsInt() : 0);
								hm_restday_ot.putToSum(thisperiod, jobj_period.get("restday_ot") != null ? jobj_period.get("restday_ot").getAsInt() : 0);

							}

							for (String outputperiod : (Set<String>) map.keySet()) {
								// A category whose period total is 0 writes no line; otherwise the
								// lines come in the order Normal, Normal OT, Restday Normal,
								// Restday OT.
								if (hm_normal.getInt(outputperiod) > 0) {
									// The MinToTime result is split at the dot into hour and
									// minute, and Integer.valueOf drops leading zeros, so a part
									// 05 is written as 5.
									String[] totalworking = dhm.MinToTime(hm_normal.getInt(outputperiod)).split("\\.");
									working_hour = new StringBuilder().append(Integer.valueOf(totalworking[0])).toString();
									working_minute = new StringBuilder().append(Integer.valueOf(totalworking[1])).toString();

									datadetail.append(new_line).append(outputperiod).append(",").append(employeeid).append(",").append(indirect_job).append(",").append(project).append(",").append(budget_code).append(",").append("Normal").append(",").append(working_hour).append(",").append(working_minute);
								}

								if (hm_ot.getInt(outputperiod) > 0) {
									String[] totalworking = dhm.MinToTime(hm_ot.getInt(outputperiod)).split("\\.");
									working_hour = new StringBuilder().append(Integer.valueOf(totalworking[0])).toString();
									working_minute = new StringBuilder().append(Integer.valueOf(totalworking[1])).toString();

									datadetail.append(new_line).append(outputperiod).append(",").append(employeeid).append(",").append(indirect_job).append(",").append(project).append(",").append(budget_code).append(",").append("Normal OT").append(",").append(working_hour).append(",").append(working_minute);
								}

								if (hm_restday_normal.getInt(outputperiod) > 0) {
									String[] totalworking = dhm.MinToTime(hm_restday_normal.getInt(outputperiod)).split("\\.");
									working_hour = new StringBuilder().append(Integer.valueOf(totalworking[0])).toString();
									working_minute = new StringBuilder().append(Integer.valueOf(totalworking[1])).toString();

									datadetail.append(new_line).append(outputperiod).append(",").append(employeeid).append(",").append(indirect_job).append(",").append(project).append(",").append(budget_code).append(",").append("Restday Normal").append(",").append(working_hour).append(",").append(working_minute);
								}

								if (hm_restday_ot.getInt(outputperiod) > 0) {
									String[] totalworking = dhm.MinToTime(hm_restday_ot.getInt(outputperiod)).split("\\.");
									working_hour = new StringBuilder().append(Integer.valueOf(totalworking[0])).toString();
									working_minute = new StringBuilder().append(Integer.valueOf(totalworking[1])).toString();

									datadetail.append(new_line).append(outputperiod).append(",").append(employeeid).append(",").append(indirect_job).append(",").append(project).append(",").append(budget_code).append(",").append("Restday OT").append(",").append(working_hour).append(",").append(working_minute);
								}

							}
						}

					}

				}
			}
		} catch (Exception e) {
			// Errors are only logged, so datadetail keeps the lines added before the failure and
			// the export carries on.
			MyLog.error("Error in method setDataDetail class ExportDataToIAAS2_TKS :::::", getUProfile(), e);
		}
	}

	private void generateLogJsonFile(JsonObject jobj_contrainer) {
		// Written under EXPORT-dir/REPORT/ with the same base name as the CSV; a file that already
		// exists is replaced.
		String jsonFile = new InitialEnvironment("GLOBAL").getValue("EXPORT-dir") + "REPORT/" + filename + ".json";

		try {
			try (FileWriter file = new FileWriter(jsonFile)) {
				file.write(jobj_contrainer.toString());
				file.flush();
			}
		} catch (IOException e) {
			MyLog.error("Error in method generateLogJsonFile class ExportDataToIAAS2_TKS :::::", getUProfile(), e);
		}
	}

	/**
	 * Reads a request parameter from the inherited data map; a value that is not a String fails
	 * the cast.
	 */
	private String getData(String key) {
		return (String) data.get(key);
	}

}
