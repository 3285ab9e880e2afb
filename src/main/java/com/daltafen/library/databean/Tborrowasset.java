/*
 * Plain record bean for the Tborrowasset table, with only its table name set.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tborrowasset extends RecordCmp0{
	private static final long serialVersionUID = 1L;

	public Tborrowasset(){
		super("Tborrowasset","Tborrowasset table");	
	}
}
