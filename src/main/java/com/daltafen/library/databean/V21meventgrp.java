/*
 * Reuses Meventgrp unchanged, only setting the actual name V21meventgrp.
 */
package com.daltafen.library.databean;

public class V21meventgrp extends Meventgrp {
	public V21meventgrp(){
		this.setActualName("V21meventgrp");
	}
}
