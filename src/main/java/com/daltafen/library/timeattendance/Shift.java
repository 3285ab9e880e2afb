/*
 * Models one scheduled row of a shift date and works out which clock swipes belong to it. Search
 * windows for the punch-in and punch-out are derived from the planned times (c_dt), the shift-file
 * times (sh_dt), the OT times (o_dt), limits read from propertyShf, and the neighbouring rows
 * linked through previousShift and nextShift. findTime calls findTimein and then findTimeout,
 * which pass those windows to the SwipeTrans given to setSwipeTrans, read back record numbers and
 * reserve them under codes built from the date, planned time, time code and TR type. A second
 * pass, switched on by setSecondLoop(true), applies other rules and can rewrite the neighbours'
 * inRecord and outRecord. genVirtualSwipeForJoinShift adds source "9" swipes where rows join or
 * overlap, and genProcessResult passes the chosen times to DayCalculation and fills errorResult,
 * which the TimeResult getters expose.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.timeinterface.SwipeTrans;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Each TimeResult getter below either forwards a field or getter of this row or returns a fixed
 * value such as 0.
 */
public class Shift implements TimeResult {
    /**
     * Passed to StaticConfig for the company settings TASWTYPE, TAINZ and TAMINHR, and to some
     * MyLog.error calls.
     */
    UProfile upf;
    SwipeTrans swipeData;                  // all swipes known for this run
    CscCalendar shiftDate;
    String timeCode;
    String oldTimeCode;
    String eventGroup;
    String oldEventGroup;
    String docType;
    String docNo;
    /**
     * Planned in and out of this row; the zones, reserve codes and DayCalculation all start from
     * these, and clear() resets both to the shift date.
     */
    CscCalendar c_dt_in;
    CscCalendar c_dt_out;
    float hour_d;
    String lv_type;
    float lv;
    String tr_type;
    float ac_ot;
    float ap_ot;
    float ac_ot_before;
    float ap_ot_before;
    char forget_in;                    // forgot to punch in
    char forget_out;                   // forgot to punch out
    String remark;

    TimeZone inZone;                      // window searched for the punch-in
    TimeZone outZone;                     // window searched for the punch-out
    /**
     * Record numbers of the chosen punches in swipeData; 0 means none found, any value above 0 is
     * a found record, and genProcessResult reports negative values under their own error keys.
     */
    long inRecord;
    long outRecord;
    /**
     * Copied from swipeData right after each search, so they describe the most recent findTimeIn
     * or findTimeOut call for this row.
     */
    TimeZone inTimeNear;
    TimeZone outTimeNear;
    Vector inTimeList;
    Vector outTimeList;

    /**
     * Filled by findSwipeBeforeIn and findSwipeAfterOut with swipes lying in the gap before this
     * row's in and after its out.
     */
    Vector swipeBeforeIn;
    Vector swipeAfterOut;
    /**
     * Direct neighbours used by the zone and search logic; several methods read and also overwrite
     * their inRecord and outRecord.
     */
    Shift previousShift;
    Shift nextShift;
    /**
     * Used only to report the neighbouring TR type letter in getResultPreviousShiftType and
     * getResultNextShiftType.
     */
    Shift previousFullShift;
    Shift nextFullShift;
    /**
     * When set, this row's start or end touches its neighbour; they widen the zones, drive virtual
     * swipes and remove some error keys in genProcessResult.
     */
    boolean joinTimeIn;
    boolean joinTimeOut;
    boolean overLapTimeIn;
    boolean overLapTimeOut;

    /**
     * Break window; findOverLapBreakTime subtracts its overlap from the shift span and
     * DayCalculation receives it as is.
     */
    TimeZone midDayStop;
    /**
     * Maps result codes to a CscCalendar or CscTime; rebuilt on each genProcessResult call.
     */
    HashMap errorResult;
    /**
     * Shift properties keyed by name with string values; the get*PropertyShift helpers parse them
     * on each read.
     */
    private HashMap propertyShf;
    /**
     * Set true by findTime once a search has run; genProcessResult skips DayCalculation while it
     * is false.
     */
    private boolean find;
    /**
     * When true, findTimeout and refindTimeout search with findTimeBeforeLast instead of
     * findTimeOut.
     */
    private boolean beforeLast = false;
    private String status = "";
    private String adjustTemp = "";
    float hour_s;

    CscCalendar o_dt_in;                  // planned OT start
    CscCalendar o_dt_out;                 // planned OT end
    CscCalendar sh_dt_in;                 // shift start from the shift file
    CscCalendar sh_dt_out;                // shift end from the shift file

    String workarea;
    String salatype;
    String ot_type;
    String ot_time0;
    String oldDocType = "";
    String oldDocNo = "";
    String docStatus;
    String actual_event;
    String actual_date;
    /**
     * Record numbers of swipes from the neighbouring rows; 0 makes the matching result getter
     * return null.
     */
    long next_shift_swipe;
    long prev_shift_swipe;
    /**
     * Switches the zone, search and fix-up methods to their second-pass rules; clear() does not
     * reset it.
     */
    boolean secondloop = false;  
    /**
     * Reported to callers as the result OT in and OT out times.
     */
    CscCalendar bk_ot_in;
    CscCalendar bk_ot_out;

    /**
     * Uses a fresh CscCalendar as the shift date.
     */
    public Shift() {
        this(new CscCalendar());
    }


    public Shift(CscCalendar dDate) {
        // shiftDate must be assigned before clear(), because clear() builds every calendar field
        // from shiftDate.getYYYYMMDD().
        shiftDate = dDate;
        clear();
    }
    
    public void setUProfile(UProfile upf) {
        this.upf = upf;
    }
    
    public UProfile getUProfile() {
        return upf;
    }

    public void setSecondLoop(boolean status) {
        secondloop = status;
    }
    
    /**
     * Resets the per-run state but leaves upf, propertyShf, secondloop, beforeLast, the full-shift
     * links, status, adjustTemp, oldDocType, oldDocNo, docStatus, actual_date and the neighbour
     * swipe numbers untouched.
     */
    public void clear() {
        swipeData = null;
        // Text fields reset to a single space, not an empty string, so checks such as
        // getEventGroup().equals("O") and getType() give false or ' ' until real values are set.
        timeCode = " ";
        oldTimeCode = " ";
        oldEventGroup = " ";
        eventGroup = " ";
        docType = " ";
        docNo = " ";
        // Each calendar is a separate object built from the shift date text, so later changes to
        // one do not move another.
        c_dt_in = new CscCalendar(shiftDate.getYYYYMMDD());
        c_dt_out = new CscCalendar(shiftDate.getYYYYMMDD());
        hour_d = 0f;
        lv_type = " ";
        lv = 0f;
        tr_type = " ";
        ac_ot = 0f;
        ap_ot = 0f;
        ac_ot_before = 0f;
        ap_ot_before = 0f;
        forget_in = ' ';
        forget_out = ' ';
        remark = " ";
        inZone = null;
        outZone = null;
        inRecord = 0;
        outRecord = 0;
        inTimeList = null;
        outTimeList = null;
        swipeBeforeIn = new Vector();
        swipeAfterOut = new Vector();
        previousShift = null;
        nextShift = null;
        joinTimeIn = false;
        joinTimeOut = false;
        overLapTimeIn = false;
        overLapTimeOut = false;
        midDayStop = null;
        find = false;
        errorResult = new HashMap();
        hour_s = 0;

        o_dt_in = new CscCalendar(shiftDate.getYYYYMMDD());
        o_dt_out = new CscCalendar(shiftDate.getYYYYMMDD());
        workarea = "";
        salatype = "";
        ot_type = "";
        ot_time0 = "";
        sh_dt_in = new CscCalendar(shiftDate.getYYYYMMDD());
        sh_dt_out = new CscCalendar(shiftDate.getYYYYMMDD());
        actual_event = "";
        bk_ot_in = new CscCalendar(shiftDate.getYYYYMMDD());
        bk_ot_out = new CscCalendar(shiftDate.getYYYYMMDD());
    }

    /**
     * Returns null for an absent key; propertyShf must be set first or this throws
     * NullPointerException.
     */
    private String getStringPropertyShift(String field) {
        return (String)propertyShf.get(field);
    }

    /**
     * A missing or non-numeric value is logged and read as 0, so a missing limit such as MAXTMIN
     * leaves the zone edge where it was.
     */
    private float getFloatPropertyShift(String field) {

        try {
            return Float.valueOf(getStringPropertyShift(field)).floatValue();
        } catch (Exception e) {
            MyLog.error(this, e);
            MyLog.debug(this, "ERROR : " + field);
            return 0f;
        }
    }

    /**
     * Unlike the float reader this does not catch, so a missing or non-numeric value throws
     * NumberFormatException to the caller.
     */
    private int getIntPropertyShift(String field) {
        return Integer.valueOf(getStringPropertyShift(field)).intValue();
    }

    public void setPropertyShift(HashMap PropertyShift) {
        this.propertyShf = PropertyShift;
    }

    public HashMap getPropertyShift() {
        return propertyShf;
    }

    /**
     * Rebuilds both windows from the current records and neighbours; findTimein and findTimeout
     * rebuild only their own side.
     */
    public void genTimeZone() {
        genTimeInZone();
        genTimeOutZone();
    }

    public void genTimeInZone() {
        inZone = new TimeZone(getBeginingInZoneTime(), getEndingInZoneTime());
    }

    public void genTimeOutZone() {
        outZone = new TimeZone(getBeginingOutZoneTime(), getEndingOutZoneTime());
    }

