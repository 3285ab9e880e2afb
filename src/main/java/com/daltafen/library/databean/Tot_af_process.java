/*
 * Record bean for Tot_af_process that adds a computed ot_total field. Each request for it builds a
 * fresh FieldManager that borrows doctype's properties. The field is labelled in Thai or English
 * by the profile language and holds the span from start date and time to end date and time,
 * formatted to two decimals. Every other field name goes to the parent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.PropertyField;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Tot_af_process extends RecordCmp
{
    /**
     * DecimalFormat is not thread-safe, so this per-instance formatter must not be shared across
     * threads.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    

    public Tot_af_process()	{ super("Tot_af_process","Tot_af_process Table");	}

    
    public FieldManager getField(String fieldName) {
        if (fieldName.equalsIgnoreCase("ot_total")) {
            FieldManager fm = initField("String", "", 0, 0, "");
            // The property is cloned so that later changes to the computed field cannot alter
            // doctype's own property.
            PropertyField pf=(PropertyField)getField("doctype").getProperty().clone();
            fm.setProperty(pf);
            fm.setWorking(true);
            fm.setName("ot_total");
            String desc="";
            if(getUProfile().get("lang").equalsIgnoreCase("THA")){
                desc = "\u0e42\u0e2d\u0e17\u0e35\u0e23\u0e27\u0e21";
            }else{
                desc = "OT Total";
            }
            
            fm.setDescription(desc);
            try{
                CscCalendar cs1=new CscCalendar(getString("start_date"));
                cs1.setCSCTime(getFloat("start_time"));
                CscCalendar cs2=new CscCalendar(getString("end_date"));
                cs2.setCSCTime(getFloat("end_time"));
                // The subForHour result goes through String and back to double before formatting;
                // a result of 2.5 is stored as "2.50". On any exception the field keeps the value
                // initField gave it.
                String value = String.valueOf(cs2.subForHour(cs1));
                fm.set(df.format(Double.parseDouble(value)));
            }catch(Exception e){
                MyLog.error(this, e);
            }
           
            return fm;
        }else{
            return super.getField(fieldName);
        }
    }
}
