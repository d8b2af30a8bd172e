/*
 * A ViewGroup that shows one attribute's options as tappable chips wrapped into rows.
 * setJSONObject rebuilds the chips from the JSON, and onClick leaves one chip selected and reports
 * it. onMeasure and onLayout share flow(), which walks the children left to right and starts a new
 * row when the next chip would pass the right padding. Item margins must be set before
 * setJSONObject, because they are copied into each chip's layout params when the chip is created.
 */
package cn.norrador.app.publish.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrador.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options of one attribute as text chips flowing in rows. setJSONObject makes one TextView per
 * entry of "values" (text "text", else "value"; the entry is its tag; "checked" ones start
 * selected). A tap selects that option alone and tells the TextSelectListener.
 */
public class SelectTextViewLayout extends ViewGroup implements View.OnClickListener {

    private TextSelectListener textSelectListener;
    private SizeChangedListener sizeChangedListener;
    /**
     * Margins for each chip made by the next setJSONObject call. They are zero until set.
     */
    private int itemLeft, itemTop, itemRight, itemBottom;

    public interface TextSelectListener {
        void onSelected(TextView view, int width) throws JSONException;
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h);
    }

    public SelectTextViewLayout(Context context) {
        super(context);
    }

    public void setTextViewListener(TextSelectListener textSelectListener) {
        this.textSelectListener = textSelectListener;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public void setItemMargins(int left, int top, int right, int bottom) {
        itemLeft = left;
        itemTop = top;
        itemRight = right;
        itemBottom = bottom;
    }

    public void setJSONObject(JSONObject json) throws JSONException {
        removeAllViews();
        JSONArray values = json.getJSONArray("values");
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            TextView item = new TextView(getContext());
            // The label is "text" when present, otherwise "value". getString is evaluated first as
            // the fallback argument, so a missing "value" throws even when "text" exists.
            item.setText(value.optString("text", value.getString("value")));
            // The tag keeps the whole option object, so a listener can read its name and value.
            item.setTag(value);
            item.setTextSize(14);
            item.setPadding(30, 12, 30, 12);
            item.setBackgroundResource(R.drawable.h4_select_item_bg);
            item.setOnClickListener(this);
            // Several options may start checked; only a tap brings the selection down to one.
            setChecked(item, value.getBoolean("checked"));
            // RelativeLayout.LayoutParams extends MarginLayoutParams, which flow() casts to. Plain
            // ViewGroup.LayoutParams would fail that cast.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(itemLeft, itemTop, itemRight, itemBottom);
            addView(item, params);
        }
    }

    private void setChecked(TextView item, boolean checked) {
        item.setSelected(checked);
        item.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.white : R.color.text_weak_black));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            // Selects the tapped chip and clears every other one, so after any tap exactly that
            // chip is selected.
            setChecked((TextView) getChildAt(i), getChildAt(i) == v);
        }
        if (textSelectListener != null) {
            try {
                // The listener gets the chip and its current width. A JSONException it throws is
                // caught and printed, and the new selection still shows.
                textSelectListener.onSelected((TextView) v, v.getWidth());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured up to the full width with unbounded height, so a chip wider than
        // the row is capped at that width.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        // The width is taken as given. The height is what flow needs for the rows, limited by the
        // parent's spec through resolveSize.
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same row-walking as measurement, but using the laid-out width and placing each child
        // relative to this view.
        flow(r - l, true);
    }

    /** Places the children in rows within width (when layout is true); returns the height used. */
    private int flow(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps only when the row already holds a chip, so a chip too wide for any row still
            // gets a row of its own. Example: width 600, padding 20 on each side, chips 250 wide
            // with margins: x goes 20, then 270, and the third chip wraps because 520 + 250 > 580.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin,
                        x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            // The row height is the tallest chip plus its margins. It is added to y when the row
            // ends.
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row's height and the bottom padding are counted. With no children the result is
        // just the vertical padding.
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            // Reports the new size to the listener, if one is set, after the view's own handling.
            sizeChangedListener.onSizeChanged(w, h);
        }
    }
}
