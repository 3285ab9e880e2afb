/*
 * Reuses Meventgrp unchanged, only setting the actual name V14meventgrp.
 */
package com.daltafen.library.databean;

public class V14meventgrp extends Meventgrp {
	public V14meventgrp(){
		this.setActualName("V14meventgrp");
	}
}
