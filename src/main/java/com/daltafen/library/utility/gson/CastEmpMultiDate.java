package com.daltafen.library.utility.gson;

import java.util.TreeMap;

/**
 * One employee's entry of a boss's multi-employee request (Trequest_ot_dwr's *_boss methods): Gson
 * reads it from the entry and writes it back as the single-employee request
 * {"empid":..., "date":{key: date, ...}} that getWorkShift and chkResign read.
 */
public class CastEmpMultiDate {

	private String empid;
	private TreeMap<String, String> date;
}
