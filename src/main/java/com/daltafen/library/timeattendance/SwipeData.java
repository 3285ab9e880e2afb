/*
 * Holds one employee's swipe records in memory and picks, for a given time zone, which swipe
 * serves as the time-in or time-out. loadData or setSwipeTime feed records through addRecord,
 * which indexes each by timestamp key, by record number and by its reserve codes, and also files
 * it into an in or out map by swipe type. The find methods re-read company config on every call,
 * then run range queries over those maps, with the current shift, the second-loop flag and the
 * reserve codes shaping the choice. reserve marks chosen records, and updateData later writes the
 * newly reserved ones to the Ttimereserve table. setUProfile must run first, since every config
 * read and query uses the profile.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.timeinterface.SwipeTrans;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

/**
 * Swipe data
 * @see com.daltafen.library.timeinterface.SwipeTrans
 */
public class SwipeData implements SwipeTrans
{
	/**
	 * Gets entries only from reserve(), not from loaded records, so updateData writes back just
	 * the reservations made in this session; clear() empties it.
	 */
	private MyTreeMap newReserve  = new MyTreeMap(); // save only newly reserved records.
	/**
	 * Every record keyed by its YYYYMMDDHHMMSS string; subMap, headMap and tailMap on these keys
	 * act as time-range queries.
	 */
	private MyTreeMap keyDate 	  = new MyTreeMap();
	private MyTreeMap keyRecordNo = new MyTreeMap(); // hold all records
	/**
	 * Reserve code to record; filled from each loaded record's own codes and from reserve(), and
	 * scanned by isReservedKey.
	 */
	private MyTreeMap keyReserveCode = new MyTreeMap();
	
	/**
	 * Record numbers (as strings) examined by the last findTimeIn; the out list is filled by the
	 * out searches and findTimeBeforeLast. Both are reset at the start of each search.
	 */
	private Vector tminList  = new Vector();
	private Vector tmoutList = new Vector();

	/**
	 * Nearest swipes outside the last searched zone; a 1900 or 2900 calendar marks that none
	 * exists on that side.
	 */
	private TimeZone tminNear  = new TimeZone();
	private TimeZone tmoutNear = new TimeZone();

	
	private UProfile up;

	/**
	 * Kept one below the lowest and one above the highest record number seen, so maxRecordNo is
	 * always a free number for a virtual swipe.
	 */
	private long minRecordNo = 999999999;
	private long maxRecordNo = 0;

	private String empRecID  = "";

	private DbInquiry inqSwipeTime = null;
	private DbInquiry inqEmp = null;
	private DbRecord recReserve = null;
	
	/**
	 * Positive values shrink the search window: findTimeIn pulls the zone end earlier and
	 * findTimeOut pushes the zone start later by this amount.
	 */
	private float timesLength = 0;
	/**
	 * Config value TA1026; only "N" enables the detailed multi-record selection, any other value
	 * takes a single record from the zone edge.
	 */
	private String isNarrow = "";
	private boolean isUseSwipeType = false;
	
	/**
	 * When false, records with source "9" are passed over by every selection rule; setSecondLoop
	 * sets it.
	 */
	public boolean is2loop = false;
	private MyTreeMap keyDateIn = new MyTreeMap();
	private MyTreeMap keyDateOut = new MyTreeMap();
	private MyTreeMap keyRecordNoIn = new MyTreeMap();
	private MyTreeMap keyRecordNoOut = new MyTreeMap();
	
	/**
	 * Shift whose in and out times the find helpers compare against; a null shift makes those
	 * comparisons throw, which the helpers log and turn into a zero result.
	 */
	private Shift cur = null;
	
	private boolean isNearZone = false;
	
	/**
	 * Constructor
	 */
	public SwipeData()
	{

	}
	
	/**
	 * Resets every index and both result lists so the object can be reloaded for another employee;
	 * config flags, the profile and the shift are kept.
	 */
	public void clear()
	{
		minRecordNo = 999999999;
		maxRecordNo = 0;
		newReserve.clear();
		keyDate.clear();
		keyRecordNo.clear();
		keyReserveCode.clear();
		keyDateIn.clear();
		keyDateOut.clear();
		keyRecordNoIn.clear();
		keyRecordNoOut.clear();

		tminList.clear();
		tmoutList.clear();
	}
	
	public void setTimesLength(float times)
	{
		timesLength = times;
	}
	
	/**
	 * get Hashtable of comma separated swipe times by date
	 * @return Hashtable
	 */
	public Hashtable getkeyRecordNo()
	{
		// Groups swipe times by day in timestamp order; e.g. swipes of 8.0 and 17.5 on one date
		// give the value "8.0,17.5" under its YYYYMMDD key.
		Hashtable hsTbl =  new Hashtable();
		String keys = "";
		float values = 0;
	
		try
		{
			Iterator it = keyDate.keySet().iterator();
			
			while (it.hasNext())
			{	
				SwipeRecord rec = (SwipeRecord) keyDate.get(it.next());
				keys   = rec.getDate().getYYYYMMDD();
				values = rec.getTime();
				
				if(hsTbl.containsKey(keys))
				{
					String oldValues = String.valueOf(hsTbl.get(keys));
					hsTbl.put(keys, oldValues + "," + String.valueOf(values)); 
				}
				else
				{
					hsTbl.put(keys,String.valueOf(values));
				}
				
			}
			return hsTbl;
		}
		catch(Exception ex)
		{
			System.out.print(">>>> PROCESS BY JDOE ERROR in SwipeData.getkeyRecordNo() " + ex.getStackTrace().toString() + "<<<<");
		}
		return hsTbl;
	}
	
