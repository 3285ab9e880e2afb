/*
 * Subclass of Simmcomplain whose only addition is a class-specific log4j logger.
 */
package com.daltafen.library.databean;

import org.apache.log4j.Logger;

public class Simmcomplain2 extends Simmcomplain {

	private static final Logger Log = Logger.getLogger(Simmcomplain2.class);

}
