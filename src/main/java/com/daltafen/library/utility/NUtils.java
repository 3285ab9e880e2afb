package com.daltafen.library.utility;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * Helpers for DD<sign>HH<sign>MM durations in which a day lasts a given number of hours rather
 * than 24.
 */
public class NUtils {

	/**
	 * Prints "01:02:15" for 615 minutes at 8 hours per day.
	 */
	public static void main(String[] args) {
		NUtils nn = new NUtils();
		String bb = nn.cnvrtMinute2DDHHMM(615, 8f, ":");
		
		System.out.print(bb);
		System.exit(0);
	}

	/**
	 * Description : this method requests convert minute to DD/HH/MM format.
	 * @param minute			: total minute
	 * @param hourPerDay		: hour per day
	 * @param signSeperate		: sign between DD, HH and MM
	 * @return returnValue		: formated DD/HH/MM
	 */
	public String cnvrtMinute2DDHHMM(int minute, float hourPerDay, String signSeperate) {
		int ddReturn = 0;
		int hhReturn = 0;
		int mmReturn = 0;
		
		if (hourPerDay <= 0) {
			// The zero result always uses ":", whatever signSeperate is.
			return "00:00:00";
		}
		
		DecimalFormat dc = new DecimalFormat();
		dc.applyPattern("#0.00");
		// The two fraction digits are read as minutes, not as a decimal fraction. So 8.30 gives
		// 8*60+30 = 510 minutes per day, and 7.5 gives 7*60+50 = 470. A value that rounds to 0.00
		// makes mmPerDay zero, and the division below then throws.
		String[] timePerDay = (dc.format(hourPerDay)).replace(".", ":").split(":");
		int mmPerDay = Integer.valueOf(timePerDay[0]) * 60 + Integer.valueOf(timePerDay[1]); 
		ddReturn = minute/mmPerDay;
		// Both branches give the same split, and below 60 the hours stay 0. For example, 615 min
		// at 8h per day is 1 day with 135 left, so "01:02:15".
		if ((minute%mmPerDay) >= 60) {
			hhReturn = ((minute%mmPerDay)/60);
			mmReturn = ((minute%mmPerDay)%60); 

		} else {
			mmReturn = (minute%mmPerDay);
		}
		
		return new StringBuilder(String.valueOf(convertTo2Digit(ddReturn))).append(signSeperate).append(convertTo2Digit(hhReturn)).append(signSeperate).append(convertTo2Digit(mmReturn)).toString();
	}
	
	/**
	 * Description : this method request add-on next date from current date 
	 * @param upf				: user profile <object>
	 * @param startDate 		: start date
	 * @param dayAdd			: number days to add
	 * @param isIgnoreHoliday	: true/false
	 * @param holidayCode		: holiday code
	 * @return					: cscCalendar
	 */
	public CscCalendar getDateSpan(UProfile upf, String startDate, int dayAdd, boolean isIgnoreHoliday, String holidayCode) {
		CscCalendar stDate = new CscCalendar(startDate);
		Hashtable hshHoliday = new Hashtable();
		
		// single quotes are doubled so the code stays inside the SQL literal
		String whereClause = new StringBuilder("holidayid='").append(holidayCode == null ? null : holidayCode.replace("'", "''")).append("'").toString();
		try {
			DbInquiry inqHoliday = (new InitialInquiry(upf)).getDbInquiry();
			inqHoliday.setSchemaName(upf.getSchemaName());
			inqHoliday.initMyTable("mholiday1",whereClause,"");
			inqHoliday.setColumn("holidayid, hdate,tdesc");
			inqHoliday.refresh();
			while (inqHoliday.next()) {
				String keys = inqHoliday.getString("hdate");
				String values = inqHoliday.getString("tdesc");
				hshHoliday.put(keys, values);
			}
		} catch (Exception ex) {
			System.out.print("ERROR in NUtils.getDateSpan() at Step Retrieve Holiday List...");
			throw new IllegalStateException("Holiday list could not be retrieved", ex);
		}

		int holidayCount = 0;
		// Holidays (unless isIgnoreHoliday is true) and stop dates move the date on without using
		// up a day. The loop counts
		// dayAdd-1 working days, starting with startDate itself, so a dayAdd of 1 or less returns
		// the start date unchanged.
		while (dayAdd > 1) {
			// A holiday matches only when hdate is stored in the same form as getYYYYMMDD().
			if ((!isIgnoreHoliday && hshHoliday.containsKey(stDate.getYYYYMMDD())) || stDate.chkStopDate() == 1) {
				holidayCount++;
			} else {
				dayAdd--;
			}
			stDate.incDate(1);
		}
		
		return stDate;
	}
	
