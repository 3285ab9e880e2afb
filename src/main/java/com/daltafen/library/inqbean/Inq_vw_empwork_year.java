/*
 * Rewrites an inquiry filter before passing it to the parent. The expression is upper-cased and
 * split on " AND ", and any term that mentions WORKYEAR or WORKMONTH also accepts the value '0'
 * inside its own parentheses.
 */
package com.daltafen.library.inqbean;

import com.daltafen.library.database.MyInquiry;

public class Inq_vw_empwork_year extends MyInquiry{

    public void setFilter(String s){
        s=modifyExpression(s);
        super.setFilter(s);
    }

    private String modifyExpression(String strExpression){
        strExpression=strExpression.toUpperCase();
        StringBuffer newExpression = new StringBuffer();
        String strSplitAND[]=strExpression.split(" AND ");
        String strYearOption="";
        String strMonthOption="";
        for(int rowAnd=0;rowAnd<strSplitAND.length;rowAnd++){

            // The options are recomputed for every term, so only the term naming the column is
            // widened. For example, "workyear='5' and workmonth='3'" becomes "(WORKYEAR='5' OR
            // WORKYEAR='0' ) AND (WORKMONTH='3' OR WORKMONTH='0' )".
            if(strSplitAND[rowAnd].indexOf("WORKYEAR")>=0){
                strYearOption=" OR WORKYEAR='0' ";
            }else{
                strYearOption="";
            }
            if(strSplitAND[rowAnd].indexOf("WORKMONTH")>=0){
                strMonthOption=" OR WORKMONTH='0' ";
            }else{
                strMonthOption="";
            }

            // The parentheses keep each added OR bound to its own term, so it cannot loosen the
            // other AND conditions.
            newExpression.append("("+strSplitAND[rowAnd]
                    +strYearOption+strMonthOption
                    +")");

            if(rowAnd < strSplitAND.length-1) newExpression.append(" AND ");

        }

        return newExpression.toString();
    }

}
