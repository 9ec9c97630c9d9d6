package com.eltator.gamesdk.defineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.callback.StateCallback;

/**
 * Tap captcha: the characters of the verify text are drawn at random spots, and the user taps
 * them in the order of the text. After as many taps as there are characters, the listener gets
 * true when the order was right and false otherwise, and the taps are cleared.
 */
public class TapVerificationView extends View {

    private String verifyText = "";
    private StateCallback verifyListener;

    /** Box of each character of verifyText, same index as the character. */
    private final List<RectF> charBoxes = new ArrayList<RectF>();
    /** Indexes of the characters tapped so far, in tap order. */
    private final List<Integer> tappedIndexes = new ArrayList<Integer>();
    /**
     * Tap spots, parallel to tappedIndexes; the mark at index n is drawn with the number n + 1.
     */
    private final List<float[]> tapPoints = new ArrayList<float[]>();

    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TapVerificationView(Context context) {
        this(context, null);
    }

    public TapVerificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapVerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(0xFF3389EC);
        markTextPaint.setColor(Color.WHITE);
        markTextPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(0xFFEFF3F8);
    }

    public void setVerifyText(String text) {
        verifyText = text == null ? "" : text;
        reset();
    }

    public void setVerifyListener(StateCallback listener) {
        verifyListener = listener;
    }

    /**
     * Clears the taps and draws the characters at new spots.
     */
    public void reset() {
        tappedIndexes.clear();
        tapPoints.clear();
        // Before the first layout width and height are 0, so no boxes exist until onSizeChanged
        // places them.
        placeChars(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeChars(w, h);
    }

    /**
     * Each character gets its own column, in shuffled order, at a random height, so no two
     * characters overlap and the screen order does not give the answer away.
     */
    private void placeChars(int w, int h) {
        charBoxes.clear();
        int count = verifyText.length();
        if (count == 0 || w <= 0 || h <= 0) {
            return;
        }
        // Example: w 400, h 200, four characters. Cells are 100 wide and size is min(70, 90) = 70,
        // so each box sits 15 px into its column and its top falls in [0, 130).
        float cellWidth = (float) w / count;
        float size = Math.min(cellWidth * 0.7f, h * 0.45f);
        List<Integer> columns = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            columns.add(i);
        }
        // After the shuffle, i is still the character index; only the column it lands in is
        // random.
        Collections.shuffle(columns, random);
        for (int i = 0; i < count; i++) {
            float left = columns.get(i) * cellWidth + (cellWidth - size) / 2;
            float top = random.nextFloat() * (h - size);
            charBoxes.add(new RectF(left, top, left + size, top + size));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < charBoxes.size() && i < verifyText.length(); i++) {
            RectF box = charBoxes.get(i);
            textPaint.setTextSize(box.height() * 0.8f);
            // Ascent is negative, so this shifts the baseline until the glyph's middle sits on the
            // box center.
            float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(verifyText.charAt(i)), box.centerX(), baseline, textPaint);
        }
        // Marks scale with the characters; 20 px is used only while no boxes exist.
        float radius = charBoxes.isEmpty() ? 20 : charBoxes.get(0).height() / 4;
        markTextPaint.setTextSize(radius * 1.2f);
        for (int i = 0; i < tapPoints.size(); i++) {
            float[] p = tapPoints.get(i);
            canvas.drawCircle(p[0], p[1], radius, markPaint);
            float baseline = p[1] - (markTextPaint.descent() + markTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(i + 1), p[0], baseline, markTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so the later ACTION_UP still arrives; only the lift counts as a
        // tap.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        for (int i = 0; i < charBoxes.size(); i++) {
            // A tap outside every box, or on a character already tapped, adds nothing.
            if (charBoxes.get(i).contains(x, y) && !tappedIndexes.contains(i)) {
                tappedIndexes.add(i);
                tapPoints.add(new float[]{x, y});
                invalidate();
                break;
            }
        }
        if (verifyText.length() > 0 && tappedIndexes.size() == verifyText.length()) {
            boolean inOrder = true;
            for (int i = 0; i < tappedIndexes.size(); i++) {
                // i is an int, so the Integer is unboxed and values are compared, not references.
                if (tappedIndexes.get(i) != i) {
                    inOrder = false;
                    break;
                }
            }
            // Cleared before the listener runs, so the listener can start a new round with reset()
            // at once.
            tappedIndexes.clear();
            tapPoints.clear();
            invalidate();
            if (verifyListener != null) {
                verifyListener.onSelect(inOrder);
            }
        }
        return true;
    }
}
