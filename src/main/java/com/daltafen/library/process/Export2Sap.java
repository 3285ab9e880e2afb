/*
 * Exports three kinds of data2sap rows (OT, LEAVE and SWIPECARD) to comma-separated text files,
 * and one call of process() writes the three files in that order. Each export gets its rows
 * through getInquiry, opens a new writer chain into the shared f/fo/os/bf fields, writes a header
 * and one line per output record, and then closes the chain. On an exception, closeQuietly
 * releases whatever was opened. The StringBuilder, calendar and number formats are shared by all
 * rows and exports, so the work runs one step at a time. Swipe-card rows are first merged into
 * runs held in the cumulative map and only then written.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Writes OT, LEAVE and SWIPECARD files under D:\DATA (or setting export2sap-dir), named with today's date, with CRLF line
 * ends.
 */
public class Export2Sap extends MyProcess {
	/**
	 * Pads employee numbers to eight digits, so 1234 becomes 00001234.
	 */
	private DecimalFormat id = new DecimalFormat("00000000");
	/**
	 * Pattern with two integer and four fraction digits; format(2) removes the dot afterwards.
	 */
	private DecimalFormat time = new DecimalFormat("00.0000");
	/**
	 * Shared calendar: both format(1) and the swipe-card loop reset it, so its state lasts only
	 * until the next setCalendar.
	 */
	private CscCalendar cc = new CscCalendar();
	private StringBuilder sb = new StringBuilder();
	private File f;
	private FileOutputStream fo;
	private OutputStreamWriter os;
	private BufferedWriter bf;
	/**
	 * Current swipe-card run: the PERNR, BEGDA, ENDDA, AWART, BEGUZ and ENDUZ of its first row,
	 * plus LASTDATE, the BEGDA of the last row merged in.
	 */
	private HashMap<String, String> cumulative = new HashMap<String, String>();

	/** folder of the files: GLOBAL setting export2sap-dir, else D:\DATA\ */
	private static String dir() {
		String d = new InitialEnvironment("GLOBAL").getValue("export2sap-dir");
		return d.equals("") ? "D:\\DATA\\" : d;
	}

	public Vector<String> getProcessList() {
		Vector<String> vector = new Vector<String>();
		vector.add("all");
		return vector;
	}

	@Override
	public void process() throws Exception {
		processOT();
		processLeave();
		processSwipeCard();
	}

