/*
 * Presents time-error records for display. getString and getField reformat the stored values into
 * date:time text, blank out placeholder dates and build computed fields whose labels follow the
 * user's language. Four code sets, filled on first use by initErrorType, decide whether an
 * error_type reads the in-side or the out-side columns. changeDataFormat renders numbers with two
 * decimals and keeps any "date:" prefix.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Ttimeerror extends RecordCmp {

    /**
     * Two-decimal pattern, so 8.5 renders as "8.50".
     */
    private DecimalFormat df;
    /**
     * The zone sets drive intimenear and outtimenear, and the error sets drive error_datetime.
     * Keys equal values, so only membership matters.
     */
    private MyHashMap hmZoneIN;
    private MyHashMap hmZoneOUT;
    private MyHashMap hmErrorIN;
    private MyHashMap hmErrorOUT;

    public Ttimeerror() {
        super("Ttimeerror", "Ttimeerror Table");

        df = new DecimalFormat("0.00");
        hmZoneIN = new MyHashMap();
        hmZoneOUT = new MyHashMap();
        hmErrorIN = new MyHashMap();
        hmErrorOUT = new MyHashMap();
    }

    /**
     * Fills the sets once, when all four are still empty, and is called at the start of getString
     * and getField because the constructor leaves them empty. Codes 0 and 7 are in the in-zone set
     * but not the in-error set, codes 1 and 8 are in the out-zone set but not the out-error set,
     * and 11 is in none.
     */
    private void initErrorType() {
        if (hmZoneIN.isEmpty() && hmZoneOUT.isEmpty()
                && hmErrorIN.isEmpty() && hmErrorOUT.isEmpty()) {
            hmZoneIN.put("0", "0");
            hmZoneIN.put("2", "2");
            hmZoneIN.put("3", "3");
            hmZoneIN.put("6", "6");
            hmZoneIN.put("7", "7");
            hmZoneIN.put("9", "9");
            hmZoneIN.put("12", "12");
            hmZoneIN.put("14", "14");

            hmZoneOUT.put("1", "1");
            hmZoneOUT.put("4", "4");
            hmZoneOUT.put("5", "5");
            hmZoneOUT.put("8", "8");
            hmZoneOUT.put("10", "10");
            hmZoneOUT.put("13", "13");
            hmZoneOUT.put("15", "15");

            hmErrorIN.put("2", "2");
            hmErrorIN.put("3", "3");
            hmErrorIN.put("6", "6");
            hmErrorIN.put("9", "9");
            hmErrorIN.put("12", "12");
            hmErrorIN.put("14", "14");

            hmErrorOUT.put("4", "4");
            hmErrorOUT.put("5", "5");
            hmErrorOUT.put("10", "10");
            hmErrorOUT.put("13", "13");
            hmErrorOUT.put("15", "15");
        }
    }

    @Override
    public String getString(String fieldName) {

        initErrorType();

        String data = super.getString(fieldName);
        // Both placeholder date spellings come back as an empty string, so callers can test the
        // result for emptiness.
        if (fieldName.equalsIgnoreCase("dt_m_in")) {
            if (data.equalsIgnoreCase("01-01-1900") || data.equals("1900-01-01")) {
                return "";
            }
        } else if (fieldName.equalsIgnoreCase("dt_m_out")) {
            if (data.equalsIgnoreCase("01-01-2009")) {
                return "";
            }
        } else if (fieldName.equalsIgnoreCase("error_value")) {

            // Always returned reformatted, so a stored "d:8.5" reads as "d:8.50".
            return changeDataFormat(data);

        } else if (fieldName.equalsIgnoreCase("error_datetime")) {

            // The inner getString("error_type") call runs back through this method and falls to
            // the default branch. With an in-error code such as "2" and tm_m_in 8.5, the result is
            // dt_m_in in DDMMYYYY form followed by ":8.50". Codes in neither error set return a
            // single space.
            if (hmErrorIN.containsKey(getString("error_type"))) {
                CscCalendar cs = new CscCalendar(getString("dt_m_in"));
                return cs.getDDMMYYYY() + ":" + df.format(getDouble("tm_m_in"));
            } else if (hmErrorOUT.containsKey(getString("error_type"))) {
                CscCalendar cs = new CscCalendar(getString("dt_m_out"));
                return cs.getDDMMYYYY() + ":" + df.format(getDouble("tm_m_out"));
            }

            return " ";
        } else if (fieldName.equalsIgnoreCase("error_value_full")) {
            String value = changeDataFormat(getString("error_value"));
            // Type 11 keeps the formatted value as it is. Every code other than 0, 1 and 11 gets a
            // unit suffix.
            if (getString("error_type").equals("0") || getString("error_type").equals("1")) {
                // Types 0 and 1 keep only the time after the colon, so "d:17.00" becomes "17.00".
                value = value.substring(value.indexOf(":") + 1, value.length());
            } else if (getString("error_type").equals("11")) {
            } else {
                // Only ENG gets " Hour"; every other language gets the fixed localized suffix.
                if (userPro.get("lang").equalsIgnoreCase("ENG")) {
                    value += " Hour";
                } else {
                    value += " \u0e0a\u0e21.";
                }
            }
            return value;

        }
        return data;
    }

    /**
     * Returns "" unchanged. Otherwise it splits at the first colon and formats only the part after
     * it, so "d:7.1" becomes "d:7.10"; without a colon, "7.1" becomes "7.10". Text that does not
     * parse is logged and returned unchanged.
     */
    private String changeDataFormat(String data) {

        try {
            if (data.equals("")) {
                return data;
            }

            if (data.indexOf(":") > -1) {
                String date = data.substring(0, data.indexOf(":"));
                String time = df.format(Double.parseDouble(data.substring(data.indexOf(":") + 1, data.length())));
                return date + ":" + time;
            } else {
                return df.format(Double.parseDouble(data));
            }
        } catch (Exception ex) {
            MyLog.error(this, ex);
            return data;
        }

    }

    /**
     * Builds computed 100-character String fields for datetimeshift and the near-time names, and
     * leaves every other name to the superclass. Each built field is marked working, given
     * userPro, and labelled by language. The test here is for "tha", unlike the ENG test in
     * error_value_full, so languages other than tha get the English labels.
     */
    @Override
    public FieldManager getField(String fieldName) {
        FieldManager fm = super.getField(fieldName);
        String data, date, time;

        initErrorType();

        if (fieldName.equalsIgnoreCase("datetimeshift")) {
            // dateshift is used as stored and timeshift goes through changeDataFormat, so
            // timeshift "8" gives "<dateshift>:8.00".
            data = getString("dateshift") + ":" + changeDataFormat(getString("timeshift"));
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e27\u0e31\u0e19\u0e40\u0e27\u0e25\u0e32\u0e02\u0e2d\u0e07\u0e01\u0e30");
            } else {
                fm.setDescription("Shift Date-Time");
            }
            fm.setName("datetimeshift");
            fm.set(data);
        } else if (fieldName.equalsIgnoreCase("intimenear_begin")) {
            date = "";
            time = "";
            // A placeholder date in either spelling leaves date and time empty, and the field then
            // shows " - ". Otherwise it shows date:time, with the time from changeDataFormat.
            if (!getString("dt_inzone_timenear_begin").equalsIgnoreCase("01-01-1900")
                    && !getString("dt_inzone_timenear_begin").equalsIgnoreCase("1900-01-01")) {
                date = getString("dt_inzone_timenear_begin");
                time = changeDataFormat(getString("tm_inzone_timenear_begin"));
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e40\u0e02\u0e49\u0e32\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07\u0e0a\u0e48\u0e27\u0e07\u0e40\u0e02\u0e49\u0e32");
            } else {
                fm.setDescription("In Time Near Begin");
            }
            fm.setName("intimenear_begin");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        } else if (fieldName.equalsIgnoreCase("intimenear_end")) {
            date = "";
            time = "";
            if (!getString("dt_inzone_timenear_end").equalsIgnoreCase("01-01-1900")
                    && !getString("dt_inzone_timenear_end").equalsIgnoreCase("1900-01-01")) {
                date = getString("dt_inzone_timenear_end");
                time = changeDataFormat(getString("tm_inzone_timenear_end"));
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e40\u0e02\u0e49\u0e32\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07\u0e0a\u0e48\u0e27\u0e07\u0e2d\u0e2d\u0e01");
            } else {
                fm.setDescription("In Time Near End");
            }
            fm.setName("intimenear_end");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        } else if (fieldName.equalsIgnoreCase("outtimenear_begin")) {
            date = "";
            time = "";
            if (!getString("dt_outzone_timenear_begin").equalsIgnoreCase("01-01-1900")
                    && !getString("dt_outzone_timenear_begin").equalsIgnoreCase("1900-01-01")) {
                date = getString("dt_outzone_timenear_begin");
                time = changeDataFormat(getString("tm_outzone_timenear_begin"));
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e2d\u0e2d\u0e01\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07\u0e0a\u0e48\u0e27\u0e07\u0e40\u0e02\u0e49\u0e32");
            } else {
                fm.setDescription("Out Time Near Begin");
            }
            fm.setName("outtimenear_begin");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        } else if (fieldName.equalsIgnoreCase("outtimenear_end")) {
            date = "";
            time = "";
            if (!getString("dt_outzone_timenear_end").equalsIgnoreCase("01-01-1900")
                    && !getString("dt_outzone_timenear_end").equalsIgnoreCase("1900-01-01")) {
                date = getString("dt_outzone_timenear_end");
                time = changeDataFormat(getString("tm_outzone_timenear_end"));
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e2d\u0e2d\u0e01\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07\u0e0a\u0e48\u0e27\u0e07\u0e2d\u0e2d\u0e01");
            } else {
                fm.setDescription("Out Time Near End");
            }
            fm.setName("outtimenear_end");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        } else if (fieldName.equalsIgnoreCase("intimenear")) {
            date = "";
            time = "";
            // Chooses the in-zone or out-zone begin columns by error_type. The time comes from
            // df.format(getDouble(...)), not from changeDataFormat. A code in neither zone set,
            // such as "11", shows " - ".
            if (hmZoneIN.containsKey(getString("error_type"))) {
                if (!getString("dt_inzone_timenear_begin").equalsIgnoreCase("01-01-1900")
                        && !getString("dt_inzone_timenear_begin").equalsIgnoreCase("1900-01-01")) {
                    date = getString("dt_inzone_timenear_begin");
                    time = df.format(getDouble("tm_inzone_timenear_begin"));
                }
            } else if (hmZoneOUT.containsKey(getString("error_type"))) {
                if (!getString("dt_outzone_timenear_begin").equalsIgnoreCase("01-01-1900")
                        && !getString("dt_outzone_timenear_begin").equalsIgnoreCase("1900-01-01")) {
                    date = getString("dt_outzone_timenear_begin");
                    time = df.format(getDouble("tm_outzone_timenear_begin"));
                }
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e40\u0e02\u0e49\u0e32\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07");
            } else {
                fm.setDescription("In Time Near");
            }
            fm.setName("intimenear");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        } else if (fieldName.equalsIgnoreCase("outtimenear")) {
            date = "";
            time = "";

            // Reads the end columns and treats dates in 2900 (either spelling) as empty, where the
            // other near-time fields test for 1900.
            if (hmZoneIN.containsKey(getString("error_type"))) {
                if (!getString("dt_inzone_timenear_end").equalsIgnoreCase("01-01-2900")
                        && !getString("dt_inzone_timenear_end").equalsIgnoreCase("2900-01-01")) {
                    date = getString("dt_inzone_timenear_end");
                    time = df.format(getDouble("tm_inzone_timenear_end"));
                }
            } else if (hmZoneOUT.containsKey(getString("error_type"))) {
                if (!getString("dt_outzone_timenear_end").equalsIgnoreCase("01-01-2900")
                        && !getString("dt_outzone_timenear_end").equalsIgnoreCase("2900-01-01")) {
                    date = getString("dt_outzone_timenear_end");
                    time = df.format(getDouble("tm_outzone_timenear_end"));
                }
            }
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            if (userPro.get("lang").equalsIgnoreCase("tha")) {
                fm.setDescription("\u0e23\u0e39\u0e14\u0e1a\u0e31\u0e15\u0e23\u0e2d\u0e2d\u0e01\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07");
            } else {
                fm.setDescription("Out Time Near");
            }
            fm.setName("outtimenear");
            if (date.length() == 0 && time.length() == 0) {
                fm.set(" - ");
            } else {
                fm.set(date + ":" + time);
            }
        }

        return fm;
    }
}
