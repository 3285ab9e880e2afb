/*
 * Supplies the security manager for Mkeyass_jobcode records by loading and instantiating the
 * MkeyassRsecurity class by name through reflection. If that fails, the stack trace is printed and
 * null is returned.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.session.RecordCmp;

public class Mkeyass_jobcode
        extends RecordCmp {

    public Mkeyass_jobcode() {
        super("Mkeyass_jobcode", "Mkeyass_jobcode Table");
    }

    public RSecurityManager getSecurity() {
        RSecurityManager rm = null;
        try {
            rm = (RSecurityManager) Class.forName("com.daltafen.library.security.MkeyassRsecurity").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rm;
    }
}
