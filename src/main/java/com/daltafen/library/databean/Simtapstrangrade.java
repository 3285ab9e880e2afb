/*
 * Fills a tapstran record's display fields as records are read one after another, placing each
 * grade into one of three slots per assessment group. setProperties resets the shared counters and
 * attaches a tapstran0 child record. search and refreshChild each run the base operation and then
 * setMfield. setMfield compares the record's apsassessy with the last one seen. On a change it
 * copies the title, objective and four dates from the child and writes the grade to apsgrade1;
 * otherwise it writes the grade to the next of apsgrade1 to apsgrade3, so records of one
 * assessment must arrive consecutively to fill the slots in order.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.SimXMLRecord;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import org.apache.log4j.Logger;

/**
 * @table    tapstran
 */

public class Simtapstrangrade extends SimXMLRecord implements DbRecord {
    private static final Logger logger   = Logger.getLogger(Simtapstrangrade.class);
    /**
     * These three are static, so the records an inquiry takes turns with share them; assessy and
     * cno are kept per thread, so each user's report has its own. setProperties resets all three,
     * and setMfield carries them from one record to the next.
     */
    private static final ThreadLocal<String>  assessy  = ThreadLocal.withInitial(() -> "");
    /**
     * Unlike the two ThreadLocal values, this is one value for every thread; it is assigned only
     * in setProperties, which empties it, and setMfield compares it with apsid.
     */
    private static String       apsno    = "";
    /**
     * Holds the number (1 to 3) of the apsgrade slot last written; it is 0 right after
     * setProperties.
     */
    private static final ThreadLocal<Integer> cno      = ThreadLocal.withInitial(() -> 0);

    /**
     * Constructor
     */
    public Simtapstrangrade() {
        super("Tapstran", "Tapstran Table");
        fileXml = "SIMTAPSTRANGRADE";
    }

    /**
     * Set properties
     */
    public void setProperties() {
        try {
            // membuat instance dbrecord
            assessy.set("");
            cno.set(0);
            apsno   = "";
            super.setProperties();
            System.out.print("********************************* Uprofile " + this.getUProfile());
            // The child is built from the current user profile, and setMfield later fetches it by
            // the name tapstran0.
            DbRecord db = new InitialRecord(this.getUProfile())
                .getDbRecord("tapstran0");

            putChild(db);
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether the child was attached.
            System.out.println("------------------------------------ Error in Method Simtapstrangrade.setProperties() :>" +
                e);
            e.printStackTrace();
        }
    }

    /**
     * Refresh child
     */
    public void refreshChild() {
        try {
            super.refreshChild();
            // setMfield runs after the base refresh so it reads the refreshed values; an exception
            // from either call is only printed.
            setMfield();
        } catch (Exception ex) {
            System.out.println("----------------------- ERROR IN METHOD SIMTAPSTRANGRADE.refreshChild()" + ex);
        }
    }

    protected void setMfield() {
        String grade = "";
        try {
            DbRecord db = (DbRecord) getChild("tapstran0");

            System.out.println("---------------------------------------- assessy =" + assessy.get() +
                "-----------> " + getString("apsassessy") + "---" +
                (!assessy.get().equals(getString("apsassessy"))));

            // A new apsassessy value starts a group. Header fields are copied from the tapstran0
            // child, and the grade goes to apsgrade1 with cno set to 1.
            if (!assessy.get().equals(getString("apsassessy"))) {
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
                System.out.println("----------------------------------------------------> +++++apsgrade1= " +
                    getString("apsgrade"));
                System.out.println("----------------------------------------------------> +++++apsgrade1= " +
                    getString("apsgrade"));
                // Recording the new apsassessy here sends the following records of the same group
                // into the else branch.
                assessy.set(getString("apsassessy"));
                cno.set(1);
                System.out.println("----------------------------------------------------> +++++assessy= " +
                    assessy.get());
                getField("tapstran0$apstitle").set(db.getString("apstitle"));
                getField("tapstran0$apsobjective").set(db.getString("apsobjective"));
                getField("tapstran0$apsstartdate")
                    .set(db.getCscCalendar("apsstartdate").getTimestamp());
                getField("tapstran0$apsenddate")
                    .set(db.getCscCalendar("apsenddate").getTimestamp());
                getField("tapstran0$apsperiodstart")
                    .set(db.getCscCalendar("apsperiodstart").getTimestamp());
                getField("tapstran0$apsperiodend")
                    .set(db.getCscCalendar("apsperiodend").getTimestamp());
                // cno is now 1, so the next record of this group writes apsgrade2.
                getField("tapstran$apsgrade1").set(getString("apsgrade"));
            } else {
                // The slot counter wraps before the increment, so after slot 3 the next grade
                // goes back to apsgrade1.
                if (cno.get() == 3) {
                    cno.set(0);
                }

                // apsno stays empty, so this passes for any record whose apsid is not empty. Trace
                // for groups A, A, A, A: slot 1, then 2, then 3, then the wrap sends the fourth A
                // back to slot 1.
                if (!apsno.equals(getString("apsid"))) {
                    cno.set(cno.get() + 1);
                    grade = getString("apsgrade");
                    // The field name is built from the counter; cno 2 gives tapstran$apsgrade2.
                    getField("tapstran$apsgrade" + cno.get()).set(grade);
                }

                // When the apsid check fails, grade is still empty and cno is unchanged, so the
                // log shows the old slot with no grade.
                System.out.println("----------------------------------------------------> ----- apsgrade" +
                    cno.get() + "= " + grade);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("-----------------------ERROR IN METHOD Simtapstrangroup.setMfield() > " +
                ex);
        }
    }

    /**
     * Search data dengan berdasarkan key yang sudah di definisikan.
     * @return hasil dari proses search
     */
    public int search() {
        try {
            super.search();
            // setMfield catches its own errors, so only super.search can make this method return
            // 0; its own result is discarded.
            setMfield();

            return 1;
        } catch (Exception e) {
            System.out.println("----------------------- ERROR IN METHOD SIMTAPSTRANGRADE.SEARECH()" + e);

            return 0;
        }
    }
}
