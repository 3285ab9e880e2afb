/*
 * Reuses Meventgrp unchanged, only setting the actual name V4meventgrp.
 */
package com.daltafen.library.databean;

public class V4meventgrp extends Meventgrp {
	public V4meventgrp(){
		this.setActualName("V4meventgrp");
	}
}
