package com.briberia.common.util;

/**
 * Units of time which can be known by text.
 * 
 */
public class TimeUnit {
	public static TimeUnit SECONDS = new TimeUnit("seconds", 1000);
	public static TimeUnit MINUTES = new TimeUnit("minutes", 60000);
	public static TimeUnit HOURS = new TimeUnit("hours",  3600000);
	/**
	 * 24 hours × 3600000 = 86400000 milliseconds.
	 */
	public static TimeUnit DAYS = new TimeUnit("days", 86400000);

	/**
	 * Must stay below the unit fields, because static initializers run in textual order and an
	 * earlier declaration would fill this array with nulls.
	 */
	public static final TimeUnit[] ALL_UNITS = new TimeUnit[] { SECONDS, MINUTES, HOURS, DAYS };

	final String text;
	private final long millis;
	
	private TimeUnit(String text, long millis) {
		this.text = text;
		this.millis = millis;
	}
	
	/**
	 * The number of milliseconds per 'unit of time'. For example, the MINUTES unit will return 60000.
	 */
	public long getMilliMultiple() {
		return millis;
	}
	
	/**
	 * A text that represents the name of this time unit.
	 */
	public String getText() {
		return text;
	}
	
	public String toString() {
		return getText();
	}
	
	/**
	 * Return a time unit which matches the given string.
	 * @param text The text that identifies the time unit (Currently one of 'seconds', 'minutes', 'hours' or 'days').
	 * @return The time unit, or null if nothing matches.
	 */
	public static TimeUnit getInstance(final String text) {
		// Matching is exact and case-sensitive, so "Minutes" matches nothing; a null text also
		// returns null.
		for (int i=0; i < ALL_UNITS.length; i++) {
			if (ALL_UNITS[i].getText().equals(text)) {
				return ALL_UNITS[i];
			}
		}
		return null;
	}
}
