package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.session.DbRecord;

import java.util.HashMap;

/** The file import of ImportAppraisal: MyImport on an appraisal table. */
public class MyImportAppraisal extends MyImport {

	public MyImportAppraisal(DbRecord record, String dataFileName, String xmlFileName, HashMap param) {
		super(record, dataFileName, xmlFileName, param);
	}
}
