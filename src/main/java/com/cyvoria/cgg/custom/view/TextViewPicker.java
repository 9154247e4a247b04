/*
 * A clickable text field that opens a time picker in one of three modes (date, hours and minutes,
 * or year), chosen by setType and defaulting to year-month-day. On click it parses the current
 * text back into milliseconds to seed the picker. On confirm it formats the picked time with the
 * same mode's pattern, writes it to the text and notifies the optional OnUpdateListener. value and
 * calendarDay change only through their setters, so picking leaves them as they were.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.custom.view.listener.OnUpdateListener;
import com.cyvoria.cgg.custom.view.timepicker.PickerDialogConfig;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.mcalendarview.CalendarDay;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;

public class TextViewPicker extends RelativeLayout {

    private Type type = Type.YEAR_MONTH_DAY;
    TextView textView;
    private CalendarDay calendarDay;
    private String value;
    private Context mContext;
    private OnUpdateListener onUpdateListener;

    public TextViewPicker(Context context) {
        this(context, null);
    }

    public TextViewPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(mContext);
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_text_view_picker, this, true);
        textView = (TextView) view.findViewById(R.id.textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickE();
            }
        });
    }

    void onClickE() {
        // The current time is kept only if the type matches none of the three branches; otherwise
        // it is replaced by the parsed text.
        long currentTime = System.currentTimeMillis();
        if (type == Type.YEAR_MONTH_DAY) {
            currentTime = TimeUtil.string2Long(textView.getText().toString(), "yyyy/MM/dd");
        } else if (type == Type.HOURS_MINS) {
            String time = textView.getText().toString();
            // The date string and the shown time are joined with no separator, matching the
            // pattern yyyy/MM/ddHH:mm, so a text such as 09:30 is read as that time on the date
            // given by getDateNowString.
            currentTime = TimeUtil.string2Long(TimeUtil.getDateNowString() + time, "yyyy/MM/ddHH:mm");
        } else if (type == Type.YEAR) {
            currentTime = TimeUtil.string2Long(textView.getText().toString(), "yyyy");
        }

        TimePickerDialog mDialogAll = PickerDialogConfig.getTimePickerDialogBuilder(mContext, currentTime).setType(type).setCallBack((timePickerView, millSec) -> {
            // Default pattern, replaced below for the three known types; any other type keeps
            // yyyy/MM/dd.
            String text = TimeUtil.getDateString(millSec, "yyyy/MM/dd");

            if (type == Type.HOURS_MINS)
                text = TimeUtil.getDateString(millSec, "HH:mm");
            else if (type == Type.YEAR_MONTH_DAY)
                text = TimeUtil.getDateString(millSec, "yyyy/MM/dd");
            else if (type == Type.YEAR)
                text = TimeUtil.getDateString(millSec, "yyyy");

            textView.setText(text);
            // The listener is optional and receives the same formatted text that was just shown.
            if (onUpdateListener != null) {
                onUpdateListener.onUpdate(text);
            }
        }).build();
        // The cast throws ClassCastException unless the view was built with a FragmentActivity
        // context, since the dialog needs its support fragment manager.
        mDialogAll.show(((FragmentActivity)mContext).getSupportFragmentManager(), "PickerDialogTag");
    }

    public void setValue(String value) {
        this.value = value;
        this.textView.setText(value);
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    public String getValue() {
        return value;
    }

    public CalendarDay getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }

    public void setType(Type type) {
        // The type is read again on each click and inside the picker callback, so a change made
        // while a dialog is open also changes the format of that dialog's result.
        this.type = type;
    }
}
