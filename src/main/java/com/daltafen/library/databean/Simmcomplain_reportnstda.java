/*
 * Gives the complaint report bean a security manager by reflectively instantiating the complaint
 * security class; on any failure it prints the trace and returns null.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.RSecurityManager;

public class Simmcomplain_reportnstda extends Mcomplain {

    public RSecurityManager getSecurity() {
        RSecurityManager rm = null;
        try {
            rm = (RSecurityManager) Class.forName("com.daltafen.library.security.RSecurity_Mcomplain").newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rm;
    }
}
