package com.daltafen.library.web;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.process.MyProcess;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The process screen's two requests, for the signed-in user only (session attribute
 * userprofile, else 401). Answers are JSON.
 * <ul>
 * <li>POST process=&lt;class of com.daltafen.library.process&gt; and the process's parameters
 * (startDate, endDate, employeeSelect, cmdValue, ...): queues the process for the runner with
 * the user's profile; answers {"ququeid": id}.</li>
 * <li>GET id=&lt;ququeid&gt;: the user's queued process: its status (W waiting, R running, F
 * finished, E error, C cancelled), message, start and end time, the progress text while it runs
 * and the text of its result file.</li>
 * </ul>
 */
public class ProcessServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String[] PROFILE_KEYS = { "companyid", "schemaname", "dbname", "lang", "appname" };

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		UProfile up = profile(req, resp);
		if (up == null) {
			return;
		}
		String className = req.getParameter("process");
		if (!isProcess(className)) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown process: " + className);
			return;
		}
		HashMap data = new HashMap();
		for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
			if (!e.getKey().equals("process")) {
				data.put(e.getKey(), String.join(",", e.getValue()));
			}
		}
		for (String key : PROFILE_KEYS) {
			data.put(key, up.get(key));
		}
		data.put("uprofile", up);
		String id = new GenProcessQuque().createQuque(up, className, className, className, "PROCESS", "", "9", data);
		if (id == null) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "the process could not be queued");
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("ququeid", id);
		write(resp, json);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		UProfile up = profile(req, resp);
		if (up == null) {
			return;
		}
		long id;
		try {
			id = Long.parseLong(req.getParameter("id"));
		} catch (NumberFormatException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "id must be a ququeid");
			return;
		}
		JsonObject json = new JsonObject();
		try (Connection conn = StaticProperties.myConnection.getConnection(up.getDbName(), up);
				PreparedStatement ps = conn.prepareStatement("select class_name, process_status, message, start_time,"
						+ " end_time from csc_quque where ququeid = ? and companyid = ? and employeeid = ?")) {
			ps.setLong(1, id);
			ps.setString(2, up.getCompanyid());
			ps.setString(3, up.getEmployee());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no process " + id + " of this user");
					return;
				}
				json.addProperty("ququeid", String.valueOf(id));
				json.addProperty("process", rs.getString("class_name"));
				json.addProperty("status", rs.getString("process_status"));
				json.addProperty("message", rs.getString("message"));
				json.addProperty("start_time", rs.getString("start_time"));
				json.addProperty("end_time", rs.getString("end_time"));
			}
		} catch (SQLException e) {
			MyLog.error(this, up, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		json.addProperty("alive", StaticProperties.serverManager.getAlive(String.valueOf(id)));
		File result = StaticProperties.serverManager.getResultFile(String.valueOf(id));
		json.addProperty("result",
				result.isFile() ? new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8) : null);
		write(resp, json);
	}

	/* the signed-in user's profile; null after answering 401 when there is none */
	private static UProfile profile(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession(false);
		Object up = session == null ? null : session.getAttribute("userprofile");
		if (up instanceof UProfile) {
			return (UProfile) up;
		}
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "sign in first");
		return null;
	}

	/* a concrete process class of the process package, named by its simple name */
	private static boolean isProcess(String name) {
		if (name == null || !name.matches("[A-Za-z0-9_$]+")) {
			return false;
		}
		try {
			Class<?> c = Class.forName("com.daltafen.library.process." + name, false,
					ProcessServlet.class.getClassLoader());
			return MyProcess.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers());
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}

	private static void write(HttpServletResponse resp, JsonObject json) throws IOException {
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().println(json.toString());
	}
}
