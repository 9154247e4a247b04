package com.cyvoria.cgg.custom.view.expandabletextview;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;

/**
 * Text that shows its first lines with an arrow when it is longer; doExpandClick shows it whole or folds it
 * back.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 2;

    private TextView contentView;
    private ImageView expandView;
    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_expandable_text_view, this, true);
        contentView = findViewById(R.id.contentView);
        expandView = findViewById(R.id.expandView);
        contentView.setMaxLines(COLLAPSED_LINES);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        expandView.setVisibility(GONE);
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Shows new text folded; the arrow appears once the text is laid out and turns out longer than the folded
     * lines.
     */
    public void setContent(String content) {
        expanded = false;
        contentView.setMaxLines(COLLAPSED_LINES);
        expandView.setRotation(0);
        contentView.setText(content);
        contentView.post(() -> expandView.setVisibility(isExpandable() ? VISIBLE : GONE));
    }

    private boolean isExpandable() {
        Layout layout = contentView.getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > COLLAPSED_LINES || layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * Toggles between the whole text and the folded lines. Short text that fits is left as it is.
     */
    public void doExpandClick() {
        if (!expanded && !isExpandable()) {
            return;
        }
        expanded = !expanded;
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        expandView.setRotation(expanded ? 180 : 0);
    }
}