	/**
	 * Returns the record number chosen as time-in for the zone, or 0 when none qualifies, and
	 * records the neighbouring swipes in tminNear and the examined numbers in tminList.
	 */
	public long findTimeIn(TimeZone tz)
	{
		long result = 0;
		SwipeRecord SR = null;
		SwipeRecord SR1 = null;

		tminList.clear();
		tminNear = new TimeZone();

		// Config is re-read on every call, so changes take effect without rebuilding the object.
		setFlagFindTimeMethod();
		setFlagUseSwipeType();
		setFlagNearZone();
		
		CscCalendar beg = new CscCalendar(tz.getBeginZone().getTimeInMillis());
		CscCalendar end = new CscCalendar(tz.getEndZone().getTimeInMillis());
		
		// subMap excludes its upper key, so for a zone ending at 09:00 the end key becomes
		// 09:01:00 and swipes up to 09:00:59 are included.
		end.incMinute(); // include the end minute of the zone
		if(timesLength > 0)
			end.decTime(timesLength);
		
		SortedMap SM;
		try
		{
			SM = getKeyDateSwipeIn().subMap(beg.getYYYYMMDDHHMMSS(),end.getYYYYMMDDHHMMSS());
		}
		catch(Exception e)
		{
			SM = new MyTreeMap();
		}
		
		// headMap is exclusive of beg, so this is the last swipe strictly before the zone.
		SortedMap head = getKeyDateSwipeIn().headMap(beg.getYYYYMMDDHHMMSS());
		if (head.size() > 0)
		{
			SR1 = (SwipeRecord) getKeyDateSwipeIn().get(head.lastKey());
			tminNear.setBeginZone(SR1.getDate());
		}
		else
		{
			tminNear.setBeginZone(new CscCalendar("1900-01-01 00:00:00"));
		}

		// tailMap includes its key, so a swipe exactly at the adjusted end key counts as the next
		// swipe after the zone.
		SortedMap tail = getKeyDateSwipeIn().tailMap(end.getYYYYMMDDHHMMSS());
		if (tail.size() > 0)
		{
			SR1 = (SwipeRecord) getKeyDateSwipeIn().get(tail.firstKey());
			tminNear.setEndZone(SR1.getDate());
		}
		else
		{
			tminNear.setEndZone(new CscCalendar("2900-01-01 00:00:00"));
		}
		
		if (SM.size() > 0)
		{
			// With narrowing on and a single swipe, that swipe wins unless it is source "9"
			// outside the second loop; with several, user-defined records are tried first when
			// configured, and the timestamp search runs if that yields 0.
			if(isNarrow.equals("N"))
			{
				SR = (SwipeRecord)keyDate.get(SM.firstKey());
			
				if (SM.size() == 1)
				{
					if (SR.getSource().equals("9") && !is2loop)
					{
					// source 9 records are skipped unless on the second loop
					}
					else
					{
						result = SR.getRecordNo();
					}
				}
				else
				{
					//When setting TAFIXUSRT as "Y", ---> use user defined records (source other than "1") first
					//Otherwise ---> use the swipe timestamp
					if(isSetUserDefindInOut())
					{
						result = findTimeInWithUserDefind(SM, SR, SR1);
					}
					
					if (result == 0)
					{
						result = findTimeInWithUserTimeStamp(SM, SR, SR1);
					}
				}
			}
			else
			{
				// Without narrowing the latest swipe in the zone is taken.
				result  = ((SwipeRecord)getKeyDateSwipeIn().get(SM.lastKey())).getRecordNo();
			}
		}
		else
		{
			result = 0;
		}

		return result;
	}
	
