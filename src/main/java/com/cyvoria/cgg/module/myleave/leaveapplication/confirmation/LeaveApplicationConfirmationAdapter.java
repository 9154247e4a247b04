/*
 * Lists the date ranges of a leave application, showing each range's start and end date along with
 * edit and delete buttons. Rows are built on the EasyRecyclerView array adapter, whose backing
 * list holds the DateDetail items. Taps on a row and taps on its edit button both go to the
 * optional item-click listener, long presses go to that listener's long-click method, and delete
 * taps go to the delete listener. Callers can set either listener at any time, because the null
 * check runs at click time.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication.confirmation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.custom.view.listener.OnRecyclerViewItemClickListener;
import com.cyvoria.cgg.custom.view.listener.OnRecyclerViewItemDeleteListener;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class LeaveApplicationConfirmationAdapter extends RecyclerArrayAdapter<DateDetail> {
    /**
     * Optional; it receives row taps, row long presses and edit-button taps.
     */
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemDeleteListener onRecyclerViewItemDeleteListener;
    private Context mContext;


    public LeaveApplicationConfirmationAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The library calls this capital-O hook, not RecyclerView's own onCreateViewHolder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_leave_application, parent, false);
        return new ItemHolder(view);
    }

    class ItemHolder extends BaseViewHolder<DateDetail> {
        TextView tvStartDate;
        TextView tvEndDate;
        Button bt_delete;
        Button bt_edit;
        LinearLayout rootView;

        public ItemHolder(View itemView) {
            super(itemView);
            tvStartDate = (TextView) itemView.findViewById(R.id.tv_start_date);
            tvEndDate = (TextView) itemView.findViewById(R.id.tv_end_date);
            bt_delete = (Button) itemView.findViewById(R.id.bt_delete);
            bt_edit = (Button) itemView.findViewById(R.id.bt_edit);
            rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
        }

        @Override
        public void setData(DateDetail dateDetail) {
            super.setData(dateDetail);

            // Listeners are reattached on every bind, and getAdapterPosition is read when the
            // click happens, so the reported position matches where the row sits at that moment.
            rootView.setOnClickListener(v -> {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onRecyclerViewItemClickListener(rootView, getAdapterPosition());
                }
            });

            rootView.setOnLongClickListener(v -> {
                if (onRecyclerViewItemClickListener != null) {
                    return onRecyclerViewItemClickListener.onRecyclerViewItemLongClickListener(rootView, getAdapterPosition());
                }
                // Returning false when there is no listener leaves the long press unconsumed.
                return false;
            });

            // Converts a timestamp with a time-zone offset into a year/month/day form separated by
            // slashes, dropping the time of day.
            String dateStart = TimeUtil.convertTimeString(dateDetail.getStartDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy/MM/dd");
            String dateEnd = TimeUtil.convertTimeString(dateDetail.getEndDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy/MM/dd");
            tvStartDate.setText(dateStart);
            tvEndDate.setText(dateEnd);

            bt_delete.setText(mContext.getString(R.string.delete_leave));
            bt_edit.setText(mContext.getString(R.string.edit_leave));

            bt_delete.setOnClickListener(v -> {
                if (onRecyclerViewItemDeleteListener != null) {
                    onRecyclerViewItemDeleteListener.onItemDelete(getAdapterPosition());
                }
            });

            // The edit tap reports rootView instead of the button, so the listener receives the
            // same view as it does for a plain row tap.
            bt_edit.setOnClickListener(v -> {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onRecyclerViewItemClickListener(rootView, getAdapterPosition());
                }
            });
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemDeleteListener(OnRecyclerViewItemDeleteListener onRecyclerViewItemDeleteListener) {
        this.onRecyclerViewItemDeleteListener = onRecyclerViewItemDeleteListener;
    }

    /**
     * Gives back the adapter's backing list itself, so any change made through it reaches the
     * screen only after a notify call.
     */
    public List<DateDetail> getDatas() {
        return mObjects;
    }
}