    /**
     * With no in record yet, the start is taken from a base time moved back by MAXTMIN and then
     * adjusted against the previous row; with a record, it is the earlier of the punch and the
     * planned in. For example, base 08:00 moved back to 06:00 while the previous non-holiday row
     * is planned out at 07:00: 06:00 is at or before 07:00, so the start moves to that row's
     * punch-out, or halfhalp of 07:00 and 08:00, plus one minute.
     */
    public CscCalendar getBeginingInZoneTime() {
        CscCalendar buff = null;
        CscCalendar buff_MAXTMIN = null;
        if (inRecord <= 0) {
            // OT rows and OT on holidays start from the planned time, other rows from the shift file
            if (this.getEventGroup().equals("O") || 
                    (this.getEventGroup().equals("H") || this.getEventGroup().equals("I")) && 
                    (this.getDocType().equals("O") || this.getDocType().equals("OM") || this.getDocType().equals("B"))) {
                buff = new CscCalendar(this.get_c_dt_in().getTime());
            } else  {
                buff = new CscCalendar(this.get_sh_dt_in().getTime());
            }
            
            // A base earlier than c_dt_in is raised to c_dt_in unless STICKTM is "T" (any case);
            // for example sh_dt_in 07:00 and c_dt_in 08:00 start from 08:00.
            if (buff.before(this.get_c_dt_in()) && (!getPropertyShift().containsKey("STICKTM") || !getPropertyShift().get("STICKTM").toString().equalsIgnoreCase("T")) ) {
               buff = new CscCalendar(this.get_c_dt_in().getTime());
            }

            buff.decTime(getFloatPropertyShift("MAXTMIN"));         
            // Kept as the MAXTMIN-adjusted value so the previous-A branch below can use it as a
            // floor; later steps assign new objects to buff, so this one stays unchanged.
            buff_MAXTMIN = buff;
            
            if (previousShift != null && !previousShift.isHoliday()) {
                CscCalendar prvSwipe;

                // The boundary to compare with is the previous planned in when joined and TASWTYPE
                // is "Y", buff itself when joined and the previous row already holds an in record
                // (so the next test always passes), and the previous planned out otherwise.
                if (joinTimeIn && new CheckNull().chkNullString(StaticConfig.getConfigCompany(this.getUProfile(), "TASWTYPE")).equals("Y")) {
                    prvSwipe = previousShift.get_c_dt_in();
                } else if (joinTimeIn && previousShift.inRecord > 0){
                    prvSwipe = buff;
                } else {
                    prvSwipe = previousShift.get_c_dt_out();       
                }

                // An 'A' previous row never pushes this start; otherwise the start moves to the
                // previous punch-out, to its out-zone begin in the second loop, or to halfhalp of
                // the boundary and c_dt_in.
                if (buff.beforeEquals(prvSwipe) && previousShift.getType() != 'A') {
                    if (previousShift.getOutRecord() > 0) {
                        buff = new CscCalendar(previousShift.getTimeOut().getTime());
                    } else if(secondloop){
                        buff = new CscCalendar(previousShift.getBeginingOutZoneTime().getTime());  
                    } else{
                         buff = new CscCalendar(prvSwipe.halfhalp(this.get_c_dt_in()).getTime());        
                    }
                    
                    // a holiday OT ending exactly where this holiday shift starts keeps the shared minute
                    if(    previousShift == null
                        || !this.c_dt_in.equalsDateTime(previousShift.get_c_dt_out())
                        || !isOTOnHoliday(this.previousShift)
                        || !isHoliday() && !isOTOnHoliday(this)
                      ){
                        // The added minute keeps this zone from starting on the very minute the
                        // previous row owns.
                        buff.incMinute();
                    }
                }else if( secondloop
                          && previousShift.getType() != 'A'
                          && previousShift.outRecord > 0){
                    buff = new CscCalendar(previousShift.get_m_dt_out().getTimestamp());
                    buff.incTime(0.01f);
                }                
            } else if(secondloop && previousShift!=null && (previousShift.getEventGroup().equals("H") || previousShift.getEventGroup().equals("I"))){
               
                if(previousShift.outRecord > 0){
                    // The previous holiday has only an out punch: the start moves onto that punch
                    // and the previous row's outRecord is set to 0, so the punch is no longer held
                    // by that row when this search runs.
                    if(previousShift.inRecord == 0){
                        if(previousShift.get_m_dt_out() != null){
                            buff = new CscCalendar(previousShift.get_m_dt_out().getTimestamp());
                            previousShift.outRecord = 0 ;
                        }else{
                            // A record number whose date cannot be read gives a null m_dt_out, so
                            // the previous planned out is used instead.
                            buff = new CscCalendar(previousShift.get_c_dt_out().getTimestamp());
                        }
                    } else{
                        // The previous holiday has both punches: the start is one minute after its
                        // out punch.
                        if(previousShift.get_m_dt_out() != null){
                            buff = new CscCalendar(previousShift.get_m_dt_out().getTimestamp());
                            buff.incMinute();
                        }
                    }
                } else if(!secondloop){
                    buff = new CscCalendar(previousShift.get_sh_dt_out().getTime());
                    buff.incTime(previousShift.getFloatPropertyShift("MAX_OT"));
                    if(this.get_c_dt_in().beforeDateTime(buff)){
                        CscCalendar cs = new CscCalendar(this.get_c_dt_in().getTimestamp());
                        cs.decTime(this.getFloatPropertyShift("MAXTMIN"));      
                        buff = new CscCalendar(this.get_c_dt_in().halfhalp(cs).getTimestamp());
                    }else{
                        if((previousShift.getEventGroup().equals("H") || previousShift.getEventGroup().equals("I")) && previousShift.inRecord == 0 && previousShift.outRecord == 0  && this.getDocType().equals("A") && this.get_c_dt_in().equalsDate(this.get_sh_dt_in()) && this.get_c_dt_out().equalsDate(this.get_sh_dt_out())){
                            CscCalendar cs = new CscCalendar(this.get_c_dt_in().getTimestamp());
                            cs.decTime(this.getFloatPropertyShift("MAXTMIN"));      
                            buff = new CscCalendar(this.get_c_dt_in().halfhalp(cs).getTimestamp());
                        }else{
                           buff.incMinute();
                        }
                    }
                }
            }

            if (previousShift != null) {
                // When the previous row is an 'A' row whose planned times differ from its
                // shift-file times, the start is judged against the row before it.
                if (previousShift.getTR_Type().startsWith("A") && (!previousShift.c_dt_in.equalsDateTime(previousShift.sh_dt_in) ||
                                                                   !previousShift.c_dt_out.equalsDateTime(previousShift.sh_dt_out))) {
                    if (previousShift.getPreviousShift() != null) {
                        // If that earlier row is T or O, the start is one minute after its
                        // out-zone end, but never earlier than the MAXTMIN-adjusted value.
                        if (previousShift.getPreviousShift().getTR_Type().startsWith("T") || previousShift.getPreviousShift().getTR_Type().startsWith("O")) {
                            buff = new CscCalendar(previousShift.getPreviousShift().getEndingOutZoneTime().getTime());
                            buff.incMinute();
                            if (buff.before(buff_MAXTMIN)) {
                                buff = buff_MAXTMIN;
                            }
                        } else {
                            // Otherwise, in the second loop, the start is one hour before the
                            // previous planned out, but no earlier than the previous planned in.
                            if (secondloop) {
                                buff = new CscCalendar(getPreviousShift().get_c_dt_out().getTimestamp());
                                buff.decHour();
                                if (buff.beforeDateTime(getPreviousShift().get_c_dt_in())) {
                                    buff = new CscCalendar(getPreviousShift().get_c_dt_in().getTimestamp());
                                }
                            }
                        }
                    } else if (secondloop) {
                        // With no row before the 'A' row, in the second loop the same one-hour
                        // rule applies when subForHour of buff against the previous planned out is
                        // under 8.
                        if (getPreviousShift().getTR_Type().startsWith("A") && (buff.subForHour(getPreviousShift().get_c_dt_out())) < 8f) {
                            buff = new CscCalendar(getPreviousShift().get_c_dt_out().getTimestamp());
                            buff.decHour();
                            if (buff.beforeDateTime(getPreviousShift().get_c_dt_in())) {
                                buff = new CscCalendar(getPreviousShift().get_c_dt_in().getTimestamp());
                            }
                        }
                    }
                }
                // pbuff is how far the previous row may run: its shift-file end plus its MAX_OT,
                // or its planned out when it is an O row with the same shift-file times as this
                // row.
                CscCalendar pbuff = new CscCalendar(previousShift.get_sh_dt_out().getTime());
                
                if(previousShift.getEventGroup().equals("O") && previousShift.get_sh_dt_in().equalsDateTime(this.get_sh_dt_in()) && previousShift.get_sh_dt_out().equalsDateTime(this.get_sh_dt_out()))
                    pbuff = new CscCalendar(previousShift.get_c_dt_out().getTime());
                else
                    pbuff.incTime(previousShift.getFloatPropertyShift("MAX_OT"));
                
                // If the previous row may run into this planned in and it is not A, H or I, the
                // start is halfhalp of the previous planned out and this planned in, floored at
                // c_dt_in moved back by MAXOT_B; for example with c_dt_in 18:00 moved back to
                // 17:30, any halfhalp at or before 17:30 becomes 17:30.
                if( pbuff.afterEqualsDateTime(this.c_dt_in) && !previousShift.getTR_Type().startsWith("A") && !previousShift.getTR_Type().startsWith("H")  && !previousShift.getTR_Type().startsWith("I")){
                    buff = previousShift.get_c_dt_out().halfhalp(this.c_dt_in);
                    CscCalendar cshift = new CscCalendar(this.c_dt_in.getTimestamp());
                    cshift.decTime( getFloatPropertyShift("MAXOT_B"));
                    if(buff.beforeEqualsDateTime(cshift)){
                        buff = cshift;
                    }
                }
                
                // A holiday with an in punch that ends exactly where this T row begins, while this
                // row already holds an out punch, pins the start to c_dt_in.
                if( (getPreviousShift().getEventGroup().equals("H") || getPreviousShift().getEventGroup().equals("I")) && getEventGroup().equals("T") && getPreviousShift().get_c_dt_out().equalsDateTime(this.get_c_dt_in()) && getPreviousShift().inRecord > 0 && this.outRecord > 0  ){
                    buff = new CscCalendar(this.get_c_dt_in().getTimestamp());
                }
                
            }

        } else {
            // If get_m_dt_in gives null (no record), this logs and returns
            // null. genTimeInZone then builds the zone with a null begin.
            if ((get_m_dt_in() != null) && (get_c_dt_in() != null)) {
                // Earlier of punch and planned in: a punch at 07:50 against 08:00 gives 07:50, a
                // punch at 08:10 gives 08:00.
                if (get_m_dt_in().before(get_c_dt_in())) {
                    buff = new CscCalendar(get_m_dt_in().getTime());
                } else {
                    buff = new CscCalendar(get_c_dt_in().getTime());
                }
            } else {
                 MyLog.error("!! in-out is null in shift " + this);
            }
        }

        return buff;
    }

