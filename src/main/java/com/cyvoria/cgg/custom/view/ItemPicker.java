/*
 * Shows a label and a date or time value in one row. Tapping the row opens a wheel-style
 * TimePickerDialog whose mode comes from type. The dialog starts at the time parsed from the
 * current value text. The chosen time is formatted back to text with the pattern for that mode,
 * written into the value view and passed to an optional OnUpdateListener. The displayed text is
 * the only state the picker reads; calendarDay is just stored and returned for callers.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.custom.view.listener.OnUpdateListener;
import com.cyvoria.cgg.custom.view.timepicker.PickerDialogConfig;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.mcalendarview.CalendarDay;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;

public class ItemPicker extends RelativeLayout
{
    TextView tvLabel;
    TextView tvValue;
    RelativeLayout relativeLayout;

    /**
     * This sets both the picker mode and the pattern used to parse and format the value:
     * yyyy/MM/dd, HH:mm or yyyy.
     */
    private Type type = Type.YEAR_MONTH_DAY;

    private CalendarDay calendarDay;

    private OnUpdateListener onUpdateListener;

    private boolean clickable = true;
    private Context mContext;


    public ItemPicker(Context context)
    {
        this(context, null);
    }

    public ItemPicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ItemPicker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.item_picker, this, true);
        tvLabel = (TextView) findViewById(R.id.tv_date_label);
        tvValue = (TextView) findViewById(R.id.tv_date_value);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_date_view);

        relativeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickE();
            }
        });
    }


    void onClickE()
    {
        if(!clickable){
            return;
        }
        // The current time is the starting point for any type other than the three handled below.
        long now = System.currentTimeMillis();
        if(type == Type.YEAR_MONTH_DAY){
            now = TimeUtil.string2Long(tvValue.getText().toString(), "yyyy/MM/dd");
        }
        else if(type == Type.HOURS_MINS){
            // A time-only value is parsed by putting today's date string in front of it. For
            // example, 08:30 becomes that date followed by 08:30 and is read with the combined
            // pattern. The date string must therefore have the yyyy/MM/dd form.
            String date = TimeUtil.getDateNowString();
            String timeStr = tvValue.getText().toString();
            now = TimeUtil.string2Long(date + timeStr, "yyyy/MM/ddHH:mm");
        }else if(type == Type.YEAR){
            now = TimeUtil.string2Long(tvValue.getText().toString(), "yyyy");
        }
        TimePickerDialog timePicker = PickerDialogConfig.getTimePickerDialogBuilder(mContext, now)
                .setType(type)
                .setCallBack((timePickerView, timeInMillis) ->
                {
                    // yyyy/MM/dd is the fallback text for types not matched below. The
                    // YEAR_MONTH_DAY branch repeats it, and the other two branches replace it.
                    String result = TimeUtil.getDateString(timeInMillis, "yyyy/MM/dd");
                    if(type == Type.HOURS_MINS){
                        result = TimeUtil.getDateString(timeInMillis, "HH:mm");
                    }else if(type == Type.YEAR_MONTH_DAY){
                        result = TimeUtil.getDateString(timeInMillis, "yyyy/MM/dd");
                    }else if(type == Type.YEAR){
                        result = TimeUtil.getDateString(timeInMillis, "yyyy");
                    }
                    tvValue.setText(result);
                    if(null != onUpdateListener){
                        onUpdateListener.onUpdate(result);
                    }
                })
                .build();
        // mContext must be a FragmentActivity, because its support fragment manager hosts the
        // dialog. Any other context makes this cast throw ClassCastException.
        timePicker.show(((FragmentActivity)mContext).getSupportFragmentManager(), "PickerDialogTag");

    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener)
    {
        this.onUpdateListener = onUpdateListener;
    }

    public CalendarDay getCalendarDay()
    {
        return calendarDay;
    }

    public void setCalendarDay(CalendarDay calendarDay)
    {
        this.calendarDay = calendarDay;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public TextView getTvLabel()
    {
        return tvLabel;
    }

    public TextView getTvValue()
    {
        return tvValue;
    }

    /**
     * This overrides View.setClickable without calling it, so the view's own flag is not touched.
     * The field only decides whether onClickE runs; the value text turns gray_300 when it is off
     * and gray_dark when it is on.
     */
    public void setClickable(boolean clickable)
    {
        this.clickable = clickable;
        if(!clickable){
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.gray_300));
        }else{
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
        }
    }
}
