/*
 * Rewrites an inquiry filter before passing it to the parent. The whole expression is upper-cased,
 * split on " AND ", and each term is wrapped in parentheses before the terms are rejoined.
 */
package com.daltafen.library.inqbean;

import com.daltafen.library.database.MyInquiry;

public class Inq_vw_empwork_avg extends MyInquiry{

    public void setFilter(String s){
        s=modifyExpression(s);
        super.setFilter(s);
    }

    /**
     * The year and month options are always empty here, so "a=1 and b=2" becomes "(A=1) AND
     * (B=2)". Upper-casing comes first, so a lowercase " and " also splits, and quoted values are
     * upper-cased as well.
     */
    private String modifyExpression(String strExpression){
        strExpression=strExpression.toUpperCase();
        StringBuffer newExpression = new StringBuffer();
        String strSplitAND[]=strExpression.split(" AND ");
        String strYearOption="";
        String strMonthOption="";
        for(int rowAnd=0;rowAnd<strSplitAND.length;rowAnd++){
            newExpression.append("("+strSplitAND[rowAnd]
                    +strYearOption+strMonthOption
                    +")");
            if(rowAnd < strSplitAND.length-1) newExpression.append(" AND ");

        }

        return newExpression.toString();
    }

}
