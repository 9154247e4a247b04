package com.cyvoria.cgg.custom.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Leave application statuses: the status filter offered in the enquiry screens, and the text shown for a
 * status the backend returns; and the enquiry screens' date range check.
 */
public class LeaveUtil {

    /**
     * The codes sent as the status filter; position i of getStatusList names STATUS_CODES[i].
     */
    private static final String[] STATUS_CODES = {"all", "in_progress", "approved", "rejected", "cancelled"};

    private LeaveUtil() {
    }

    public static List<String> getStatusList(Context context) {
        return new ArrayList<>(Arrays.asList(
                context.getString(R.string.all),
                context.getString(R.string.in_progress),
                context.getString(R.string.approved),
                context.getString(R.string.rejected),
                context.getString(R.string.cancelled)));
    }

    /**
     * The filter code at a position of getStatusList; positions outside it give "all".
     */
    public static String getStatusCode(int position) {
        if (position < 0 || position >= STATUS_CODES.length) {
            return STATUS_CODES[0];
        }
        return STATUS_CODES[position];
    }

    /**
     * The text for a leave status; both the base and the past form ("approve", "approved") are accepted. An
     * unknown or null status gives "".
     */
    public static String getStatusDesc(Context context, String status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case "in_progress":
                return context.getString(R.string.in_progress);
            case "approve":
            case "approved":
                return context.getString(R.string.approved);
            case "reject":
            case "rejected":
                return context.getString(R.string.rejected);
            case "cancel":
            case "cancelled":
                return context.getString(R.string.cancelled);
            default:
                return "";
        }
    }

    /**
     * Whether the "yyyy/MM/dd" range of the two pickers may be searched: equal dates pass, a start after the
     * end shakes both pickers and shows a message.
     */
    public static boolean checkDateRange(Fragment fragment, ItemPicker from, ItemPicker to) {
        long startDate = TimeUtil.string2Long(from.getTvValue().getText().toString(), "yyyy/MM/dd");
        long endDate = TimeUtil.string2Long(to.getTvValue().getText().toString(), "yyyy/MM/dd");
        if (startDate > endDate) {
            AnimationUtil.shake(fragment.getContext(), from);
            AnimationUtil.shake(fragment.getContext(), to);
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.start_date_cannot_later_than_end_date));
            return false;
        }
        return true;
    }
}
