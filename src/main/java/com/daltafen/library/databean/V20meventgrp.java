/*
 * Reuses Meventgrp unchanged, only setting the actual name V20meventgrp.
 */
package com.daltafen.library.databean;

public class V20meventgrp extends Meventgrp {
	public V20meventgrp(){
		this.setActualName("V20meventgrp");
	}
}
