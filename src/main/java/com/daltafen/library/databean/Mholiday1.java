/*
 * Data bean for the Mholiday1 table that adds one computed field, fullthaidate, built from the
 * record's hdate each time it is requested. Every other field name falls through to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;

/**
 * Table = Mholiday1
 */
public class Mholiday1 extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Mholiday1(){
        super("Mholiday1","Mholiday1 Table");
    }

    /**
     * The name match ignores case, and a new FieldManager is built on every call, so the text
     * follows the current hdate.
     */
    public FieldManager getField(String name) {
        if(name.equalsIgnoreCase("fullthaidate")){
            // Declared as a 40-character String; the working flag and the session profile are
            // attached before the value is set.
            FieldManager f = initField("String","fullthaidate",40,0,"Full Thai Date");
            f.setWorking(true);
            f.setUProfile(userPro);
            CscCalendar h = new CscCalendar(getString("hdate"));
            // Joins the weekday, the day of month, the Thai month name and the getThaiYYYY year,
            // with Thai words and spaces between them.
            StringBuilder thaidate=new StringBuilder("วัน ");
                    thaidate.append(h.getLongThiDOW());
                    thaidate. append(" ที่ ");
                    thaidate.append(h.getDD());
                    thaidate.append(" ");
                    thaidate.append(h.getThaiLongMonth());
                    thaidate.append(" ");
                    thaidate.append(h.getThaiYYYY());
            f.set(thaidate.toString());
            return f;
        }
        return super.getField(name);
    }
}
