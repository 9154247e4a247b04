/*
 * Shows a label and a date value in one row. Tapping the row opens a calendar in a dialog; picking
 * a day closes the dialog, stores the day and writes it as text into the value view. The chosen
 * day is kept in calendarDay and seeds the calendar the next time it opens. The label and value
 * fields hold only what their setters were given. A boolean flag that callers can set turns the
 * dialog off.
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

public class ItemDateView extends RelativeLayout{
    TextView tvLabel;
    TextView tvValue;
    RelativeLayout relativeLayout;
    private String label;
    private String value;

    private boolean isClickable = true;

    private CalendarDay calendarDay;

    private Context mContext;

    public ItemDateView(Context context) {
        this(context, null);
    }

    public ItemDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_date_view, this, true);
        tvLabel = findViewById(R.id.tv_date_label);
        tvValue = findViewById(R.id.tv_date_value);
        relativeLayout = findViewById(R.id.rl_date_view);

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickE();
            }
        });
    }

    void onClickE() {
        if(isClickable) {
            // If no day has been set yet, today is used as the calendar's starting selection and
            // is kept in calendarDay.
            if (calendarDay == null) {
                calendarDay = CalendarDay.from(Calendar.getInstance());
            }
            final View view = LayoutInflater.from(mContext).inflate(R.layout.view_calendar, null);
            MaterialCalendarView calendarView = view.findViewById(R.id.calendarView);
            calendarView.setSelectedDate(calendarDay);
            calendarView.setCurrentDate(calendarDay);
            final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                    .customView(view, false)
                    .build();
            materialDialog.show();
            // Any date change closes the dialog at once, so one tap both picks and confirms. The
            // day goes into calendarDay but not into value, so getValue keeps returning the text
            // from the last setValue call.
            calendarView.setOnDateChangedListener((widget, date, selected) -> {
                materialDialog.dismiss();
                calendarDay = date;
                tvValue.setText(TimeUtil.getDateString(date.getCalendar()));
            });
        }
    }

    public void setLabel(String label) {
        this.label = label;
        tvLabel.setText(label);
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
        tvValue.setText(value);
    }

    public String getValue() {
        return value;
    }

    public void setLabelTextColor(int color) {
        tvLabel.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        tvValue.setTextColor(color);
    }

    public CalendarDay getCalendarDay() {
        return calendarDay;
    }

    /**
     * This only stores the day for the next dialog and does not update the shown text. Call
     * setValue as well if the text must match.
     */
    public void setCalendarDay(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }

    /**
     * These methods override View.isClickable and setClickable so that they read and write this
     * field instead of the view's own flag. The field only decides whether onClickE opens the
     * dialog.
     */
    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }
}
