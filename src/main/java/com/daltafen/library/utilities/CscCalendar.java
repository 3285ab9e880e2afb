package com.daltafen.library.utilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A mutable date and time of day (local time, no zone).
 * <ul>
 * <li>Text forms are zero-padded: getYYYYMMDD() "yyyy-MM-dd", getYYYYMMDDHHMMSS()
 * "yyyy-MM-dd HH:mm:ss", getDDMMYYYY() "dd-MM-yyyy", getHHMM() "HH:mm".</li>
 * <li>The String constructor reads "yyyy-MM-dd" or "dd-MM-yyyy" ('-' or '/', one- or two-digit
 * day and month), optionally followed by " HH:mm[:ss[.f]]"; a date alone is 00:00; a year alone
 * ("yyyy") is 1 January of that year; the process screen's words "today" and "lastN" (N days
 * before today) stand for those dates.</li>
 * <li>Time of day as "CSC time": a float H.MM, 8.30 = 08:30.</li>
 * <li>incDate/decDate/incMonth/... change this calendar in place and keep the time of day.</li>
 * <li>Months are 0-based in getMonth()/setMonth(), 1-based in getMM()/getCurrentMonth() and in
 * the (year, month, day) constructor; day of week getCSCDOW()/getDOW() is 1..7 = Monday..Sunday,
 * getDayOfWeek() is 1..7 = Sunday..Saturday; Thai years are Gregorian + 543.</li>
 * </ul>
 */
