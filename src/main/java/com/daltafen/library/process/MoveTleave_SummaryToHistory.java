/*
 * Copies tleave_summary rows that match the process parameters into tleave_summary_history and
 * deletes each source row after its copy is saved. A single placeholder entry in the process list
 * makes process run one pass that builds the SQL filter from the parameters. move2History then
 * opens the inquiry held in inq with that filter on first use. For each matching row it saves a
 * clone through one shared history record and then deletes the clone.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

/**
 * Moves the selected tleave_summary records into tleave_summary_history.
 */
public class MoveTleave_SummaryToHistory extends ProcessTimeBase {
    
    /**
     * Source-table inquiry, created lazily in move2History and kept for the life of this object.
     */
    private DbInquiry inq=null;
    /**
     * Timestamp texts written to the console after the move completes.
     */
    private String startMethodTime="";
    private String endSaveTime="";
    
    @Override
    public Vector getProcessList() {
        Vector v = new Vector();
        // Only the size of this list matters: one element gives one pass through the loop in
        // process.
        v.add("move2hisList1");

        return v;
    }
    
    @Override
    public void process()throws Exception {
        CscCalendar startTime = new CscCalendar();
        startMethodTime="start method at: "+startTime.getDDMMYYHHMMSS();
        // Starting from a condition that is always true lets each filter below be appended with
        // and.
        String strWhereClause=" 1=1 ";
        Vector moveList = processList;
        for(int i=0;i<moveList.size()&&!isCancle();i++) {
            //split data string into parameter
            setParamData();
            CscCalendar stDate = new CscCalendar(getParamValue("startDate"));
            CscCalendar endDate = new CscCalendar(getParamValue("endDate"));
            // dateid is bounded inclusively on both ends by the YYYYMMDD form of startDate and
            // endDate.
            strWhereClause +=" and dateid >='"+stDate.getYYYYMMDD()+"'";
            strWhereClause +=" and dateid <='"+endDate.getYYYYMMDD()+"'";
            // The parenthesis opened here is closed either by the employeeSelect branch or by the
            // else branch. This ORs an employee range with an employee list: a range plus the list
            // A,B becomes and (<range> OR employeeid in('A','B')).
            if (!getParamData("employeeBetween").equals("")&&getParamData("employeeBetween")!=null){
                strWhereClause +=" and ("+employeeRange(getParamData("employeeBetween"));
            }
            if (!getParamData("employeeSelect").equals("")&&getParamData("employeeSelect")!=null){
                if (!getParamData("employeeBetween").equals("")&&getParamData("employeeBetween")!=null){
                    strWhereClause +=" OR employeeid in("+getWhereClause(getParamData("employeeSelect"))+"))";
                }else{
                    strWhereClause +=" and employeeid in("+getWhereClause(getParamData("employeeSelect"))+")";
                }
            }else if (!getParamData("employeeBetween").equals("")&&getParamData("employeeBetween")!=null){
                // close the bracket opened by employeeBetween
                strWhereClause +=")";
            }
            // Position, business-unit and salary-type selections each narrow the result with an
            // ANDed IN list.
            if (!getParamData("positionSelect").equals("")&&getParamData("positionSelect")!=null){
                strWhereClause +=" and emp_position in("+getWhereClause(getParamData("positionSelect"))+")";
            }
            if (!getParamData("bu1Select").equals("")&&getParamData("bu1Select")!=null){
                strWhereClause +=" and bu1 in("+getWhereClause(getParamData("bu1Select"))+")";
            }
            if (!getParamData("bu2Select").equals("")&&getParamData("bu2Select")!=null){
                strWhereClause +=" and bu2 in("+getWhereClause(getParamData("bu2Select"))+")";
            }
            if (!getParamData("bu3Select").equals("")&&getParamData("bu3Select")!=null){
                strWhereClause +=" and bu3 in("+getWhereClause(getParamData("bu3Select"))+")";
            }
            if (!getParamData("bu4Select").equals("")&&getParamData("bu4Select")!=null){
                strWhereClause +=" and bu4 in("+getWhereClause(getParamData("bu4Select"))+")";
            }
            if (!getParamData("salatypeSelect").equals("")&&getParamData("salatypeSelect")!=null){
                strWhereClause +=" and salatype in("+getWhereClause(getParamData("salatypeSelect"))+")";
            }
        }
        // The filter is handed over once, after all parameters have been read.
        move2History(strWhereClause);

        CscCalendar endTime = new CscCalendar();
        endSaveTime="end save to DB at: "+endTime.getDDMMYYHHMMSS();

        System.out.print("MoveTleave_SummaryToHistory Time List:\n"+startMethodTime+"\n"+endSaveTime+"\n");
        // The count shown is the process-list size, not the number of moved rows.
        setFullMessage("Successful of MoveTleave_SummaryToHistory : "+moveList.size());
    }

    /**
     * Turns a comma-separated string into a quoted SQL list with single quotes doubled; for
     * example X,Y'Z becomes 'X','Y''Z'. Spaces around the commas are kept inside the quotes.
     */
    private String getWhereClause(String strValue){
        String[] valueList = strValue.split(",");
        String whereclauseRtn ="";
        
        for (int i=0;i<valueList.length;i++){
            if (whereclauseRtn.equals("")){
                whereclauseRtn = "'"+valueList[i].replace("'","''")+"'";
            }else{
                whereclauseRtn +=",'"+valueList[i].replace("'","''")+"'";
            }
        }
        
        return whereclauseRtn;
    }

    private void move2History(String strWhereClause){
        String sourceTable = "tleave_summary";
        String backupTable = "tleave_summary_history";
        try{
        	// Table, filter and columns are fixed at creation, so repeated calls on this object
        	// reuse the first filter.
        	if (inq==null) {
	                inq = new InitialInquiry(upf).getDbInquiry();
	                inq.setParam(data);
	                inq.setSchemaName(upf.getSchemaName());
	                inq.initMyTable(sourceTable,strWhereClause,"");
	                inq.setColumn("*");
            }
            // A single history record is refilled for each source row rather than a new one being
            // created per row.
            DbRecord recHis = new InitialRecord(upf).getDbRecord(backupTable);
            recHis.setColumn("*");
            inq.refresh();
            while(inq.next()){
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                recHis.setData(rec);
                // If the history save reports a negative result, the exception is thrown before
                // delete, leaving that source row in place.
                if (recHis.save() < 0)
                    throw new Exception("can't save " + backupTable);
                rec.delete();
            }
        }catch(Exception e){
            // Logged, then rethrown as an unchecked exception, so process stops before printing
            // timings or setting its message.
            MyLog.error(this, e);
            throw new RuntimeException(e);
        }
    }
    
}
