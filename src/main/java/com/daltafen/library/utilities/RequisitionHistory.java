/*
 * Keeps an in-memory list of requisition rows, each a MyHashMap, and sums a chosen field over the
 * rows that match on given columns. Each setHData call appends a row. Before storing it, setHData
 * adds the row's req_limit, looked up through a lazily built database record keyed by requisid and
 * the profile's companyid. It also keeps that row as the current row that getString reads. search
 * compares every stored row against the most recently added row, or against caller-supplied filter
 * values, so rows must be added before searching.
 */
package com.daltafen.library.utilities;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import java.util.Vector;

public class RequisitionHistory {
    /**
     * Supplies companyid for the limit lookup; the no-argument constructor leaves it null, so any
     * lookup then throws inside the try and yields "0".
     */
    private UProfile upro;
    private Vector hdata = null;
    private MyHashMap cdata = null;
    /**
     * Created on the first lookup and reused for every later one, with only its search keys reset
     * per call.
     */
    private DbRecord req = null;

    public RequisitionHistory() {
        hdata = new Vector();
    }

    public RequisitionHistory(UProfile up) {
        upro = up;
        hdata = new Vector();
    }
    
    /**
     * Returns the req_limit string of the matching row, or "0" when search() returns anything
     * other than 1 or any step throws.
     */
    private String getRequisition(String reqid){
        String limit = "0";
        try {
            if (req==null) {
                req = new InitialRecord(upro).getDbRecord("mrequisitiontype");
                req.setColumn("requisid,companyid,req_limit");
            }
            req.set("requisid",reqid);
            req.set("companyid",upro.get("companyid").toString());
            if (req.search()==1) {
                limit = req.getString("req_limit");
            }
        } catch (Exception e) {}
        return limit;
    }

    /**
     * Expects at least 12 positional values; index 12 is never read, and a 14-element array also
     * carries req_amt at index 13.
     */
    public void setHData(String adata[]) {
        MyHashMap vc = new MyHashMap();
        vc.put("welid", adata[0]);
        vc.put("employeeid", adata[1]);
        vc.put("cost", adata[2]);
        vc.put("gainerid", adata[3]);
        vc.put("occuredate", adata[4]);
        vc.put("degreeid", adata[5]);
        vc.put("requisid", adata[6]);
        vc.put("sitewelid", adata[7]);
        vc.put("reqcost", adata[8]);
        vc.put("reqtype", adata[9]);
        vc.put("terminal", adata[10]);
        vc.put("sitewelgid", adata[11]);
        vc.put("req_limit",getRequisition(adata[6]));
        if (adata.length==14) {                //  เพิ่มยอดใบเคลียร์
            vc.put("req_amt",adata[13]);
        }
        // cdata tracks only the latest row for getString, while hdata keeps every row for search.
        cdata = (MyHashMap) vc.clone();
        hdata.addElement(vc);
    }

    /**
     * Stores the caller's own map and, when it has requisid, adds req_limit to that map in place.
     */
    public void setHData(MyHashMap adata) {
        if (adata.containsKey("requisid")) {
            adata.put("req_limit",getRequisition((String)adata.get("requisid")));
        }
        cdata = (MyHashMap) adata.clone();
        hdata.addElement(adata);
    }

    public String getString(String keyname) {
        String value = "";
        // The key is lowercased before lookup, so stored keys must be lowercase to be found.
        if (cdata!=null && cdata.containsKey(keyname.toLowerCase())) {
            value = (String) cdata.get(keyname.toLowerCase());
        }
        // Money fields read as "0" when missing or empty, so callers can always parse them as
        // numbers.
        if ((keyname.equalsIgnoreCase("cost") ||
                keyname.equalsIgnoreCase("reqcost") ||
                keyname.equalsIgnoreCase("req_limit") ||
                keyname.equalsIgnoreCase("req_amt"))
                && value.length() == 0) {
            value = "0";
        }
        return value;
    }

    public double search(String column, String returnfield) {

        return search(column, returnfield, null);
    }

    // Sums returnfield over all history rows whose given columns match the latest row,
    // or match the per-column filter values in vc (comma-separated alternatives) when given.
    public double search(String column, String returnfield, Vector vc) {
        double cost = 0;
        String columnList[] = null;
        String strhd="", strhd1="", fvalue="";
        String arrvalue[] = null;
        MyHashMap hd1 = null;
        int chkerr = 0;
        if (hdata.size() > 0) {
            columnList = column.split(",");
            // The latest row is the reference value for each column when no filters are given.
            MyHashMap hd = (MyHashMap) hdata.get(hdata.size() - 1);
            for(int av = 0; av<=(hdata.size()-1); av++) {
            	hd1 = (MyHashMap)hdata.get(av);
            	chkerr = 0;
            	for (int n = 0; n < columnList.length; n++) {
                    strhd = hd.getString(columnList[n]);
                    strhd1 = hd1.getString(columnList[n]);
                    
                    if (vc != null && vc.size() > 0 ) {
                        // Filters are positional: vc needs one entry per column, in the same order
                        // as the column list.
                        fvalue = String.valueOf(vc.get(n));
                        if ( fvalue.indexOf(",") > -1) {
                	        arrvalue = fvalue.split(",");
            	    } else {
                    		arrvalue = new String[1];
                    		// A blank filter is replaced by the row's own value, so that column
                    		// always matches. Example: columns "employeeid,requisid" with filters
                    		// "" and "R1,R2" give a row with requisid R2 two matches, and it is
                    		// summed.
                    		if ( fvalue.trim().length() == 0) fvalue = strhd1;
                	        arrvalue[0] = fvalue;
                	}
                	for ( int v=0; v<arrvalue.length; v++) {
            		if (strhd1.equalsIgnoreCase(arrvalue[v])) {
            			chkerr++;
            		}
                	}
                    } else {
                        if (strhd.equalsIgnoreCase(strhd1)) {           // ทำกรณีเอาค่าคอลัมท์ทั้งหมด เพื่อดูการใช้เบิกทั้งหมด 
                            chkerr++;
                        } 
                    }
                }
                // A row qualifies only when its match count reaches the number of columns.
                if (chkerr >= columnList.length) {
                    String result = (String) hd1.get(returnfield);
                    // Commas are stripped, so "1,250.50" adds 1250.5; an absent or blank field
                    // adds nothing.
                    result = result == null ? "" : result.replace(",", "").trim();
                    if (result.length() > 0) {
                        cost += Double.parseDouble(result);
                    }
                }
            }
            return cost;
        }
        return cost;
    }
}