    /**
     * With no in record the end is c_dt_in plus MAXTMLATE, limited by the planned out and any out
     * punch; with a record it is the later of the punch and the planned in. Any exception is
     * logged and null is returned.
     */
    public CscCalendar getEndingInZoneTime() {
        CscCalendar buff = null;
        try {
            if (this.inRecord <= 0) {
                buff = new CscCalendar(this.get_c_dt_in().getTimeInMillis());
                buff.incTime(getFloatPropertyShift("MAXTMLATE"));
                // If the late limit reaches the planned out, for example 08:00 plus MAXTMLATE
                // passing a 10:00 out, the end becomes halfhalp of in and out so the in zone does
                // not cover the whole row.
                if ((this.get_c_dt_out().beforeEquals(buff))) {
                    buff = this.get_c_dt_in().halfhalp(this.get_c_dt_out());
                } else {
                    if (this.outRecord > 0) {
                        // end one minute before the earlier of the planned end and the punch-out
                        if(this.get_c_dt_out().before(this.swipeData.getSwipeRecord(this.outRecord).getDate())){
                           buff = new CscCalendar(this.get_c_dt_out().getTimeInMillis());
                        }else{
                           buff = new CscCalendar(this.swipeData.getSwipeRecord(this.outRecord).getDate().getTimeInMillis());
                        }
                        // One minute before the chosen time, so the out punch or planned out
                        // itself stays outside the in zone.
                        buff.decMinute();
                    } else if (this.secondloop) {
                        buff = new CscCalendar(this.get_c_dt_out().getTimeInMillis());
                    }
                }
            } else {
                if (get_m_dt_in() != null) {
                    // Later of punch and planned in: a punch at 08:10 against 08:00 gives 08:10; a
                    // missing punch date falls back to the planned in.
                    if (get_m_dt_in().before(get_c_dt_in())) {
                        buff = new CscCalendar(get_c_dt_in().getTime());
                    } else {
                        buff = new CscCalendar(get_m_dt_in().getTime());
                    }
                } else {
                    buff = new CscCalendar(get_c_dt_in().getTime());
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return buff;
    }

    /**
     * With no out record, O rows start one minute after their in time and other rows start at
     * c_dt_out moved back by MAXTMSTOP, with second-loop overrides; with an out record it is the
     * earlier of punch and planned out.
     */
    public CscCalendar getBeginingOutZoneTime() {
        CscCalendar buff = null;
        if (this.outRecord <= 0) {
            // For an O row the base is the later of the in punch and c_dt_in, or c_dt_in alone
            // without a punch; for example c_dt_in 18:00 with a 17:50 punch gives a start of
            // 18:01.
            if (this.getTR_Type().startsWith("O")) {
                if (inRecord > 0) {
                    if (get_m_dt_in() == null) {
                        buff = new CscCalendar(get_c_dt_in().getTime());
                    } else if (this.get_m_dt_in().beforeDateTime(this.get_c_dt_in())) {
                        buff = new CscCalendar(get_c_dt_in().getTime());
                    } else {
                        buff = new CscCalendar(get_m_dt_in().getTime());
                    }
                } else {
                    buff = new CscCalendar(get_c_dt_in().getTime());
                }
                buff.incMinute();
            } else {
                buff = new CscCalendar(this.get_c_dt_out().getTime());

                // For example c_dt_out 17:00 moved back by MAXTMSTOP to 16:00 opens the out zone
                // at 16:00.
                buff.decTime(getFloatPropertyShift("MAXTMSTOP"));

                // The second loop replaces that: the start follows the in punch, or a later real
                // (not "9") out punch of the previous row, or without an in punch the in-zone end,
                // each plus one minute.
                if (this.secondloop) {

                    if (inRecord > 0) {
                        if (previousShift != null && previousShift.outRecord > 0 && !previousShift.get_sourceout().equals("9") && previousShift.get_m_dt_out().afterDateTime(this.get_m_dt_in())) {
                            buff = new CscCalendar(previousShift.get_m_dt_out().getTime());

                        } else {
                            buff = new CscCalendar(get_m_dt_in().getTime());
                        }
                    } else {
                        buff = getEndingInZoneTime();
                    }
                    buff.incMinute();
                }
            }
        } else {
            // A missing punch date or one after the planned out gives the planned out.
            if (get_m_dt_out() != null && get_m_dt_out().before(get_c_dt_out())) {
                buff = new CscCalendar(get_m_dt_out().getTime());
            } else {
                buff = new CscCalendar(get_c_dt_out().getTime());
            }
        }

        return buff;
    }

    /**
     * With a usable out record the end is the later of punch and planned out, but null is returned
     * when the next row is a holiday whose document is not O or OM. Without one, the end grows
     * from a base by MAX_OT and is cut back against the next rows. The record counts as usable
     * outside the second loop, or when getInOutDiff is at least getMinHourFor2Loop.
     */
    public CscCalendar getEndingOutZoneTime() {
        CscCalendar buff = null;
        if (outRecord > 0 && (!(getInOutDiff() < getMinHourFor2Loop()) || !this.secondloop)) {
            if (nextShift == null || !nextShift.getEventGroup().equals("H") && !nextShift.getEventGroup().equals("I")
                    || nextShift.getDocType().equals("O") || nextShift.getDocType().equals("OM")) {
                if (this.get_m_dt_out() != null && !this.get_m_dt_out().before(this.get_c_dt_out())) {
                    buff = new CscCalendar(this.get_m_dt_out().getTime());
                } else {
                    buff = new CscCalendar(this.get_c_dt_out().getTime());
                }
            }
        } else {
            // The base is c_dt_out for O rows and sh_dt_out for other rows.
            if (this.getTR_Type().startsWith("O")) {
                buff = new CscCalendar(get_c_dt_out().getTime());
            } else {
                if(get_sh_dt_out().afterDateTime(get_o_dt_out())){
                    buff = new CscCalendar(get_sh_dt_out().getTime());
                }else{
                    buff = new CscCalendar(get_o_dt_out().getTime());
                }
                buff = new CscCalendar(get_sh_dt_out().getTime());
            }
            buff.incTime(getFloatPropertyShift("MAX_OT"));
            // The following branches cut the MAX_OT-extended end back so it does not run into the
            // next row's punches.
            if (this.nextShift != null) {
                // A next 'A' row is looked through to the row after it.
                if (nextShift.getTR_Type().startsWith("A")) {
                    if (nextShift.getNextShift() != null) {
                        if (!nextShift.getNextShift().getTR_Type().startsWith("T") && !nextShift.getNextShift().getTR_Type().startsWith("O")) {
                            // The end moves to the next row's planned out unless this is a
                            // second-loop A document whose planned dates match its shift-file
                            // dates, or a holiday with no in punch.
                            if ((!secondloop || !this.getDocType().equals("A") || !this.get_c_dt_in().equalsDate(this.get_sh_dt_in()) || !this.get_c_dt_out().equalsDate(this.get_sh_dt_out()))
                                    && (this.inRecord != 0 || !this.getEventGroup().equals("H") && !this.getEventGroup().equals("I"))) {
                                buff = new CscCalendar(nextShift.get_c_dt_out().getTimestamp());
                            }
                        } else if (nextShift.getNextShift().inRecord >= 1) {
                            buff = new CscCalendar(nextShift.getNextShift().get_m_dt_in().getTime());
                            buff.decMinute();
                        } else if (buff.afterDateTime(nextShift.getNextShift().get_c_dt_in())) {
                            buff = this.get_c_dt_out().halfhalp(nextShift.getNextShift().get_c_dt_in());
                        } else if (buff.afterDateTime(nextShift.get_c_dt_out())) {
                            buff = new CscCalendar(nextShift.get_c_dt_out().getTimestamp());
                        }
                    } else {
                        buff = new CscCalendar(nextShift.get_c_dt_out().getTimestamp());
                    }
                } else if (this.getJoinTimeOut()) {
                    if (this.secondloop && nextShift.getTR_Type().startsWith("A")){
                        buff = nextShift.getEndingOutZoneTime(); 
                    } else if (nextShift == null || !nextShift.getEventGroup().equals("H") && !nextShift.getEventGroup().equals("I")
                            || nextShift.getDocType().equals("OM") || nextShift.getDocType().equals("O") || nextShift.getDocType().equals("B")) {
                        if(this.isRequiredSwipeInOut()){
                          buff = new CscCalendar(nextShift.getEndingInZoneTime().getTime());                              
                        }else{
                          buff = nextShift.get_c_dt_in().halfhalp(this.get_c_dt_out());  
                        }                               
                    }
                } else {
                    if (this.secondloop) {
                        // Second loop, not joined: one hour before the next in punch when there is
                        // one.
                        if(nextShift.inRecord > 0 ){
                            buff = new CscCalendar(nextShift.get_m_dt_in().getTimestamp());
                            buff.decHour();
                        }else if(this.isRequiredSwipeInOut()){
                            // With TASWTYPE "Y" and no next out punch the MAX_OT-extended end is
                            // returned at once, skipping the adjustments further down.
                            if(  nextShift.outRecord <=0 ){
                                return buff;
                            }
                            buff = new CscCalendar(nextShift.get_c_dt_in().getTimestamp());
                        }else{
                            // Without TASWTYPE "Y" the end is one minute before the next in zone
                            // begins.
                            buff = new CscCalendar(nextShift.getBeginingInZoneTime().getTimestamp());
                            buff.decMinute();
                        }
                    } else if (nextShift.getBeginingInZoneTime().beforeEquals(buff)) {
                        if (!nextShift.getEventGroup().equals("H") && !nextShift.getEventGroup().equals("I")
                                || nextShift.getDocType().equals("OM") || nextShift.getDocType().equals("O") || nextShift.getDocType().equals("B")) {
                            if (this.secondloop) {
                                if(buff.afterDateTime(nextShift.getEndingInZoneTime())){
                                    buff = nextShift.getEndingInZoneTime();
                                    buff.decMinute();
                                }
                            } else if(!buff.afterEquals(nextShift.getBeginingInZoneTime()) || !buff.halfhalp(nextShift.getBeginingInZoneTime()).equals(buff)){
                                buff = nextShift.getBeginingInZoneTime();
                                buff.decMinute();
                                if(buff.beforeDateTime(this.get_c_dt_out())){
                                    buff = nextShift.get_c_dt_in().halfhalp(this.get_c_dt_out());
                                }
                            }
                        } else if (this.getEventGroup().equals("H") || this.getEventGroup().equals("I")){                              
                            buff = nextShift.getBeginingInZoneTime();
                            buff.decMinute();
                            if(buff.beforeDateTime(this.get_c_dt_out())){
                                buff = nextShift.get_c_dt_in().halfhalp(this.get_c_dt_out());
                            }
                        }
                    }else{
                        beforeLast = false;
                    }
                    // These run after the overlap handling, so a found next in punch always wins:
                    // the end becomes one minute before it.
                    if(nextShift.inRecord >= 1){
                        buff = new CscCalendar(nextShift.get_m_dt_in().getTime());
                        buff.decMinute();
                    } else if(this.secondloop && nextShift.inRecord == 0 && (nextShift.getEventGroup().equals("H") || nextShift.getEventGroup().equals("I") ) && !nextShift.getDocType().equals("O") ){
                        buff = new CscCalendar(nextShift.get_sh_dt_in().getTimestamp());
                        buff.decTime(nextShift.getFloatPropertyShift("MAXOT_B"));
                        if(buff.beforeDateTime(this.get_c_dt_out())){
                            buff = new CscCalendar(nextShift.get_c_dt_in().getTime());
                        }
                        buff.decTime(0.01f);
                    }else if (nextShift != null && buff.afterDateTime(nextShift.getBeginingInZoneTime())) {
                        buff = nextShift.get_c_dt_in().halfhalp(this.get_c_dt_out());
                    } 
                }
            }
        }

        return buff;
    }

    /**
     * Set Record No of Punch-in and Punch-out.
     *
     * @param trans
     *
     */
    public void setSwipeTrans(SwipeTrans trans) {
        // Record numbers are looked up by reserve code, so an earlier reservation for the same
        // code is picked up again; c_dt_in, c_dt_out, timeCode, tr_type and shiftDate must be set
        // before this call. trans must not be null.
        swipeData = trans;
        inRecord = 0;
        outRecord = 0;

        SwipeRecord SR = swipeData.getSwipeRecord(getTimeinReserveCode());
        if (SR != null) {
            inRecord = SR.getRecordNo();
        } 

        SR = swipeData.getSwipeRecord(getTimeoutReserveCode());
        if (SR != null) {
            outRecord = SR.getRecordNo();
        } 
    }

    public SwipeTrans getSwipeTrans() {
        return swipeData;
    }
    

    /**
     * Find Time Rec. No of time in that match with Time Zone In.
     * @return
     */
    public long findTimein() {
        
        // In the second loop an O row overlapping a T row that ended on a virtual swipe drops its
        // in record so the search below runs again.
        if(secondloop && previousShift != null && previousShift.getEventGroup().equals("T") && previousShift.get_sourceout().equals("9") && this.getEventGroup().equals("O") && this.isAutoTimeOverlapIn(this, previousShift))
            inRecord = 0;
        
        // A search runs only when no in record is held and swipe data is present.
        if (inRecord <= 0 && swipeData != null) {
            genTimeInZone();

            // DBSWIPE is read only when an out punch exists; without one, or when the value is
            // missing or not a number, 0 is passed to setTimesLength.
            float dbswipe = 0f;   
            try {
                if (this.outRecord > 0) {
                    dbswipe = Float.parseFloat((String) this.getPropertyShift().get("DBSWIPE"));
                }
            } catch (Exception e) {
                // keep the default when DBSWIPE is missing or not a number
            }
  
            // swipeData keeps these settings, so they are set immediately before findTimeIn, whose
            // result depends on them.
            swipeData.setTimesLength(dbswipe);
            swipeData.setCurShift(this);

            System.out.print("!! find timein "+ this);
            System.out.print("!! zone in "+ inZone);
            // The near window and candidate list are read straight after, while swipeData still
            // holds the results of this search.
            this.inRecord = this.swipeData.findTimeIn(inZone);
            inTimeNear = this.swipeData.getTimeInNear();
            inTimeList = this.swipeData.getTimeInList();
            
            // In the second loop, when joined to or overlapping a non-A previous row whose in
            // punch is missing or virtual, a found in punch is kept only if the previous row is
            // itself chained to the row before it and both of those hold in records; every other
            // case sets inRecord to 0.
            if (((this.joinTimeIn || (this.previousShift != null && isAutoTimeOverlapIn(this, this.previousShift))))&& this.secondloop && this.previousShift != null &&  !this.previousShift.getDocType().equals("A") && (this.previousShift.inRecord <= 0 || this.previousShift.get_sourcein().equals("9"))) {

                if ((this.previousShift.previousShift != null && this.previousShift.joinTimeIn) || isAutoTimeOverlapIn(this.previousShift,previousShift.previousShift)) {
                    if (this.previousShift.previousShift.inRecord <= 0 || this.previousShift.inRecord <= 0) {
                        inRecord = 0;
                    }
                } else {
                    inRecord = 0;
                }
            }
            
            // A punch already used as the previous row's out cannot also be this row's in.
            if(this.previousShift != null  && this.previousShift.outRecord > 0){
                if(this.previousShift.outRecord == inRecord ){
                    inRecord = 0;  
                    MyLog.debug("!! inRecord is duplicate with punch out of previouse shift !!");
                }
            }

            if (inRecord > 0) {
                // First loop, holiday after a holiday OT row that ends inside this row's planned
                // span: the in punch is dropped.
                if (!this.secondloop && this.previousShift != null && isHoliday(this.previousShift)
                        && this.previousShift.get_c_dt_out().afterEqualsDateTime(this.get_c_dt_in())
                        && this.previousShift.get_c_dt_out().beforeDateTime(this.get_c_dt_out()) && isHoliday(this)
                        && (this.previousShift.getDocType().equals("B") || this.previousShift.getDocType().equals("OM")
                        || this.previousShift.getDocType().equals("O"))) {
                    inRecord = 0;
                } else if (!this.secondloop && this.previousShift != null && this.previousShift.outRecord == inRecord) {
                    MyLog.debug("!! found current shift being used punch-in save as previouse punch-out ");
                    inRecord = 0;
                } else {
                    // reserve ties the record to this row's in reserve code, the code
                    // setSwipeTrans looks up later.
                    this.swipeData.reserve(inRecord, getTimeinReserveCode());
                }
            }
        }
        
        if(secondloop && this.getPreviousShift()!=null){
            // Second loop after a row that ended on a virtual swipe: search again when this row
            // has real punches but its in punch is missing or later than the planned in, or when
            // only a real out punch exists and the planned in is before the out punch or the in
            // punch is missing.
            if(getPreviousShift().get_sourceout().equals("9") && !this.get_sourcein().equals("9") && !this.get_sourceout().equals("9") &&
                    (this.get_m_dt_in() == null ||this.get_c_dt_in().beforeDateTime(this.get_m_dt_in()))){
                refindTimein();
            } else if (getPreviousShift().get_sourceout().equals("9") && this.get_sourcein().equals("") && !this.get_sourceout().equals("9") && !this.get_sourceout().equals("")
                    && (this.get_m_dt_in() == null || this.get_c_dt_in().beforeDateTime(this.get_m_dt_out()))){
                refindTimein();
            }
        }            
         
        return inRecord;
    }

    /**
     * Re-searches the in punch over a window from c_dt_in to the previous planned out, or to this
     * row's in-zone begin when there is no previous row, without the join and duplicate checks of
     * findTimein. Any exception is logged and inRecord keeps whatever value it held at that point.
     */
    private void refindTimein() {
        
        try{
            if(getPreviousShift() != null){
                this.inZone = new TimeZone(this.get_c_dt_in(), getPreviousShift().get_c_dt_out());
            }else{
                this.inZone = new TimeZone(this.get_c_dt_in(), getBeginingInZoneTime());
            }
            
            float dbswipe = 0f;
            try {
                if (this.outRecord > 0) {
                    dbswipe = Float.parseFloat((String) this.getPropertyShift().get("DBSWIPE"));
                }
            } catch (Exception e) {
                // keep the default when DBSWIPE is missing or not a number
            }
            this.swipeData.setTimesLength(dbswipe);
            this.swipeData.setCurShift(this);
            this.inRecord = this.swipeData.findTimeIn(inZone);
            inTimeNear = this.swipeData.getTimeInNear();
            inTimeList = this.swipeData.getTimeInList();
            if (inRecord > 0) {
                this.swipeData.reserve(inRecord, getTimeinReserveCode());
            }
        } catch(Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * find time rec.
     * match with Time Zone Out
     */
    public long findTimeout() {        
        // Searches when no out record is held, when the held one is virtual, or in the second loop
        // when the in-to-out span is shorter than getMinHourFor2Loop; for example punches at 08:00
        // and 10:00 give 2, under a minimum of 8, so the out punch is searched again.
        if (outRecord <= 0 &&  ( (swipeData != null) ) 
            || outRecord > 0 && this.get_sourceout().equals("9") 
            || getInOutDiff() < getMinHourFor2Loop() && this.secondloop){
            
            genTimeOutZone();           

            if (beforeLast == true) {
                long newOutRecord = swipeData.findTimeBeforeLast(outZone);

                // A findTimeBeforeLast result of 0 leaves the earlier outRecord in place.
                if ( (newOutRecord > 0) ) {
                    outRecord = newOutRecord;
                } else {
                   MyLog.debug("!! new outrec from second finding is blank then used old outRecord !!"); 
                }
            } else {
                float dbswipe = 0f;
                try {
                    // DBSWIPE is read only when an in punch exists; a failure is logged and 0 is
                    // used.
                    if (this.inRecord > 0) {
                        dbswipe = Float.parseFloat((String) this.getPropertyShift().get("DBSWIPE"));
                    }
                } catch (Exception e) {
                    MyLog.error(this, e);
                }
                
                this.swipeData.setCurShift(this);
                this.swipeData.setTimesLength(dbswipe);                
                this.swipeData.setCurShift(this);
                this.swipeData.setSecondLoop(this.secondloop);
               
                outRecord = this.swipeData.findTimeOut(outZone);
            }
            this.outTimeNear = this.swipeData.getTimeOutNear();
            this.outTimeList = this.swipeData.getTimeOutList();
            
            MyLog.debug("!! find time result befor end method :"+outRecord);

            // Second loop, joined to or overlapping a non-A next row: when neither the next row
            // nor the row it is chained to holds an out punch, this row's virtual punches can be
            // dropped.
            if ((this.joinTimeOut || (nextShift !=null && isAutoTimeOverlapOut(this, nextShift))) && secondloop && (this.nextShift != null && !this.nextShift.getDocType().equals("A"))) {
                if(nextShift.outRecord > 0){     
                    if(isHolidayShift(this) && isContainOT(this) ){
                            isAutoTimeOverlapOut(this, nextShift);    
                    }
                }else{
                    if (this.nextShift.nextShift != null && ((this.nextShift.joinTimeOut) || isAutoTimeOverlapOut(this.nextShift, this.nextShift.nextShift))) {
                        if (this.nextShift.nextShift.outRecord <= 0) {
                            // The in record is cleared when it is virtual, unless the previous row
                            // ends exactly at c_dt_in with a real out punch.
                            if ((!this.get_sourcein().equals("9") || this.previousShift == null || !this.previousShift.get_c_dt_out().equalsDateTime(this.get_c_dt_in()) || this.previousShift.get_sourceout().equals("9")) && this.get_sourcein().equals("9")) {
                                this.inRecord = 0;
                            }
                            // With the second loop required above, this clears the out record only
                            // when it is virtual.
                            if (!this.secondloop || this.get_sourceout().equals("9")) {
                                this.outRecord = 0;
                            }
                        }
                    } else {
                        // Without a chain beyond the next row, the same clearing happens only when
                        // the next row holds neither punch.
                        if (this.nextShift.inRecord <= 0 && this.nextShift.outRecord <= 0) {
                            if ((!this.get_sourcein().equals("9") || this.previousShift == null || !this.previousShift.get_c_dt_out().equalsDateTime(this.get_c_dt_in()) || this.previousShift.get_sourceout().equals("9")) && this.get_sourcein().equals("9")) {
                                this.inRecord = 0;
                            }
                            if(this.get_sourceout().equals("9"))    
                                this.outRecord = 0; 
                        }
                    }    
                }
            }
            System.out.println("!! out rec mid method : "+outRecord);
            if (outRecord > 0 ) {
                // First loop: a holiday OT row whose planned out lies inside a following holiday's
                // span drops its out punch; otherwise the punch is reserved under the out reserve
                // code.
                if (!this.secondloop && this.nextShift != null && (this.getEventGroup().equals("H") || this.getEventGroup().equals("I")) && (this.getDocType().equals("B") ||this.getDocType().equals("OM") ||this.getDocType().equals("O")) && (this.nextShift.getEventGroup().equals("H") || this.nextShift.getEventGroup().equals("I")) && this.get_c_dt_out().afterEqualsDateTime(this.nextShift.get_c_dt_in()) && this.get_c_dt_out().beforeDateTime(this.nextShift.get_c_dt_out())) {
                    outRecord = 0;
                } else {
                    this.swipeData.reserve(outRecord, getTimeoutReserveCode());
                }
            }
        }           
        System.out.println("!! out rec mid 11 method : "+outRecord);
                                
        // Runs even when the main search above was skipped: an overlapping row in the second loop
        // with a real out punch, an in punch, and a next row holding its own out punch searches
        // again at c_dt_out alone.
        if (this.secondloop && this.getNextShift() != null && this.overLapTimeOut && inRecord > 0 && this.getNextShift().outRecord > 0&&!this.get_sourceout().equals("9")) {
            MyLog.debug("!! in loop 4 re find time out  >>>>");
            refindTimeout();
        }
        
        System.out.print("!!! final result outRec >>  "+outRecord );

        return outRecord;
    }
    
    /**
     * True when sh has document type B or OM, or when this row's document type is O.
     */
    private boolean isContainOT(Shift sh){
        try {
            if(sh.getDocType().equals("B") ||sh.getDocType().equals("OM") ||this.getDocType().equals("O")){
                return true;
            }
        } catch (Exception e) {
            MyLog.error(this, upf, e);
        }
        return false;
    }
    
    private boolean isHolidayShift(Shift sh){
        try {
            if(sh.getEventGroup().equals("H") ||sh.getEventGroup().equals("I")){
                return true;
            }
        } catch (Exception e) {
            MyLog.error(this, upf, e);
        }
        return false;
    }
    
    /**
     * The zone is the single instant c_dt_out, and the result replaces outRecord even when it is
     * 0. Any exception is logged and outRecord keeps whatever value it held at that point.
     */
    private void refindTimeout() {        
        try {
            this.outZone =  new TimeZone(this.get_c_dt_out(), this.get_c_dt_out());
            if (beforeLast == true) {            
                this.outRecord = this.swipeData.findTimeBeforeLast(outZone);            
            } else {
                float dbswipe = 0f;
                try {
                    if (this.inRecord > 0) {
                        dbswipe = Float.parseFloat((String) this.getPropertyShift().get("DBSWIPE"));
                    }
                } catch (Exception e) {
                    // keep the default when DBSWIPE is missing or not a number
                }        
                this.swipeData.setTimesLength(dbswipe);                  
                this.swipeData.setCurShift(this);
                this.outRecord = this.swipeData.findTimeOut(outZone);
            }
            outTimeNear = this.swipeData.getTimeOutNear();
            outTimeList = this.swipeData.getTimeOutList();
            if (this.outRecord > 0) {
                this.swipeData.reserve(this.outRecord, getTimeoutReserveCode());
            }
        } catch(Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Finds the punch-in and punch-out records of this shift.
     */
    public void findTime() {
        try {
            // Runs for working rows with swipe data, or in the second loop for a holiday whose
            // planned end is where the next OT row starts. The in search goes first because the
            // out zone and DBSWIPE use inRecord.
            if ( (swipeData != null && isWorking() ) || isOverlapOTOnHoliday() && this.secondloop) {
                find = true;
                this.swipeData.setSecondLoop(secondloop);
                this.findTimein();
                this.findTimeout();
                
                if(this.secondloop && this.getPreviousShift()!=null){   
                    // a real punch-in earlier than the previous shift's virtual end belongs to the previous shift
                    if(!this.get_sourcein().equals("9") && this.getPreviousShift().get_sourceout().equals("9") && this.get_m_dt_in() != null && this.get_m_dt_in().beforeDateTime(this.getPreviousShift().get_c_dt_out())){
                        // The two record numbers are exchanged, so the real punch becomes the
                        // previous row's out and the previous virtual out becomes this row's in.
                        long tmp = this.getPreviousShift().outRecord;
                        this.getPreviousShift().outRecord = this.inRecord;
                        this.inRecord = tmp;
                    }
                    // Both punches virtual with the out before the planned out: both are cleared.
                    if(this.get_sourcein().equals("9") && this.get_sourceout().equals("9") && this.get_m_dt_out().beforeDateTime(this.get_c_dt_out())){
                        this.inRecord = 0;
                        this.outRecord = 0;             
                    } else if(this.get_sourcein().equals("9") && this.outRecord <=0 ){
                        if(this.getPreviousShift().get_sourceout().equals("9") ){
                            this.getPreviousShift().outRecord = 0 ;
                            this.inRecord = 0;
                        } else{
                            this.inRecord = 0;
                            if( this.getPreviousShift().outRecord <= 0 || this.getPreviousShift().get_sourceout().equals("9") )
                                this.getPreviousShift().outRecord = 0;      
                        }
                    }
                    
                    // A virtual out before an empty holiday row is dropped so the holiday does not
                    // inherit it.
                    if( !this.get_sourcein().equals("9") && this.get_sourceout().equals("9") &&  nextShift != null && ( nextShift.getEventGroup().equals("H") || nextShift.getEventGroup().equals("I") ) && nextShift.inRecord == 0 && nextShift.outRecord == 0){
                        this.outRecord = 0;
                    }
                    
                    // An O row with an out but no in, starting exactly where a previous A document
                    // ended on a punch, takes that punch as its in record and the previous row
                    // gives it up.
                    if(this.getPreviousShift().getDocType().equals("A") && this.getEventGroup().equals("O") && this.getPreviousShift().outRecord > 0 && this.inRecord == 0 && this.outRecord > 0 && this.getPreviousShift().get_c_dt_out().equals(this.get_c_dt_in())){
                        this.inRecord = this.getPreviousShift().outRecord;
                        this.getPreviousShift().outRecord = 0;
                    }

                }
            }
        } catch(Exception e) {
            MyLog.error(this, e);
        }
    }

    public CscCalendar get_o_dt_in() {
        // Returns a copy, so callers that move the result with incMinute or decTime leave the
        // field unchanged; the setters store the given object as is.
        return new CscCalendar(this.o_dt_in.getTimestamp());
    }

    public void set_o_dt_in(CscCalendar dt_in) {
        this.o_dt_in = dt_in;
    }

    public CscCalendar get_o_dt_out() {
        return new CscCalendar(this.o_dt_out.getTimestamp());
    }

    public void set_o_dt_out(CscCalendar dt_out) {
        this.o_dt_out = dt_out;
    }

    public float get_m_tm_in() {        
        // Assumes inRecord names an existing record in swipeData.
        return this.swipeData.getSwipeRecord(this.inRecord).getTime();
    }
    
    public float get_m_tm_out() {
        return this.swipeData.getSwipeRecord(this.outRecord).getTime();
    }
    
    /**
     * STICKTM "O" returns c_dt_in in place of the punch. With no record for inRecord, the call
     * throws inside and null is returned.
     */
    public CscCalendar get_m_dt_in() {
        try{
             // String.valueOf turns a missing STICKTM into the text "null", so that lookup does
             // not throw; an exception from the record lookup still leads to null.
             if (String.valueOf(this.getPropertyShift().get("STICKTM")).equals("O")) {
                return this.get_c_dt_in();
            } else {
                return this.swipeData.getSwipeRecord(this.inRecord).getDate();
            }
        } catch (Exception e) {
            return null;
        }
    }
    
    public CscCalendar get_m_dt_out() {
        try{
            // With STICKTM "I" the out time is pinned to the planned out whatever punch was found.
            if (String.valueOf(this.getPropertyShift().get("STICKTM")).equals("I")) {
               return this.get_c_dt_out();
            }else {
               return this.swipeData.getSwipeRecord(this.outRecord).getDate();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public CscCalendar get_c_dt_in() {
        
        return new CscCalendar(this.c_dt_in.getTimestamp());
    }

    public void set_c_dt_in(CscCalendar dt_in) {
        this.c_dt_in = dt_in;
    }

    public CscCalendar get_c_dt_out() {
        return new CscCalendar(this.c_dt_out.getTimestamp());
    }

    public void set_c_dt_out(CscCalendar dt_out) {        
        this.c_dt_out = dt_out;
    }

    /**
     * The code is shiftDate as YYYYMMDD, then the planned CSC time through DecimalFormat "00.00"
     * (8.3 becomes "08.30", 17.5 becomes "17.50"), then time code, TR type and "0"; changing any
     * of these after reserving stops setSwipeTrans from finding the reservation.
     */
    public String getTimeinReserveCode() {
        DecimalFormat df = new DecimalFormat("00.00");
        return this.shiftDate.getYYYYMMDD() + df.format(this.get_c_dt_in().getCSCTime()) + this.getTimeCode() + this.getTR_Type() + "0";
    }

    public String getTimeoutReserveCode() {
        DecimalFormat df = new DecimalFormat("00.00");

        return this.shiftDate.getYYYYMMDD() + df.format(this.get_c_dt_out().getCSCTime()) + this.getTimeCode() + this.getTR_Type() + "1";
    }

    /**
     * Empty string when there is no record; virtual swipes added here report "9".
     */
    public String get_sourceout() {
        if (swipeData != null && swipeData.getSwipeRecord(this.outRecord) != null) {
            return swipeData.getSwipeRecord(this.outRecord).getSource();
        }

        return "";
    }

    public String get_sourcein() {
        if (swipeData != null && swipeData.getSwipeRecord(this.inRecord) != null) {
            return swipeData.getSwipeRecord(this.inRecord).getSource();
        }

        return "";
    }

    public void setWorkarea(String workarea) {
        this.workarea = workarea;
    }

    public String getWorkarea() {
        return workarea;
    }

    public void setSalatype(String salatype) {
        this.salatype = salatype;
    }

    public String getSalatype() {
        return salatype;
    }

    public void setOT_type(String ot_type) {
        this.ot_type = ot_type;
    }

    public String getOT_type() {
        return ot_type;
    }

    public void setOT_time0(String ot_time0) {
        this.ot_time0 = ot_time0;
    }

    public String getOT_time0() {
        return ot_time0;
    }

    public void setPreviousShift(Shift s) {
        this.previousShift = s;
    }

    public Shift getPreviousShift() {
        return previousShift;
    }

    public void setNextShift(Shift s) {
        this.nextShift = s;
    }

    public Shift getNextShift() {
        return nextShift;
    }
    
    public void setPreviousFullShift(Shift s) {
        this.previousFullShift = s;
    }

    public Shift getPreviousFullShift() {
        return previousFullShift;
    }

    public void setNextFullShift(Shift s) {
        this.nextFullShift = s;
    }
    
    public Shift getNextFullShift() {
        return nextFullShift;
    }
    
    public void setInRecord(long inRec) {
        this.inRecord = inRec;
    }

    public long getInRecord() {
        return inRecord;
    }

    public void setOutRecord(long outRec) {
        this.outRecord = outRec;
    }

    public long getOutRecord() {
        return outRecord;
    }


    /**
     * The earlier of the in punch and the planned in; with no punch it is the in-zone begin, so
     * genTimeInZone must have run first.
     */
    public CscCalendar getActualSwipeIn() {
        CscCalendar c;
        if (this.inRecord > 0) {
           c = this.swipeData.getSwipeRecord(this.inRecord).getDate();
           if(c.after(this.get_c_dt_in()))
              c=this.get_c_dt_in();
        } else {
           c = this.inZone.getBeginZone();
        } 
        return c;
    }

    /**
     * The later of the out punch and the planned out, or the planned out when there is no punch.
     */
    public CscCalendar getActualSwipeOut() {
        CscCalendar c;
        if (this.outRecord > 0) {
            c = this.swipeData.getSwipeRecord(this.outRecord).getDate();
            if (c.before(this.get_c_dt_out())) {
                c = this.get_c_dt_out();
            }
        } else {
           c = this.get_c_dt_out();
        }
        return c;
    }
    
    public boolean isWorking() {
        // an A row counts as working only when it covers the whole planned shift
        if ((this.getType() == 'A') && this.get_sh_dt_in().equalsDateTime(this.get_c_dt_in()) && this.get_sh_dt_out().equalsDateTime(this.get_c_dt_out())) {
            return true;
        } else if (((this.getType() == 'A') || (this.getType() == 'M'))) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isOverTimeShift() {
        if (tr_type.substring(0, 1).equalsIgnoreCase("O")) {
            return false;
        }else 
            return true;
    }

    public void setTimeCode(String tCode) {
        this.timeCode = tCode;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public String getTR_Type() {
        return tr_type;
    }

    /**
     * Throws StringIndexOutOfBoundsException when tr_type is empty; after clear() it is ' '.
     */
    public char getType() {
        return tr_type.charAt(0);
    }

    public void setTR_Type(String tr) {
        this.tr_type = tr;
    }
    
    public void setOldTimeCode(String old_tCode) {
        this.oldTimeCode = old_tCode;
    }

    public String getOldTimeCode() {
        return oldTimeCode;
    }

    /**
     * clear() is not run again, so the calendar fields keep the old date while the reserve codes
     * switch to the new one.
     */
    public void setShiftDate(CscCalendar shDate) {

        this.shiftDate = shDate;
    }

    public CscCalendar getShiftDate() {
        return shiftDate;
    }

    public void setEventGroup(String eGroup) {
        this.eventGroup = eGroup;
    }

    public String getEventGroup() {
        return eventGroup;
    }
    
    public void setOldEventGroup(String old_eGroup) {
        this.oldEventGroup = old_eGroup;
    }

    public String getOldEventGroup() {
        return oldEventGroup;
    }
    
    public void setDocType(String doc_type) {
        this.docType = doc_type;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocNo(String doc_no) {
        this.docNo = doc_no;
    }

    public String getDocNo() {
        return docNo;
    }
    
    public void setOldDocType(String old_doc_type) {
        this.oldDocType = old_doc_type;
    }
    
    @Override
    public String getResultOldDocType() {
        return getOldDocType();
    } 
    
    @Override
    public String getResultOldDocNo() {
        return getOldDocNo();
    } 
    
    public String getOldDocType() {
        return oldDocType;
    } 
    
    public void setOldDocNo(String old_doc_no) {
        this.oldDocNo = old_doc_no;
    }
    
    public String getOldDocNo() {
        return oldDocNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setHour_s(float hd) {
        this.hour_s = hd;
    }

    public float getHour_s() {
        return this.hour_s;
    }

    public void setHour_d(float hd) {
        this.hour_d = hd;
    }

    public float getHour_d() {
        return this.hour_d;
    }

    public void setLV_Type(String lv_ty) {
        this.lv_type = lv_ty;
    }

    public String getLV_Type() {
        return this.lv_type;
    }

    public void setLv(float lv) {
        this.lv = lv;
    }

    public float getLv() {
        return this.lv;
    }

    public void setAc_ot(float ac_ot) {
        this.ac_ot = ac_ot;
    }

    public float getAc_ot() {
        return this.ac_ot;
    }

    public void setAp_ot(float ap_ot) {
        this.ap_ot = ap_ot;
    }

    public float getAp_ot() {
        return this.ap_ot;
    }

    public void setAc_ot_before(float ac_ot_before) {
        this.ac_ot_before = ac_ot_before;
    }

    public float getAc_ot_before() {
        return this.ac_ot_before;
    }

    public void setAp_ot_before(float ap_ot_before) {
        this.ap_ot_before = ap_ot_before;
    }

    public float getAp_ot_before() {
        return this.ap_ot_before;
    }

    public void setForget_in(char f_in) {
        this.forget_in = f_in;
    }

    public char getForget_in() {
        return forget_in;
    }

    public void setForget_out(char f_out) {
        this.forget_out = f_out;
    }

    public char getForget_out() {
        return forget_out;
    }

    public void setInZone(TimeZone tz) {
        this.inZone = tz;
    }

    public TimeZone getInZone() {
        return inZone;
    }

    public void setOutZone(TimeZone tz) {
        this.outZone = tz;
    }

    public TimeZone getOutZone() {
        return outZone;
    }

    public void setInTimeNear(TimeZone tz) {
        this.inTimeNear = tz;
    }

    public TimeZone getInTimeNear() {
        return inTimeNear;
    }

    public void setOutTimeNear(TimeZone tz) {
        this.outTimeNear = tz;
    }

    public TimeZone getOutTimeNear() {
        return outTimeNear;
    }

    public void setInTimeList(Vector in_tList) {
        this.inTimeList = in_tList;
    }

    public Vector getInTimeList() {
        return inTimeList;
    }

    public void setOutTimeList(Vector out_tList) {
        this.outTimeList = out_tList;
    }

    public Vector getOutTimeList() {
        return outTimeList;
    }


    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder();
                sb.append(getTimeCode()).append(" - ")
                .append(this.eventGroup).append(" - ")
                .append(this.lv_type).append(" - ")
                .append(this.tr_type).append(" - ")
                .append(this.c_dt_in.toString()).append(" - ")
                .append(this.c_dt_out.toString())
                .append(this.getStrTimeInZone())
                .append(this.getStrTimeOutZone())
                .append(" - OT=").append(String.valueOf(this.getAp_ot()))
                .append(" - LV=").append(String.valueOf(this.getLv()))
                .append(" $ ").append(this.timeCode)
                .append(" DOC :> ").append(this.docNo)
                .append(" : ").append(this.hour_s)
                .append(" o_in=").append(this.o_dt_in).append(" - ")
                .append(" o_out=").append(this.o_dt_out)
                .append(" workarea=").append(this.workarea)
                .append(" ").append(this.shiftDate)
                .append(" s_in=").append(this.get_sourcein())
                .append(" s_out=").append(this.get_sourceout())
                .append(oldDocNo).append(" : ").append(oldDocType)
                .append(" # ").append(this.hour_s)
                .append(" : ").append(this.hour_d)
                .append(" actual_event : ").append(this.getActualEvent())
                .append(" actual_date : ").append(this.getActualDate());
        
            return sb.toString();
    }
 
    public String getKey() {
        // Planned-in timestamp text; two rows with the same planned in give the same key.
        return this.c_dt_in.getYYYYMMDDHHMMSS();
    }


    /**
     * Adds virtual swipes (source "9") where this shift joins or overlaps its neighbouring shifts.
     */
    public void genVirtualSwipeForJoinShift() {
        // Acts on working rows with swipe data, or in the second loop on a holiday followed by OT;
        // the in side runs only when no in record is held, the out side only when no out record is
        // held.
        if ((swipeData != null && isWorking() ) || ( this.secondloop && isOverlapOTOnHoliday() )) {
            if ((this.joinTimeIn || isAutoTimeOverlapIn(this, previousShift) ) && inRecord == 0) {
                // With STICKTM "N", both a virtual in and a virtual out are added, each under its
                // own reserve code and key.
                if (isIgnoreTime()) {
                    SwipeVirtual SV_IN = new SwipeVirtual(c_dt_in, this.getTimeinReserveCode());
                    SV_IN.setSource("9");
                    swipeData.addRecord(SV_IN);
                    swipeData.addKeyDateIn(SV_IN.getDate().getYYYYMMDDHHMMSS(), SV_IN);
                    
                    SwipeVirtual SV_OUT = new SwipeVirtual(c_dt_out, this.getTimeoutReserveCode());
                    SV_OUT.setSource("9");
                    swipeData.addRecord(SV_OUT);
                    swipeData.addKeyDateOut(SV_OUT.getDate().getYYYYMMDDHHMMSS(), SV_OUT);
                } else if(isAutoTimeOverlapIn(this, previousShift)){
                    // Overlapping a non-A previous row: a virtual in is added and indexed under
                    // its timestamp, unless a record already exists under the in reserve code,
                    // which is adopted instead.
                    if (previousShift != null && !previousShift.getDocType().equals("A")) {
                        SwipeRecord SR = swipeData.getSwipeRecord(this.getTimeinReserveCode());
                        if(SR==null){
                            SwipeVirtual SV = new SwipeVirtual(c_dt_in, this.getTimeinReserveCode());
                            SV.setSource("9");
                            swipeData.addRecord(SV);
                            swipeData.addKeyDateIn(SV.getDate().getYYYYMMDDHHMMSS(), SV);
                        }else
                            inRecord = SR.getRecordNo();   // already reserved
                    }
                } else if (previousShift != null && !previousShift.getDocType().equals("A") && getPreviousShift().getTR_Type().indexOf("T")<0) {
                    SwipeRecord SR = swipeData.getSwipeRecord(this.getTimeinReserveCode());
                    if(SR==null){
                        SwipeVirtual SV = new SwipeVirtual(c_dt_in, this.getTimeinReserveCode());
                        SV.setSource("9");
                        swipeData.addRecord(SV);
                    }else
                        inRecord = SR.getRecordNo();   // already reserved
                } 
            }
            
                if( (joinTimeOut || isAutoTimeOverlapOut(this, nextShift) ) && outRecord == 0) {
                    if(isAutoTimeOverlapOut(this, nextShift)) {
                        SwipeRecord SR = swipeData.getSwipeRecord(this.getTimeoutReserveCode());
                        if(SR==null){
                            // A T row before a non-A row gets a virtual out; in the second loop, a
                            // next O row whose in punch is later than its planned in loses that
                            // punch and gets a virtual in at its planned in.
                            if(this.getEventGroup().equals("T") && this.getNextShift() !=null && !this.getNextShift().getDocType().equals("A")){
                                SwipeVirtual SV = new SwipeVirtual(c_dt_out, this.getTimeoutReserveCode());
                                SV.setSource("9");
                                swipeData.addRecord(SV);
                                swipeData.addKeyDateOut(SV.getDate().getYYYYMMDDHHMMSS(), SV);
                                
                                if(this.secondloop && this.nextShift != null && this.nextShift.getEventGroup().equals("O") && this.nextShift.inRecord > 0 && this.nextShift.get_c_dt_in().beforeDateTime(this.nextShift.get_m_dt_in())){
                                    this.nextShift.inRecord=0;
                                    SwipeVirtual SVN = new SwipeVirtual(this.nextShift.c_dt_in, this.nextShift.getTimeinReserveCode());
                                    SVN.setSource("9");
                                    swipeData.addRecord(SVN);
                                    swipeData.addKeyDateIn(SVN.getDate().getYYYYMMDDHHMMSS(), SVN);
                                }
                            } else if(isHolidayShift(this) && (this.nextShift.getEventGroup().equals("O") )  && (this.get_sh_dt_out().equalsDateTime(this.nextShift.get_c_dt_in()) || this.isAutoTimeOverlapOut(this, this.nextShift) )   && this.nextShift.outRecord > 0){
                                SwipeVirtual SV = new SwipeVirtual(c_dt_out, this.getTimeoutReserveCode());  
                                SV.setSource("9");
                                swipeData.addRecord(SV);
                                swipeData.addKeyDateOut(SV.getDate().getYYYYMMDDHHMMSS(), SV);
                            } else if(isHolidayShift(this) && isContainOT(this) && this.nextShift.isHolidayShift(this.nextShift)){
                                SwipeVirtual SV = new SwipeVirtual(c_dt_out, this.getTimeoutReserveCode());  
                                SV.setSource("9"); 
                                if(!swipeData.isDuplicateDateKey(SV.getDate().getYYYYMMDDHHMMSS())){          
                                    swipeData.addRecord(SV);
                                    swipeData.addKeyDateOut(SV.getDate().getYYYYMMDDHHMMSS(), SV);
                                }
                            }
                        }else
                            outRecord = SR.getRecordNo();   // already reserved
                    }else {
                            // Plain join: the virtual out is created but added only for a T row
                            // before a non-A row whose TR type has no "T", and never indexed by
                            // timestamp here.
                            SwipeRecord SR = swipeData.getSwipeRecord(this.getTimeoutReserveCode());
                            if (SR == null) {
                                SwipeVirtual SV = new SwipeVirtual(c_dt_out, this.getTimeoutReserveCode());
                                SV.setSource("9");
                                if(this.getEventGroup().equals("T") && this.getNextShift() !=null && !this.getNextShift().getDocType().equals("A") && this.getNextShift().getTR_Type().indexOf("T")<0){
                                    swipeData.addRecord(SV);
                                }
                            } else {
                                outRecord = SR.getRecordNo();   // already reserved
                            }
                    }
                }
        }
    }
    
    /**
     * True only when STICKTM is present and equals "N"; a non-string value throws
     * ClassCastException, which is logged and read as false.
     */
    private boolean isIgnoreTime(){     // STICKTM = N
        try {
           if(!propertyShf.containsKey("STICKTM")) return false;
           String sticktm = (String)propertyShf.get("STICKTM");
           if(!sticktm.equals("N")) return false;
        } catch (Exception e){
            MyLog.error(this, e);
            return false;
        }
        return true;
    }

    public boolean getJoinTimeIn() {
        return this.joinTimeIn;
    }

    public void setJoinTimeOut(boolean jsh) {
        this.joinTimeOut = jsh;
    }

    public boolean getJoinTimeOut() {
        return this.joinTimeOut;
    }

    public void setJoinTimeIn(boolean jsh) {
        this.joinTimeIn = jsh;
    }

    public boolean getOverLapTimeIn() {
        return this.overLapTimeIn;
    }

    public void setOverLapTimeOut(boolean lap) {
        this.overLapTimeOut = lap;
    }

    public boolean getOverLapTimeOut() {
        return this.overLapTimeOut;
    }

    public void setOverLapTimeIn(boolean lap) {
        this.overLapTimeIn = lap;
    }

    public String getStringTimeIn() {
        return this.c_dt_in.getYYYYMMDDHHMMSS()+this.c_dt_in.getYYYYMMDDHHMMSS() + "+";
    }

    public String getStringTimeOut() {
        return this.c_dt_out.getYYYYMMDDHHMMSS()+this.c_dt_in.getYYYYMMDDHHMMSS() + "-";
    }

    public boolean isInShift(CscCalendar d) {
        boolean result = false;
        // Both ends count: for a 08:00–17:00 row, 08:00 and 17:00 are inside.
        if (this.c_dt_out.afterEquals(d) && this.c_dt_in.beforeEquals(d)) {
            result = true;
        }
        return result;
    }

    private String getStrTimeInZone() {
        String result = "";
        if (inZone != null) {
                result = "\n IN -ZONE : " + (inZone.toString());
            if (inRecord > 0) {
                result += "\t Found : " + (String.valueOf(inRecord))+" \t : "+this.swipeData.getSwipeRecord(inRecord).getDate().getDDMMYYHHMMSS(); 
            }
        }
        return result;
    }

    /**
     * Unlike the in-zone text, a failing record lookup here is logged and the text built so far is
     * returned.
     */
    private String getStrTimeOutZone() {
        String result = "";
        try {
            if (outZone != null) {
                result = "\n OUT-ZONE : " + (outZone.toString());
                if (outRecord > 0) {
                    result += "\t Found : " + (String.valueOf(outRecord))+" \t : "+this.swipeData.getSwipeRecord(outRecord).getDate().getDDMMYYHHMMSS(); 
                } 
            }
        } catch (Exception e) {
            
            MyLog.error(this, e);
        }
        
        return result;
    }

    public boolean getFindingStatus() {
        boolean result = false;

        // True only when both punches were found.
        if (inRecord > 0 && outRecord > 0) {
            result = true;
        }

        return result;
    }


    public boolean isFind() {
        return this.find;
    }

    public void genProcessResult() {
        try {
            // Cleared first so a repeated call never keeps keys from an earlier result.
            errorResult.clear();
            if (this.isFind()) {
                DayCalculation DC = new DayCalculation();

                // getTimeIn and getTimeOut fall back to the planned times, so DayCalculation
                // always gets both ends even when a punch is missing.
                DC.calculate(this.propertyShf, this.get_c_dt_in(), this.get_c_dt_out(), this.getTimeIn(), this.getTimeOut(), midDayStop, getResultPreviousShiftType(), getResultNextShiftType(),
                             this.get_o_dt_in(), this.get_o_dt_out(), this.get_sh_dt_in(), this.get_sh_dt_out(), this.tr_type, this.docType);
                // Key "0" or "1" marks a missing in or out punch, "7" or "8" a negative record
                // number, each holding the planned time.
                if (inRecord == 0) {
                    errorResult.put("0", this.get_c_dt_in());
                }
                if (outRecord == 0) {
                    errorResult.put("1", this.get_c_dt_out());
                }
                if (inRecord < 0) {
                    errorResult.put("7", this.get_c_dt_in());
                }
                if (outRecord < 0) {
                    errorResult.put("8", this.get_c_dt_out());
                }
                
                // O rows report under "12" to "15", with late and absent-in added into one CscTime
                // under "14"; other rows use "2" to "6".
                if (this.getEventGroup().equals("O")) {
                    if (DC.getOT_Before() > 0) {
                        errorResult.put("12", DC.getCscTimeOT_Before());
                    }
                    if (DC.getOT_After() > 0) {
                        errorResult.put("13", DC.getCscTimeOT_After());
                    }
                    if (DC.getLate() > 0 || DC.getAbsentIn() > 0) {
                        CscTime ct = DC.getCscTimeLate();
                        ct.add(DC.getCscTimeAbsentIn());
                        errorResult.put("14", ct);
                    }
                    if (DC.getAbsentOut() > 0) {
                        errorResult.put("15", DC.getCscTimeAbsentOut());
                    }
                }else{
                    if (DC.getOT_Before() > 0) {
                        errorResult.put("3", DC.getCscTimeOT_Before());
                    }
                    if (DC.getOT_After() > 0) {
                        errorResult.put("4", DC.getCscTimeOT_After());
                    }

                    if (DC.getLate() > 0) {
                        errorResult.put("2", DC.getCscTimeLate());
                    }
                    if (DC.getAbsentIn() > 0) {
                        errorResult.put("6", DC.getCscTimeAbsentIn());
                    }
                    if (DC.getAbsentOut() > 0) {
                        errorResult.put("5", DC.getCscTimeAbsentOut());
                    }
                }

            }
            
            // A joined start removes "2", "5" and "6", and a joined end removes "4"; when find is
            // false the map is already empty, so these do nothing.
            if(this.joinTimeIn){
                if(errorResult.containsKey("2")){
                    errorResult.remove("2");
                }
                
                 if(errorResult.containsKey("5")){
                    errorResult.remove("5");
                }
                if(errorResult.containsKey("6")){
                    errorResult.remove("6");
                }
            }
            if(this.joinTimeOut){
                if(errorResult.containsKey("4")){
                    errorResult.remove("4");
                }
            }
        } catch (Exception e) {
            MyLog.error(this, upf, e);
        }
    }
    
    public CscCalendar getTimeIn() {
        // A held record gives the punch, which can be null when the record cannot be read.
        if (inRecord > 0) {
            return get_m_dt_in();
        }        
        return get_c_dt_in();
    }

    public CscCalendar getTimeOut() {
        if (outRecord > 0) {
            return get_m_dt_out();
        }

        return get_c_dt_out();
    }
    

    /**
     * The window runs from one minute after the previous out-zone end to one minute before this
     * row's in time; for example 07:00 and 08:00 give 07:01–07:59. Without a previous row or end
     * the window is the single point one minute before the in time, and after an exception it is
     * the in time itself.
     */
    public TimeZone getGapIn() {
        TimeZone result = new TimeZone();
        CscCalendar cs=null;
        try {
            cs = new CscCalendar(this.getTimeIn().getTimestamp());
            cs.decMinute();

            if (this.previousShift != null && this.previousShift.getEndingOutZoneTime() != null) {
                CscCalendar csIn = new CscCalendar(this.previousShift.getEndingOutZoneTime().getTimestamp());
                csIn.incMinute();
                result.setBeginZone(csIn);
                result.setEndZone(cs);
            } else {
                MyLog.debug("!! this.previousShift is null : "+this);
                result.setBeginZone(cs);
                result.setEndZone(cs);
            }
        } catch (Exception e) {
            MyLog.error(this, upf, e);
            cs = new CscCalendar((this.getTimeIn() != null ? this.getTimeIn() : this.get_c_dt_in()).getTimestamp());
            result.setBeginZone(cs);
            result.setEndZone(cs);
        }
        return result;
    }

    /**
     * From one minute after this row's out time to one minute before the next in zone begins; for
     * example an out at 17:00 and a next zone opening at 20:00 give 17:01–19:59, and with no next
     * row the single point 17:01.
     */
    public TimeZone getGapOut() {
        TimeZone result = new TimeZone();
        CscCalendar cs = new CscCalendar(this.getTimeOut().getTimestamp());
        cs.incMinute();

        if (nextShift != null) {
            CscCalendar csOut = new CscCalendar(nextShift.getBeginingInZoneTime().getTimestamp());
            csOut.decMinute();
            result.setBeginZone(cs);
            result.setEndZone(csOut);
        } else {
            result.setBeginZone(cs);
            result.setEndZone(cs);
        }

        return result;
    }

    public void findSwipeBeforeIn() {
        // Only gaps from 1 to 24 in getDecimalGap, both ends included, are searched; any other gap
        // leaves the list empty. The field is replaced by the vector swipeData returns.
        swipeBeforeIn.clear();

        if (this.getGapIn().getDecimalGap() >= 1 && this.getGapIn().getDecimalGap() <= 24) {
            swipeBeforeIn = swipeData.getSwipeList(this.getGapIn());
        } 
    }
    
    public void findSwipeAfterOut() {
        swipeAfterOut.clear();

        // Same 1 to 24 rule as the in side, applied to the gap after the out time.
        if (this.getGapOut().getDecimalGap() >= 1 && this.getGapOut().getDecimalGap() <= 24) {
            swipeAfterOut = swipeData.getSwipeList(this.getGapOut());
        } 
    }

    public HashMap getErrorResult() {
        return this.errorResult;
    }

    public TimeZone getMidDayStop() {
        return midDayStop;
    }

    public void setMidDayStop(TimeZone tz) {
        midDayStop = tz;
    }

    @Override
    public String getResultTimeCode() {
        return this.getTimeCode();
    }

    @Override
    public String getResultOldTimeCode() {
        return this.getOldTimeCode();
    }

    @Override
    public CscCalendar getResultShiftCalendar() {
        return this.getShiftDate();
    }

    @Override
    public String getResultEventGroup() {
        return this.getEventGroup();
    } 
    
    @Override
    public String getResultOldEventGroup() {
        return this.getOldEventGroup();
    }

    @Override
    public String getResultIsWork() {
        // "0" for a working row, "1" for any other.
        boolean st = isWorking();
        if (st) {
            return "0";
        } else {
            return "1";
        }
    }

    @Override
    public String getResultDocType() {
        return this.getDocType();
    }
    
    @Override
    public String getResultDocNo() {
        return this.getDocNo();
    }

    @Override
    public CscCalendar getResult_c_dt_in() {
        return this.get_c_dt_in();
    }

    @Override
    public CscCalendar getResult_c_dt_out() {
        return this.get_c_dt_out();
    }

    @Override
    public CscCalendar getResult_m_dt_in() {
        CscCalendar c = this.get_m_dt_in();
        if (c == null) {
            return null;
        } else {
            return c;
        }
    }

    @Override
    public CscCalendar getResult_m_dt_out() {
        CscCalendar c = this.get_m_dt_out();
        if (c == null) {
            return null;
        } else {
            return c;
        }
    }

    @Override
    public float getResultLT() {
        return 0;
    }

    @Override
    public float getResultC_LV() {
        return getLv();
    }

    @Override
    public float getResultM_LV() {
        return 0f;
    }

    @Override
    public String getResultLV_Type() {
        return getLV_Type();
    }

    @Override
    public String getResultTR_Type() {
        return getTR_Type();
    }

    @Override
    public float getResultAc_ot() {
        return getAc_ot();
    }

    @Override
    public float getResultAp_ot() {
        return getAp_ot();
    }

    @Override
    public String getResultForget_in() {
        return String.valueOf(getForget_in());
    }

    @Override
    public String getResultForget_out() {
        return String.valueOf(getForget_out());
    }

    @Override
    public CscCalendar getResult_Inzone_begin() {
        // When the zone has not been built, the c_dt_in field object itself is returned rather
        // than a copy as get_c_dt_in would give.
        if (this.getInZone() == null) {
            return this.c_dt_in;
        } else {
            return this.getInZone().getBeginZone();
        }
    }

    @Override
    public CscCalendar getResult_Inzone_end() {
        if (this.getInZone() == null) {
            return this.c_dt_in;
        } else {
            return this.getInZone().getEndZone();
        }
    }

    @Override
    public CscCalendar getResult_Outzone_begin() {
        // The out-zone results likewise fall back to the c_dt_out field object itself.
        if (this.getOutZone() == null) {
            return this.c_dt_out;
        } else {
            return this.getOutZone().getBeginZone();
        }
    }

    @Override
    public CscCalendar getResult_Outzone_end() {
        if (this.getOutZone() == null) {
            return this.c_dt_out;
        } else {
            return this.getOutZone().getEndZone();
        }
    }

    @Override
    public float getResultOT1() {
        return 0f;
    }

    @Override
    public float getResultOT5() {
        return 0f;
    }

    @Override
    public float getResultOT2() {
        return 0f;
    }

    @Override
    public float getResultOT3() {
        return 0f;
    }

    @Override
    public HashMap getResultError() {
        return this.getErrorResult();
    }

    @Override
    public TimeZone getResultMidDayStop() {
        return this.getMidDayStop();
    }

    @Override
    public String getResultPreviousShiftType() {
        String result = "";
        
        // Gives the first letter of the previous full row's TR type when its shift date is at most
        // one day back, for example "O"; two days back, no linked row or an empty TR type gives
        // "".
        if (getPreviousFullShift() != null) {
            if (this.getShiftDate().subForDay(getPreviousFullShift().getShiftDate()) > 1) {
                result = "";
            } else {
                String type = getPreviousFullShift().tr_type;

                if (type.length() > 0) {
                    result = type.substring(0, 1);
                }
            }
        }

        return result;
    }

    @Override
    public String getResultNextShiftType() {
        String result = "";

        // Mirror of the previous-type rule: the next full row must be at most one day ahead.
        if (getNextFullShift() != null) {
            if (getNextFullShift().getShiftDate().subForDay(this.getShiftDate()) > 1) {
                result = "";
            } else {
                String type = getNextFullShift().tr_type;

                if (type.length() > 0) {
                    result = type.substring(0, 1);
                }
            }
        }

        return result;
    }

    @Override
    public String getResultStatus() {
        return getStatus();
    }
    
    @Override
    public String getResultAdjustTemp() {
        return getAdjustTemp();
    }
    
    @Override
    public float getResultHour_s() {
        return getHour_s();
    }

    @Override
    public CscCalendar getResult_o_dt_in() {
        return this.get_o_dt_in();
    }

    @Override
    public CscCalendar getResult_o_dt_out() {
        return this.get_o_dt_out();
    }
    
    @Override
    public String getResult_Sourcein() {
        return this.get_sourcein();
    }
    
    @Override
    public String getResult_Sourceout() {
        return this.get_sourceout();
    }
    
    @Override
    public String getResult_Workarea() {
        return getWorkarea();
    }

    @Override
    public String getResult_Salatype() {
        return salatype;
    }

    @Override
    public String getResult_OT_type() {
        return ot_type;
    }

    @Override
    public String getResult_OT_time0() {
        return ot_time0;
    }

    @Override
    public CscCalendar getResult_sh_dt_in() {
        return this.get_sh_dt_in();
    }

    @Override
    public CscCalendar getResult_sh_dt_out() {
        return this.get_sh_dt_out();
    }

    @Override
    public String getResult_Machinein() {
        return this.get_Machinein();
    }

    @Override
    public String getResult_Machineout() {
        return this.get_Machineout();
    }

    @Override
    public String getResult_DocStatus() {
        return this.getDocStatus();
    }
    
    public float getBreakOT() {
        // 0 when STP_OT is missing or not a number, through getFloatPropertyShift.
        return getFloatPropertyShift("STP_OT");
    }

    @Override
    public HashMap getResultPropertyShf() {
        return this.propertyShf;
    }

    public void setStatus(String str) {
        this.status = str;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setAdjustTemp(String tmp) {
        this.adjustTemp = tmp;
    }
    
    public String getAdjustTemp() {
        return this.adjustTemp;
    }

    public CscCalendar get_sh_dt_in() {
        return new CscCalendar(this.sh_dt_in.getTimestamp());
    }

    public void set_sh_dt_in(CscCalendar dt_in) {
        this.sh_dt_in = dt_in;
    }

    public CscCalendar get_sh_dt_out() {
        return new CscCalendar(this.sh_dt_out.getTimestamp());
    }

    public void set_sh_dt_out(CscCalendar dt_out) {
        this.sh_dt_out = dt_out;
    }

    public String get_Machinein() {
        // Empty string when there is no record; otherwise the name swipeData stores for that
        // record.
        if (swipeData != null && swipeData.getSwipeRecord(this.inRecord) != null) {
            return swipeData.getSwipeRecord(this.inRecord).getMachineName();
        }
        return "";
    }

    public String get_Machineout() {
        if (swipeData != null && swipeData.getSwipeRecord(this.outRecord) != null) {
            return swipeData.getSwipeRecord(this.outRecord).getMachineName();
        }
        return "";
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getDocStatus() {
        return docStatus;
    }
    
    @Override
    public String getActualEvent() {
        return this.actual_event;
    }
    
    public void setActualEvent(String event) {
        this.actual_event = event;
    }
    
    @Override
    public String getActualDate() {
        // Without an explicit value the shift date is given as DDMMYYYY text.
        if (this.actual_date != null) {
            return this.actual_date;
        } else {
            return this.getShiftDate().getDDMMYYYY();
        }
    }
    
    public void setActualDate(String date) {
        this.actual_date = date;
    }

    /**
     * swipe time in hour zone
     * @return 
     */
     public float getSwipeTimeInHourZone() {
        // TAINZ from the company config; a missing or non-numeric value is logged and 12 is used.
        final float DEFAULT = 12.0f;
        float val = 0f;
        try {
            String s_val = StaticConfig.getConfigCompany(this.upf, "TAINZ");
            val = Float.parseFloat(s_val);
        } catch(Exception ex){
            MyLog.error("!! Can't find TAINZ in Mconfig table or data is not number !!");
            val = DEFAULT;
        }
        
        return val;
    } 
     
     /**
      * Get Use Time for Find Next OT when two loops
      * @return 
      */
    public float getMinHourFor2Loop() {
        // Starts from TAMINHR and lowers it to the planned span less the break overlap, also using
        // that span when TAMINHR is 0 or missing. For example TAMINHR 8 with a 08:00–17:00 row and
        // a one-hour break stays 8, while a 08:00–12:00 row without a break gives 4. An error in
        // the span step gives 8.
        final float DEFAULT = 8.0f;
        float val = 0f;
        try {
            String s_val = StaticConfig.getConfigCompany(this.upf, "TAMINHR");
            val = Float.parseFloat(s_val);
        } catch(Exception ex){
            MyLog.error("!! Can't find TAMINHR in Mconfig table or data is not number !!");
        }
        try{
            float hourd = this.get_c_dt_out().subForHour(this.get_c_dt_in());
            CscTime cs = new CscTime(hourd);
            cs.sub(findOverLapBreakTime());
            if(val==0.0f || val > cs.getFloat())
               val=cs.getFloat();
        } catch (Exception e) {
            MyLog.error(this, e);
            val = DEFAULT;
        }
        
        return val;
    } 
    
    /**
     * Hours where the c_dt span overlaps the window bstart to bend, the break (midDayStop).
     * Returns 0 without a break, and on error.
     */
    public float findOverLapBreakTime() {
        try{
        if (this.getMidDayStop() == null)
            return 0.00f;
        CscCalendar bstart = new CscCalendar(this.getMidDayStop().getBeginZone().getTime());
        CscCalendar bend =  new CscCalendar(this.getMidDayStop().getEndZone().getTime());
                // Four overlap cases: with a 12:00–13:00 break, 08:00–17:00 gives 1 hour,
                // 08:00–12:30 gives 0.5, 12:30–17:00 gives 0.5, and 12:15–12:45 gives the whole
                // row; a row outside the break gives 0.
                if (this.get_c_dt_in().beforeEqualsDateTime(bstart) && this.get_c_dt_out().afterEqualsDateTime(bend)) {
                    return bend.subForHour(bstart);
                } else if (this.get_c_dt_in().beforeDateTime(bstart) && this.get_c_dt_out().afterDateTime(bstart) && this.get_c_dt_out().beforeEqualsDateTime(bend)) {
                    return this.get_c_dt_out().subForHour(bstart);
                } else if (this.get_c_dt_in().afterEqualsDateTime(bstart) && this.get_c_dt_in().beforeDateTime(bend) && this.get_c_dt_out().afterDateTime(bend)) {
                    return bend.subForHour(this.get_c_dt_in());
                } else if (this.get_c_dt_in().afterEqualsDateTime(bstart) && this.get_c_dt_in().beforeDateTime(bend) && this.get_c_dt_out().afterDateTime(bstart) && this.get_c_dt_out().beforeEqualsDateTime(bend)) {
                    return this.get_c_dt_out().subForHour(this.get_c_dt_in());
                }else
                    return 0.00f;
         } catch(Exception e){
             MyLog.error(this,e);
             return 0.00f;
         }
      }
    
     public float getInOutDiff(){
        try {
            // Hours from in punch to out punch, such as 2 for 08:00 to 10:00; 0 when either punch
            // is missing or a date cannot be read.
            if(inRecord > 0 && outRecord > 0)
                return get_m_dt_out().subForHour(get_m_dt_in());
            else
                return 0.00f;
        } catch (Exception e) {
            MyLog.error(this, upf, e);
        }
        return 0.00f;
    }
    
    
    /**
     * Shallow copy. Calendars, zones, vectors and errorResult are shared with the original.
     * shiftDate is the original's. secondloop, propertyShf, status, adjustTemp, docStatus,
     * oldDocType, oldDocNo, actual_date and the bk_ot fields are left at their defaults.
     */
    @Override
    public Shift clone() {
    Shift sh_new = new Shift(this.shiftDate);
    try {
      sh_new.upf = this.upf;
      sh_new.swipeData = this.swipeData;
      sh_new.timeCode = this.timeCode;
      sh_new.oldTimeCode = this.oldTimeCode;
      sh_new.oldEventGroup = this.oldEventGroup;
      sh_new.eventGroup = this.eventGroup;
      sh_new.docType = this.docType;
      sh_new.docNo = this.docNo;
      sh_new.c_dt_in = this.c_dt_in;
      sh_new.c_dt_out = this.c_dt_out;
      sh_new.hour_d = this.hour_d;
      sh_new.lv_type = this.lv_type;
      sh_new.lv = this.lv;
      sh_new.tr_type = this.tr_type;
      sh_new.ac_ot = this.ac_ot;
      sh_new.ap_ot = this.ap_ot;
      sh_new.ac_ot_before = this.ac_ot_before;
      sh_new.ap_ot_before = this.ap_ot_before;
      sh_new.forget_in = this.forget_in;
      sh_new.forget_out = this.forget_out;
      sh_new.remark = this.remark;
      sh_new.inZone = this.inZone;
      sh_new.outZone = this.outZone;
      sh_new.inRecord = this.inRecord;
      sh_new.outRecord = this.outRecord;
      sh_new.inTimeList = this.inTimeList;
      sh_new.outTimeList = this.outTimeList;
      sh_new.swipeBeforeIn = this.swipeBeforeIn;
      sh_new.swipeAfterOut = this.swipeAfterOut;
      sh_new.previousShift = this.previousShift;
      sh_new.nextShift = this.nextShift;
      sh_new.joinTimeIn = this.joinTimeIn;
      sh_new.joinTimeOut = this.joinTimeOut;
      sh_new.overLapTimeIn = this.overLapTimeIn;
      sh_new.overLapTimeOut = this.overLapTimeOut;
      sh_new.midDayStop = this.midDayStop;
      sh_new.find = this.find;
      sh_new.errorResult = this.errorResult;
      sh_new.hour_s = this.hour_s;
      sh_new.o_dt_in = this.o_dt_in;
      sh_new.o_dt_out = this.o_dt_out;
      sh_new.workarea = this.workarea;
      sh_new.salatype = this.salatype;
      sh_new.ot_type = this.ot_type;
      sh_new.ot_time0 = this.ot_time0;
      sh_new.sh_dt_in = this.sh_dt_in;
      sh_new.sh_dt_out = this.sh_dt_out;
      sh_new.actual_event = this.actual_event;
    } catch (Exception e) {
      MyLog.error(this, e);
    } 
    return sh_new;
  }

    
    /**
     * overlap check
     * @param sh1
     * @param sh2
     * @return boolean
     */
    private boolean isAutoTimeOverlapIn(Shift sh1, Shift sh2){
        // True when sh1's planned in, moved back by this row's TIMESAUTO, is at or before sh2's
        // planned out; for example 18:00 moved back to 17:00 against a 17:00 out is true. A null
        // sh2 gives false, and a missing TIMESAUTO is logged and gives false.
        try {
            float shfcode1 = Float.parseFloat(getStringPropertyShift("TIMESAUTO"));
            CscCalendar cs1= new CscCalendar(sh1.get_c_dt_in().getYYYYMMDDHHMMSS());
            cs1.decTime(shfcode1);
            if (sh2 != null && cs1.beforeEqualsDateTime(sh2.get_c_dt_out())) {
                    return true;
            } else 
                  return false;
        } catch(Exception e){
            MyLog.error(this, e);
        } 
        return false;
    }
    
    /**
     * True when sh1's planned out, moved forward by this row's TIMESAUTO, is at or after sh2's
     * planned in; either row being null gives false.
     */
    private boolean isAutoTimeOverlapOut(Shift sh1, Shift sh2){
        try {
            if(sh1 == null || sh2 == null)
                return false;
            float shfcode1 = Float.parseFloat(getStringPropertyShift("TIMESAUTO"));
            CscCalendar cs1= new CscCalendar(sh1.get_c_dt_out().getYYYYMMDDHHMMSS());
            cs1.incTime(shfcode1);
            if (sh2 != null && cs1.afterEqualsDateTime(sh2.get_c_dt_in())) {
               return true;
            } else 
                  return false;
            
        } catch(Exception e){
            MyLog.error(this, e);
        } 
        return false;
    }
    
    public void setNextShiftSwipe(long c){
        this.next_shift_swipe = c;
    } 
    
    public void setPrevShiftSwipe(long c){        
      this.prev_shift_swipe= c;
    } 

    @Override
    public CscCalendar getResultNextShiftSwipe(){
        // 0 means no neighbouring swipe was recorded, so null is returned instead of a record
        // lookup.
        if (next_shift_swipe == 0)
            return null;
        
        return this.swipeData.getSwipeRecord(next_shift_swipe).getDate();
    }
    
    @Override
    public CscCalendar getResultPrevShiftSwipe(){
        if (prev_shift_swipe == 0)
            return null;
        
        return this.swipeData.getSwipeRecord(prev_shift_swipe).getDate();
    }
    
    // holiday (H or I) without an OT document
    private boolean isHoliday() {
        if (this.getEventGroup().equalsIgnoreCase("H") || this.getEventGroup().equalsIgnoreCase("I")) {
            if(!this.getDocType().equals("O") && !this.getDocType().equals("OM")&&!this.getDocType().equals("B") ){
                return true;
            }
            return false;
        } else 
            return false;
    }
    
    /**
     * True only when the company setting TASWTYPE is "Y"; any lookup error is logged and read as
     * false.
     */
    private boolean isRequiredSwipeInOut(){
        try {
          String swtype = new CheckNull().chkNullString(StaticConfig.getConfigCompany(this.getUProfile(), "TASWTYPE"));

          if(!swtype.equals("Y")) return false;
            return true;
        } catch (Exception e) {
            MyLog.error(this, upf, e);
        }
        return false;
    }
    
    public CscCalendar get_bk_ot_in() {
        // Returns the field object itself, not a copy as the other calendar getters do.
        return bk_ot_in;    
    } 
    
    public CscCalendar get_bk_ot_out() {
        return bk_ot_out;
    } 
    
    public void set_bk_ot_in(CscCalendar otin) {
        this.bk_ot_in = otin;
    }
    public void set_bk_ot_out(CscCalendar otout) {
        this.bk_ot_out = otout;
    }
    
    @Override
    public CscCalendar getResult_ot_dt_in() {
        return get_bk_ot_in();
    }
    
    @Override
    public CscCalendar getResult_ot_dt_out() {
        return get_bk_ot_out();
    } 
    
    // holiday shift whose planned end is where the next OT shift starts
    public boolean isOverlapOTOnHoliday() {
       try {
           // A null next row throws inside the try, which is logged and gives false.
           Shift next = (this.getNextShift());
           if((this.getEventGroup().equals("H") || this.getEventGroup().equals("I")) && next.getEventGroup().equals("O") && this.get_sh_dt_out().equalsDateTime(next.get_c_dt_in())){           
               return true;
           }
       } catch (Exception e){
           MyLog.error(this, upf, e);
       }
       return false;
    }

    private boolean isOTOnHoliday(Shift sh){
        try {
            if(sh == null || !sh.getEventGroup().equals("H") && !sh.getEventGroup().equals("I")
                    || !sh.getDocType().equals("O") && !sh.getDocType().equals("OM") && !sh.getDocType().equals("B")){
                return false;
            }
            return true;
        } catch (Exception e){
               MyLog.error(this, e);
               return false;
        }
    }
    
    /**
     * Unlike isHoliday(), the document type is ignored; a null row is caught, logged and gives
     * false.
     */
    private boolean isHoliday(Shift sh){
        try {
            if(sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I"))   
                  return true;
        } catch (Exception e){
               MyLog.error(this, e);
        }
        return false;
    }
}
