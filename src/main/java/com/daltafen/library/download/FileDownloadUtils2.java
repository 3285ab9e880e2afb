package com.daltafen.library.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Links to the download page for uploaded files: the page gets the upload field ("table.column"),
 * the subfolder and the file name.
 */
public class FileDownloadUtils2 {

	/** The download page, relative to the pages that show the links. */
	private static final String PAGE = "../DOWNLOAD/DOWNLOAD.jsp";

	private String uploadField = "";
	private String subfolder = "";
	private String filename = "";

	public FileDownloadUtils2() {
	}

	public void setUploadField(String uploadField) {
		this.uploadField = uploadField;
	}

	public void setSubfolder(String subfolder) {
		this.subfolder = subfolder;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** The link for the file set last. */
	public String getDownloadUrl() {
		return PAGE + "?uploadfield=" + encode(uploadField) + "&subfolder=" + encode(subfolder) + "&filename="
				+ encode(filename);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
