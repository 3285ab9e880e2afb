package com.daltafen.library.database;

import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

/** Field name to FieldManager for one record (its fields or its key fields). */
public class PropertyRec extends HashMap {

	private static final long serialVersionUID = 1L;

	/** The profile is the record's; the map does not keep it. */
	public void setUProfile(UProfile up) {
	}
}
