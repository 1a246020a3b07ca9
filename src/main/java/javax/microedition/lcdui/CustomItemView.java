/*
 * Hosts a MIDP CustomItem in an Android View. It draws the item's label and then its content
 * through the item's own Graphics, and it forwards keys and touches to the item in content
 * coordinates. contentTop fixes where content begins, so drawing, measuring and touch share one
 * origin. On its first draw the view puts itself into item.container, and each draw schedules the
 * next one 100 ms later.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Used to draw the CustomItem.
 * 
 */
class CustomItemView extends View {
    private CustomItem item;

    public CustomItemView(Context context, CustomItem item) {
        super(context);
        this.item = item;
        setMinimumHeight(20);
        setMinimumWidth(100);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // start refresh view
        invalidate();
    }

    public CustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int[] traverseBounds = new int[4];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int gameKeyCode = CanvasView.mapKeyCode(keyCode);
        if (gameKeyCode != 0) {
            long heldTime = event.getEventTime() - event.getDownTime();
            // A press counts as a repeat only when the repeat count is above 1 and less than 20 ms
            // have passed since the key went down; otherwise keyPressed is called.
            if ((heldTime < 20) && (event.getRepeatCount() > 1)) {
                item.keyRepeated(gameKeyCode);
            } else {
                item.keyPressed(gameKeyCode);
            }
            // traverse's result is stored in handled. For a key that maps to 0, nothing is
            // forwarded and the value left by the last traverse is returned, here and in onKeyUp.
            handled = item.traverse(gameKeyCode, getMeasuredWidth(),
                    getMeasuredHeight(), traverseBounds);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int gameKeyCode = CanvasView.mapKeyCode(keyCode);
        if (gameKeyCode != 0) {
            item.keyReleased(gameKeyCode);
        }
        return handled;
    }

    /**
     * The content starts below the label line, 2 px in: paint and the pointer share that origin.
     */
    private int contentTop() {
        // Example: with a 16 px font, content starts at y = 20.
        return item.graphics.getFont().getHeight() + 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is at least the suggested minimum (100 px from the constructor), and height is the
        // label offset plus the content height; the measure specs are not consulted.
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), 2 + item.contentWidth()),
                contentTop() + item.contentHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at (12, 30) with a 16 px font reaches the item as (10, 10).
        int x = (int) event.getX() - 2, y = (int) event.getY() - contentTop();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            item.pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_UP:
            item.pointerReleased(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            item.pointerDragged(x, y);
            break;
        }
        // The return value comes from View's default handling, not a fixed true.
        return super.onTouchEvent(event);
    }

    private boolean attached;
    private boolean handled;
    private Paint borderPaint;

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        item.graphics.setCanvas(canvas);
        item.graphics.setColor(0);
        // draw the label
        item.graphics.drawString(item.label, 2, 0, 0);
        int dy = contentTop();
        // Translating the Android canvas places item.repaint's drawing below the label; restore
        // undoes this before the border is drawn.
        canvas.translate(2, dy);
        item.repaint();
        canvas.restore();
        boolean hasFocus = hasFocus();
        if (hasFocus) {
            // The focus border is drawn in view coordinates, 1 px in from the left.
            canvas.drawRect(1, 0, getMeasuredWidth() - 2,
                    getMeasuredHeight() - 2, borderPaint);
        }
        // On the first draw only, this view replaces everything in item.container. The container's
        // minimum height becomes the label offset plus the item's content height.
        if (!attached) {
            item.container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            item.container.addView(this, params);
            if (hasFocus) {
                requestFocus();
            }
            item.container.setMinimumHeight(dy + item.contentHeight());
            item.container.setMinimumWidth(item.contentWidth());
            attached = true;
        }
        postInvalidateDelayed(100);
    }

}
