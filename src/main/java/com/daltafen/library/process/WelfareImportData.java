/*
 * Imports an uploaded delimited file into a welfare table, driven by an XML mapping. process()
 * runs once per entry of processList, and getProcessList offers the single entry "All". Each pass
 * takes xmlName, fileName and an optional tableImport from data, checks that both names resolve
 * inside their directories, and copies the file through getNewfileName so empty fields become a
 * space. MyImport then reads the copy, and its summary is written as the process result. A failing
 * pass is logged and the loop goes on, and the closing messages report success in every case.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class WelfareImportData extends MyProcess{
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}
	/**
	 * @see com.daltafen.library.process.MyProcess#process()
	 */
	public void process() throws Exception{		
		Vector vt = processList;
		
		
		for( int i = 0; i < vt.size() && !isCancle(); i++ ){
			String id = (String)vt.elementAt(i);
			
			MyLog.debug(this,"***** IMPORT Data to WELFARE PROCESS *****");
			MyLog.debug(this,">>data="+data);
			
			try{
				InitialEnvironment en = new InitialEnvironment("GLOBAL");
				//Import file
				String groupname = (String) data.get("xmlName");
				// "map.xml" gives the group name "map"; a name without ".xml" makes substring
				// throw, and the catch below logs it.
				if(groupname!=null) groupname = groupname.substring(0,groupname.indexOf(".xml")).toLowerCase();
				//Set Path XML
				String xmlPath = en.getValue("import-dir");
				//Set Path File
				String importPath = en.getValue("welfare_upload-dir")+"IMPORTDATA/";
				
				DbRecord rec=null;
				
				// When the request names no table, records go to trequis_fhealthy.
				if(data.get("tableImport")!=null) rec = new InitialRecord(upf).getDbRecord((String) data.get("tableImport"));
				else  rec = new InitialRecord(upf).getDbRecord("trequis_fhealthy");
				
				rec.setGroupfield(groupname);
				String fileName_import = requireInside(importPath,(String)data.get("fileName"));
				String xmlName = requireInside(xmlPath+"XML/",(String) data.get("xmlName"));
				// MyImport reads the rewritten "new_" copy, not the uploaded file itself.
				String fileName = getNewfileName(importPath,fileName_import);
				MyImport myImp = new MyImport(rec,importPath+fileName,xmlPath+"XML/"+xmlName);
				myImp.process();
				StaticProperties.serverManager.writeFileResultProcess(processId,myImp.getSummaryResult());
				
				MyLog.debug(this,">>>>>>>>>>>>>>> Import Data to WELFARE Result : Successful");
			}catch(Exception e){
				MyLog.error(this,e);
				MyLog.debug(this,">>>>>>>>>>>>>>> Import Data to WELFARE Result : ERROR Not Successful !!!!");
			}

			alive( "Process Data: "+id+" ["+i+" of "+vt.size()+"]" );
		}
		
		setMessage("Successful of Import data to WELFARE  ");
		setFullMessage("Successful of Import data to WELFARE \n");
		
	}
	/**
	 * Canonical paths resolve ".." and links before the check. A name that lands outside base, or
	 * on base itself, is rejected: with base "/u/IMPORTDATA/", "../x.csv" throws. An accepted name
	 * is returned unchanged.
	 */
	private static String requireInside(String base,String name) throws IOException{
		File dir = new File(base).getCanonicalFile();
		File target = new File(base+name).getCanonicalFile();
		if(!target.toPath().startsWith(dir.toPath()) || target.equals(dir)){
			throw new IOException("Invalid file name: "+name);
		}
		return name;
	}
	/**
	 * Writes "new_"+ole_file next to the original, skips blank lines and replaces each empty field
	 * with a space, so "a,,b" becomes "a, ,b".
	 */
	private String getNewfileName(String path,String ole_file){
		String new_file = "", tmp="";
		BufferedWriter out = null;
		DataInputStream ds = null;
		try{
			new_file="new_"+ole_file;
			
			FileWriter fw = new FileWriter(path+new_file);
			out = new BufferedWriter(fw);
			FileInputStream fs = new FileInputStream(path+ole_file);
			ds = new DataInputStream(fs);
			BufferedReader br = new BufferedReader(new InputStreamReader(ds));
		
			while ((tmp = br.readLine()) != null) {
				if(!tmp.equals("")){
					String r =	"", result = "";
					String[] token_arr = tmp.split(",");
					// split drops trailing empty strings, so a line like ",,," gives zero tokens
					// and is skipped, while "a,b," becomes "a,b".
					if(token_arr.length==0) continue;
					for(int i=0;i<token_arr.length;i++){
						r=token_arr[i];
						if(r.equals("")) r = " ";
						result+=r+",";
					}
					// Removes the last comma and ends the line with a newline.
					result = result.substring(0,result.lastIndexOf(","))+"\n";
					out.write(result);
				}
			}
			ds.close(); 
			out.close();
		}catch (IOException e) {
			e.printStackTrace();
			// Rethrown unchecked, so the catch in process() logs it and the pass fails.
			throw new RuntimeException(e);
		}finally{
			// The streams may already be closed above, so failures from this second close are
			// ignored.
			try{ if(ds!=null) ds.close(); }catch(IOException e){}
			try{ if(out!=null) out.close(); }catch(IOException e){}
		}
		return new_file;
	}
}
