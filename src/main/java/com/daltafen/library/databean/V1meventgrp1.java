/*
 * Reuses Meventgrp unchanged, only setting the actual name V1meventgrp1.
 */
package com.daltafen.library.databean;

public class V1meventgrp1 extends Meventgrp {
	public V1meventgrp1(){
		this.setActualName("V1meventgrp1");
	}
}
