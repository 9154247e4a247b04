/* Stand-in for the calendar fork com.cyvoria.mcalendarview: a rule marking days as holidays, which the
   calendar leaves out of its selection. */
package com.cyvoria.mcalendarview;

public interface HolidayRulesListener {
    /**
     * True when the day is a holiday under this rule.
     */
    boolean isSelected(CalendarDay day);
}
