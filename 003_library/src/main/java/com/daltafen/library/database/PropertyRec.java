package com.daltafen.library.database;

import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

/**
 * Field name to FieldManager for one record (its fields or its key fields), with the profile of
 * the user the record belongs to.
 */
public class PropertyRec extends HashMap {

	private static final long serialVersionUID = 1L;

	private UProfile uprofile;

	public PropertyRec() {
	}

	public void setUProfile(UProfile up) {
		this.uprofile = up;
	}

	public UProfile getUProfile() {
		return uprofile;
	}
}