public class CscCalendar implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String[] ENG_LONG_MONTH = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };
	private static final String[] ENG_SHORT_MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec" };
	private static final String[] THAI_LONG_MONTH = { "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม",
			"มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม" };
	private static final String[] THAI_SHORT_MONTH = { "ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.",
			"ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค." };
	/** Day names, index 0 = Monday. */
	private static final String[] ENG_SHORT_DOW = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	private static final String[] THAI_LONG_DOW = { "จันทร์", "อังคาร", "พุธ", "พฤหัสบดี", "ศุกร์", "เสาร์",
			"อาทิตย์" };
	private static final String[] THAI_SHORT_DOW = { "จ.", "อ.", "พ.", "พฤ.", "ศ.", "ส.", "อา." };

	private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter YYYYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DDMMYYYY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private static final DateTimeFormatter DDMMYYYYHHMMSS = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
	private static final DateTimeFormatter DDMMYY = DateTimeFormatter.ofPattern("dd-MM-yy");
	private static final DateTimeFormatter DDMMYYHHMMSS = DateTimeFormatter.ofPattern("dd-MM-yy HH:mm:ss");
	private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yy-MM-dd");
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
	private static final DateTimeFormatter HHMMSS = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final DateTimeFormatter HHMMSSFULL = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private LocalDateTime value;

	/** Now. */
	public CscCalendar() {
		value = LocalDateTime.now();
	}

	/** From a date or date-time text (see the class comment). */
	public CscCalendar(String text) {
		value = parse(text);
	}

	public CscCalendar(Timestamp timestamp) {
		value = timestamp.toLocalDateTime();
	}

	/** From epoch milliseconds, as getTimeInMillis() gives them. */
	public CscCalendar(long millis) {
		value = toLocal(millis);
	}

	/** From year, month 1..12 and day, at 00:00. */
	public CscCalendar(int year, int month, int day) {
		value = LocalDate.of(year, 1, 1).plusMonths(month - 1).plusDays(day - 1).atStartOfDay();
	}

	private CscCalendar(LocalDateTime value) {
		this.value = value;
	}

	// ---------------------------------------------------------------- parsing and conversion

	private static LocalDateTime parse(String text) {
		if (text == null || text.trim().length() == 0) {
			throw new IllegalArgumentException("No date given");
		}
		String s = text.trim();
		String datePart = s;
		String timePart = "";
		int gap = s.indexOf(' ');
		if (gap > 0) {
			datePart = s.substring(0, gap);
			timePart = s.substring(gap + 1).trim();
		}
		if (Character.isLetter(datePart.charAt(0)) && datePart.matches("(?i)today|last\\d+")) {
			datePart = LocalDate.now().minusDays(datePart.equalsIgnoreCase("today") ? 0 : Integer.parseInt(datePart.substring(4))).toString();
		}
		String[] d = datePart.split("[-/]");
		if (d.length == 1 && timePart.length() == 0 && datePart.matches("\\d{4}")) {
			return LocalDate.of(Integer.parseInt(datePart), 1, 1).atStartOfDay();
		}
		if (d.length != 3) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
		try {
			int year, month, day;
			if (d[0].length() == 4) {
				year = Integer.parseInt(d[0]);
				month = Integer.parseInt(d[1]);
				day = Integer.parseInt(d[2]);
			} else if (d[2].length() == 4) {
				day = Integer.parseInt(d[0]);
				month = Integer.parseInt(d[1]);
				year = Integer.parseInt(d[2]);
			} else {
				throw new IllegalArgumentException("Not a date: " + text);
			}
			LocalDate date = LocalDate.of(year, month, day);
			if (timePart.length() == 0) {
				return date.atStartOfDay();
			}
			String[] t = timePart.split(":");
			int hour = Integer.parseInt(t[0]);
			int minute = t.length > 1 ? Integer.parseInt(t[1]) : 0;
			int second = 0;
			int nano = 0;
			if (t.length > 2) {
				String sec = t[2];
				int dot = sec.indexOf('.');
				if (dot >= 0) {
					String frac = (sec.substring(dot + 1) + "000000000").substring(0, 9);
					nano = Integer.parseInt(frac);
					sec = sec.substring(0, dot);
				}
				second = Integer.parseInt(sec);
			}
			return LocalDateTime.of(date, LocalTime.of(hour, minute, second, nano));
		} catch (NumberFormatException | java.time.DateTimeException e) {
			throw new IllegalArgumentException("Not a date: " + text, e);
		}
	}

	private static LocalDateTime toLocal(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	/** H.MM (8.30) to minutes (510); the sign is kept. */
	public static int cscToMinutes(double hmm) {
		long total = Math.round(Math.abs(hmm) * 100);
		int minutes = (int) (total / 100 * 60 + total % 100);
		return hmm < 0 ? -minutes : minutes;
	}

	/** Minutes (510) to H.MM (8.30); the sign is kept. */
	public static double minutesToCsc(long minutes) {
		long abs = Math.abs(minutes);
		double hmm = (abs / 60 * 100 + abs % 60) / 100d;
		return minutes < 0 ? -hmm : hmm;
	}

	private long minutesSince(CscCalendar other) {
		return Duration.between(other.value, value).toMinutes();
	}

	// ---------------------------------------------------------------- comparisons

	public boolean after(CscCalendar c) {
		return value.isAfter(c.value);
	}

	public boolean afterEquals(CscCalendar c) {
		return !value.isBefore(c.value);
	}

	public boolean before(CscCalendar c) {
		return value.isBefore(c.value);
	}

	public boolean beforeEquals(CscCalendar c) {
		return !value.isAfter(c.value);
	}

	public boolean afterDateTime(CscCalendar c) {
		return after(c);
	}

	public boolean afterEqualsDateTime(CscCalendar c) {
		return afterEquals(c);
	}

	public boolean beforeDateTime(CscCalendar c) {
		return before(c);
	}

	public boolean beforeEqualsDateTime(CscCalendar c) {
		return beforeEquals(c);
	}

	public boolean equalsDateTime(CscCalendar c) {
		return value.equals(c.value);
	}

	/** Date parts only. */
	public boolean afterDate(CscCalendar c) {
		return value.toLocalDate().isAfter(c.value.toLocalDate());
	}

	public boolean afterEqualsDate(CscCalendar c) {
		return !value.toLocalDate().isBefore(c.value.toLocalDate());
	}

	public boolean beforeDate(CscCalendar c) {
		return value.toLocalDate().isBefore(c.value.toLocalDate());
	}

	public boolean beforeEqualsDate(CscCalendar c) {
		return !value.toLocalDate().isAfter(c.value.toLocalDate());
	}

	public boolean equalsDate(CscCalendar c) {
		return value.toLocalDate().equals(c.value.toLocalDate());
	}

	/** from &lt;= this &lt;= to. */
	public boolean isInRange(CscCalendar from, CscCalendar to) {
		return afterEquals(from) && beforeEquals(to);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CscCalendar && value.equals(((CscCalendar) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return getYYYYMMDDHHMMSS();
	}

	// ---------------------------------------------------------------- differences

	/** this - c as H.MM hours (1 h 30 min = 1.30), negative when this is earlier. */
	public float subForHour(CscCalendar c) {
		return (float) minutesToCsc(minutesSince(c));
	}

	/** this - c in decimal hours (1 h 30 min = 1.5). */
	public float subForDecimal(CscCalendar c) {
		return minutesSince(c) / 60f;
	}

	/** Days from c's date to this date (date parts only), negative when this is earlier. */
	public int subForDay(CscCalendar c) {
		return (int) ChronoUnit.DAYS.between(c.value.toLocalDate(), value.toLocalDate());
	}

	/** Days from one date to the other, both counted (the same date gives 1). */
	public int countDay(CscCalendar c) {
		return Math.abs(subForDay(c)) + 1;
	}

	public int countDay(String date) {
		return countDay(new CscCalendar(date));
	}

	/** Milliseconds from date d1 to date d2. */
	public long countTimeAsLong(String d1, String d2) {
		return new CscCalendar(d2).getTimeInMillis() - new CscCalendar(d1).getTimeInMillis();
	}

	/** Whole days in a span of milliseconds, as text. */
	public String longToDay(long millis) {
		return String.valueOf(millis / (24L * 60 * 60 * 1000));
	}

	/** {years, months, days} between this date and c's, whichever is earlier. */
	public int[] getCountDMY(CscCalendar c) {
		LocalDate a = value.toLocalDate();
		LocalDate b = c.value.toLocalDate();
		Period p = a.isAfter(b) ? Period.between(b, a) : Period.between(a, b);
		return new int[] { p.getYears(), p.getMonths(), p.getDays() };
	}

	/** Same as getCountDMY: the age {years, months, days} between the two dates. */
	public int[] getArrayAge(CscCalendar c) {
		return getCountDMY(c);
	}

	/** A new calendar halfway between this and c. */
	public CscCalendar halfhalp(CscCalendar c) {
		return new CscCalendar(value.plus(Duration.between(value, c.value).dividedBy(2)));
	}

	// ---------------------------------------------------------------- in-place arithmetic

	public CscCalendar incDate() {
		return incDate(1);
	}

	public CscCalendar incDate(int days) {
		value = value.plusDays(days);
		return this;
	}

	public CscCalendar decDate() {
		return decDate(1);
	}

	public CscCalendar decDate(int days) {
		value = value.minusDays(days);
		return this;
	}

	public void incMonth(int months) {
		value = value.plusMonths(months);
	}

	public CscCalendar decMonth() {
		return decMonth(1);
	}

	public CscCalendar decMonth(int months) {
		value = value.minusMonths(months);
		return this;
	}

	public CscCalendar incYear(int years) {
		value = value.plusYears(years);
		return this;
	}

	public void decYear(int years) {
		value = value.minusYears(years);
	}

	public void incMinute() {
		value = value.plusMinutes(1);
	}

	public void decMinute() {
		value = value.minusMinutes(1);
	}

	public void decHour() {
		value = value.minusHours(1);
	}

	/** Adds a duration given as H.MM (0.01 = one minute). */
	public void incTime(float hmm) {
		value = value.plusMinutes(cscToMinutes(Double.parseDouble(Float.toString(hmm))));
	}

	/** Subtracts a duration given as H.MM. */
	public void decTime(float hmm) {
		value = value.minusMinutes(cscToMinutes(Double.parseDouble(Float.toString(hmm))));
	}

	// ---------------------------------------------------------------- setters

	/** Sets date and time from a text (see the class comment). */
	public void setCalendar(String text) {
		value = parse(text);
	}

	public void setCscCalendar(String text) {
		value = parse(text);
	}

	public void setDate(String text) {
		value = parse(text);
	}

	public void setTimestamp(String text) {
		value = parse(text);
	}

	public void setTimeInMillis(long millis) {
		value = toLocal(millis);
	}

	/**
	 * Sets the time of day from H.MM (8.30 = 08:30, 24.00 = midnight ending the day); seconds
	 * become 0.
	 */
	public void setCSCTime(float hmm) throws CscException {
		setCSCTime(Double.parseDouble(Float.toString(hmm)));
	}

	public void setCSCTime(double hmm) throws CscException {
		long total = Math.round(hmm * 100);
		int hour = (int) (total / 100);
		int minute = (int) (total % 100);
		if (hmm < 0 || minute > 59 || hour > 24 || (hour == 24 && minute > 0)) {
			throw new CscException("Not a time of day (H.MM): " + hmm);
		}
		value = value.toLocalDate().atStartOfDay().plusMinutes(hour * 60 + minute);
	}

	/** Day of month; values outside the month run into the next or previous one. */
	public void setDate(int day) {
		value = value.withDayOfMonth(1).plusDays(day - 1);
	}

	/** Month 0..11; the day is kept, or the month's last day when it is shorter. */
	public void setMonth(int month) {
		value = value.withMonth(1).plusMonths(month);
	}

	public void setYear(int year) {
		value = value.plusYears(year - value.getYear());
	}

	public void setHour(int hour) {
		value = value.withHour(0).plusHours(hour);
	}

	public void setMinute(int minute) {
		value = value.withMinute(0).plusMinutes(minute);
	}

	public void setSecond(int second) {
		value = value.withSecond(0).withNano(0).plusSeconds(second);
	}

	// ---------------------------------------------------------------- fields

	/** Time of day as H.MM (08:30 = 8.30). */
	public float getCSCTime() {
		return (float) minutesToCsc(value.getHour() * 60 + value.getMinute());
	}

	public int getYear() {
		return value.getYear();
	}

	/** Month 0..11. */
	public int getMonth() {
		return value.getMonthValue() - 1;
	}

	/** Month 1..12. */
	public int getCurrentMonth() {
		return value.getMonthValue();
	}

	public int getDate() {
		return value.getDayOfMonth();
	}

	public int getDayOfMonth() {
		return value.getDayOfMonth();
	}

	public int getDayOfYear() {
		return value.getDayOfYear();
	}

	/** Number of days of this month (28..31). */
	public int getEndDateOfMonth() {
		return value.toLocalDate().lengthOfMonth();
	}

	public int getDayInMonth() {
		return getEndDateOfMonth();
	}

	/** Monday..Friday days in this month. */
	public int getWorkDayInM() {
		LocalDate d = value.toLocalDate().withDayOfMonth(1);
		int days = 0;
		for (int i = 0; i < getEndDateOfMonth(); i++) {
			if (d.plusDays(i).getDayOfWeek().getValue() <= 5) {
				days++;
			}
		}
		return days;
	}

	/** 1 when this date is a Saturday or Sunday, else 0. */
	public int chkStopDate() {
		return getCSCDOW() >= 6 ? 1 : 0;
	}

	/** 1..7 = Monday..Sunday. */
	public int getCSCDOW() {
		return value.getDayOfWeek().getValue();
	}

	/** 1..7 = Monday..Sunday. */
	public int getDOW() {
		return getCSCDOW();
	}

	/** 1..7 = Sunday..Saturday. */
	public int getDayOfWeek() {
		return value.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : value.getDayOfWeek().getValue() + 1;
	}

	public long getTime() {
		return getTimeInMillis();
	}

	public long getTimeInMillis() {
		return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public Timestamp getTimestamp() {
		return Timestamp.valueOf(value);
	}

	// ---------------------------------------------------------------- text forms

	public String getYYYYMMDD() {
		return value.format(YYYYMMDD);
	}

	public String getYYYYMMDDHHMMSS() {
		return value.format(YYYYMMDDHHMMSS);
	}

	public String getYYMMDD() {
		return value.format(YYMMDD);
	}

	public String getDDMMYYYY() {
		return value.format(DDMMYYYY);
	}

	public String getDDMMYYYYHHMMSS() {
		return value.format(DDMMYYYYHHMMSS);
	}

	public String getDDMMYY() {
		return value.format(DDMMYY);
	}

	public String getDDMMYYHHMMSS() {
		return value.format(DDMMYYHHMMSS);
	}

	/** "dd-MM-" and the Thai year. */
	public String getThaiDDMMYYYY() {
		return getDD() + "-" + getMM() + "-" + getThaiYYYY();
	}

	public String getHHMM() {
		return value.format(HHMM);
	}

	public String getHHMMSS() {
		return value.format(HHMMSS);
	}

	public String getHHMMSSFULL() {
		return value.format(HHMMSSFULL);
	}

	public String getDD() {
		return two(value.getDayOfMonth());
	}

	public String getMM() {
		return two(value.getMonthValue());
	}

	public String getEngYYYY() {
		return String.valueOf(getYear());
	}

	public String getEngYY() {
		return two(getYear() % 100);
	}

	public String getThaiYYYY() {
		return String.valueOf(getYear() + 543);
	}

	public String getThaiYY() {
		return two((getYear() + 543) % 100);
	}

	public String getEngLongMonth() {
		return ENG_LONG_MONTH[getMonth()];
	}

	public String getEngShortMonth() {
		return ENG_SHORT_MONTH[getMonth()];
	}

	public String getThaiLongMonth() {
		return THAI_LONG_MONTH[getMonth()];
	}

	public String getThaiShortMonth() {
		return THAI_SHORT_MONTH[getMonth()];
	}

	/** "Mon".."Sun". */
	public String getDOWeng() {
		return ENG_SHORT_DOW[getCSCDOW() - 1];
	}

	/** "MON".."SUN". */
	public String getDOWENG() {
		return getDOWeng().toUpperCase();
	}

	/** Short Thai day name. */
	public String getDOWthi() {
		return THAI_SHORT_DOW[getCSCDOW() - 1];
	}

	public String getDOWTHI() {
		return getDOWthi();
	}

	/** Full Thai day name. */
	public String getLongThiDOW() {
		return THAI_LONG_DOW[getCSCDOW() - 1];
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
