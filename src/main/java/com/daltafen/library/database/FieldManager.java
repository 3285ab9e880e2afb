package com.daltafen.library.database;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One field of a record: its layout (name, type, description, properties) and its value, kept as
 * text the way the database stores it (numbers as plain digits such as "8.3", dates as
 * "yyyy-MM-dd"). An unset value reads as "" or 0. What the beans give a field for the screens
 * (width, input component) and the profile and record they give it are not kept: nothing reads
 * them.
 * <p>
 * Two marks tell the record what happened to the value: changed (set since the row was loaded,
 * so an update writes it) and given (set since the record was cleared, so a search uses it).
 */
public class FieldManager {

	private String name;
	private String description;
	private String type;
	private String value;
	private String defaultValue;
	private String validCode = "";
	private boolean working;
	private char usedFor = '1';
	private PropertyField property;
	private boolean changed;
	private boolean given;
	/** Whether the value was read from the database (or stored as read). */
	private boolean loaded;

	public FieldManager(String type, String name, String description) {
		setType(type);
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** A number type ("Integer", "Long", "Float", "Double", "BigDecimal"), "String" or "Date". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null || type.length() == 0 ? "String" : type;
	}

	/** Not kept (see the class comment). */
	public void setWidth(int width) {
	}

	/** True for the number types. */
	private boolean isNumber() {
		String t = type.toLowerCase();
		return t.equals("integer") || t.equals("long") || t.equals("float") || t.equals("double")
				|| t.equals("bigdecimal");
	}

	// ------------------------------------------------------------------ value

	/**
	 * The value as text; never set nor read, "0" for a number field (as a new row stores it) and
	 * "" for any other; set to null or read as SQL NULL, "".
	 */
	public String getString() {
		return value != null ? value : isNumber() && !given && !loaded ? "0" : "";
	}

	/** The stored form of the value (the same text as getString). */
	public String getValue() {
		return getString();
	}

	/** The value, null when unset or set to null. */
	public String getRaw() {
		return value;
	}

	public double getDouble() {
		return toNumber(value);
	}

	public float getFloat() {
		return (float) getDouble();
	}

	public void set(String value) {
		this.value = value;
		changed = true;
		given = true;
	}

	public void set(int value) {
		set(Integer.toString(value));
	}

	public void set(float value) {
		set(numberText(Float.toString(value)));
	}

	public void set(double value) {
		set(numberText(Double.toString(value)));
	}

	/** A date and time: stored as "yyyy-MM-dd", with " HH:mm:ss" when the time is not midnight. */
	public void set(Timestamp value) {
		if (value == null) {
			set((String) null);
			return;
		}
		CscCalendar c = new CscCalendar(value);
		String full = c.getYYYYMMDDHHMMSS();
		set(full.endsWith(" 00:00:00") ? c.getYYYYMMDD() : full);
	}

	/** Sets the value as read from the database: the field is then unchanged. */
	public void setOriginal(String value) {
		this.value = value;
		changed = false;
		loaded = true;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isGiven() {
		return given;
	}

	/** Marks the value as stored (after a load or a write). */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** Forgets the value and both marks. */
	public void clear() {
		value = null;
		changed = false;
		given = false;
		loaded = false;
	}

	/** Sets the value given when the field is reset (setDefault()). */
	public void setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Resets the value to its default: the one given by setDefault(String), else the "initvalue"
	 * property, else "0" for a number field and "" for any other.
	 */
	public void setDefault() {
		String d = defaultValue;
		if (d == null && property != null && property.contains("initvalue")) {
			d = property.get("initvalue");
		}
		if (d == null) {
			d = isNumber() ? "0" : "";
		}
		setOriginal(d);
	}

	// ------------------------------------------------------------------ layout properties

	/** The property set of the field (created empty on first use). */
	public PropertyField getProperty() {
		if (property == null) {
			property = new PropertyField();
		}
		return property;
	}

	/** One property, "" when it is not set. */
	public String getProperty(String name) {
		return property == null ? "" : property.get(name);
	}

	public void setProperty(PropertyField property) {
		this.property = property;
	}

	public void setProperty(String name, String value) {
		getProperty().set(name, value);
	}

	/** The system-code type whose descriptions this field's codes have (e.g. "SWIPETYPE"). */
	public void setValidCode(String validCode) {
		this.validCode = validCode == null ? "" : validCode;
	}

	public String getValidCode() {
		return validCode;
	}

	/** Not kept (see the class comment). */
	public void setComType(String comType) {
	}

	/** Marks the field as in use on the current column set. */
	public void setWorking(boolean working) {
		this.working = working;
	}

	public boolean isWorking() {
		return working;
	}

	/** '1' when the field takes part in the record's work (the default). */
	public char getUsedFor() {
		return usedFor;
	}

	/**
	 * Applies the access properties of the field: a "usedfor" property gives the usage mark
	 * (its first character); without it the field stays in use ('1').
	 */
	public void loadSecurity() {
		String u = getProperty("usedfor");
		usedFor = u.length() > 0 ? u.charAt(0) : '1';
	}

	/** Not kept (see the class comment). */
	public void setUProfile(UProfile up) {
	}

	/** Not kept (see the class comment). */
	public void setRecord(DbRecord record) {
	}

	/** A copy with its own property set. */
	public FieldManager copy() {
		FieldManager f = new FieldManager(type, name, description);
		f.value = value;
		f.defaultValue = defaultValue;
		f.validCode = validCode;
		f.working = working;
		f.usedFor = usedFor;
		f.property = property == null ? null : (PropertyField) property.clone();
		f.changed = changed;
		f.given = given;
		f.loaded = loaded;
		return f;
	}

	/**
	 * A number's text in plain form without trailing zeros: "8.30" and "8.3" give "8.3", "1.0"
	 * gives "1", "1.0E7" gives "10000000". Text that is no number is returned unchanged.
	 */
	public static String numberText(String number) {
		try {
			BigDecimal d = new BigDecimal(number.trim()).stripTrailingZeros();
			if (d.scale() < 0) {
				d = d.setScale(0);
			}
			return d.toPlainString();
		} catch (RuntimeException e) {
			return number;
		}
	}

	/** A number kept as text (commas allowed); 0 for null, "" or text that is no number. */
	public static double toNumber(String text) {
		return MyHashMap.toDouble(text);
	}

	@Override
	public String toString() {
		return name + "=" + getString();
	}
}