	/**
	 * Description : this method requests add dayTime, and convert to 2digit.
	 * hour is base hourPerDay and minute is base 60 min
	 * @param dayTime1			: DD<sign>HH<sign>MM
	 * @param dayTime2			: DD<sign>HH<sign>MM
	 * @param hourPerDay		: hour per day
	 * @param signSeperate		: ":"
	 * @return					: dayTimeReturn (DD<sign>HH<sign>MM)
	 */
	public String addDayTime(String dayTime1, String dayTime2, int hourPerDay, String signSeperate)  {
		String dayTimeRtn = "";
		
		String[] splDay0 = new String[3];
		// split treats signSeperate as a regular expression, so "." or "|" must be escaped.
		// Trailing empty parts are dropped, and more than three parts makes arraycopy throw.
		// Missing parts default to "00" below, so "5" reads as 5:00:00.
		String[] splTmpDay0 = dayTime1.split(signSeperate);
		System.arraycopy(splTmpDay0, 0, splDay0, 0, splTmpDay0.length);
		String[] splDay1 = new String[3];
		String[] splTmpDay1 = dayTime2.split(signSeperate);
		System.arraycopy(splTmpDay1, 0, splDay1, 0, splTmpDay1.length);
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay0[ii] == null || splDay0[ii].equals("")) {
				splDay0[ii] = "00";
			}
		}
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay1[ii] == null || splDay1[ii].equals("")) {
				splDay1[ii] = "00";
			}
		}
		
		// Non-numeric parts throw NumberFormatException, which this overload does not catch.
		int day0 = Integer.valueOf(splDay0[0]);
		int hour0 = Integer.valueOf(splDay0[1]);
		int minute0 = Integer.valueOf(splDay0[2]);
		int day1 = Integer.valueOf(splDay1[0]);
		int hour1 = Integer.valueOf(splDay1[1]);
		int minute1 = Integer.valueOf(splDay1[2]);
		
		boolean overFlow = true;
		int hourOverflow = 0; 
		int dayOverflow = 0;
		
		int minuteReturn = minute0 + minute1;
		while (overFlow) {
			if (minuteReturn >= 60) {
				minuteReturn = minuteReturn - 60;
				hourOverflow++;
			} else {
				overFlow = false;
			}
		}
		
		int hourReturn = hourOverflow + hour0 + hour1;
		overFlow = true;
		while (overFlow) {
			// hourPerDay must be above zero, or this loop never ends. With 8, "01:07:30" +
			// "00:02:45" carries 75 min into 1h15, then 10h into 1 day 2h, giving "02:02:15".
			if (hourReturn >= hourPerDay) {
				hourReturn = hourReturn - hourPerDay;
				dayOverflow++;
			} else {
				overFlow = false;
			}
		}
		
		int dayReturn = dayOverflow + day0 + day1;
		dayTimeRtn = new StringBuilder(String.valueOf(convertTo2Digit(dayReturn))).append(signSeperate).append(convertTo2Digit(hourReturn))
				.append(signSeperate).append(convertTo2Digit(minuteReturn)).toString();
 
		return dayTimeRtn;
	}

	/**
	 * Description : this method requests add dayTime (base Float), and optionally convert to 2digit.
	 * day length is hourPerDay, hour is 60 min
	 * @param dayTime1			: DD<sign>HH<sign>MM
	 * @param dayTime2			: DD<sign>HH<sign>MM
	 * @param hourPerDay		: (float) hours per day, fraction part as minutes
	 * @param signSeperate		: ":"
	 * @param isConvertTo2Digit	: true/false
	 * @return					: dayTimeReturn (DD<sign>HH<sign>MM)
	 */
	public String addDayTime(String dayTime1, String dayTime2, float hourPerDay, String signSeperate, boolean isConvertTo2Digit)  {
		String dayTimeRtn = "";
		
		if (hourPerDay <= 0) {
			return "00:00:00";
		}
		
		try {
			DecimalFormat dc = new DecimalFormat();
			dc.applyPattern("#0.00");
			// As in cnvrtMinute2DDHHMM, the fraction digits are minutes. A hourPerDay that rounds
			// to 0.00 makes minutePerDay zero, and the loop below then never ends.
			String[] strHourPerDay = (dc.format(hourPerDay)).replace(".", ":").split(":");
			int minutePerDay = Integer.valueOf(strHourPerDay[0]) * 60 + Integer.valueOf(strHourPerDay[1]); 

			//:Init Day1 and Day2 
			String[] splDay0 = new String[3];
			String[] splTmpDay0 = dayTime1.split(signSeperate);
			System.arraycopy(splTmpDay0, 0, splDay0, 0, splTmpDay0.length);
			String[] splDay1 = new String[3];
			String[] splTmpDay1 = dayTime2.split(signSeperate);
			System.arraycopy(splTmpDay1, 0, splDay1, 0, splTmpDay1.length);
			
			for (int ii = 0; ii < 3; ii++) {
				if (splDay0[ii] == null || splDay0[ii].equals("")) {
					splDay0[ii] = "00";
				}
			}
			
			for (int ii = 0; ii < 3; ii++) {
				if (splDay1[ii] == null || splDay1[ii].equals("")) {
					splDay1[ii] = "00";
				}
			}
			
			//:convert from hour to minute 
			int day0 = Integer.valueOf(splDay0[0]);
			int hour0 = Integer.valueOf(splDay0[1]);
			int minute0 = Integer.valueOf(splDay0[2]);
			int day1 = Integer.valueOf(splDay1[0]);
			int hour1 = Integer.valueOf(splDay1[1]);
			int minute1 = Integer.valueOf(splDay1[2]);
			
			boolean overFlow = true;
			int totalMinute0 = hour0*60+minute0;
			int totalMinute1 = hour1*60+minute1; 

			int dayReturn = day0 + day1;
			int hourReturn = 0;
			// Hours are folded into minutes before the day cut, so input hours above hourPerDay
			// still carry. With 8.00 (480 min), "00:07:30" + "00:02:45" is 615 min, giving
			// "01:02:15".
			int minuteReturn = totalMinute0 + totalMinute1; 
			while (overFlow) {
				if (minuteReturn >= minutePerDay)  {
					dayReturn++;
					minuteReturn -= minutePerDay;
				} else if (minuteReturn >= 60) {
						hourReturn = minuteReturn/60;
						minuteReturn = minuteReturn%60;
				} else {
					overFlow = false;
				}
			}
			if (isConvertTo2Digit) {
				dayTimeRtn = new StringBuilder(String.valueOf(convertTo2Digit(dayReturn))).append(signSeperate)
							.append(convertTo2Digit(hourReturn)).append(signSeperate)
							.append(convertTo2Digit(minuteReturn)).toString();
			} else {
				dayTimeRtn = new StringBuilder(String.valueOf(dayReturn)).append(signSeperate)
						.append(hourReturn).append(signSeperate)
						.append(minuteReturn).toString();
			}
		} catch (Exception ex) {
			// Any parse failure, or an input with more than three parts, ends here, and the method
			// returns an empty string.
			System.out.print(">>>Nuiss Debug : Error in NUtils.addDayTime()...");
		}
 
		return dayTimeRtn;
	}

	/**
	 * Description : this method requests subtract dayTime, and optionally convert to 2digit.
	 * hour is base hourPerDay and minute is base 60 min
	 * @param dayTime1			:: DD<sign>HH<sign>MM
	 * @param dayTime2			:: DD<sign>HH<sign>MM
	 * @param hourPerDay		:: hour per day
	 * @param signSeperate		:: ":"
	 * @param isConvertTo2Digit	:: true/false
	 * @return					:: dayTimeReturn (DD<sign>HH<sign>MM)
	 */
	public String subDayTime(String dayTime1, String dayTime2, int hourPerDay, String signSeperate, boolean isConvertTo2Digit)  {
		String dayTimeRtn = "";
		
		String[] splDay0 = new String[3];
		String[] splTmpDay0 = dayTime1.split(signSeperate);
		System.arraycopy(splTmpDay0, 0, splDay0, 0, splTmpDay0.length);
		String[] splDay1 = new String[3];
		String[] splTmpDay1 = dayTime2.split(signSeperate);
		System.arraycopy(splTmpDay1, 0, splDay1, 0, splTmpDay1.length);
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay0[ii] == null || splDay0[ii].equals("")) {
				splDay0[ii] = "00";
			}
		}
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay1[ii] == null || splDay1[ii].equals("")) {
				splDay1[ii] = "00";
			}
		}

		int day0 = Integer.valueOf(splDay0[0]);
		int hour0 = Integer.valueOf(splDay0[1]);
		int minute0 = Integer.valueOf(splDay0[2]);
		int day1 = Integer.valueOf(splDay1[0]);
		int hour1 = Integer.valueOf(splDay1[1]);
		int minute1 = Integer.valueOf(splDay1[2]);
		
		int minuteReturn = 0;
		int hourReturn = 0;
		int dayReturn = 0;
		
		// calculate day
		if (day0 >= day1) {
			dayReturn = day0 - day1;
		} else {
			dayReturn = 0;
		}
		
		// calculate hour
		boolean isBorrow = true;
		// Missing hours are borrowed from the days, one day of hourPerDay hours at a time. If the
		// days run out, the hour result is 0. With 8, "02:01:10" - "00:05:20" borrows one day,
		// giving 1 day 4h.
		if (hour0 < hour1) {
			while (isBorrow) {
				if (dayReturn < 1) {
					hourReturn = 0;
					break;
				}
				dayReturn = dayReturn - 1;
				hour0 = hour0 + hourPerDay;
				if (hour0 >= hour1) {
					hourReturn = hour0 - hour1;
					isBorrow = false;
				}
			}
		} else {
			hourReturn = hour0 - hour1;
		}
		
		// calculate minute
		isBorrow = true;
		// Minutes borrow from the hour result, and with no hour left from the days, one day of
		// hourPerDay hours; with neither left the minute result is 0. Continuing the example,
		// 10 < 20 borrows an hour, giving "01:03:50".
		if (minute0 < minute1) {
			while (isBorrow) {
				if (hourReturn < 1 && dayReturn < 1) {
					minuteReturn = 0;
					break;
				}
				if (hourReturn < 1) {
					dayReturn = dayReturn - 1;
					hourReturn = hourReturn + hourPerDay;
				}
				hourReturn = hourReturn - 1;
				minute0 = minute0 + 60;
				if (minute0 >= minute1) {
					minuteReturn = minute0 - minute1;
					isBorrow = false;
				}
			}
		} else {
			minuteReturn = minute0 - minute1;
		}

		// format return value
		if (isConvertTo2Digit) {
			dayTimeRtn = new StringBuilder(String.valueOf(convertTo2Digit(dayReturn))).append(signSeperate)
					.append(convertTo2Digit(hourReturn)).append(signSeperate)
					.append(convertTo2Digit(minuteReturn)).toString();
		} else {
			dayTimeRtn = new StringBuilder(String.valueOf(dayReturn)).append(signSeperate)
					.append(hourReturn).append(signSeperate)
					.append(minuteReturn).toString();
		}
		
		return dayTimeRtn;
	}
	
	/**
	 * Description : this method requests check whether dayTime2 is greater than dayTime1
	 * @param dayTime1			:: DD<sign>HH<sign>MM
	 * @param dayTime2			:: DD<sign>HH<sign>MM
	 * @param signSeperate		:: ":"
	 * @return					:: isOverFlow
	 */
	public boolean isOverFlowDayTime(String dayTime1, String dayTime2, String signSeperate) {
		boolean isOverFlow = false;
		
		String[] splDay0 = new String[3];
		String[] splTmpDay0 = dayTime1.split(signSeperate);
		System.arraycopy(splTmpDay0, 0, splDay0, 0, splTmpDay0.length);
		String[] splDay1 = new String[3];
		String[] splTmpDay1 = dayTime2.split(signSeperate);
		System.arraycopy(splTmpDay1, 0, splDay1, 0, splTmpDay1.length);
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay0[ii] == null || splDay0[ii].equals("")) {
				splDay0[ii] = "00";
			}
		}
		
		for (int ii = 0; ii < 3; ii++) {
			if (splDay1[ii] == null || splDay1[ii].equals("")) {
				splDay1[ii] = "00";
			}
		}

		int day0 = Integer.valueOf(splDay0[0]);
		int hour0 = Integer.valueOf(splDay0[1]);
		int minute0 = Integer.valueOf(splDay0[2]);
		int day1 = Integer.valueOf(splDay1[0]);
		int hour1 = Integer.valueOf(splDay1[1]);
		int minute1 = Integer.valueOf(splDay1[2]);

		// Fields are compared as given, without carrying, so "00:00:90" counts as smaller than
		// "00:01:00". Equal values give false.
		if (day0 > day1) {
			isOverFlow = false;
		} else if (day0 < day1) {
			isOverFlow = true;
		} else if (day0 == day1) {
			if (hour0 > hour1) {
				isOverFlow = false;
			} else if (hour0 < hour1) {
				isOverFlow = true;
			} else if (hour0 == hour1) {
				if (minute0 >= minute1) {
					isOverFlow = false;
				} else if (minute0 < minute1) {
					isOverFlow = true;
				}
			}
		}
		
		return isOverFlow;
	}

	/**
	 * Description : this method adds a comma separated list of hours (HH.MM, base 60 min).
	 * @param hourListSplitWithComma
	 * @return totalTime
	 */
	public String addHourBase60(String hourListSplitWithComma) {
		String[] hours = (hourListSplitWithComma).split(",");
		float totalHour100 = 0;
		String[] HHMM = new String[2];		
		int HH = 0;
		int MM = 0;
		int totalMM = 0;
		for (int ii = 0;ii < hours.length;ii++) {
			// Each entry goes through Float, so the digits after the point are minutes. A single
			// digit gets a trailing zero ("1.5" is 1h50), and "2" becomes "2.0", adding 0 minutes.
			// "1.30,2.45" totals 255 min and returns "4.15". An empty list throws
			// NumberFormatException.
			HHMM = String.valueOf(Float.valueOf(hours[ii])).replace(".", ":").split(":");
			HH = Integer.valueOf(HHMM[0]) * 60;
			if (HHMM[1].length() == 1) {
				HHMM[1] = new StringBuilder(String.valueOf(HHMM[1])).append("0").toString();
			}
			MM = Integer.valueOf(HHMM[1]);
			totalMM = totalMM + HH + MM;
		}
	
		HH = totalMM/60;
		MM = totalMM%60;
		
		return new StringBuilder(String.valueOf(HH)).append(".").append(convertTo2Digit(MM)).toString();
	}
	
	/**
	 * Description : this method requests convert to Number to 2 digit
	 * @param number
	 * @return 2 digit number
	 */
	private String convertTo2Digit(int number) {
		// Only one-character values are padded: 7 gives "07", while 123 and -5 are returned as is.
		String rtnValue = "";
		
		if (String.valueOf(number).length() == 0) {
			rtnValue = "00";
		} else if (String.valueOf(number).length() == 1) {
			rtnValue = new StringBuilder("0").append(String.valueOf(number)).toString();
		} else {
			rtnValue = String.valueOf(number);
		}
		
		return rtnValue;
	}
}
