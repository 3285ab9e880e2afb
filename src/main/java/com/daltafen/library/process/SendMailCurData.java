/*
 * On days judged active, lists the files in today's dated subfolder of the company's TAFOLDER
 * setting. It parses each file as XML and hands every EMPLOYEE element to its own MailOperator,
 * which sends the mail. A day is active when the inherited data map holds "ismanual" = "1", or
 * when today's day of month equals the TAACTIVE company setting, where ENDOFMONTH means the
 * month's last day. upf, data and processList are inherited state; a non-null processList replaces
 * the folder scan.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SendMailCurData extends MyProcess {
	
	public SendMailCurData() {}
	
	/**
	 * Collects the names of plain files only, skipping subdirectories. If the day is not active,
	 * or any exception occurs, the error is logged and the names gathered so far (possibly none)
	 * are returned.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			if(isActiveDate()) {
				String foldername = new CscCalendar().getYYYYMMDD();
				// The path is built by plain concatenation, so TAFOLDER must end with a separator:
				// "/data/ta/" gives "/data/ta/" followed by the eight-digit YYYYMMDD date.
				File folder = new File(getDefaultFolder() + foldername);
				File[] listOfFiles = folder.listFiles();
				
				for (int i = 0; i < listOfFiles.length; i++) {
				      if (listOfFiles[i].isFile()) {
				        v.add(listOfFiles[i].getName());
				      } 
				}
				return v;
			}
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}
	
	public void process()
		throws Exception {
		// The active-day check is repeated here, so a list supplied through processList is also
		// skipped on inactive days.
		if(isActiveDate()) {
			Vector v = getDataList();
			for(int i=0;i<v.size();i++) {
				readFile((String)v.get(i));
			}
		} else {
			setFullMessage("!! today is not active day ,send mail process will not be activated !!");
		}
	}
	
	/**
	 * The path is rebuilt with today's date, so the name must refer to a file in today's folder.
	 * External entities and DTD loading are switched off before parsing. Any failure is logged and
	 * ends this file only; files later in the loop are still read.
	 */
	private void readFile(String filename) {
		try {
			String foldername = new CscCalendar().getYYYYMMDD();
			File fXmlFile = new File(getDefaultFolder() + foldername + "//" + filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parse
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
		 
			// Merges adjacent text nodes so that each element's text reads as a single node.
			doc.getDocumentElement().normalize();
		 
			// getElementsByTagName matches EMPLOYEE elements at any depth, in document order.
			NodeList nList = doc.getElementsByTagName("EMPLOYEE");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);			
				// A fresh operator per node keeps one employee's state from carrying over to the
				// next.
				MailOperator mol = new MailOperator();
				mol.init(upf,nNode);
				mol.sendmail();
            }
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Gives true only for the exact String "1". A missing key gives false. A null or non-String
	 * value throws, which the catch turns into false.
	 */
	private boolean isManual() {
		try {
			if(!data.containsKey("ismanual")) {
				return false;
			}
			String ism = (String)data.get("ismanual");
			if(!ism.equals("1")) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			MyLog.error(this, e);
			return false;
		}
	}
	
	/**
	 * Manual mode overrides the schedule, although TAACTIVE is still read first. With TAACTIVE
	 * "25", only the 25th is active. With ENDOFMONTH in a 30-day month, only the 30th is active. A
	 * non-numeric value throws NumberFormatException, which is logged and yields false.
	 */
	private boolean isActiveDate() {
		
		final String ENDOFMONTH = "ENDOFMONTH";
		try {
			CheckNull chk = new CheckNull();
			String act = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAACTIVE"));
			if(isManual()) {
				return true;
			}
			if(act == null || act.trim().equals("")) {
				return false;
			}
			CscCalendar today = new CscCalendar();
			if(act.equalsIgnoreCase(ENDOFMONTH)) {
				act = Integer.toString(today.getEndDateOfMonth());
			}
			if (today.getDate()!=Integer.parseInt(act)) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
	}
	
	private String getDefaultFolder() {
		String folder = "";
		try {
			CheckNull chk = new CheckNull();
			folder = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAFOLDER"));
		}
		catch(Exception e) {
			MyLog.error(this, e);	
		}
		return folder;
	}
	
	/**
	 * Returns processList when it has been set; otherwise it scans the folder through
	 * getProcessList.
	 */
	private Vector getDataList() {
		try {
			if(processList!=null) {
				return processList;
			}
			return getProcessList();
		}
		catch(Exception e) {
			MyLog.error(this, e);
			return null;
		}
	}
}
