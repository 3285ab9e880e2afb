/*
 * Welfare record whose insert and update triggers defer to Simmwelfare's validation and
 * budget-year save.
 */
package com.daltafen.library.databean;

public class Simmwelfare2 extends Simmwelfare {
	 
	protected boolean preInsertTrigger() throws Exception{
		return super.preInsertTrigger();
	}
	
	protected boolean preUpdateTrigger() throws Exception{
		return super.preUpdateTrigger();
	}
 
}
