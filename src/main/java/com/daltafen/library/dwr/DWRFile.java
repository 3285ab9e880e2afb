/*
 * Deletes a file named by a base-directory key and a relative path, only when the resolved file
 * lies inside that base directory.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.session.InitialEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Class for manage file , acutally have just doing delete file
 * */
public class DWRFile {
	
	public DWRFile () {
		
	}
	
	/**
	 * pathFile[0] is looked up in the GLOBAL environment as the base and pathFile[1] is appended
	 * as is; fewer than two elements, an outside path or a missing file returns false.
	 */
	public boolean deleteFile(String[] pathFile) {
		boolean result = false;
		if(pathFile.length > 1) {
			String dir = pathFile[0];
			String path = pathFile[1];
			InitialEnvironment env = new InitialEnvironment("GLOBAL");
			String base = env.getValue(dir);
			String fulePath = base + path;
			File file = new File(fulePath);
			File baseDir = new File(base == null || base.length() == 0 ? "." : base);
			if(isInside(baseDir, file) && file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	private boolean isInside(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as base2 from matching base.
			if(!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return filePath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}
