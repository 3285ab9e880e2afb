package com.daltafen.library;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.utilities.UProfile;

/** A company's setting from MCONFIG, "" when it has none. */
public class MconfigManager {

	public static String getValue(UProfile up, String configid) {
		return StaticConfig.getConfigCompany(up, configid);
	}
}
