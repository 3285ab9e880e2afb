package com.daltafen.library.databean.util;

import com.daltafen.library.utility.FileUtility;
import com.daltafen.library.utilities.MyLog;

import java.io.IOException;

/**
 * Folder copy and removal for the attachment folders, on top of FileUtility.
 */
public class FileUtil extends FileUtility {

	/** Copies what the source folder holds into the target folder (the callers create it). */
	public void copyFolder2Folder(String source, String target) {
		try {
			copyDirectory(source, target);
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	/** Deletes the folder with everything in it. */
	public void delDir(String path) {
		deleteDirectory(path);
	}
}
