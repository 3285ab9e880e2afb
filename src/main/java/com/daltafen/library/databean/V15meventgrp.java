/*
 * Reuses Meventgrp unchanged, only setting the actual name V15meventgrp.
 */
package com.daltafen.library.databean;

public class V15meventgrp extends Meventgrp {
	public V15meventgrp(){
		this.setActualName("V15meventgrp");
	}
}
