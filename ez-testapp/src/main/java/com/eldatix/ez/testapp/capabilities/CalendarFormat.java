/*
 * Enumerates calendar formats, each carrying the string returned by getCalendar; Gregorian is the
 * only one.
 */
package com.eldatix.ez.testapp.capabilities;

public enum CalendarFormat {
    GREGORIAN("gregorian");

    private final String calendar;

    CalendarFormat(final String calendar) {
        this.calendar = calendar;
    }

    public String getCalendar() {
        return calendar;
    }
}
