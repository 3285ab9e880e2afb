/*
 * Mdatasource subclass whose only setup is setting its actual name to Vasssource.
 */
package com.daltafen.library.databean;

import org.apache.log4j.Logger;

public class Vasssource extends Mdatasource {

	private static final Logger Log = Logger.getLogger(Vasssource.class);
	
	public Vasssource(){
		setActualName("Vasssource");
	}
}
