/*
 * Draws a list of strings as a vertical wheel and lets the user drag it to pick one. The item at
 * selectedIndex is drawn at the centre, shifted by offset, with its neighbours stacked above and
 * below and shrinking and fading with distance. Dragging adds to offset. When offset passes half a
 * line, the list rotates by one so a new item sits at selectedIndex, and offset jumps back a line.
 * On release a Timer posts ticks to handler, which walks offset back to zero and then reports the
 * centred item.
 */
package com.valsalix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    private Paint paint;
    private int width;
    private int height;
    private List<String> items;
    private float maxTextSize = 27;
    private float minTextSize = 7;
    private float maxAlpha = 255;
    private float minAlpha = 100;
    /**
     * Pixel shift of the whole wheel, positive downward; dragging keeps it within about half a
     * line of zero.
     */
    private float offset = 0;
    private boolean ready = false;
    private OnSelectListener listener;
    private int selectedIndex;
    private Timer timer;
    private MessageTask scrollTask;

    // Eases the scroll offset back to zero, then reports the selection
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Under 2 pixels it snaps to zero: 7 goes to 5, 3, 1, then 0. Reporting needs a live
            // scrollTask, so a tick queued before a touch-down cancelled the task reports nothing.
            if (Math.abs(offset) < 2) {
                offset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            } else {
                // offset / |offset| is its sign, so this steps 2 pixels toward zero from either
                // side.
                offset = offset - (offset / Math.abs(offset)) * 2;
            }
            invalidate();
        }
    };

    public PickerView(final Context context) {
        super(context);
        init();
    }

    public PickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 1 - (val / max)^2, clamped at 0
    private float falloff(final float max, final float val) {
        // With height 200 the max is 50: a distance of 25 gives 0.75, and 50 or more gives 0.
        float visibility = (float) (1 - Math.pow((val / max), 2));
        if (visibility < 0)
            visibility = 0;
        return visibility;
    }

    private void notifySelect() {
        if (listener != null)
            listener.onSelect(items.get(selectedIndex));
    }

    private void drawSelected(final Canvas canvas) {
        final float scale = falloff(height / 4f, offset);
        final float textSize = minTextSize + (maxTextSize - minTextSize)
                * scale;
        paint.setTextSize(textSize);
        paint.setColor(Color.rgb(127, 127, 127));
        final float alpha = minAlpha + (maxAlpha - minAlpha) * scale;
        paint.setAlpha((int) alpha);
        final float x = (float) (width / 2.0);
        final float y = (float) (height / 2.0 + offset);
        final Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // top is negative and bottom positive, so subtracting their mean puts the middle of the
        // glyph box on y, not the baseline.
        final float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawNeighbor(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawNeighbor(canvas, i, 1);
        }
    }

    private void drawNeighbor(final Canvas canvas, final int n, final int dir) {
        // Distance of the n-th neighbour from the centre: n lines of 2.3 × minTextSize, moved by
        // offset. With height 200 (a line of 46) the first neighbour at rest has yo 46, scale 1 -
        // (46/50)^2 ≈ 0.15, and text about 23 px.
        final float yo = 2.3f * minTextSize * n + dir
                * offset;
        final float scale = falloff(height / 4f, yo);
        final float textSize = minTextSize + (maxTextSize - minTextSize)
                * scale;
        paint.setTextSize(textSize);
        final float alpha = minAlpha + (maxAlpha - minAlpha) * scale;
        paint.setAlpha((int) alpha);
        final float y = (float) (dir * yo + height / 2.0);
        final Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        final float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + n * dir), (float) (width / 2.0), baseline, paint);
    }

    private void onTouchDown(final MotionEvent e) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = e.getY();
    }

    private void rotateForward() {
        // Moving the first item to the end shifts every item down one index, so the item after the
        // centre becomes centred.
        final String item = items.get(0);
        items.remove(0);
        items.add(item);
    }

    private void rotateBackward() {
        final String item = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, item);
    }

    private void onTouchMove(final MotionEvent e) {
        // With a line of 46, an offset of 25 passes 23: the list rotates back and offset becomes
        // -21, exactly where the item above the centre already was, so the drawing does not jump.
        offset += e.getY() - lastTouchY;
        final float lineHeight = minTextSize * 2.3f;
        if (offset > lineHeight / 2) {
            rotateBackward();
            offset -= lineHeight;
        } else if (offset < -lineHeight / 2) {
            rotateForward();
            offset+= lineHeight;
        }
        lastTouchY = e.getY();
        invalidate();
    }

    private float lastTouchY;

    private void onTouchUp(final MotionEvent e) {
        // A release with no travel starts no settle task, so nothing is reported.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            // Runs at once and then every 10 ms; the task only posts to handler, so offset is
            // changed on the handler's thread, not the Timer's.
            scrollTask = new MessageTask(handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<>();
        items.add("a");

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawSelected(canvas);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Measures first, so the sizes below come from this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        maxTextSize = height / 5.0f;
        minTextSize = maxTextSize / 2;
        ready = true;

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the Timer's thread once the view leaves its window, as when the dialog closes.
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case android.view.MotionEvent.ACTION_UP:
                onTouchUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
        }
        return true;
    }

    public void setData(final List<String> list) {
        // The list is kept, not copied, so dragging and setSelected reorder the caller's list.
        items = list;
        selectedIndex = list.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(final OnSelectListener l) {
        listener = l;
    }

    public void setSelected(final int index) {
        // Rotates until the chosen item sits at size/2. With 5 items and index 4, d is -2, and two
        // forward rotations move it to 3, then 2; the listener is not called.
        selectedIndex = index;
        final int d = (items.size() / 2 - selectedIndex);
        if (d < 0) {
            for (int i = 0; i < -d; i++) {
                rotateForward();
                selectedIndex--;
            }
        } else if (d > 0) {
            for (int i = 0; i < d; i++) {
                rotateBackward();
                selectedIndex++;
            }
        }
        invalidate();
    }

    public void setSelected(final String item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                setSelected(i);
                break;
            }
        }
    }

    public interface OnSelectListener {
        public void onSelect(String item);
    }

    class MessageTask extends TimerTask {
        Handler handler;

        public MessageTask(final Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

}
