/*
 * Sets one approver column on selected appraisal transactions. process() turns the empall
 * parameter into an SQL filter on tapstran. For each matching row it writes empappprover into the
 * column named by approvorlevel and saves the row.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;

import java.util.Vector;

public class ApproverEmpAllProcess extends MyProcess
{
    public static final String PROCESS_NAME = "Transfer Movement Process";

    public ApproverEmpAllProcess()
    {}

    private String getParamData(String param)
    {

        String dat = "";

        if (data.containsKey(param))
        {
            dat = (String) data.get(param);
        }
        return dat;
    }

    public Vector<String> getProcessList()
    {
        Vector<String> vList = new Vector<String>();
        vList.addElement("1");
        return vList;
    }

    public void process() throws Exception
    {
        DbInquiry tran = null;
        DbRecord dbrtran = null;
        StringBuilder sb = new StringBuilder();
        // 1-0=0 is false, so the filter matches nothing until pairs are added. For example, empall
        // "E1#A9,E2#A9" yields " 1-0=0 OR (apsassessy = 'E1' and apsid='A9') OR (apsassessy = 'E2'
        // and apsid='A9')". Items without exactly one # are skipped.
        sb.append(" 1-0=0");
        String EmpAll = getParamData("empall");
        String SpEmpAll[] = EmpAll.split(",");
        String Sp2EmpAll[];

        for (int i = 0; i < SpEmpAll.length; i++)
        {
            Sp2EmpAll = SpEmpAll[i].split("#");
            if (Sp2EmpAll.length == 2)
            {
                sb.append(" OR (apsassessy = '" + Sp2EmpAll[0].replace("'", "''") + "'");
                sb.append(" and apsid='" + Sp2EmpAll[1].replace("'", "''") + "')");
            }
        }

        tran = new InitialInquiry(upf).getDbInquiry("tapstran");
        tran.setColumn("*");
        tran.setFilter(sb.toString());
        tran.refresh();
        while (tran.next())
        {
            dbrtran = tran.getCurrentDbRecord();

            // The key columns are set from the row's own values before save().
            dbrtran.set("apsid", dbrtran.getString("apsid"));
            dbrtran.set("companyid", dbrtran.getString("companyid"));
            dbrtran.set("apsassessy", dbrtran.getString("apsassessy"));
            dbrtran.set("apsassessor", dbrtran.getString("apsassessor"));
            dbrtran.set("apsyear", dbrtran.getString("apsyear"));
            // The column name comes straight from the approvorlevel parameter.
            dbrtran.set(getParamData("approvorlevel"), getParamData("empappprover"));
            dbrtran.save();

        }
    }
}
