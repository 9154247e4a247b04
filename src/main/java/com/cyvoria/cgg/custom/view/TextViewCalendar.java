/*
 * A clickable text field that opens a dialog with a calendar and writes the picked date back into
 * its text. calendarDay holds the last picked or set date and seeds the calendar, falling back to
 * today on the first open. value changes only through setValue: picking a date updates the text
 * and calendarDay but not value, so getValue returns what was last passed to setValue.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.mcalendarview.CalendarDay;
import com.cyvoria.mcalendarview.MaterialCalendarView;

import java.util.Calendar;

public class TextViewCalendar extends RelativeLayout {

    private Context mContext;
    TextView textView;
    private CalendarDay calendarDay;
    private String value;

    public TextViewCalendar(Context context) {
        this(context, null);
    }

    public TextViewCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(mContext);
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_text_view_calendar, this, true);
        textView = (TextView) view.findViewById(R.id.textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent();
            }
        });
    }

    public void onClickEvent() {
        if (calendarDay == null) {
            // Set to today only when no date has been picked or set; later opens reuse the stored
            // date.
            calendarDay = CalendarDay.from(Calendar.getInstance());
        }

        View customView = LayoutInflater.from(mContext).inflate(R.layout.view_calendar, null);
        MaterialCalendarView calendarView = (MaterialCalendarView) customView.findViewById(R.id.calendarView);
        // Both selecting and showing the stored date make the calendar open on that day's month
        // with the day marked.
        calendarView.setSelectedDate(calendarDay);
        calendarView.setCurrentDate(calendarDay);
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(customView, false)
                .build();
        dialog.show();
        // The selected flag is not checked, so any date-change callback closes the dialog, stores
        // the date and shows it formatted by TimeUtil.getDateString.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            dialog.dismiss();
            calendarDay = date;
            textView.setText(TimeUtil.getDateString(calendarDay.getCalendar()));
        });
    }


    public void setValue(String value) {
        this.value = value;
        this.textView.setText(value);
    }


    public String getValue() {

        return value;
    }

    public CalendarDay getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        // Only seeds the next dialog; the shown text is not updated.
        this.calendarDay = calendarDay;
    }

}
