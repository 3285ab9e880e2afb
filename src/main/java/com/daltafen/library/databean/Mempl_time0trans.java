/*
 * Maps the Mempl_time0trans table onto RecordCmp, passing only its name and title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_time0trans extends RecordCmp{
	public Mempl_time0trans(){
		super("Mempl_time0trans", "Mempl_time0trans Table");
	}

}
