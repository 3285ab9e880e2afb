/*
 * Mtime0 under the actual name V2Mtime0; after the parent properties are set, it calls
 * resetRelation with hadjposition, time0 and old_time0.
 */
package com.daltafen.library.databean;

public class V2mtime0 extends Mtime0 {
	
	public V2mtime0(){
		this.setActualName("V2Mtime0");
	}
	
	@Override	
	public void setProperties() {
		super.setProperties();
		resetRelation("hadjposition","time0","old_time0");
	}
}
