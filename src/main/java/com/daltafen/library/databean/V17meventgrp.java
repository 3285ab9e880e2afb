/*
 * Reuses Meventgrp unchanged, only setting the actual name V17meventgrp.
 */
package com.daltafen.library.databean;

public class V17meventgrp extends Meventgrp {
	public V17meventgrp(){
		this.setActualName("V17meventgrp");
	}
}
