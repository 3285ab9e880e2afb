/*
 * Reuses Meventgrp unchanged, only setting the actual name V6meventgrp.
 */
package com.daltafen.library.databean;

public class V6meventgrp extends Meventgrp {
	public V6meventgrp(){
		this.setActualName("V6meventgrp");
	}
}