	/**
	 * Considers only user-defined records (source other than "1"). A record joins the window when
	 * its subForDecimal value from the zone's first swipe SR is at most 4 and it is at or before
	 * the shift in-time or nothing has been chosen yet. Inside the window, a record whose edit
	 * stamp is older than the previous one's is skipped. Without near zone the first collected
	 * record is returned; with near zone the last accepted one is.
	 */
	private long findTimeInWithUserDefind(SortedMap SM,SwipeRecord SR,SwipeRecord SR1)
	{
		long result = 0;
		try
		{
			Iterator it = SM.keySet().iterator();
			SwipeRecord srtmp = null;
			SwipeRecord db = null;
			SwipeRecord bufftmp = null;
			SwipeRecord firstIn = null;
			CscCalendar endNearZone = null;
			
			if(isNearZone)
				endNearZone = getCurShift().get_c_dt_in();
			
			while (it.hasNext())
			{
				String st = (String)it.next();
				db = (SwipeRecord)getKeyDateSwipeIn().get(st);

				if(!isUserDefindType(db))
				{
					continue;
				}
				
				SR1 = (SwipeRecord)getKeyDateSwipeIn().get(st);
									
				// A skipped source "9" swipe also drops a source "9" candidate already held, so
				// the search restarts from the next usable swipe.
				if (SR1.getSource().equals("9") && !is2loop)
				{
					if(srtmp != null && srtmp.getSource().equals("9"))
					{
						srtmp = null;
					}
					continue;
				}
					
				tminList.add(SR1.getStringRecordNo());
				if(firstIn == null)
					firstIn = SR1;
				
				if ((SR1.getDate().subForDecimal(SR.getDate()) <= 4) &&		
					((SR1.getDate().beforeEqualsDateTime(getCurShift().get_c_dt_in())) || (srtmp == null)))	
				{
					MyLog.debug("!! swipe time dif not over 4 hour");
					if(bufftmp == null)
					{
						bufftmp = db;
					}
					
					// bufftmp is not advanced on these skips, so the next record is still compared
					// with the last one that moved it.
					if(isOlderUpdate(bufftmp, db))
					{
						continue;
					}
					else
					{
						srtmp = SR1;
						
						if(endNearZone != null)
							continue;
						
						// without near zone the first collected record is used
						srtmp = firstIn;
					}
				}
				bufftmp = db;
			}
			
			if(srtmp != null)
			{
				result = srtmp.getRecordNo();
			}
			
			return result;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
			return result;
		}
	}
	
	/**
	 * Compares edit date and time joined as "date time"; true only when cur was edited strictly
	 * before buff. Unparsable stamps log and give false.
	 */
	private boolean isOlderUpdate(SwipeRecord buff, SwipeRecord cur)
	{
		try
		{
			CscCalendar csbuff = new CscCalendar(buff.getEditDate()+" "+buff.getEditTime());
			CscCalendar csDbCur = new CscCalendar(cur.getEditDate()+" "+cur.getEditTime());
			
			if(csDbCur.beforeDateTime(csbuff))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
			return false;
		}
	}
	
