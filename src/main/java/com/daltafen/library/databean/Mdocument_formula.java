package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * <pre>
 * 	This class represents a database table.
 * </pre>
 */
public class Mdocument_formula extends RecordCmp
{
	public Mdocument_formula()
	{
		super("Mdocument_formula", "Document Formula Table");
	}

}
