/*
 * Works out which Thai-calendar year label applies to a date under a company's year window,
 * defined by a start month and an end month. getYearString reads both months from company
 * configuration and builds the window around today's date. It then labels cur with the window's
 * end year when cur falls inside the window.
 */
package com.daltafen.library.utilities;

import com.daltafen.library.database.StaticConfig;

public class WelfareUtilities {

    UProfile up = null;

    public WelfareUtilities(UProfile up) {
        this.up = up;
    }

    public String getYearString(CscCalendar cur) {
        try {

            String stmonth = "";
            String enmonth = "";
            try {
                // Both values are parsed as month numbers 1 to 12. An empty start falls back to a
                // January–December year, and a failed read falls back to an October–September
                // year.
                stmonth = StaticConfig.getConfigCompany(up, "WE1002");
                enmonth = StaticConfig.getConfigCompany(up, "WE1003");

                if (stmonth.length() == 0) {
                    stmonth = "01";
                    enmonth = "12";
                }

            } catch (Exception ex) {
                stmonth = "10";
                enmonth = "09";
            }

            CscCalendar cs = new CscCalendar();
            // Example: with start "10", end "09" and today in March, cs moves back to October 1 of
            // last year, while cs2 stays at September 30 of this year.
            if (cs.getCurrentMonth() < Integer.parseInt(stmonth)) {
                cs.decYear(1);
            }
            cs.setMonth((Integer.parseInt(stmonth) - 1));
            cs.setDate(1);

            CscCalendar cs2 = new CscCalendar();
            if (cs2.getCurrentMonth() > Integer.parseInt(enmonth)) {
                cs2.incYear(1);
            }
            cs2.setMonth((Integer.parseInt(enmonth) - 1));
            // Setting the day to the month's length makes the window end on the last day of the
            // end month.
            cs2.setDate(cs2.getDayInMonth());

            if (cur.afterEqualsDate(cs) && cur.beforeEqualsDate(cs2)) {
                return String.valueOf(cs2.getThaiYYYY());
            }
            // Dates outside the window are labelled with their own year.
            return String.valueOf(cur.getThaiYYYY());
        } catch (Exception ex) {
            return "";
        }
    }

    public static void main(String[] args) {
        try {
            WelfareUtilities wf = new WelfareUtilities(null);
            System.out.println(wf.getYearString(new CscCalendar("2010-10-01")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
