/*
 * Shows a list of companies as logo-and-name rows and reports a row tap, with its current adapter
 * position, to one optional listener. Unlike the company list adapter it keeps no selection.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.List;

/**
 * Companies offered in the "choose company" dialog (item_pop_company rows: logo and name).
 */
public class CompanyPopAdapter extends RecyclerView.Adapter<CompanyPopAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(CompanyPopAdapter adapter, View view, int position);
    }

    private final Context context;
    /**
     * Stored as passed in, with no setter to replace it. To show new content, either change this
     * list and notify, or build a new adapter.
     */
    private final List<Company> companies;
    private OnItemClickListener onItemClickListener;

    public CompanyPopAdapter(Context context, List<Company> companies) {
        this.context = context;
        this.companies = companies;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pop_company, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Company company = companies.get(position);
        holder.tvCompanyName.setText(company.getCompanyName());
        holder.ivLogo.setImageBitmap(ToolUtil.stringToBitmap(company.getEncodedLogo(), context, R.drawable.no_company_picture));
        // The listener field is read at tap time, not at bind time, so a listener set after the
        // rows were bound still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return companies == null ? 0 : companies.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivLogo;
        final TextView tvCompanyName;

        ViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvCompanyName = itemView.findViewById(R.id.tv_companyName);
        }
    }
}
