/*
 * Mdatasource subclass whose only setup is setting its actual name to Vasysource.
 */
package com.daltafen.library.databean;

import org.apache.log4j.Logger;

public class Vasysource extends Mdatasource {

	private static final Logger Log = Logger.getLogger(Vasssource.class);
	
	public Vasysource(){
		setActualName("Vasysource");
	}
}
