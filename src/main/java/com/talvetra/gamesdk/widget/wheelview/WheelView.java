/*
 * Draws a vertical list of strings around a centre band and scrolls it through offsetY, where item
 * i is centred when offsetY equals i times itemHeight. A drag moves offsetY directly, while a
 * fling hands it to a Scroller whose position computeScroll copies back on each frame. When a drag
 * or fling ends, settle rounds to the nearest item, animates the remaining distance and reports a
 * changed index through selectIndex. setSelected jumps without animation or callback, and
 * setTextSize derives the row height that every offset is measured in.
 */
package com.talvetra.gamesdk.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动，停下后对齐到最近的一项，选中项变化时回调监听。
 * 代码中 setItems/setInitPosition 设置选中项时不回调。
 */
public class WheelView extends View {

    /**
     * Rows that fit in the measured height; onDraw also paints one more row past each edge.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    private int selectedIndex = 0;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float itemHeight;
    /** 第0项在中间时为0，每下移一项增加 itemHeight */
    private float offsetY;

    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * True from the start of a fling until computeScroll sees the Scroller finish, so the fling's
     * UP event does not settle early.
     */
    private boolean flinging = false;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        centerPaint.setColor(0xff313131);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(0xffafafaf);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffd5d5d5);
        linePaint.setStrokeWidth(1);
        // Runs before the Scroller is created, which works because setTextSize never uses it.
        setTextSize(16);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // velocityY is negated because an upward swipe has negative velocity but must
                // raise offsetY, and the end position is limited to 0..maxOffset.
                scroller.fling(0, (int) offsetY, 0, (int) -velocityY, 0, 0, 0, (int) maxOffset());
                invalidate();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Re-clamps the old index against the new list without a listener call: index 7 with a new
        // list of 3 items becomes 2.
        setSelected(selectedIndex);
        requestLayout();
    }

    /**
     * 超出范围的位置取最近的有效项
     */
    public void setInitPosition(int position) {
        setSelected(position);
    }

    /**
     * @param size 文字大小，单位sp
     */
    public void setTextSize(float size) {
        // For example, 16sp at a scale of 1 gives 16px centre text, 13.6px outer text and a 35.2px
        // row.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px * 0.85f);
        itemHeight = px * 2.2f;
        // Re-derives the offset so the selected item stays centred under the new row height.
        offsetY = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void setSelected(int position) {
        // Stops any fling or snap animation, so computeScroll cannot later overwrite the jump.
        scroller.forceFinished(true);
        flinging = false;
        // An empty list gives min(position, -1) = -1, which the max turns into 0.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        offsetY = selectedIndex * itemHeight;
        invalidate();
    }

    private float maxOffset() {
        // With 0 or 1 items the range is 0, so neither a drag nor a fling can move the wheel.
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (String item : items) {
            width = Math.max(width, (int) centerPaint.measureText(item));
        }
        // The extra itemHeight adds side margin beyond the widest text at the centre size.
        width += getPaddingLeft() + getPaddingRight() + (int) itemHeight;
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines bound the centre row and are drawn even when there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        // Only rows near the centre are drawn: half is 3, so with center 4 the loop covers items 1
        // to 7 and skips any outside the list.
        int center = Math.round(offsetY / itemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = center - half; i <= center + half; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            // With itemHeight 35.2 and offsetY 70.4, item 2 lands on centerY and item 3 one row
            // below it.
            float y = centerY + i * itemHeight - offsetY;
            float distance = Math.abs(y - centerY);
            // Only the row within half a row of the centre uses the larger, darker paint.
            Paint paint = distance < itemHeight / 2 ? centerPaint : outerPaint;
            // Fades linearly over 3 rows: one row away gives 255*(1-1/3)=170, two rows give 85,
            // and from three rows the floor of 40 applies.
            int alpha = (int) (255 * Math.max(0f, 1f - distance / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f))));
            paint.setAlpha(Math.max(alpha, 40));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent puts the text's visual middle on y,
            // rather than its baseline.
            canvas.drawText(items.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        // The paints are shared by all rows, so their alpha is reset after the loop.
        centerPaint.setAlpha(255);
        outerPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector handles an event, as it does for a fling, the switch is skipped.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises offsetY: lastY 300 and y 280 add 20, limited to the
                // scroll range.
                offsetY = Math.max(0, Math.min(maxOffset(), offsetY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a fling, computeScroll settles instead, once the Scroller stops.
                if (!flinging) {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            invalidate();
        } else if (flinging) {
            // Cleared before settle, so the short snap animation that settle may start does not
            // lead to another settle when it ends.
            flinging = false;
            settle();
        }
    }

    /**
     * 对齐到最近的一项；已对齐时确定选中项
     */
    private void settle() {
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        int index = Math.max(0, Math.min(Math.round(offsetY / itemHeight), items.size() - 1));
        // Truncated to int to match the Scroller's integer positions: with itemHeight 35.2, index
        // 2 targets 70.
        int target = (int) (index * itemHeight);
        if ((int) offsetY != target) {
            // Animates over 200 ms, but selectIndex below reports the index at once rather than
            // when the snap ends.
            scroller.startScroll(0, (int) offsetY, 0, target - (int) offsetY, 200);
            invalidate();
        }
        selectIndex(index);
    }

    private void selectIndex(int index) {
        // An unchanged index means no callback, so settling on the same item again reports
        // nothing.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }
}
