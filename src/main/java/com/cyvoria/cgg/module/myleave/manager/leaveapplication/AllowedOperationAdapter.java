/*
 * Lists approval operation codes, one row per code, each inflated from item_allowed_operation. A
 * row shows the description text and the icon that ApprovalType maps for its code, and all lookups
 * use the context passed to the constructor.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.module.myleave.model.ApprovalType;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class AllowedOperationAdapter extends RecyclerArrayAdapter<String> {

    private Context mContext;

    public AllowedOperationAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Replaces the whole contents: clearing first means a repeated call shows only the new codes
     * and does not append duplicates after the old ones.
     */
    public void setOperationList(List<String> operationList) {
        clear();
        addAll(operationList);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).
                inflate(R.layout.item_allowed_operation, parent, false));
    }

    class ItemHolder extends BaseViewHolder<String> {

        ImageView ivOperation;
        TextView tvOperation;

        public ItemHolder(View itemView) {
            super(itemView);
            ivOperation = (ImageView) itemView.findViewById(R.id.iv_operation);
            tvOperation = (TextView) itemView.findViewById(R.id.tv_operation);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // The label and the icon both come from the same code string, so each row's text and
            // image always match one operation.
            tvOperation.setText(ApprovalType.getApprovalDesc(mContext, data));
            ivOperation.setImageResource(ApprovalType.getApprovalIconId(data));
        }
    }
}
