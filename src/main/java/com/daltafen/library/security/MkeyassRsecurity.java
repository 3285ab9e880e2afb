/*
 * Returns a filter clause chosen from the record's actual name, compared case-insensitively: the
 * four "kc" names map to keytype '1', the four "kpi" names to keytype '2', and any other name gets
 * an empty string. A RemoteException from reading the name is printed and also yields the empty
 * filter.
 */
package com.daltafen.library.security;

import com.daltafen.library.session.DbRecord;

import java.rmi.RemoteException;

public class MkeyassRsecurity extends MainRsecurity {

	public String inquiryBefor(DbRecord tm) {

		String myfilter = "";
		try {
			if (tm.getActualName().equalsIgnoreCase("simmkc")
					|| tm.getActualName().equalsIgnoreCase("simmkc_course")
					|| tm.getActualName().equalsIgnoreCase("simmkc_assess")
					|| tm.getActualName().equalsIgnoreCase("simmjobcode_kc")) {
				myfilter = "keytype = '1'";
			} else if (tm.getActualName().equalsIgnoreCase("simmkpi")
					|| tm.getActualName().equalsIgnoreCase("simmkpi_course")
					|| tm.getActualName().equalsIgnoreCase("simmkpi_assess")
					|| tm.getActualName().equalsIgnoreCase("simmjobcode_kpi")) {
				myfilter = "keytype = '2'";
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return myfilter;
	}

}
