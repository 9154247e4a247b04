/* Stand-in for the calendar fork com.cyvoria.mcalendarview (of prolificinteractive material-calendarview): a
   month view built from plain views - a title bar with month arrows, weekday names and a grid of day cells -
   with single, multiple and range selection, a read-only mode, navigation limited to the selected months, and
   holidays (days matched by a HolidayRulesListener) greyed out and left out of the selection. */
package com.cyvoria.mcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class MaterialCalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }

    private static final int SELECTION_MODE_SINGLE = 1;
    private static final int SELECTION_MODE_MULTIPLE = 2;
    private static final int SELECTION_MODE_RANGE = 3;
    private static final int WEEKS = 6;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int HOLIDAY_COLOR = 0xFFBDBDBD;

    private final TreeSet<CalendarDay> selectedDays = new TreeSet<>();
    private final List<HolidayRulesListener> holidayRules = new ArrayList<>();
    private final TextView[] cells = new TextView[WEEKS * 7];
    private final TextView titleView;

    /**
     * First day of the month on show.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private int selectionMode = SELECTION_MODE_SINGLE;
    private boolean readOnly;
    private boolean limitDates;
    /**
     * In range mode, the first tapped end of a range waiting for its second end.
     */
    private CalendarDay rangeStart;

    private OnDateSelectedListener onDateSelectedListener;
    private OnTitleChangedListener onTitleChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = dp(40);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = newText("\u2039", 24);
        TextView next = newText("\u203A", 24);
        titleView = newText("", 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // In this stub only these two arrow cells change the month. The library's view also pages
        // between months by swiping.
        previous.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous, new LayoutParams(cellHeight, cellHeight));
        header.addView(titleView, new LayoutParams(0, cellHeight, 1));
        header.addView(next, new LayoutParams(cellHeight, cellHeight));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar weekday = Calendar.getInstance();
        weekday.set(Calendar.DAY_OF_WEEK, weekday.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            TextView name = newText(weekdayFormat.format(weekday.getTime()), 12);
            name.setTextColor(Color.GRAY);
            weekdays.addView(name, new LayoutParams(0, dp(28), 1));
            weekday.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = newText("", 14);
                LayoutParams params = new LayoutParams(0, cellHeight, 1);
                params.setMargins(dp(2), dp(2), dp(2), dp(2));
                row.addView(cell, params);
                cells[week * 7 + i] = cell;
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        setMonth(CalendarDay.from(Calendar.getInstance()));
    }

    private TextView newText(String text, int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(sizeSp);
        textView.setText(text);
        return textView;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Here the mode constants are private, and any mode other than 2 or 3 falls into the
     * single-selection branch of onDayClick. In the library the constants are public, and mode 0
     * (none) turns selection by tapping off.
     */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        rangeStart = null;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * When true and days are selected, the month arrows stop at the first and the last selected month.
     */
    public void setLimitDates(boolean limitDates) {
        this.limitDates = limitDates;
    }

    public void setCurrentDate(CalendarDay day) {
        setMonth(day);
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDays.clear();
        if (day != null) {
            selectedDays.add(day);
        }
        refresh();
    }

    public void setSelectedDateList(List<CalendarDay> days) {
        selectedDays.clear();
        if (days != null) {
            selectedDays.addAll(days);
        }
        refresh();
    }

    /**
     * Replaces the selection with every day from one end to the other, both included.
     */
    public void selectRange(CalendarDay first, CalendarDay last) {
        selectedDays.clear();
        addRange(first, last);
        refresh();
    }

    private void addRange(CalendarDay first, CalendarDay last) {
        CalendarDay from = first.compareTo(last) <= 0 ? first : last;
        CalendarDay to = from == first ? last : first;
        Calendar cursor = from.getCalendar();
        CalendarDay day = from;
        while (day.compareTo(to) <= 0) {
            selectedDays.add(day);
            cursor.add(Calendar.DAY_OF_MONTH, 1);
            day = CalendarDay.from(cursor);
        }
    }

    /**
     * The selected days in date order, holidays left out. The list is an ArrayList, so it is Serializable.
     */
    public List<CalendarDay> getSelectedDates() {
        ArrayList<CalendarDay> days = new ArrayList<>();
        for (CalendarDay day : selectedDays) {
            if (!isHoliday(day)) {
                days.add(day);
            }
        }
        return days;
    }

    public void addHolidayRulesListener(HolidayRulesListener listener) {
        if (!holidayRules.contains(listener)) {
            holidayRules.add(listener);
        }
        refresh();
    }

    public void removeHolidayRulesListener(HolidayRulesListener listener) {
        holidayRules.remove(listener);
        refresh();
    }

    /**
     * Hides the month name; the arrows stay. The title is still reported through the title listener.
     */
    public void hideTitle() {
        titleView.setVisibility(INVISIBLE);
    }

    public String getTitle() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime());
    }

    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        onTitleChangedListener = listener;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    private boolean isHoliday(CalendarDay day) {
        for (HolidayRulesListener rule : holidayRules) {
            if (rule.isSelected(day)) {
                return true;
            }
        }
        return false;
    }

    private void moveMonth(int months) {
        Calendar target = (Calendar) shownMonth.clone();
        target.add(Calendar.MONTH, months);
        CalendarDay targetMonth = CalendarDay.from(target);
        if (limitDates && !selectedDays.isEmpty()) {
            CalendarDay first = selectedDays.first();
            CalendarDay last = selectedDays.last();
            if (monthIndex(targetMonth) < monthIndex(first) || monthIndex(targetMonth) > monthIndex(last)) {
                return;
            }
        }
        setMonth(targetMonth);
    }

    private static int monthIndex(CalendarDay day) {
        return day.getYear() * 12 + day.getMonth();
    }

    private void setMonth(CalendarDay day) {
        shownMonth.clear();
        shownMonth.set(day.getYear(), day.getMonth(), 1);
        titleView.setText(getTitle());
        refresh();
        if (onTitleChangedListener != null) {
            onTitleChangedListener.onTitleChanged(getTitle());
        }
    }

    private void refresh() {
        Calendar cursor = (Calendar) shownMonth.clone();
        int offset = (cursor.get(Calendar.DAY_OF_WEEK) - cursor.getFirstDayOfWeek() + 7) % 7;
        cursor.add(Calendar.DAY_OF_MONTH, -offset);
        CalendarDay today = CalendarDay.from(Calendar.getInstance());
        for (TextView cell : cells) {
            final CalendarDay day = CalendarDay.from(cursor);
            cursor.add(Calendar.DAY_OF_MONTH, 1);
            if (day.getMonth() != shownMonth.get(Calendar.MONTH)) {
                cell.setText("");
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            cell.setText(String.valueOf(day.getDay()));
            cell.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            boolean holiday = isHoliday(day);
            if (holiday) {
                cell.setBackground(null);
                cell.setTextColor(HOLIDAY_COLOR);
                cell.setPaintFlags(cell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                cell.setPaintFlags(cell.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                if (selectedDays.contains(day)) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(SELECTED_COLOR);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setBackground(null);
                    cell.setTextColor(Color.DKGRAY);
                }
            }
            cell.setOnClickListener(v -> onDayClick(day));
        }
    }

    private void onDayClick(CalendarDay day) {
        if (readOnly || isHoliday(day)) {
            return;
        }
        boolean selected = true;
        if (selectionMode == SELECTION_MODE_MULTIPLE) {
            if (selectedDays.contains(day)) {
                selectedDays.remove(day);
                selected = false;
            } else {
                selectedDays.add(day);
            }
        } else if (selectionMode == SELECTION_MODE_RANGE && rangeStart != null) {
            selectedDays.clear();
            addRange(rangeStart, day);
            rangeStart = null;
        } else {
            selectedDays.clear();
            selectedDays.add(day);
            if (selectionMode == SELECTION_MODE_RANGE) {
                rangeStart = day;
            }
        }
        refresh();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(this, day, selected);
        }
    }
}
