/*
 * Binds a record to the Vw_timehistory name, relying entirely on the base record.
 */
package com.daltafen.library.databean;

public class Vw_timehistory extends com.daltafen.library.session.RecordCmp
{
    public Vw_timehistory()
    {
        super("Vw_timehistory" ,
              "Vw_timehistory  Table");
    }
}
