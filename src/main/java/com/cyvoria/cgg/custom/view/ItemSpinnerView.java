/*
 * Pairs a label with an AppCompatSpinner. setDatas fills the spinner through an ArrayAdapter,
 * using spinner_item for the closed row and spinner_dropdown_item for the open list. Each
 * selection the spinner reports is forwarded as a position to the single listener, whether it
 * comes from the user, from setSelection or from the first layout.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.staff.R;

import java.util.List;

/**
 * Label plus drop-down row inflated from layout_item_spinner. Picks are reported by position through
 * OnSpinnerUpdateListener.
 */
public class ItemSpinnerView extends RelativeLayout {
    /**
     * These fields are package-visible, and getTvLabel and getSpinner hand the same views to
     * callers that change the label or the spinner directly.
     */
    AppCompatTextView tv_label;
    AppCompatSpinner spinner;
    RelativeLayout layout;

    /**
     * Only one listener is kept; while it is null, selections are dropped.
     */
    private OnSpinnerUpdateListener onSpinnerUpdateListener;

    public interface OnSpinnerUpdateListener {
        void onSpinnerUpdate(int position);
    }

    public ItemSpinnerView(Context context) {
        this(context, null);
    }

    public ItemSpinnerView(Context context, AttributeSet attrs) {
        // Every constructor ends in initView, so the row is inflated and wired whether it is built
        // in code or from XML.
        this(context, attrs, 0);
    }

    public ItemSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_spinner, this, true);
        tv_label = findViewById(R.id.tv_label);
        spinner = findViewById(R.id.spinner);
        layout = findViewById(R.id.layout);
        // The spinner also reports the item it shows after its first layout, so a listener set before
        // then learns the starting position.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before a listener is set are lost, not queued.
                if (null != onSpinnerUpdateListener) {
                    onSpinnerUpdateListener.onSpinnerUpdate(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces the entries; the spinner starts again at the first one.
     */
    public void setDatas(List<String> datas) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, datas);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setSelection(int position, boolean animate) {
        // Goes through the spinner, so the listener hears of the new position just as it does for
        // a user pick.
        spinner.setSelection(position, animate);
    }

    public void setOnSpinnerUpdateListener(OnSpinnerUpdateListener onSpinnerUpdateListener) {
        // Replaces any earlier listener; passing null stops the reports.
        this.onSpinnerUpdateListener = onSpinnerUpdateListener;
    }

    public AppCompatTextView getTvLabel() {
        return tv_label;
    }

    public AppCompatSpinner getSpinner() {
        return spinner;
    }
}
