/*
 * Record bean bound to the Tot_af_manyemp1 table, using only RecordCmp behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tot_af_manyemp1   extends RecordCmp
{
    public Tot_af_manyemp1()	{ super("Tot_af_manyemp1","Tot_af_manyemp1 Table");	}
}
