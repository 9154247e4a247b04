/*
 * Binds a list of Company records to rows, decoding each logo string through
 * ToolUtil.stringToBitmap, and marks the row that matches the selected company by swapping two
 * mark images. Taps on the whole row and on the unselected mark go to two separate listeners, each
 * given the row's current adapter position. The selection is read only while binding, so a caller
 * that changes it must notify the adapter before the marks repaint.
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
 * The user's companies (item_employer rows), with a tick on the selected one. A row tap reports
 * an item click; the choose mark of an unselected row reports a child click.
 */
public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(CompanyAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(CompanyAdapter adapter, View view, int position);
    }

    private final Context context;
    private final List<Company> data;
    /**
     * May be null, and then no row is ticked.
     */
    private Company selectedCompany;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public CompanyAdapter(Context context, List<Company> data, Company selectedCompany) {
        this.context = context;
        // The list is kept as given, and getData returns this same list, so the caller and the
        // adapter share one list.
        this.data = data;
        this.selectedCompany = selectedCompany;
    }

    public List<Company> getData() {
        return data;
    }

    /**
     * Only stores the new selection and issues no notify. Until the caller notifies, the old tick
     * stays on screen.
     */
    public void setSelectedCompany(Company selectedCompany) {
        this.selectedCompany = selectedCompany;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_employer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Company company = data.get(position);
        holder.name.setText(company.getCompanyName());
        holder.head.setImageBitmap(ToolUtil.stringToBitmap(company.getEncodedLogo(), context, R.drawable.no_company_picture));
        // Selected only when both the employment id and the company id match.
        boolean selected = selectedCompany != null && selectedCompany.getId() == company.getId()
                && selectedCompany.getCompanyId() == company.getCompanyId();
        holder.ivChoose.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.ivUnChoose.setVisibility(selected ? View.GONE : View.VISIBLE);
        // The position is read when the tap happens, not captured at bind time, because rows may
        // have moved since binding. It is RecyclerView.NO_POSITION (-1) for a row that has left
        // the adapter.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        // Only ivUnChoose gets this listener, and that image is GONE on the selected row. The
        // child click therefore fires only for companies that are not currently selected.
        holder.ivUnChoose.setOnClickListener(v -> {
            if (onItemChildClickListener != null) {
                onItemChildClickListener.onItemChildClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final ImageView ivChoose;
        final ImageView ivUnChoose;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            name = itemView.findViewById(R.id.name);
            ivChoose = itemView.findViewById(R.id.iv_Choose);
            ivUnChoose = itemView.findViewById(R.id.iv_unChoose);
        }
    }
}
