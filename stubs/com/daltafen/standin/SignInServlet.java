/*
 * Stands in for the sign-in service of the program (the company's own log-in, which this project
 * does not rebuild): it checks no password. POST employeeid, companyid, dbname (and optionally
 * lang THA/ENG, appname) to /signin: the employee must exist in MEMPLOYEE of that database, else
 * 401. It then starts a new HTTP session holding under "userprofile" the UProfile the program
 * reads (dbname, schemaname, dbtype, companyid, employeeid, actor, username, fullname, lang,
 * appname, remote_ip) and answers with the employee id and name.
 */
package com.daltafen.standin;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SignInServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession old = req.getSession(false);
		if (old != null) {
			old.invalidate();
		}
		String employeeid = value(req, "employeeid");
		String companyid = value(req, "companyid");
		String dbname = value(req, "dbname");
		InitialEnvironment env = new InitialEnvironment(dbname);
		if (employeeid.equals("") || companyid.equals("") || env.getValue("datasource-url").equals("")) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "employeeid, companyid and a known dbname are needed");
			return;
		}
		UProfile up = new UProfile();
		up.setDbName(dbname);
		up.setSchemaName(env.getValue("schema-name"));
		up.set("dbtype", env.getValue("datasource-dbtype"));
		up.set("companyid", companyid);
		up.set("employeeid", employeeid);
		up.set("actor", employeeid);
		up.setUserName(employeeid);
		up.set("lang", value(req, "lang").equals("") ? "THA" : value(req, "lang").toUpperCase());
		up.set("appname", value(req, "appname").equals("") ? "TA" : value(req, "appname"));
		up.set("remote_ip", req.getRemoteAddr());
		try {
			DbRecord emp = new InitialRecord(up).getDbRecord("Memployee");
			emp.set("companyid", companyid);
			emp.set("employeeid", employeeid);
			if (emp.search() != 1) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "unknown employee " + employeeid);
				return;
			}
			up.set("fullname", emp.getString("fullname"));
		} catch (Exception e) {
			MyLog.error(this, up, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
			return;
		}
		req.getSession(true).setAttribute("userprofile", up);
		resp.setContentType("text/plain");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().println("signed in " + employeeid + " " + up.getFullName());
	}

	private static String value(HttpServletRequest req, String name) {
		String v = req.getParameter(name);
		return v == null ? "" : v.trim();
	}
}
