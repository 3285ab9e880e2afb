package com.daltafen.library.timeattendance;

/**
 * Takes no input and returns nothing; implementations work from their own state.
 */
public interface AutoGenChangeShift {
	/**
	 * Generate change shift code
	 */
	public void createChangeShift();
	
}
