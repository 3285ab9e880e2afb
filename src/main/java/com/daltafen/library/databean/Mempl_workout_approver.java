/*
 * Maps the Mempl_workout_approver table onto RecordCmp, supplying only its name and display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_workout_approver extends RecordCmp{
	public Mempl_workout_approver() {
		super("Mempl_workout_approver","Mempl_workout_approver Table");
	}
}
