/*
 * Maps the Tabsent_daily table onto RecordCmp0. Its two extra string fields start empty.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tabsent_daily extends RecordCmp0 {
	private String del_empid = "";
	private String del_dateid = "";

	public Tabsent_daily() {
		super("Tabsent_daily","Tabsent_daily Table");
	}
}