	/**
	 * Returns the rows of one datatype, or null when the remote query throws; the datatype is put
	 * into the filter text as given.
	 */
	private DbInquiry getInquiry(String datatype) {
		DbInquiry inq = new InitialInquiry(upf).getDbInquiry("data2sap");
		try {
			inq.setColumn("*");
			inq.setFilter("datatype='" + datatype + "'");
			// Swipe-card merging needs rows of the same employee next to each other and in BEGDA
			// order.
			if ("SWIPECARD".equalsIgnoreCase(datatype)) {
				inq.setOrderBy("PERNR,BEGDA");
			}
			inq.refresh();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		return inq;
	}

	private void processOT() {
		try {
			DbInquiry rs = getInquiry("OT");
			// The name is the type plus today's date digits without dashes, plus .txt; a file that
			// already has this name is overwritten.
			f = new File(dir() + "OT" + format(1, new CscCalendar().getDDMMYYYY()) + ".txt");
			fo = new FileOutputStream(f);
			os = new OutputStreamWriter(fo);
			bf = new BufferedWriter(os);

			bf.write("PERNR,BEGDA,LGART,ANZHL,ZEINH\r\n");
			// Cancelling stops reading, but the file is still closed with the lines written so
			// far.
			while (rs.next() && !isCancle()) {
				// Each row gives up to three lines, one per filled slot: LGART1 gives 2010 with
				// ANZHL1, LGART15 gives 2015 with ANZHL15, and LGART3 gives 2030 with ANZHL3. The
				// LGART value is only tested and never written.
				if (!"".equals(rs.getString("LGART1"))) {
					sb.setLength(0);
					bf.write(sb.append(format(0, rs.getString("PERNR"))).append(",")
							.append(format(1, rs.getString("BEGDA"))).append(",").append("2010").append(",")
							.append(rs.getString("ANZHL1")).append(",").append(rs.getString("ZEINH")).append("\r\n")
							.toString());
				}

				if (!"".equals(rs.getString("LGART15"))) {
					sb.setLength(0);
					bf.write(sb.append(format(0, rs.getString("PERNR"))).append(",")
							.append(format(1, rs.getString("BEGDA"))).append(",").append("2015").append(",")
							.append(rs.getString("ANZHL15")).append(",").append(rs.getString("ZEINH")).append("\r\n")
							.toString());
				}

				if (!"".equals(rs.getString("LGART3"))) {
					sb.setLength(0);
					bf.write(sb.append(format(0, rs.getString("PERNR"))).append(",")
							.append(format(1, rs.getString("BEGDA"))).append(",").append("2030").append(",")
							.append(rs.getString("ANZHL3")).append(",").append(rs.getString("ZEINH")).append("\r\n")
							.toString());
				}
			}
			// Closing the BufferedWriter first flushes its buffer, then closes the streams beneath
			// it.
			bf.close();
			os.close();
			fo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly();
		}
	}

	private void processLeave() {
		try {
			DbInquiry rs = getInquiry("LEAVE");
			f = new File(dir() + "LEAVE" + format(1, new CscCalendar().getDDMMYYYY()) + ".txt");
			fo = new FileOutputStream(f);
			os = new OutputStreamWriter(fo);
			bf = new BufferedWriter(os);

			bf.write("PERNR,BEGDA,ENDDA,AWART,BEGUZ,ENDUZ\r\n");
			while (rs.next() && !isCancle()) {
				sb.setLength(0);
				// One line per row; dates use format 1, times use format 2, and AWART is copied as
				// is.
				bf.write(sb.append(format(0, rs.getString("PERNR"))).append(",")
						.append(format(1, rs.getString("BEGDA"))).append(",")
						.append(format(1, rs.getString("ENDDA"))).append(",").append(rs.getString("AWART")).append(",")
						.append(format(2, rs.getString("BEGUZ"))).append(",")
						.append(format(2, rs.getString("ENDUZ"))).append("\r\n").toString());
			}
			bf.close();
			os.close();
			fo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly();
		}
	}

	private void processSwipeCard() {
		try {
			DbInquiry rs = getInquiry("SWIPECARD");
			f = new File(dir() + "SWIPECARD" + format(1, new CscCalendar().getDDMMYYYY()) + ".txt");
			fo = new FileOutputStream(f);
			os = new OutputStreamWriter(fo);
			bf = new BufferedWriter(os);
			// Records whether a first row existed, so the header and the final run are written
			// only in that case; an empty result gives an empty file.
			boolean seeded = false;
			if (rs.next()) {
				seeded = true;
				bf.write("PERNR,BEGDA,ENDDA,AWART,BEGUZ,ENDUZ\r\n");
				putNewCumulative(rs);
			}
			while (rs.next() && !isCancle()) {
				// This must come before countDay, because format(1) inside writeCumulative moves
				// cc, so cc is reset to this row's BEGDA on every row.
				cc.setCalendar(rs.getString("BEGDA"));
				if (rs.getString("PERNR").equals(cumulative.get("PERNR"))) {
					// Same employee and same day: the run's end time becomes this row's ENDUZ.
					if (rs.getString("BEGDA").equals(cumulative.get("BEGDA"))) {
						cumulative.put("ENDUZ", rs.getString("ENDUZ"));
					} else if (cc.countDay(cumulative.get("LASTDATE")) - 1 == 1) {
						// Same start time as the run: the row is dropped and the run is left
						// unchanged.
						if (rs.getString("BEGUZ").equals(cumulative.get("BEGUZ"))) {
							// do nothing
						} else if (rs.getString("ENDUZ").equals(cumulative.get("ENDUZ"))) {
							// Same end time: the run is stretched to this row by moving LASTDATE
							// and ENDDA forward.
							cumulative.put("LASTDATE", rs.getString("BEGDA"));
							cumulative.put("ENDDA", rs.getString("ENDDA"));
						} else {
							writeCumulative();
							putNewCumulative(rs);
						}
					} else {
						writeCumulative();
						putNewCumulative(rs);
					}
				} else {
					// A new employee always closes the current run.
					writeCumulative();
					putNewCumulative(rs);
				}
			}
			// Writes the last open run, which the loop never flushes itself.
			if (seeded) {
				writeCumulative();
			}
			bf.close();
			os.close();
			fo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly();
		}

	}

	/**
	 * Each stream is closed in its own try, so a failure on one does not skip the others.
	 */
	private void closeQuietly() {
		try {
			if (bf != null) {
				bf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (fo != null) {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the run in the LEAVE column order; a write error is printed and the run is not
	 * written.
	 */
	private void writeCumulative() {
		sb.setLength(0);
		try {
			bf.write(sb.append(format(0, cumulative.get("PERNR"))).append(",")
					.append(format(1, cumulative.get("BEGDA"))).append(",")
					.append(format(1, cumulative.get("ENDDA"))).append(",").append(cumulative.get("AWART"))
					.append(",").append(format(2, cumulative.get("BEGUZ"))).append(",")
					.append(format(2, cumulative.get("ENDUZ"))).append("\r\n").toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void putNewCumulative(DbInquiry rs) {
		try {
			cumulative.put("PERNR", rs.getString("PERNR"));
			cumulative.put("BEGDA", rs.getString("BEGDA"));
			cumulative.put("ENDDA", rs.getString("ENDDA"));
			cumulative.put("AWART", rs.getString("AWART"));
			cumulative.put("BEGUZ", rs.getString("BEGUZ"));
			cumulative.put("ENDUZ", rs.getString("ENDUZ"));
			// LASTDATE starts at BEGDA and later follows the BEGDA of the latest merged row.
			cumulative.put("LASTDATE", rs.getString("BEGDA"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 pads an integer id to eight digits. Type 1 has cc render the date as DD-MM-YYYY and
	 * then removes the dashes. Type 2 turns a number such as 7.5 into 07.5000 and then 075000. Ids
	 * and times that fail to parse, and any other type, are returned unchanged.
	 */
	private String format(int type, String data) {
		if (type == 0) {
			try {
				int newData = Integer.parseInt(data);
				return id.format(newData).toString();
			} catch (NumberFormatException e) {
				System.out.println("Wrong Employee id format " + data);
				e.printStackTrace();
				return data;
			}
		} else if (type == 1) {
			cc.setCalendar(data);
			return cc.getDDMMYYYY().replace("-", "");
		} else if (type == 2) {
			try {
				double newData = Double.parseDouble(data);
				return time.format(newData).toString().replace(".", "");
			} catch (NumberFormatException e) {
				System.out.println("Wrong time format " + data);
				e.printStackTrace();
				return data;
			}

		}
		return data;
	}
}
