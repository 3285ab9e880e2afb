/*
 * Imports data files from a configured directory into a database table, one MyImport run per file,
 * then moves each imported file into a backup folder. process() reads its settings from the
 * inherited data map through checkConditionData, lists matching files with getListFileName,
 * imports each file, and hands it to moveToBackup, which relies on copy and parent. The backupPath
 * field is set inside process() and read by moveToBackup, so process() has to run first. Paths
 * that were moved are collected and deleted again in the finally block if they still exist.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ImportSwipeCardAuto_Daisin extends ImportSwipeCardAuto{
	/**
	 * Set by process() from the backuppath setting; an empty value turns off both the move to
	 * backup and the later cleanup.
	 */
	public String backupPath="";

    public Vector getProcessList() {
        return super.getProcessList();
    }

    /**
     * Returns the named value from the inherited data map, or an empty string when the key is
     * absent. Missing and blank values are only logged, so callers carry on with an empty string.
     */
    private String checkConditionData(String fieldName) {
    	String fieldData="";
        if (!data.containsKey(fieldName)) {
            MyLog.error("Can't get "+fieldName+" in CSC_QUQUE !!!");
        } else {
        	fieldData=(String)(data.get(fieldName));
        	if(fieldData.equals("")) {
        		MyLog.error(fieldName+" in CSC_QUQUE !!! is blank");
        	}
        }
        return fieldData;
    }

    public void process() throws Exception {
        // Uses the inherited processList when it is set; otherwise the list is built below from
        // the processlist setting.
        java.util.Vector<String> deleteList=this.processList;
        Vector<String> filledMoveList= new Vector<String>();
        try {

        	String processList = checkConditionData("processlist");
        	String fileType = checkConditionData("filetype");
       	String xmlName = checkConditionData("xmlname");
      	String tableName = checkConditionData("tablename");
       	backupPath = checkConditionData("backuppath");
       	String path = checkConditionData("path");

            System.out.println( "ProcessList : " + processList );
            System.out.println( "fileType : " + fileType );
            System.out.println( "xmlName : " + xmlName );
            System.out.println( "tableName : " + tableName );
            System.out.println( "BackupPath : " + backupPath );
            System.out.println( "Path : " + path );

            if (deleteList == null) {
                deleteList=new java.util.Vector<String>();
                // Splits on '#'. StringTokenizer skips empty tokens, so "A##B" gives the two ids A
                // and B.
                java.util.StringTokenizer st = new java.util.StringTokenizer(processList, "#");
                while (st.hasMoreTokens()) {
                    deleteList.add(st.nextToken());
                }
            }

            boolean failed=false;
            // Each id repeats the whole directory scan and import; the id itself appears only in
            // the progress message. The loop stops early once isCancle() reports true.
            for (int index = 0; index < deleteList.size() && ! isCancle(); index++) {

                String id = deleteList.elementAt(index);

                UProfile profile = getUProfile();
                try {
                    InitialEnvironment environment = new InitialEnvironment("GLOBAL");
                    String xmlnamepath = environment.getValue("import-dir");
                    String pathImportFile = environment.getValue("dirimport-dir");
                    // The joined result has no separator between the base and path unless the base
                    // value ends with one. For example, a base of "/in/" with path "daily" gives
                    // "/in/daily/".
                    if(!path.equals(""))
                    	pathImportFile+=path+"/";
                
                    System.out.println( "xmlPath : " + xmlnamepath );
                    System.out.println( "importPath : " + pathImportFile );
                    
                    // A non-empty DIRIMPORT_SWIPEAUTO-dir replaces the whole import path,
                    // including any path subfolder added above.
                    if(!environment.getValue("DIRIMPORT_SWIPEAUTO-dir").equals("")){
                    	pathImportFile=environment.getValue("DIRIMPORT_SWIPEAUTO-dir");
                    }
                    

                    environment.getValue("dirimport_error-dir");
                    String fileName = "";

                    java.util.Vector<String> vf = getListFileName(pathImportFile,fileType);
                    for( int i=0 ; i<vf.size() ; i++ ){
                    	fileName=vf.get(i);
                    	String partName =pathImportFile+fileName ;

                    	System.out.println( "fileName : " + fileName );
                    	System.out.println( "PartName : " + partName );
                    	
                    	// A new record and importer are built for each file, so no state carries
                    	// over between files.
                    	final InitialRecord oeeRec = new InitialRecord(profile);
                    	final DbRecord oee = oeeRec.getDbRecord(tableName);
                    	oee.setColumn("*");

                    	final MyImport importSwipCard = new MyImport(oee, pathImportFile+fileName, xmlnamepath+"XML/"+xmlName);

                    	importSwipCard.process();
                    	// The file is moved before its result is written. If moveToBackup throws,
                    	// the catch below marks this id failed and the remaining files for it are
                    	// skipped.
                    	moveToBackup(partName,backupPath);
                    	if(!backupPath.equals(""))
                    		filledMoveList.add(partName);

                    	StaticProperties.serverManager.writeFileResultProcess(processId,importSwipCard.getSummaryResult());

                    }
                    MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : Successful" );
                    alive("Process Data: "+id+" ["+index+" of "+deleteList.size()+ "]");
                } catch (Exception exe) {
                    // An error in one id is logged and recorded in the message, and the loop moves
                    // on to the next id.
                    MyLog.error(this,exe);
                    failed=true;
                    setMessage("Error of ImportSwipeCard : "+deleteList.size()+"\n"+exe);
                    setFullMessage("Error of ImportSwipeCard : "+deleteList.size()+"\n"+exe);
                }
            }
            // Runs after the loop only when no iteration failed, so it keeps any error message
            // set there.
            if(!failed){
            setMessage("Successful of ImportSwipeCard : "+deleteList.size());
            setFullMessage("Successful of ImportSwipeCard : "+deleteList.size()+"\n"  )  ;
            }
        } catch (Exception e) {
            MyLog.error(this,e);
            MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!" );
        }

        finally{
        	// make sure the imported source files are gone
        	File delFile=null;
        	for(int i=0;i<filledMoveList.size();i++){
        		// Delete failures are logged per file and neither stop the loop nor reach the
        		// caller.
        		try{
        			delFile =new File(filledMoveList.elementAt(i));
        			if (delFile.exists())
        				delFile.delete();
        		}catch(Exception e){
        			 MyLog.error(this,getUProfile() ,">>>>>>>>>>>>>>> Catch Exception in Finally Process ImportSwipeCardAuto_Daisin !!! reCheck Delete File");
        			MyLog.error(this,getUProfile() , e);
        		}
            }
        }
    }

    /**
     * Returns plain file names, not paths. A fileType of ALL, in any case, takes every file;
     * otherwise the text after the last dot must equal fileType, ignoring case. A missing folder
     * makes listFiles return null, so the resulting exception is logged and an empty list is
     * returned.
     */
    public Vector getListFileName(String filepath,String fileType) {

    	File folder = null;
    	File[] listOfFiles=null;
    	Vector tempList = new Vector();
    	try{
    		folder=new File(filepath);
    		listOfFiles = folder.listFiles();

    		if(fileType.equalsIgnoreCase("ALL")){
    			for (int i = 0; i < listOfFiles.length; i++)
    				if(listOfFiles[i].isFile()){
    				tempList.add(listOfFiles[i].getName());
    				}
    			return tempList;
    			}
    		else{
    			for (int i = 0; i < listOfFiles.length; i++)
    				if(listOfFiles[i].isFile()){
    					// For "data.CSV" the dot is at 4 and the extension is "CSV". A name
    					// without a dot gives -1, so the whole name is compared.
    					int index = listOfFiles[i].getName().lastIndexOf('.');
    					String extension = listOfFiles[i].getName().substring(index+1);
    				if(extension.equalsIgnoreCase(fileType))
    					tempList.add(listOfFiles[i].getName());
    				}
    			return tempList;
    				}

    	}catch(Exception e){
    		MyLog.error(this, e);
    	}
    	return tempList;
    }
    /**
     * Copies src_path into target_folder, creating the folder if needed, then deletes the source.
     * It does nothing when the backupPath field is empty, whatever target_folder holds, and wraps
     * any failure in a RuntimeException.
     */
    public void moveToBackup(String src_path,String target_folder){
		File source_file=null;
		boolean isDel=true;
		int count=0;
		try{
			if(backupPath.equals(""))
				return;

			if(!target_folder.endsWith("/"))
				target_folder+="/";

			//move file to backup
			File targetFolder = new File(target_folder);
			if(!targetFolder.exists())
				targetFolder.mkdirs();
			source_file =new File(src_path);
			if(source_file.exists()){
				String dest_path = target_folder + source_file.getName();
				copy(src_path, dest_path);
				// Delete is tried up to four times, since the check allows another attempt while
				// count is 3 or less. Each attempt is logged with its status.
				do{
					isDel=source_file.delete();
					count++;
					MyLog.error(this,getUProfile()," Delete File >> "+src_path+" is Status >> "+isDel);
				}while(!isDel && count<=3);
			}
		}catch(Exception e){
			MyLog.error(this,getUProfile()," !!! Exception In moveToBackup !!!");
			MyLog.error(this,getUProfile(),e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Copies in 1 KB chunks after checking that the source is a readable file and that the
	 * destination directory exists and is writable; otherwise it throws FileCopyException. An
	 * existing destination is not overwritten; a numbered name is chosen instead.
	 */
	public  void copy(String source_name, String dest_name) throws IOException {

		File source_file      = new File(source_name);
		File destination_file = new File(dest_name);
		FileInputStream source = null;
		FileOutputStream destination = null;
		byte[] buffer;
		int bytes_read;
		try {
			if (!source_file.exists() || !source_file.isFile())
				throw new FileCopyException("FileCopy: " + "no such source file: " + source_name);
			if (!source_file.canRead())
				throw new FileCopyException("FileCopy: " + "source file is unreadable: " + source_name);

			File parentdir = parent(destination_file);
			if (!parentdir.exists())
				throw new FileCopyException("FileCopy: " + "destination directory doesn't exist: " + dest_name);
			if (!parentdir.canWrite())
				throw new FileCopyException("FileCopy: " + "destination directory is unwriteable: " + dest_name);
			// pick a free name like "name (1).ext" when the destination already exists
			if(destination_file.exists()) {
				int x = 1;
				String path = destination_file.getPath().substring(0,destination_file.getPath().lastIndexOf(File.separator)+1);
				String new_file_name = destination_file.getName();
				// Splits off the extension together with its dot; with no dot the extension is
				// empty. For an existing "log.txt" the loop tries "log (1).txt", then "log
				// (2).txt", until a name is free.
				int dot = new_file_name.lastIndexOf(".");
				if (dot < 0) dot = new_file_name.length();
				String file_type = new_file_name.substring(dot);
				new_file_name = new_file_name.substring(0,dot);
				String dup_file_name = new_file_name;
				while(new_file_name!=destination_file.getName() && destination_file.exists()) {
					new_file_name = dup_file_name+" ("+x+++")";
					destination_file = new File(path+new_file_name+file_type);
				}
			}
			source =   new FileInputStream(source_file);
			destination = new FileOutputStream(destination_file);

			buffer = new byte[1024];
			while (true) {
				bytes_read = source.read(buffer);
				if (bytes_read == -1) break;
				destination.write(buffer, 0, bytes_read);
			}
		} finally {
			// Close errors are swallowed, so they never replace an exception thrown by the copy
			// itself.
			if (source != null)
				try {source.close();source=null;source_file=null;} catch (IOException e) { ; }
				if (destination != null)
					try {destination.flush(); destination.close();destination=null;} catch (IOException e) { ; }
					System.gc();
		}
	}

	/**
	 * Used by copy to find the destination directory it checks for existence and write access.
	 */
	private  File parent(File f) {

		// without a parent, fall back to the root or the working directory
		String dirname = f.getParent();
		if (dirname == null) {
			if (f.isAbsolute()) return new File(File.separator);
			else return new File(System.getProperty("user.dir"));
		}
		return new File(dirname);
	}

}
