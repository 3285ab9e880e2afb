/*
 * Declares a record bound to Vw_ttime_current1_ot, with all behavior coming from its base class.
 */
package com.daltafen.library.databean;

public class Vw_ttime_current1_ot extends com.daltafen.library.session.RecordCmp
{
    public Vw_ttime_current1_ot()
    {
        super("Vw_ttime_current1_ot" ,
                "Vw_ttime_current1_ot Table");
    }
}
