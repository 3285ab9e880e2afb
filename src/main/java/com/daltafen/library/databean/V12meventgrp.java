/*
 * Reuses Meventgrp unchanged, only setting the actual name V12meventgrp.
 */
package com.daltafen.library.databean;

public class V12meventgrp extends Meventgrp {
	public V12meventgrp(){
		this.setActualName("V12meventgrp");
	}
}
