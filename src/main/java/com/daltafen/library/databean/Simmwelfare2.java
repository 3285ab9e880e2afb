package com.daltafen.library.databean;

public class Simmwelfare2 extends Simmwelfare {
	 
	protected boolean preInsertTrigger() throws Exception{
		boolean chk = super.preInsertTrigger();
					return chk;
	}
	
	protected boolean preUpdateTrigger() throws Exception{
		boolean chk = super.preUpdateTrigger();
		return chk;
	}
 
}
