package com.daltafen.library.databean;

/**
 * Screen bean of the assessment items: the Massess bean under its screen name.
 */
public class Simmassess extends Massess {
}
