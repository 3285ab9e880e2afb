/*
 * Exports swipe-card records from an external database view to a tab-separated text file. process
 * runs four steps in a fixed order. It reads the datasource settings and column names from an XML
 * file whose path comes from the global environment, then opens a JDBC connection with them. Next
 * it queries the rows newer than a start date into vData as GPFSwipeProp objects, and finally
 * writes one line per record to a file named from the source and today's date. The reading step
 * closes the connection, and each step rethrows the exceptions it catches as a RuntimeException,
 * so later steps do not run after a failure.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RetrieveSwipeTimeGPF extends MyProcess {

	private Connection conn;
	private Vector vData = new Vector();
	private String driver;
	private String url;
	private String username;
	private String pass;
	private String activetime;
	private String outputfolder;

	// GPF field name
	private String viewname;
	private String sourcename;
	private String empcol;
	private String datecol;
	private String cardcol;
	private String doorcol;
	private String acccol;

	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		// The only process name offered is "default".
		v.add("default");
		return v;
	}

	public void process() throws Exception {
		readConConfix();
		initConnection();
		ReadSwipeTime();
		WriteSwipeTime();
	}

	/**
	 * On failure the error is rethrown, so the process stops before any file is written.
	 */
	private void initConnection() {
		try {
			Class.forName(driver);
			conn = DriverManager.getConnection(url, username, pass);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void readConConfix() {
		try {
			InitialEnvironment en = new InitialEnvironment("GLOBAL");
			// The XML path is looked up under the servicename value of data with "-dir" appended,
			// and the output folder under dirimport-dir.
			String importPath = en.getValue((String) data.get("servicename")
					+ "-dir");
			this.outputfolder = en.getValue("dirimport-dir");

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(importPath));

			// normalize text representation
			doc.getDocumentElement().normalize();
			System.out.println("Root element of the doc is "
					+ doc.getDocumentElement().getNodeName());

			// Searching by the root's own tag name matches the root and any nested element of that
			// name; each match overwrites the settings, so the last one wins.
			NodeList listOfDatabase = doc.getElementsByTagName(doc
					.getDocumentElement().getNodeName());

			for (int s = 0; s < listOfDatabase.getLength(); s++) {
				Node firstDBNode = listOfDatabase.item(s);

				if (firstDBNode.getNodeType() == Node.ELEMENT_NODE) {
					Element firstDBElement = (Element) firstDBNode;

					NodeList firstNameList = firstDBElement
							.getElementsByTagName("DATASOURCE");
					// Only the first DATASOURCE element is read; if there is none, item(0) is
					// null, the next line throws, and the generic catch rethrows it.
					Element firstNameElement = (Element) firstNameList.item(0);
					driver = firstNameElement.getAttribute("driver");
					url = firstNameElement.getAttribute("url");
					username = firstNameElement.getAttribute("username");
					pass = firstNameElement.getAttribute("password");
					activetime = firstNameElement.getAttribute("activetime");

					// GPF field name
					viewname = firstNameElement.getAttribute("viewname");
					// The column names used in the query come from these attributes, and sourceswt
					// supplies the prefix of the output file name.
					sourcename = firstNameElement.getAttribute("sourceswt");
					empcol = firstNameElement.getAttribute("empcol");
					datecol = firstNameElement.getAttribute("datecol");
					cardcol = firstNameElement.getAttribute("cardcol");
					doorcol = firstNameElement.getAttribute("doorcol");
					acccol = firstNameElement.getAttribute("acccol");

				}
			}
		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println(" " + err.getMessage());
			throw new RuntimeException(err);

		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
			throw new RuntimeException(e);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void ReadSwipeTime() {
		ResultSet rs = null;
		Statement st = null;
		try {
			// If conn is null, nothing is read and vData stays empty, so WriteSwipeTime still
			// writes an empty file.
			if (conn != null) {
				st = conn.createStatement();
				rs = st.executeQuery(getQuery());

				while (rs.next()) {
					GPFSwipeProp swProp = new GPFSwipeProp();
					// Each timestamp is split into separate date and time strings through
					// CscCalendar.
					CscCalendar swtime = new CscCalendar(rs.getTimestamp(datecol));
					swProp.setId(rs.getString(empcol));
					swProp.setTrDate(swtime.getYYYYMMDD());
					swProp.setTrTime(swtime.getHHMMSS());
					swProp.setCardNo(rs.getString(cardcol));
					swProp.setUnitNo(rs.getString(doorcol));
					swProp.setTrCode(rs.getString(acccol));
					vData.add(swProp);
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				// The connection is closed here, so it serves only this one query.
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private CscCalendar getStartDate() {
		CscCalendar cs = null;
		try {
			if (data.containsKey("fixstart")) {
				String fix = (String) data.get("fixstart");
				// A leading dash marks a relative value: "-3" splits into {"", "3"}, and 3 is
				// passed to decDate. Any other value is parsed as a date, and a missing key or a
				// parse failure gives a fresh CscCalendar.
				if (fix.startsWith("-")) {
					String[] tmp = fix.split("-");
					cs = new CscCalendar();
					cs.decDate(Integer.parseInt(tmp[1]));
				} else {
					cs = new CscCalendar(fix);
				}
			} else {
				cs = new CscCalendar();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			cs = new CscCalendar();
		}
		return cs;
	}

	private String getQuery() {
		StringBuilder sql = new StringBuilder();
		try {
			CscCalendar cs = getStartDate();
			sql.append("select " + empcol + "," + datecol + "," + cardcol + ","
					+ doorcol + "," + acccol);
			sql.append(" from ").append(viewname);
			// Only rows strictly after the start date joined with activetime are fetched; on SQL
			// Server, CONVERT with style 120 reads the literal in the yyyy-mm-dd hh:mi:ss form.
			// The column and view names go into the SQL text as given in the XML.
			sql.append(" where " + datecol + " > ");
			sql.append(" CONVERT(datetime, '" + cs.getYYYYMMDD() + " "
					+ activetime + "', 120)");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sql.toString();
	}

	/**
	 * If initOutputFile returns null, the first write throws, and the error is logged and rethrown.
	 */
	private void WriteSwipeTime() {
		FileWriter fstream = null;
		try {
			fstream = initOutputFile();
			for (int i = 0; i < vData.size(); i++) {
				GPFSwipeProp swProp = (GPFSwipeProp) vData.get(i);
				// Records are written in query order, one createTxt line each.
				fstream.write(createTxt(swProp));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		} finally {
			if (fstream != null)
				try {
					fstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private String createTxt(GPFSwipeProp swprop) {
		StringBuilder sb = new StringBuilder();
		String tab = "\t";
		try {
			// write empcode
			sb.append(swprop.getId());
			sb.append(tab);
			// write KeyCardNo
			sb.append(swprop.getCardNo());
			sb.append(tab);
			// write Date
			sb.append(swprop.getTrDate());
			sb.append(tab);
			// write Time
			sb.append(swprop.getTrTime());
			sb.append(tab);
			// write UnitNo
			sb.append(swprop.getUnitNo());
			sb.append(tab);
			// write Transaction
			sb.append(swprop.getTrCode());
			// Each record ends with a carriage return only, with no line feed.
			sb.append("\r");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sb.toString();
	}

	private FileWriter initOutputFile() {
		try {
			String filename = (new CscCalendar()).getYYYYMMDD()
					+ ".txt";
			File out = new File(this.outputfolder);
			if (!out.exists()) {
				System.out.println("creating directory: " + this.outputfolder);
				// mkdir creates only the last directory level; if it fails, nothing is reported
				// here, and the FileWriter below throws.
				boolean result = out.mkdir();
				if (result) {
					System.out.println("DIR created");
				}
			}
			// The folder is joined without a separator, so its configured value must end with one;
			// the name takes the form <source>_<YYYYMMDD>.txt, and an existing file of that name
			// is truncated because FileWriter is opened without append.
			return new FileWriter(this.outputfolder + sourcename + "_"
					+ filename);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}
}
