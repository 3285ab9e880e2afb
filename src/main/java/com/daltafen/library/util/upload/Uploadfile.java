/*
 * Copies every entry of a temporary folder into a target folder, creating the target first if
 * needed, then deletes the temporary folder. If the temporary path does not exist, it does
 * nothing.
 */
package com.daltafen.library.util.upload;

import com.daltafen.library.databean.util.FileUtil;

import java.io.File;

public class Uploadfile {

	public void moveTempfile2Folder(String temppath, String targetpath){
		FileUtil fu = new FileUtil();
		File file= null;
		File tempf = new File(temppath);
		File f = new File(targetpath);
		if(tempf.exists()){
			if(!f.exists())
				f.mkdirs();
				file = new File(temppath);
				fu.copyFolder2Folder(temppath, targetpath);
			fu.delDir(temppath);
		}
	}
}
