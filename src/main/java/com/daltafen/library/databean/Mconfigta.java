package com.daltafen.library.databean;

/**
 * Control all System configuration of Time Attendance setting 
 */
public class Mconfigta extends Simmconfig
{
	public Mconfigta()
	{
		super("TA_CONFIG", true);
	}
}
