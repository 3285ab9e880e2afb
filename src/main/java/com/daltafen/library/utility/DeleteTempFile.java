/*
 * Clears out directories listed in an XML config. LoadXmlFile reads the root's copy and dstpath
 * attributes and turns each child element into a MyHashMap of dir, extension list, copy, dst and
 * deltype, appended to vDir. process then walks vDir in order. For each entry it may copy the
 * directory aside, then deletes from it through FileUtility. LoadXmlFile must run before process,
 * because process only acts on what vDir holds. Loading twice appends the entries again without
 * clearing vDir, so each directory would then be handled twice.
 */
package com.daltafen.library.utility;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

public class DeleteTempFile {
	
	//memberData
	private String xmlFile = "";
	private boolean isCopy = false;
	private String dstPath = "";
	private Vector vDir = new Vector();
	
	/** 
	 * Constructor
	 */
	public DeleteTempFile() {		
	}
	
	/**
	 * Constructor with xml file
	 * @param xmlFile
	 */
	public DeleteTempFile(String xmlFile) {	
		this.xmlFile = xmlFile;
	}
	
	/**
	 * Set xml configuration file
	 * @param xmlFile
	 */
	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;		
	}
	
	/**
	 * Return xml configuration file
	 * @return
	 */
	public String getXmlFile() {
		return xmlFile;		
	}

	/**
	 * Process
	 */
	public void process() throws IOException {		
		
		FileUtility fu = new FileUtility();
				
		for (int i=0; i<vDir.size(); i++) {
			MyHashMap hm = (MyHashMap)vDir.elementAt(i);	
			String dir = hm.getString("dir");
			Vector fileext = (Vector)hm.get("fileext");	
			boolean isCopyFile = false;
			String copy = hm.getString("copy");
			// An empty value leaves copying off; Boolean.parseBoolean is true only for "true",
			// ignoring case.
			if (!copy.equals(""))
				isCopyFile = Boolean.parseBoolean(copy);
			String dst = hm.getString("dst");				
			String deltype = hm.getString("deltype");
								
			// Copying needs three conditions together: the root copy attribute is true, dstpath is
			// non-empty, and the entry's own copy is true. The target is dstPath + "/" + dst. The
			// copy runs before the delete, so the files still exist when copied.
			if (isCopy && dstPath != null && !dstPath.equals("") && isCopyFile) {
				fu.copyDirectory(dir, dstPath + "/" + dst);	
			}
			
			// The extension list is set on the shared FileUtility before each delete, so every
			// entry uses its own filter and not the previous entry's.
			fu.setFileExtension(fileext);	
			
			// deltype picks one of three FileUtility deletes. Any other value, including empty,
			// deletes nothing, but the line below still logs the directory.
			if (deltype.equals("0"))
				fu.deleteFileDirectory(dir);
			else if (deltype.equals("1"))
				fu.deleteFileDirectory(dir, true);
			else if (deltype.equals("2"))
				fu.deleteDirectory(dir);
			
		    MyLog.debug(this, "DELETE FILE, DIRECTORY : "+dir);
		}
		
					
	}

	/**
	 * Load xml configuration file
	 * @return
	 */
	public boolean LoadXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
		return LoadXmlFile();		
	}
	
	/**
	 * Load xml configuration file
	 * @return
	 */
	public boolean LoadXmlFile() {
		
		ReadXml rd = new ReadXml(xmlFile);
		if (rd == null) {
			MyLog.debug(this, "XML CONFIG FILE NOT FOUND : "+xmlFile);
			return false;
		}		
			
		Element root = rd.getRootElement();			
		// A missing attribute parses as false, so copying stays off unless the root says true.
		isCopy = Boolean.parseBoolean(root.getAttributeValue("copy"));	
		dstPath = root.getAttributeValue("dstpath");	
		List list = root.getChildren();		
		for (Iterator it = list.iterator(); it.hasNext();) {

			Element element = (Element) it.next();
			if (element != null) {	
				MyHashMap hm = new MyHashMap();
				String dir="", fileext="", copy="", dst="", deltype="";
			
				dir = element.getAttributeValue("dir");	
				fileext = element.getAttributeValue("fileext", "");	
				copy = element.getAttributeValue("copy");
				dst = element.getAttributeValue("dst");	
				deltype = element.getAttributeValue("deltype");	
				
				hm.put("dir", dir);
				
				Vector ext = new Vector();
				// The split is on commas only, with no trimming, so "log, tmp" yields "log" and "
				// tmp"; an absent fileext gives an empty list.
				StringTokenizer tokenizer = new StringTokenizer(fileext, ",");
				while (tokenizer.hasMoreTokens()) {
					ext.add(tokenizer.nextToken());
				}
				
				hm.put("fileext", ext);				
				hm.put("copy", copy);
				hm.put("dst", dst);
				hm.put("deltype", deltype);
								
				vDir.add(hm);
				
			}			
		}	
		
		return true;
		
	}
	
}
