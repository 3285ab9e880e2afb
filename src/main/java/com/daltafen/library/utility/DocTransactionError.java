/*
 * Finds time adjustments in tadjtime0 of one OT document type that have no matching document in
 * that type's transaction table, and returns them as a DataTable. getTimeDocumentError maps a type
 * code to a TimeDocument constant. retrieveData then opens a connection for the profile's
 * database, runs the SQL built by getSQLQuery and stores the rows in dtbDocError, which
 * getTimeDocumentError returns. The connection, statement and result set sit in instance fields
 * shared by retrieveData and closeConnection, so one instance should not serve concurrent calls.
 * processRequest copies the request parameters into a local map and prints each one.
 */
package com.daltafen.library.utility;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import std.library.DataTable;

public class DocTransactionError {
    private UProfile userProfile = null;
    private CscConnection conn = null;
    private Statement stmt = null;
    private ResultSet resultSet = null;
    /**
     * Holds the result of the last successful retrieval and is null before any. When the profile
     * is null or the code matches no constant, it keeps its earlier value.
     */
    private DataTable dtbDocError = null;

    public DocTransactionError(UProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Enumeration key = request.getParameterNames();
        HashMap param = new HashMap();
        Runtime.getRuntime().gc();

        // For a repeated parameter name, getParameter gives only its first value, so the map keeps
        // one value per name.
        while (key.hasMoreElements()) {
            String pName = (String) key.nextElement();
            param.put(pName, request.getParameter(pName));
            System.out.println("parameter is:" + pName + " value is : " + request.getParameter(pName));
        }
    }

    /**
     * Each constant pairs the type code stored in adj.doctype with a display label, its
     * transaction table and that table's document id column. All four values are spliced directly
     * into the SQL text.
     */
    public static enum TimeDocument {
        OT_MULTI_DAY("OM", "ใบขอโอทีหลายวัน", "TOT_M_DATE0", "otid"),
        OT_MULTI_EMP("O", "ใบขอโอทีหลายคน", "TOT0", "otid"),
        OT_1EMP1DAY("B", "ใบขอโอทีวันเดียว คนเดียว", "TOT", "otid");
        private final String docType;
        private final String docTypeName;
        private final String tableTransaction;
        private final String docidFieldName;

        private TimeDocument(String docType, String docTypeName, String tableTransaction, String docidFieldName) {
            this.docType = docType;
            this.docTypeName = docTypeName;
            this.tableTransaction = tableTransaction;
            this.docidFieldName = docidFieldName;
        }

        public String docType() {
            return this.docType;
        }

        public String docTypeName() {
            return this.docTypeName;
        }

        public String tableTransaction() {
            return this.tableTransaction;
        }

        /**
         * Returns the document id column, the same column used in the join, GROUP BY and HAVING
         * clauses.
         */
        public String havingClause() {
            return this.docidFieldName;
        }
    }

    /**
     * docType must be non-null when a profile is present, since equals is called on it. For
     * example, "OM" selects OT_MULTI_DAY and queries TOT_M_DATE0.
     */
    public DataTable getTimeDocumentError(final String docType) {
        if (userProfile != null) {
            if (docType.equals(TimeDocument.OT_MULTI_DAY.docType())) {
                retrieveData(TimeDocument.OT_MULTI_DAY);
            } else if (docType.equals(TimeDocument.OT_MULTI_EMP.docType())) {
                retrieveData(TimeDocument.OT_MULTI_EMP);
            } else if (docType.equals(TimeDocument.OT_1EMP1DAY.docType())) {
                retrieveData(TimeDocument.OT_1EMP1DAY);
            }
        }

        return dtbDocError;
    }

    /**
     * Any failure clears dtbDocError and is rethrown unchecked to the caller. The finally block
     * closes the resources on success and on failure.
     */
    private void retrieveData(final TimeDocument timeDocument) {
        try {
            // The database name comes from the profile entry "dbname", and the cast requires the
            // pool to hand back a CscConnection.
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userProfile.get("dbname"));
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery(getSQLQuery(timeDocument));
            // The table is built from the result set before the finally block closes it.
            dtbDocError = new DataTable(resultSet, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            dtbDocError = null;
            throw new RuntimeException(ex);
        } finally {
            closeConnection();
        }
    }

    /**
     * Closes in the reverse order of opening. If one close throws, the error is printed and the
     * remaining closes are skipped.
     */
    private void closeConnection() {
        try {
            if (resultSet != null) resultSet.close();
            if (stmt != null) stmt.close();
            if (conn != null) conn.close();
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        }
    }

    // Lists time adjustments of the given document type whose document is missing from its transaction table.
    private String getSQLQuery(final TimeDocument timeDocument) {
        StringBuffer strQuery = new StringBuffer();
        // Label and table name are emitted as quoted literals, so each row shows which document
        // type it came from.
        strQuery.append("SELECT '");
        strQuery.append(timeDocument.docTypeName);
        strQuery.append("' as doctypeName,'");
        strQuery.append(timeDocument.tableTransaction);
        strQuery.append("' as tableTransaction");
        strQuery.append(",adj.doctype,adj.employeeid,adj.docid,adj.docdate");
        strQuery.append(",adj.dt_bg,adj.tm_bg,adj.dt_en,adj.tm_en");
        strQuery.append(",doc.");
        strQuery.append(timeDocument.docidFieldName);
        strQuery.append(",mpf.tdesc as prefix,emp.fname,emp.lname");
        // Left joins keep every adjustment even when no document, employee or prefix row matches,
        // and the unmatched columns come back null.
        strQuery.append(" FROM tadjtime0 adj left outer join ");
        strQuery.append(timeDocument.tableTransaction);
        strQuery.append(" doc on (adj.docid=doc.");
        strQuery.append(timeDocument.docidFieldName);
        strQuery.append(")");
        strQuery.append(" left outer join memployee emp on (adj.employeeid=emp.employeeid)");
        strQuery.append(" left outer join mprefix mpf on (emp.emp_prefix=mpf.prefixid)");
        strQuery.append(" WHERE adj.doctype ='");
        strQuery.append(timeDocument.docType);
        strQuery.append("'");
        // Grouping by every selected column collapses duplicate join rows into one line per
        // distinct adjustment.
        strQuery.append(" GROUP BY adj.employeeid,adj.docid,adj.docdate");
        strQuery.append(",adj.doctype,adj.dt_bg,adj.tm_bg,adj.dt_en,adj.tm_en");
        strQuery.append(",doc.");
        strQuery.append(timeDocument.docidFieldName);
        strQuery.append(",mpf.tdesc,emp.fname,emp.lname");
        // Keeps only groups whose document id is empty or null, which are the adjustments with no
        // document. For OT_1EMP1DAY this tests TOT.otid.
        strQuery.append(" HAVING (doc.");
        strQuery.append(timeDocument.docidFieldName);
        strQuery.append("='' or doc.");
        strQuery.append(timeDocument.docidFieldName);
        strQuery.append(" is null)");
        strQuery.append(" ORDER BY adj.employeeid,adj.docid,adj.docdate");
        strQuery.append(",adj.dt_bg,adj.tm_bg,adj.dt_en,adj.tm_en");

        return strQuery.toString();
    }
}