	/**
	 * True only when TAFIXUSRT is "Y" and the record's source is not "1"; any other case,
	 * including an exception, gives false.
	 */
	private boolean isUserDefindType(SwipeRecord db)
	{
		try
		{
			if(isSetUserDefindInOut() && !db.getSource().equals("1"))
			{
				return true;
			}
			{
				return false;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
			return false;
		}
	}
	
	/**
	 * Starts from the zone's first swipe SR as the candidate and walks the non-user-defined
	 * records in time order. The first record whose subForDecimal value from SR exceeds 4, or
	 * which is after the shift in-time once a candidate exists, ends the walk. Unreserved records
	 * inside the window replace the candidate; without near zone the first such record ends the
	 * search, with near zone the walk continues so the last one wins.
	 */
	private long findTimeInWithUserTimeStamp(SortedMap SM,SwipeRecord SR,SwipeRecord SR1)
	{
		long result = 0;
		try
		{
			Iterator it = SM.keySet().iterator();
			SwipeRecord srtmp = SR;
			CscCalendar endNearZone = null;
			
			if(isNearZone)
				endNearZone = getCurShift().get_c_dt_in();
			
			while (it.hasNext())
			{
				String st = (String)it.next();
				SwipeRecord db = (SwipeRecord)getKeyDateSwipeIn().get(st);

				if(isUserDefindType(db))
				{
					continue;
				}
				
				SR1 = (SwipeRecord)getKeyDateSwipeIn().get(st);
								
				if (SR1.getSource().equals("9") && !is2loop)
				{
					if(srtmp != null && srtmp.getSource().equals("9"))
					{
						srtmp = null;
					}
					continue;
				}
				
				tminList.add(SR1.getStringRecordNo());
				if ((SR1.getDate().subForDecimal(SR.getDate()) <= 4) &&		
						((SR1.getDate().beforeEqualsDateTime(getCurShift().get_c_dt_in())) || (srtmp == null)))	
				{
					if (!isReservedKey(SR1.getRecordNo()))
					{
						srtmp = SR1;

						if(endNearZone == null)
						{
							break;
						}
					}
				}
				else
				{
					break;
				}	
			}

			if(srtmp != null)
			{
				result = srtmp.getRecordNo();
			}
			return result;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
			return result;
		}
	}

	/**
	 * Mirrors findTimeIn for the out side using the out map and tmoutNear, returning 0 when the
	 * zone is empty; the near-zone flag is not read here.
	 */
	public long findTimeOut(TimeZone tz)
	{
		long result = 0;
		SwipeRecord SR = null;
		SwipeRecord SR1 = null;

		tmoutList.clear();
		tmoutNear = new TimeZone();

		setFlagFindTimeMethod();
		setFlagUseSwipeType();
		
		CscCalendar beg = new CscCalendar(tz.getBeginZone().getTimeInMillis());
		CscCalendar end = new CscCalendar(tz.getEndZone().getTimeInMillis());
		
		end.incMinute(); // include the end minute of the zone
		// The window start moves later by timesLength, the opposite of findTimeIn, which trims the
		// end.
		if(timesLength > 0) beg.incTime(timesLength);

		SortedMap SM;

		try
		{
			SM = getKeyDateSwipeOut().subMap(beg.getYYYYMMDDHHMMSS(),end.getYYYYMMDDHHMMSS());
		}
		catch(Exception e)
		{
			SM = new MyTreeMap();
		}

		SortedMap head = getKeyDateSwipeOut().headMap(beg.getYYYYMMDDHHMMSS());

		if (head.size() > 0)
		{
			SR1 = (SwipeRecord) getKeyDateSwipeOut().get(head.lastKey());
			tmoutNear.setBeginZone(SR1.getDate());
		}
		else
		{
			tmoutNear.setBeginZone(new CscCalendar("1900-01-01 00:00:00"));
		}

		SortedMap tail = getKeyDateSwipeOut().tailMap(end.getYYYYMMDDHHMMSS());
		if (tail.size() > 0)
		{
			SR1 = (SwipeRecord) getKeyDateSwipeOut().get(tail.firstKey());
			tmoutNear.setEndZone(SR1.getDate());
		}
		else
		{
			tmoutNear.setEndZone(new CscCalendar("2900-01-01 00:00:00"));
		}

		if (SM.size() > 0)
		{
			SR = (SwipeRecord)getKeyDateSwipeOut().get(SM.firstKey());

			if (SM.size() == 1)
			{
				SR = (SwipeRecord)getKeyDateSwipeOut().get(SM.lastKey());

				if (SR.getSource().equals("9") && !is2loop)
				{
				// source 9 records are skipped unless on the second loop
				}
				else
				{
					result = SR.getRecordNo();
				}
			}
			else
			{
				// more than one record in the zone
				if(isSetUserDefindInOut())
				{
					result = findTimeOutWithUserDefind(SM, SR, SR1);
				}
				
				// The user-defined pick is replaced by a timestamp search when it found nothing or
				// when the shift out-time is after that swipe. A found record then becomes the
				// reference SR for the timestamp window instead of the zone's first swipe.
				if(result == 0 || (result > 0 && isAbsentOnSetUserDefineInOut(result)))
				{
					Iterator it = SM.keySet().iterator();
					long recNo = 0;
				
					if(result > 0)
					{
						recNo = result;
					}
							
					if(recNo != 0)
					{
						while (it.hasNext())
						{
							String smkey = String.valueOf(it.next());
				
							// Finds the record with the chosen number and uses it
							// as the reference for the timestamp search.
							if(((SwipeRecord)SM.get(smkey)).getRecordNo() == recNo)
							{
								SR = (SwipeRecord)SM.get(smkey);
								break;
							}
						}
					}
					result = findTimeOutWithTimestamp(SM,SR,SR1);
				}
			}
		}
		else
		{
			result = 0;
		}

		return result;
	}
	
	/**
	 * True when the current shift's out-time is later than the given record's date, meaning the
	 * chosen swipe falls before shift end; a missing record or shift logs and gives false.
	 */
	private boolean isAbsentOnSetUserDefineInOut(long result)
	{
		try
		{
			SwipeRecord sr = (SwipeRecord)keyRecordNo.get(String.valueOf(result));

			if(cur.get_c_dt_out().afterDateTime(sr.getDate()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
			return false;
		}
	}
	
	/**
	 * With narrowing, walks user-defined records and keeps the last one whose subForDecimal value
	 * from SR is within getSwipeTimeOutHourZone, stopping at the first outside it. Every
	 * user-defined record reaches tmoutList, including source "9" ones, since the add precedes the
	 * source check. Without narrowing the zone's first record is returned.
	 */
	private long findTimeOutWithUserDefind(SortedMap SM,SwipeRecord SR,SwipeRecord SR1)
	{
		long result = 0;
		try
		{
			if(isNarrow.equals("N"))
			{
				Iterator it = SM.keySet().iterator();
				SwipeRecord srtmp = null;
				SwipeRecord db = null;
				SwipeRecord bufftmp = null;
				
				while (it.hasNext())
				{
					String st = (String)it.next();
					db = (SwipeRecord)getKeyDateSwipeOut().get(st);
					
					if(!isUserDefindType(db))
					{
						continue;
					}
					
					SR1 = (SwipeRecord)keyDate.get(st);
					tmoutList.add(SR1.getStringRecordNo());
							
					if (SR1.getSource().equals("9") && !is2loop)
					{
						if(srtmp != null && srtmp.getSource().equals("9"))
						{
							srtmp = null;
						}
						continue;
					}
					else
					{
						if(SR1.getDate().subForDecimal(SR.getDate()) <= getSwipeTimeOutHourZone()   )
						{
							if(bufftmp == null)
							{
								bufftmp = db;
							}
							
							srtmp = SR1;
							bufftmp = db;
						}
						else
						{
							break;
						}
					}
				}
				
				if(srtmp != null)
				{
					result = srtmp.getRecordNo();
				}
			}
			else
			{
				result = ((SwipeRecord)keyDate.get(SM.firstKey())).getRecordNo();
			}
			
			return result;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
			return result;
		}
	}
	
	/**
	 * Walks non-user-defined records from reference SR and keeps the latest-dated one within the
	 * TAOUTZ window; reserved records are skipped unless they are source "9". The walk stops at
	 * the first record past the window, e.g. with the default 20 at a value of 20.5.
	 */
	private long findTimeOutWithTimestamp(SortedMap SM,SwipeRecord SR,SwipeRecord SR1)
	{
		long result = 0;
		try
		{
			if(isNarrow.equals("N"))
			{
				Iterator it = SM.keySet().iterator();
				SwipeRecord srtmp = SR;
				
				while (it.hasNext())
				{
					String st = (String)it.next();
					SwipeRecord db = (SwipeRecord)getKeyDateSwipeOut().get(st);
					
					if(isUserDefindType(db))
					{
						continue;
					}
							
					SR1 = (SwipeRecord)keyDate.get(st);
					tmoutList.add(SR1.getStringRecordNo());
							
					if (SR1.getSource().equals("9") && !is2loop)
					{
						if(srtmp != null && srtmp.getSource().equals("9"))
						{
							srtmp = null;
						}
						continue;
					}
					else
					{	
						if(SR1.getDate().subForDecimal(SR.getDate()) <= getSwipeTimeOutHourZone() )
						{
							if (isReservedKey(SR1.getRecordNo()) && !SR1.getSource().equals("9"))
							{

								continue;
							}
							if (srtmp == null || srtmp.getDate().beforeDateTime(SR1.getDate()))
							{
								srtmp = SR1;
							}
						}
						else
						{
							break;
						}
					}
				}
				
				if(srtmp != null)
				{
					result = srtmp.getRecordNo();
				}
			}
			else
			{
				result = ((SwipeRecord)keyDate.get(SM.firstKey())).getRecordNo();
			}
			
			return result;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
			return result;
		}
		
	}

	/**
	 * Linear scan over every reserve code, so cost grows with the number of reservations; an
	 * unreadable entry logs and the method answers false.
	 */
	private boolean isReservedKey(long key)
	{
		try
		{
			String keyname = "";
			SwipeRecord val = null;
			
			Iterator it = keyReserveCode.keySet().iterator();

			while (it.hasNext())
			{
				keyname = String.valueOf(it.next());
				val = (SwipeRecord)keyReserveCode.get(keyname);

				if (val.getRecordNo() == key)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			MyLog.error(this, up, e);
		}

		return false;
	}

	/**
	 * Returns the second-to-last swipe of the zone when its subForDecimal value against the last
	 * swipe is at most 1, -1 when it is larger, the only swipe when there is one, and 0 when the
	 * zone is empty. All swipes, regardless of type, are used.
	 */
	public long findTimeBeforeLast(TimeZone tz)
	{
		long result = 0;
		tmoutList.clear();
		tmoutNear = new TimeZone();

		CscCalendar beg = new CscCalendar(tz.getBeginZone().getTimeInMillis());
		CscCalendar end = new CscCalendar(tz.getEndZone().getTimeInMillis());
		
		end.incMinute(); // include the end minute of the zone

		SortedMap SM = keyDate.subMap(beg.getYYYYMMDDHHMMSS(),end.getYYYYMMDDHHMMSS());

		SortedMap head = keyDate.headMap(beg.getYYYYMMDDHHMMSS());
		if (head.size() > 0)
		{
			SwipeRecord SR1 = (SwipeRecord) keyDate.get(head.lastKey());
			tmoutNear.setBeginZone(SR1.getDate());
		}
		else
		{
			tmoutNear.setBeginZone(new CscCalendar("1900-01-01 00:00:00"));
		}

		SortedMap tail = keyDate.tailMap(end.getYYYYMMDDHHMMSS());
		if (tail.size() > 0)
		{
			SwipeRecord SR1 = (SwipeRecord) keyDate.get(tail.firstKey());
			tmoutNear.setEndZone(SR1.getDate());
		}
		else
		{
			tmoutNear.setEndZone(new CscCalendar("2900-01-01 00:00:00"));
		}

		if (SM.size() > 0)
		{
			SwipeRecord SR = (SwipeRecord)keyDate.get(SM.firstKey());
			if (SM.size() != 1)
			{
				// more than one record in the zone
				Iterator it = SM.keySet().iterator();
				String st = "";
				String beforeLast = "";

				// After the loop st holds the last key and beforeLast the one before it, which is
				// why more than one record is required here.
				while (it.hasNext())
				{
					beforeLast = st; 
					st = (String)it.next();
					SR = (SwipeRecord)keyDate.get(st);
					tmoutList.add(SR.getStringRecordNo());
				}

				SwipeRecord SR1 = (SwipeRecord)keyDate.get(beforeLast);
				if (SR1.getDate().subForDecimal(SR.getDate()) <= 1) // within 1 hour
				{
					SR = (SwipeRecord)keyDate.get(beforeLast);
					result = SR.getRecordNo();
				}
				else
				{
					// more than 1 hour from last swipe...
					result = -1;
				}
			}
			else
			{
				SR = (SwipeRecord)keyDate.get(SM.lastKey());
				result = SR.getRecordNo();
			}
		}
		else
		{
			result = 0;
		}

		return result;
	}

	public int getSwipeCount(TimeZone tz)
	{
		return getSwipeList(tz).size();
	}

	/**
	 * Record numbers of every swipe in the zone, in time order, with the same one-minute end
	 * extension as the find methods.
	 */
	public Vector getSwipeList(TimeZone tz)
	{
		Vector result = new Vector();

		CscCalendar beg = new CscCalendar(tz.getBeginZone().getTimeInMillis());
		CscCalendar end = new CscCalendar(tz.getEndZone().getTimeInMillis());

		end.incMinute(); // include the end minute of the zone

		SortedMap SM = keyDate.subMap(beg.getYYYYMMDDHHMMSS(),end.getYYYYMMDDHHMMSS());

		if (SM.size() > 0)
		{
			Iterator it = SM.keySet().iterator();
			String st = "";

			while (it.hasNext())
			{
				st = (String)it.next();
				SwipeRecord SR = (SwipeRecord)keyDate.get(st);
				result.add(SR.getStringRecordNo());
			}
		}
		else
		{
			return result;
		}

		return result;
	}

	public TimeZone getTimeInNear()
	{
		return tminNear;
	}

	public TimeZone getTimeOutNear()
	{
		return tmoutNear;
	}

	/**
	 * A reservation is stored only when the record number exists and the code is still unused; a
	 * code already taken keeps its first record.
	 */
	public void reserve(long recordNo,String reserveCode)
	{
		SwipeRecord SR;

		SR = getSwipeRecord(recordNo);

		if (SR != null)
		{
			if (getSwipeRecord(reserveCode) == null)
			{
				keyReserveCode.put(reserveCode,SR);
				newReserve.put(reserveCode,SR);
			}
		}
		else
		{
			MyLog.debug(this, "Can not record reservation!  " + String.valueOf(recordNo));
		}
	}
	
	/**
	 * Returns a copy so callers can modify the list without affecting the internal one.
	 */
	public Vector getTimeInList()
	{
		return (Vector)tminList.clone();
	}

	public Vector getTimeOutList()
	{
		return (Vector)tmoutList.clone();
	}
	
	public SwipeRecord getSwipeRecord(long recordNo)
	{
		SwipeRecord SR;

		SR = (SwipeRecord)keyRecordNo.get(String.valueOf(recordNo));

		return SR;
	}

	public SwipeRecord getSwipeRecord(String reserveCode)
	{
		SwipeRecord SR;

		SR = (SwipeRecord)keyReserveCode.get(reserveCode);

		return SR;
	}

	/**
	 * Swipe type "0" or empty files the record as an in-swipe and "1" as an out-swipe; any other
	 * type stays only in the combined maps. Callers can test for an existing timestamp key with
	 * isDuplicateDateKey before adding.
	 */
	public void addRecord(SwipeRecord SR)
	{
		try
		{
			keyDate.put(SR.getDate().getYYYYMMDDHHMMSS(),SR);
			keyRecordNo.put(String.valueOf(SR.getRecordNo()),SR);
			
			if(SR.getSwipeType().equals("0") || SR.getSwipeType().equals(""))
			{
				keyDateIn.put(SR.getDate().getYYYYMMDDHHMMSS(),SR);
				keyRecordNoIn.put(String.valueOf(SR.getRecordNo()),SR);
			}
			else if(SR.getSwipeType().equals("1"))
			{
				keyDateOut.put(SR.getDate().getYYYYMMDDHHMMSS(),SR);
				keyRecordNoOut.put(String.valueOf(SR.getRecordNo()),SR);
			}
			else
			{
				MyLog.error("!! Swipe type is null or empty ["+SR+"]");
			}
			
			Vector rsCode = SR.getReserveCode();
			Iterator it = rsCode.iterator();
			String s = "";

			while (it.hasNext())
			{
				s = (String)it.next();
				keyReserveCode.put(s,SR);
			}
			
			// Example: adding record 100 to an empty set leaves minRecordNo 99 and maxRecordNo
			// 101.
			if (SR.getRecordNo() <= minRecordNo)
				minRecordNo = SR.getRecordNo() - 1;

			if (SR.getRecordNo() >= maxRecordNo)
				maxRecordNo = SR.getRecordNo() + 1;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Continuing that example, the virtual swipe gets number 101 and maxRecordNo becomes 102; the
	 * nested addRecord leaves it there because 101 is below 102.
	 */
	public long addRecord(SwipeVirtual SV)
	{
		SV.setRecordNo(maxRecordNo);
		maxRecordNo++;
		addRecord((SwipeRecord)SV);
		return SV.getRecordNo();
	}

	/**
	 * Widens the requested range by one day on each side so swipes near midnight are available to
	 * zones crossing the date boundary, then adds each row through addRecord.
	 */
	public void loadData(String employee,CscCalendar beg,CscCalendar end)
	{
		empRecID = employee;

		beg.decDate();
		end.incDate();

		try
		{
			// quoteSql doubles any single quote in the employee id before it is placed in the
			// literal.
			String filter = "employeeid='" + quoteSql(employee) + "' and (swipedate between '" + beg.getYYYYMMDD() + "' and '" + end.getYYYYMMDD() + "')";
			
			// The inquiry is built once; loadDataToVector() sets its own column list on each
			// call.
			if (inqSwipeTime == null)
			{
				inqSwipeTime = new InitialInquiry(up).getDbInquiry();
				inqSwipeTime.setSchemaName(up.getSchemaName());
				inqSwipeTime.initMyTable("Ttimetemp","","");
				inqSwipeTime.setColumn("swipedate, swipetime, swipetype, source, machinno, jobcode, time0id, runno, companyid ");
			}
			
			inqSwipeTime.setFilter(filter);
			inqSwipeTime.refresh();
			
			while (inqSwipeTime.next())
			{
				SwipeRecord rec = (SwipeRecord)inqSwipeTime.getCurrentDbRecord().cloneRecord(false);
				MyLog.debug(inqSwipeTime.getCurrentDbRecord().getString("swipedate")+" : "+inqSwipeTime.getCurrentDbRecord().getString("swipetime") + " : "+inqSwipeTime.getCurrentDbRecord().getString("time0id")+" : "+inqSwipeTime.getCurrentDbRecord().getString("runno"));
				addRecord(rec);
			}
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Same query and one-day widening as loadData, but returns the cloned rows in date and time
	 * order without indexing them, so setSwipeTime can load them later. The inquiry object is
	 * shared, so the columns, param and order set here stay on it for later loadData calls.
	 */
	public Vector loadDataToVector(String employee,CscCalendar beg,CscCalendar end)
	{
		Vector v = new Vector();
		empRecID = employee;
		
		beg.decDate();
		end.incDate();

		try
		{
			String filter = "employeeid='" + quoteSql(employee) + "' and (swipedate between '" + beg.getYYYYMMDD() + "' and '" + end.getYYYYMMDD() + "')";
			
			if (inqSwipeTime == null)
			{
				inqSwipeTime = new InitialInquiry(up).getDbInquiry();
				inqSwipeTime.setSchemaName(up.getSchemaName());
				inqSwipeTime.initMyTable("Ttimetemp","","");
			}
			inqSwipeTime.setColumn("employeeid,swipedate, swipetime, swipetype, source, machinno, jobcode, time0id, runno, companyid,edit_date,edit_time,latitude,longtitude,location ");
			
			inqSwipeTime.setParam("rsc_skip","true");
			inqSwipeTime.setFilter(filter);
			inqSwipeTime.setOrderBy("swipedate,swipetime");
			inqSwipeTime.refresh();
			
			while (inqSwipeTime.next())
			{
				v.add(inqSwipeTime.getCurrentDbRecord().cloneRecord(false));
			}
			return v;
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
		return v;
	}
	
	/**
	 * Set Time Data from Vector that you get from loadDataToVector function  
	 */
	public void setSwipeTime(Vector v)
	{
		// Each element is added in its own try, so one bad row is logged and the rest still load.
		for(int i=0;i<v.size();i++)
		{
			try
			{
				DbRecord rec = (DbRecord)v.elementAt(i);
				addRecord((SwipeRecord)rec);
			}
			catch(Exception e)
			{
				MyLog.error(this,up,e);
			}
		}
	}

	
	/**
	 * Writes one Ttimereserve row per code added by reserve(), reusing a single record object;
	 * clearField runs first so no value carries over between rows. If the employee lookup returns
	 * null, setEmployeeDetail logs and the row is saved without those fields.
	 */
	public void updateData()
	{
		DbRecord empRec = initalEmployee();

		if (recReserve == null)
			recReserve = new InitialRecord(up).getDbRecord("Ttimereserve");

		String reserve  = "";
		String valueString = "";

		Iterator it = newReserve.keySet().iterator();

		while (it.hasNext())
		{
			reserve = it.next().toString();
			SwipeRecord value = (SwipeRecord)newReserve.get(reserve);
			valueString = value.toString();

			long start = System.currentTimeMillis();

			try
			{
				recReserve.clearField();
				recReserve.set("companyid",up.get("companyid"));
				recReserve.set("employeeid",empRecID);
				recReserve.set("reservecode",reserve);
				recReserve.set("ttimetemp",value.getRecordNo());

				setEmployeeDetail(recReserve,empRec);

				recReserve.save();
			}
			catch (Exception e)
			{
				MyLog.error(this, e);
			}
			long end = System.currentTimeMillis();

			// The logged figure is the elapsed milliseconds divided by 100.
			MyLog.debug(this, "SwipeData >>> Save Reserve Record  " + reserve + " :>>> time  : " + ((end-start)/100));
		}
	}

	/**
	 * Looks up the employee id from the last load; returns the first matching row or null when
	 * none matches or the query fails.
	 */
	private DbRecord initalEmployee()
	{
		try
		{
			if (inqEmp == null)
			{
				inqEmp = new InitialInquiry(up).getDbInquiry();
				inqEmp.setSchemaName(up.getSchemaName());
				inqEmp.initMyTable("Memployee","","");
				inqEmp.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level,"
								+"bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid");
			}
			
			inqEmp.setFilter("employeeid='" + quoteSql(empRecID) + "'");
			inqEmp.refresh();

			if (inqEmp.next())
			{
				return inqEmp.getCurrentDbRecord();
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}

		return null;
	}

	// escape single quotes for use inside an SQL string literal
	private static String quoteSql(String value)
	{
		// String.valueOf turns null into "null"; e.g. a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	private void setEmployeeDetail(DbRecord rec,DbRecord empRec)
	{
		try
		{
			rec.set("emp_position",empRec.getString("emp_position"));
			rec.set("emp_group",empRec.getString("emp_group"));
			rec.set("branch",empRec.getString("branch"));
			rec.set("job",empRec.getString("job"));
			rec.set("bu1",empRec.getString("bu1"));
			rec.set("bu2",empRec.getString("bu2"));
			rec.set("bu3",empRec.getString("bu3"));
			rec.set("bu4",empRec.getString("bu4"));
			rec.set("bu5",empRec.getString("bu5"));		
			rec.set("bossid",empRec.getString("bossid"));
			rec.set("emp_level",empRec.getString("emp_level"));
			rec.set("costcenter",empRec.getString("costcenter"));
			rec.set("salatype",empRec.getString("salatype"));
			rec.set("currency",empRec.getString("currency"));
			rec.set("salary",empRec.getString("salary"));
			rec.set("every",empRec.getString("emp_every"));
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}

	public String toString()
	{
		String result = "";

		Iterator it = keyRecordNo.keySet().iterator();

		while (it.hasNext())
		{
			result += ((SwipeRecord)keyRecordNo.get(it.next())).toString();
		}

		return result;
	}

	public String getStringOrderDate()
	{
		String result = "";

		Iterator it = keyDate.keySet().iterator();

		while (it.hasNext())
		{
			result += ((SwipeRecord)keyDate.get(it.next())).toString();
		}

		return result;
	}
		
	public void setUProfile(UProfile up){
		this.up = up;
		
		try
		{
			// Unlike setFlagFindTimeMethod, an empty config value is kept as is here; the next
			// find call replaces it with "N".
			isNarrow = StaticConfig.getConfigCompany(this.up,"TA1026");
		}
		catch(Exception ex)
		{
			isNarrow = "N";
			ex.printStackTrace();
		}
	}
	public UProfile getUProfile(){
		return this.up;
	}
	public Shift getCurShift(){
		return cur;
	}
	public void setCurShift(Shift shift){
		cur = shift;
	}
	
	/**
	 * Only raises the flag; a later value other than "Y" leaves an earlier true in place, and only
	 * an exception lowers it.
	 */
	private void setFlagUseSwipeType()
	{
		try
		{
			String flag = StaticConfig.getConfigCompany(getUProfile(),"TASWTYPE");
			
			if(flag.equals("Y"))
			{
				isUseSwipeType = true;
			}
		}
		catch(Exception ex)
		{
			isUseSwipeType = false;
			ex.printStackTrace();
		}
	}
	
	/**
	 * With TASWTYPE on, in-searches see only in-type swipes; otherwise all swipes.
	 */
	private MyTreeMap getKeyDateSwipeIn()
	{
		MyTreeMap mt = null;
		
		try
		{
			if(isUseSwipeType)
			{
				mt = keyDateIn;
			}
			else
			{
				mt = keyDate;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		
		return mt;
	}
	
	private MyTreeMap getKeyDateSwipeOut()
	{
		MyTreeMap mt = null;
		
		try
		{
			if(isUseSwipeType)
			{
				mt = keyDateOut;
			}
			else
			{
				mt = keyDate;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		
		return mt;
	}
	
	/**
	 * Reads the out window from TAOUTZ; a missing or non-numeric value gives 20.
	 */
	public float getSwipeTimeOutHourZone()
	{
		final float DEFAULT = 20;
		float val = 0.0f;
		
		try
		{
			String s_val = StaticConfig.getConfigCompany(getUProfile(),"TAOUTZ");
			val = Float.parseFloat(s_val);
			return val;
		}
		catch(Exception ex)
		{
			MyLog.error("!! Can't find TAOUTZ in Mconfig table or data is not number !!");
			return DEFAULT;
		}
	}
	
	private void setFlagFindTimeMethod()
	{
		try
		{
			isNarrow = StaticConfig.getConfigCompany(getUProfile(),"TA1026");
			if(isNarrow.equals("")) isNarrow = "N";
		}
		catch(Exception ex)
		{
			isNarrow = "N";
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds to the in map only, without the combined or record-number indexes that addRecord fills.
	 */
	public void addKeyDateIn(String key, SwipeRecord sr)
	{
		try
		{
			keyDateIn.put(key,sr);
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	
	public void addKeyDateOut(String key, SwipeRecord sr)
	{
		try
		{
			keyDateOut.put(key,sr);
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	
	public void setSecondLoop(boolean stat)
	{
		is2loop = stat;
	}
	
	/**
	 * Like setFlagUseSwipeType, this only switches near zone on; nothing here switches it off
	 * again.
	 */
	private void setFlagNearZone()
	{
		try
		{
			String flag = StaticConfig.getConfigCompany(getUProfile(),"TANEARZ");
			
			if(flag.equals("1"))
			{
				isNearZone = true;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, getUProfile(),e);
		}
	}
	
	private boolean isSetUserDefindInOut()
	{
		boolean flag = false;
		
		try
		{
			String fix_user_defind_time = StaticConfig.getConfigCompany(getUProfile(),"TAFIXUSRT");
			
			if(fix_user_defind_time.equals("Y"))
			{
				flag = true;
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, getUProfile(),e);
		}
		
		return flag;
	}
	
	public boolean isDuplicateDateKey(String key)
	{
		try
		{
			if(!keyDate.containsKey(key))
			{
				return false;
			}
			
			return true;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
			return false;
		}
	}
}
