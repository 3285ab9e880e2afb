package com.daltafen.library.upload;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;

/**
 * Uploaded files. An upload field is named "table.column"; its files lie in subfolders of the
 * folder of the table: the GLOBAL settings DIRNOTEATTACHTFILE-dir (attached_file),
 * DIRNOTEATTACHTEMP-dir (attached_file_temp), DIRNOTEATTACHTFILEARCHIVE-dir (hattached_file), and
 * DIRUPLOAD-dir for every other field.
 */
public class FileUploadUtils {

	/** Deletes the file; a name that leads outside the field's folder is left alone. */
	public static void deleteFileUpload(String uploadField, String subfolder, String filename) {
		if (filename == null || filename.trim().length() == 0) {
			return;
		}
		File base = new File(uploadDir(uploadField));
		File file = new File(new File(base, subfolder == null ? "" : subfolder), filename);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath) && file.isFile() && !file.delete()) {
				MyLog.error(FileUploadUtils.class, "Cannot delete uploaded file " + file.getPath());
			}
		} catch (IOException e) {
			MyLog.error(FileUploadUtils.class, "Cannot delete uploaded file " + file.getPath() + ": " + e.getMessage());
		}
	}

	private static String uploadDir(String uploadField) {
		String table = uploadField == null ? "" : uploadField.trim().toLowerCase();
		if (table.indexOf('.') > -1) {
			table = table.substring(0, table.indexOf('.'));
		}
		String key = "DIRUPLOAD-dir";
		if (table.equals("attached_file")) {
			key = "DIRNOTEATTACHTFILE-dir";
		} else if (table.equals("attached_file_temp")) {
			key = "DIRNOTEATTACHTEMP-dir";
		} else if (table.equals("hattached_file")) {
			key = "DIRNOTEATTACHTFILEARCHIVE-dir";
		}
		return new InitialEnvironment("GLOBAL").getValue(key);
	}
}
