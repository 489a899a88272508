/*
 * A scrolling picker that stacks one row per item, with offset blank rows at each end, and is
 * sized to show 2*offset+1 rows with two lines marking the center row. Scroll position maps
 * directly to the selection: item i is centered when scrollY equals i*itemHeight, and
 * onScrollChanged keeps selectedIndex and the highlight color in step. After a touch ends, a
 * polling runnable waits for the scroll to stop and then snaps to the nearest row.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 同时显示 2*offset+1 行, 中间一行(两条分隔线之间)为选中项,
 * 停止滚动后自动对齐到最近的一行
 */
public class WheelView extends ScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#0288CE");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private final LinearLayout itemContainer;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<String>();
    /**
     * Number of blank rows above and below. Set it before setItems(), which builds those rows from
     * the current value.
     */
    private int offset = 1;
    /**
     * Height of one row, taken from measuring the first row. It stays 0 until setItems(), which
     * keeps sizing, snapping and the lines off.
     */
    private int itemHeight;
    private int selectedIndex;

    private final Runnable scrollStopChecker = new Runnable() {
        // A value of -1 marks a fresh poll, so the first check always reschedules once.
        private int lastScrollY = -1;

        @Override
        public void run() {
            // Reschedules every 50ms while scrollY is still changing, which lets a fling run to
            // its end.
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            if (itemHeight > 0) {
                // Snaps to the nearest row boundary, so with itemHeight 60 a scrollY of 130 rounds
                // to 120.
                smoothScrollTo(0, Math.round((float) getScrollY() / itemHeight) * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        addView(itemContainer);
        linePaint.setColor(SELECTED_COLOR);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 选中项上下各显示几行
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes by the caller don't affect the rows.
        items = new ArrayList<String>(list);
        itemContainer.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemContainer.addView(createItemView(""));
        }
        for (String item : items) {
            itemContainer.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemContainer.addView(createItemView(""));
        }
        View first = itemContainer.getChildAt(0);
        // All rows share the same text size, padding and single line, so one row's height stands
        // for all of them.
        first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = first.getMeasuredHeight();
        updateItemColors();
        requestLayout();
    }

    public void setSeletion(final int position) {
        selectedIndex = position;
        updateItemColors();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after layout. The scroll then passes through
                // onScrollChanged, which recomputes the index.
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        // List.get throws IndexOutOfBoundsException when there are no items.
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        return textView;
    }

    private void updateItemColors() {
        // Child i holds item i - offset, so the highlighted child is selectedIndex + offset, which
        // skips the blank rows.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ((TextView) itemContainer.getChildAt(i)).setTextColor(i == selectedIndex + offset ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Forces the height to a whole number of rows, so offset 1 and itemHeight 60 give
            // 180px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0 && !items.isEmpty()) {
            // Finds the row under the center lines. For example, t 130 with itemHeight 60 rounds
            // to 2, and the result is clamped into the item range.
            int index = Math.round((float) t / itemHeight);
            selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
            updateItemColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Removes any pending check first, so only one poll runs at a time.
            removeCallbacks(scrollStopChecker);
            postDelayed(scrollStopChecker, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight > 0) {
            // Adds scrollY because drawing is in content coordinates, which keeps the lines fixed
            // on screen around the center row.
            float top = getScrollY() + offset * itemHeight;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }
}
