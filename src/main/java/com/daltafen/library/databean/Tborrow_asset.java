/*
 * Plain record bean for the Tborrow_asset table.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tborrow_asset extends RecordCmp0{

	public Tborrow_asset(){
		super("Tborrow_asset","Tborrow_asset table");	
	}
}
