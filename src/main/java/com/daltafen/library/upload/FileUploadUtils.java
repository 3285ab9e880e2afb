package com.daltafen.library.upload;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;

/** Files uploaded through the screens' upload fields: subfolders of the GLOBAL setting DIRUPLOAD-dir. */
public class FileUploadUtils {

	/** Deletes the file; a name that leads outside the upload folder is left alone. */
	public static void deleteFileUpload(String uploadField, String subfolder, String filename) {
		if (filename == null || filename.trim().length() == 0) {
			return;
		}
		File base = new File(new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("DIRUPLOAD-dir"));
		File file = new File(new File(base, subfolder == null ? "" : subfolder), filename);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath) && file.isFile() && !file.delete()) {
				MyLog.error("Cannot delete uploaded file " + file.getPath());
			}
		} catch (IOException e) {
			MyLog.error("Cannot delete uploaded file " + file.getPath() + ": " + e.getMessage());
		}
	}
}
