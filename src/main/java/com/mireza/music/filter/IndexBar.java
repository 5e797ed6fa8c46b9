/*
 * Draws a vertical column of letters, one per equal-height cell, and turns a touch's vertical
 * position into the index of the cell under the finger. setLetters replaces the list and redraws.
 * onDraw and onTouchEvent both divide the view's height by the same letter count, so the touched
 * index matches the cell drawn there. The listener is called on every down and move event, even
 * while the finger stays in one cell.
 */
package com.mireza.music.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排画出字母，触摸时告知手指下的字母
 */
public class IndexBar extends View {
    /**
     * Starts empty, so drawing and touch handling do nothing until setLetters is called; it must
     * not be set to null.
     */
    private List<String> letters = new ArrayList<>();
    private OnLetterChangeListener onLetterChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface OnLetterChangeListener {
        void onLetterChange(int position, String letter);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener onLetterChangeListener) {
        this.onLetterChangeListener = onLetterChangeListener;
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float cellHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // The baseline sits half a text size below the cell's middle, which roughly centers
            // the glyph: with a 400 px height, 4 letters and a 24 px text size, letter 1's
            // baseline is at 100 + (100 + 24) / 2 = 162.
            canvas.drawText(letters.get(i), getWidth() / 2f, cellHeight * i + (cellHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on to other views, and the zero-height check keeps
        // the division below from using an unmeasured height.
        if (letters.isEmpty() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For a 400 px height and 4 letters, y = 250 gives 2. A finger dragged below the
                // bar at y = 420 gives 4, which is clamped to 3; a far-negative y is clamped to 0.
                int position = (int) (event.getY() / getHeight() * letters.size());
                position = Math.max(0, Math.min(letters.size() - 1, position));
                if (onLetterChangeListener != null) {
                    onLetterChangeListener.onLetterChange(position, letters.get(position));
                }
                return true;
            // Consuming every other action, ACTION_UP included, keeps the rest of the gesture with
            // this view.
            default:
                return true;
        }
    }
}
