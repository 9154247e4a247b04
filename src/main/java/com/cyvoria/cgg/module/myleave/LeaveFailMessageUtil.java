/*
 * Maps the message of a failed leave call's HttpResult to text for the user. getLocalizeMessage
 * first handles a missing result or message, then matches the message against the NetConstants
 * codes.
 */
package com.cyvoria.cgg.module.myleave;

import android.content.Context;

import com.cyvoria.cgg.network.HttpResult;
import com.cyvoria.cgg.network.NetConstants;
import com.cyvoria.cgg.staff.R;

/**
 * Turns the message of a failed leave call into text for the user.
 */
public class LeaveFailMessageUtil {

    private LeaveFailMessageUtil() {
    }

    /**
     * Known backend messages get their translated text; any other message is shown as the backend sent it,
     * and a result without a message gives the generic failure text.
     */
    public static String getLocalizeMessage(Context context, HttpResult<?> result) {
        // A null result is treated like a result with no message, so callers may pass null.
        String message = result == null ? null : result.getMessage();
        // An empty message is treated the same as null, so the user never sees a blank string.
        if (message == null || message.isEmpty()) {
            return context.getString(R.string.failure);
        }
        // A string switch compares with equals, so the match is exact and case-sensitive; a
        // message that differs from a constant only in case or spacing goes to default.
        switch (message) {
            case NetConstants.NO_SUCH_EMPLOYMENT:
                return context.getString(R.string.no_such_employment);
            case NetConstants.NO_OPERATION:
                return context.getString(R.string.no_operation);
            case NetConstants.NO_ASSOCIATED_USER:
                return context.getString(R.string.no_associated_user);
            case NetConstants.COMPANY_NOT_FOUND:
                return context.getString(R.string.company_not_found);
            case NetConstants.NO_ACCESS_RIGHT:
                return context.getString(R.string.no_access_right);
            case NetConstants.INVALID_RECORD:
                return context.getString(R.string.invalid_record);
            case NetConstants.INVALID_STATUS:
                return context.getString(R.string.invalid_status);
            case NetConstants.CAN_NOT_CANCEL_OWN_LEAVE:
                return context.getString(R.string.can_not_cancel_own_leave);
            case NetConstants.INVALID_DATE:
                return context.getString(R.string.invalid_date);
            case NetConstants.INVALID_DATE_DETAIL:
                return context.getString(R.string.invalid_date_detail);
            case NetConstants.ALREADY_REJECTED:
                return context.getString(R.string.already_rejected);
            case NetConstants.ALREADY_CANCELLED:
                return context.getString(R.string.already_cancelled);
            // The code carries a TS_ prefix but maps to the resource date_not_allowed.
            case NetConstants.TS_DATE_NOT_ALLOWED:
                return context.getString(R.string.date_not_allowed);
            case NetConstants.INVALID_DATE_RANGE:
                return context.getString(R.string.invalid_date_range);
            case NetConstants.OUT_OF_ALLOWED_DATE_RANGE:
                return context.getString(R.string.out_of_allowed_date_range);
            case NetConstants.LEAVE_NOT_FOUND:
                return context.getString(R.string.leave_not_found);
            // Mapped to the resource named feature_avail_for_ent_user.
            case NetConstants.ENTERPRISE_COMPANY_ONLY:
                return context.getString(R.string.feature_avail_for_ent_user);
            default:
                // Unknown messages pass through untranslated, so new backend codes still show
                // something, in the backend's own words.
                return message;
        }
    }
}
