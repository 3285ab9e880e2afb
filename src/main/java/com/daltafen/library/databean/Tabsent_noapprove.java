/*
 * Maps the Tabsent_noapprove table onto RecordCmp and declares it a DbRecord, with no added
 * behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Tabsent_noapprove extends RecordCmp implements DbRecord{        
    public Tabsent_noapprove() {
        super("Tabsent_noapprove","Tabsent_noapprove Tabel");
    }
}
