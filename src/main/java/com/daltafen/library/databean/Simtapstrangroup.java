/*
 * Copies the heading details of a tapstran0 child record into this record's display fields each
 * time a record is searched or refreshed. setProperties attaches the child, built from the current
 * user profile. search and refreshChild run the base operation first and then setMfield, which
 * logs and copies the title, objective and four dates. Unlike the grade variant it keeps no state
 * between records, so every call copies the same six fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.SimXMLRecord;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import org.apache.log4j.Logger;

/**
 * @table    tapstran
 */

public class Simtapstrangroup extends SimXMLRecord
    implements DbRecord {
    private static final Logger logger = Logger.getLogger(Simtapstrangroup.class);

    /**
     * Constructor
     */
    public Simtapstrangroup() {
        super("Tapstran", "Tapstran Table");
        fileXml = "SIMTAPSTRANGROUP";
    }

    /**
     * Set properties
     */
    public void setProperties() {
        try {
            // membuat instance dbrecord
            super.setProperties();
            DbRecord db = new InitialRecord(this.getUProfile())
                .getDbRecord("tapstran0");

            // Errors here are only printed, so the caller cannot tell whether the child was
            // attached.
            this.putChild(db);
        } catch (Exception e) {
            System.out.println("Error in Method Simtapstrangroup.setProperties() :>" +
                e);
        }
    }

    /**
     * Refresh child
     */
    public void refreshChild() {
        // This method has no try block: an exception from super.refreshChild reaches the caller,
        // while setMfield catches its own.
        super.refreshChild();
        setMfield();
    }

    protected void setMfield() {
        try {
            DbRecord db = (DbRecord) this.getChild("tapstran0");

            System.out.println("---------------------------------------------------->apsid= " +
                db.getString("apsid"));
            System.out.println("---------------------------------------------------->apstitle= " +
                db.getString("apstitle"));
            System.out.println("---------------------------------------------------->apsobjective= " +
                db.getString("apsobjective"));
            System.out.println("---------------------------------------------------->apsstartdate= " +
                db.getCscCalendar("apsstartdate").getTimestamp());
            System.out.println("---------------------------------------------------->apsenddate= " +
                db.getCscCalendar("apsenddate").getTimestamp());
            System.out.println("---------------------------------------------------->apsperiodstart= " +
                db.getCscCalendar("apsperiodstart").getTimestamp());
            System.out.println("---------------------------------------------------->apsperiodend= " +
                db.getCscCalendar("apsperiodend").getTimestamp());
            getField("tapstran0$apstitle").set(db.getString("apstitle"));
            getField("tapstran0$apsobjective").set(db.getString("apsobjective"));
            // Dates are stored as timestamps taken from the child's CscCalendar values.
            getField("tapstran0$apsstartdate")
                .set(db.getCscCalendar("apsstartdate").getTimestamp());
            getField("tapstran0$apsenddate")
                .set(db.getCscCalendar("apsenddate").getTimestamp());
            getField("tapstran0$apsperiodstart")
                .set(db.getCscCalendar("apsperiodstart").getTimestamp());
            getField("tapstran0$apsperiodend")
                .set(db.getCscCalendar("apsperiodend").getTimestamp());
        } catch (Exception ex) {
            System.out.println("-----------------------ERROR IN METHOD Simtapstran.setMfield() > " +
                ex);
        }
    }

    /**
     * Search data dengan berdasarkan key yang sudah di definisikan.
     * @return hasil dari proses search
     */
    public int search() {
        try {
            // The result of super.search is ignored; 0 comes back only if it throws.
            super.search();
            setMfield();

            return 1;
        } catch (Exception e) {
            e.printStackTrace();

            return 0;
        }
    }
}
