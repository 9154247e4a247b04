/* Stand-in for the calendar fork com.cyvoria.mcalendarview: one calendar day (year, month, day), Serializable so
   lists of days travel in a Bundle. */
package com.cyvoria.mcalendarview;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class CalendarDay implements Serializable, Comparable<CalendarDay> {

    private final int year;
    /**
     * Zero-based, as in Calendar.
     */
    private final int month;
    private final int day;

    /**
     * This constructor is private, and this stub has no from(year, month, day) or today() and
     * keeps getYear, getMonth and getDay package-private. The library's CalendarDay offers all of
     * these publicly.
     */
    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    /**
     * A new Calendar at the start of this day, in the default time zone.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    int getYear() {
        return year;
    }

    int getMonth() {
        return month;
    }

    int getDay() {
        return day;
    }

    @Override
    public int compareTo(CalendarDay other) {
        if (year != other.year) {
            return Integer.compare(year, other.year);
        }
        if (month != other.month) {
            return Integer.compare(month, other.month);
        }
        return Integer.compare(day, other.day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
