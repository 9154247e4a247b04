/*
 * A ListView adapter that recycles convertView and caches its child views in a tag-held
 * ViewHolder. It shows each OutdoorHistoryInfo's date, time, address and note, with the date and
 * time cut out of longer timestamp strings.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;

import java.util.ArrayList;

/**
 * Rows of the outdoor history: date, time, address and the work note of each punch.
 */
public class MyOutHisAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<OutdoorHistoryInfo> mList;

    public MyOutHisAdapter(Context context, ArrayList<OutdoorHistoryInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public OutdoorHistoryInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated and its lookups are cached in the tag. Reused rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.outdoor_his_lv_item, parent, false);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.date);
            holder.time = convertView.findViewById(R.id.time);
            holder.gps = convertView.findViewById(R.id.gps);
            holder.workDetails = convertView.findViewById(R.id.workDetails);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OutdoorHistoryInfo info = getItem(position);
        // Dates and times look like "yyyy-MM-ddTHH:mm:ss..."; shorter values are shown as they are.
        String recordDate = info.getRecordDate() == null ? "" : info.getRecordDate();
        String recordTime = info.getRecordTime() == null ? "" : info.getRecordTime();
        // A value of at least 19 characters keeps indexes 11 to 18, the "HH:mm:ss" part. An
        // 8-character "HH:mm:ss" value is shorter and is shown whole. Dates work the same way with
        // their first 10 characters.
        holder.date.setText(recordDate.length() >= 10 ? recordDate.substring(0, 10) : recordDate);
        holder.time.setText(recordTime.length() >= 19 ? recordTime.substring(11, 19) : recordTime);
        holder.gps.setText(info.getAddress());
        // The address is shown as stored, while the note goes through EmojiUtil.unicodeToUtf8.
        holder.workDetails.setText(EmojiUtil.unicodeToUtf8(info.getWorkDetails()));
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView time;
        TextView gps;
        TextView workDetails;
    }
}
