/*
 * Simmwelfare_nstda variant that adds only a fixed serialVersionUID.
 */
package com.daltafen.library.databean;

public class Simmwelfare_kkb extends Simmwelfare_nstda{

	private static final long serialVersionUID = 1;

}
