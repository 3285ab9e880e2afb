/*
 * Lists the regular files of one folder as three index-aligned lists (names, sizes in kilobytes,
 * creation values) and remembers each listed name's absolute path so that download links can be
 * built later. It also deletes a named file only if it resolves inside that folder. listFile must
 * run before getDownloadLink, because only listFile fills the name-to-path map. When a DbInquiry
 * is given, the creation values come from its rows, matched by file name.
 */
package com.daltafen.library.util.download;

import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Downloadfile implements DatabaseField{
	private static final Logger logger = Logger.getLogger(Downloadfile.class);
	private File f = null;
	/**
	 * Maps file name to absolute path. It stays null until listFile sees a non-empty folder, and
	 * it is rebuilt on each such call.
	 */
	private HashMap hm = null;
	private DbInquiry attach_file_inq = null;
	private UProfile up = null;
	ThaiUtilities tu = new ThaiUtilities();

	public Downloadfile() {
		f = null;
		hm = null;
	}
	
	public Downloadfile(String path) throws Exception{
		f = new File(path);
	}
	
	public Downloadfile(UProfile up, String path) throws Exception{
		this.up = up;
		f = new File(path);
	}
	
	public Downloadfile(DbInquiry attach_file_inq, String path) throws Exception{
		this.attach_file_inq = attach_file_inq;
		up = this.attach_file_inq.getUProfile();
		f = new File(path);
	}
	
	/**
	 * Passing a null path makes the File constructor throw NullPointerException, which is caught
	 * here and only logged.
	 */
	public void setFolder(String path){
		try {
			f = new File(path);
		} catch (Exception e) {
			logger.error("Path not found");
		}
	}
	
	public HashMap listFile(){
		HashMap hm_listfile = new HashMap();
		HashMap hm_listfile_create = new HashMap();
		ArrayList file_name = new ArrayList();
		ArrayList file_size = new ArrayList();
		ArrayList file_create = new ArrayList();
		CscCalendar calendar = new CscCalendar();
		DecimalFormat df = new DecimalFormat("#.00");
		
		if(f != null){
			// listFiles returns null when the path is not a directory or cannot be read, so that
			// case takes the same branch as an empty folder.
			File[] entry = f.listFiles();
			if(entry != null && entry.length > 0){
				// An empty or missing folder leaves any map from an earlier call in place.
				hm = new HashMap();
				if(attach_file_inq != null){
					hm_listfile_create = getCreateTime();
				}
				for(int i=0;i<entry.length;i++){
					if(entry[i].isFile()){
						file_name.add(entry[i].getName());
						// The byte count is divided by 1024 and given two decimals: 1536 bytes
						// becomes "1.50", and 512 bytes becomes ".50" because the pattern has no
						// forced leading zero.
						file_size.add(df.format(Double.parseDouble(String.valueOf(entry[i].length())) / 1024.0));
						if (hm_listfile_create.containsKey(entry[i].getName())) {
							file_create.add(hm_listfile_create.get(entry[i].getName()));
						}else{
							file_create.add(calendar.getTimeInMillis());
						}
						hm.put(entry[i].getName(), entry[i].getAbsolutePath());
					}
				}
			}else{
				logger.info("Folder is empty");
			}
		}else{
			logger.info("Folder is empty");
		}
		// All three keys are always present, holding empty lists when nothing was found.
		hm_listfile.put("file_name", file_name);
		hm_listfile.put("file_size", file_size);
		hm_listfile.put("file_create", file_create);
		return hm_listfile;
	}

	/**
	 * Returns "&downfile=" plus the converted absolute path. It returns null for a blank name, for
	 * a name not listed, or when the conversion throws.
	 */
	public String getDownloadLink(String filename){
		String filepath = null;
		if(filename != null && !filename.equalsIgnoreCase("")){
			if(hm != null){
				if(hm.containsKey(filename)){
					try {
						filepath = "&downfile="+tu.ASCII2Unicode((String)hm.get(filename));
					} catch (Exception e) {
						e.printStackTrace();
					}							
				}else{
					logger.info("Path is null");
				}
			}else{
				logger.info("Path is null");
			}
		}else{
			logger.info("Path is null");
		}
		return filepath;
	}
	
	public void delFile(String filename){
		if(f != null && filename != null && !filename.equalsIgnoreCase("")){
			String path = f.getPath();
			path = path + "/" + filename;
			File f2 = new File(path);
			// Checking containment first keeps a name such as "../x" from deleting a file outside
			// the folder.
			if(isInsideFolder(f2) && f2.exists()){
				if(f2.delete())
					logger.info("Delete file "+filename);
				else
					logger.info("Delete file error");
			}else{
				logger.info("File not found");
			}
		}else{
			logger.info("Path or Filename is null");
		}
	}
	
	private boolean isInsideFolder(File file){
		try {
			// The trailing separator stops a sibling such as "/data/docs2" from matching the base
			// "/data/docs". Any IOException counts as outside.
			String base = f.getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private HashMap getCreateTime(){
		HashMap hm = new HashMap();
		try {
			// The do-while reads the current row before advancing, so the cursor must already be
			// positioned on a row. Any exception keeps whatever was collected, and with duplicate
			// names the last row wins.
			do{
				hm.put(attach_file_inq.getString("file_name"), attach_file_inq.getString("created"));
			}while(attach_file_inq.next());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hm;
	}
}
