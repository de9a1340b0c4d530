/*
 * Defines four fixed units of time, each pairing a lowercase name with its length in milliseconds,
 * and looks a unit up by that name.
 */
package com.briberia.common.util;

/**
 * A strong-typed type for specifying key timing units; useful in timing constructors and parsing methods.
 * 
 */
public class TimeUnit {

    /* Static variables */    

    public static TimeUnit SECONDS = new TimeUnit("seconds", 1000);
    public static TimeUnit MINUTES = new TimeUnit("minutes", 1000 * 60);
    public static TimeUnit HOURS = new TimeUnit("hours", 1000 * 60 * 60);
    /**
     * 1000 * 60 * 60 * 24 is 86,400,000, which is computed in int arithmetic but lies well within
     * the int range.
     */
    public static TimeUnit DAYS = new TimeUnit("days", 1000 * 60 * 60 * 24);
    
    /**
     * Units run from smallest to largest, and getInstance scans them in that order.
     */
    public static final TimeUnit[] ALL_UNITS = new TimeUnit[4];

    static {
        ALL_UNITS[0] = SECONDS;
        ALL_UNITS[1] = MINUTES;
        ALL_UNITS[2] = HOURS;
        ALL_UNITS[3] = DAYS;
    }

    /* Instance variables */

    final String text;
    private final long millis;

    /* Constructors */
    
    private TimeUnit(String text, long millis) {
        this.text = text;
        this.millis = millis;
    }
    
    /* Methods */
    
    public long getMilliMultiple() {
        return millis;
    }

    public String getText() {
        return text;
    }
    
    @Override
    public String toString() {
        return getText();
    }
    
    /**
     * Compares against each unit's text exactly and case-sensitively, so "Minutes" or null returns
     * null.
     */
    public static TimeUnit getInstance(String text) {
        
        for (int i = 0; i < ALL_UNITS.length; i++) 
            if (ALL_UNITS[i].getText().equals(text))
                return ALL_UNITS[i];
        
        return null;
    }

}
