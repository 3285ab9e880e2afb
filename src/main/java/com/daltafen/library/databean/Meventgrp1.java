/*
 * Record bound to table Meventgrp1, with all behavior coming from RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Meventgrp1 extends RecordCmp implements DbRecord {
	public Meventgrp1() {
		super("Meventgrp1", "Meventgrp1 Table");
	}

}
