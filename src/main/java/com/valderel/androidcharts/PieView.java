package com.valderel.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie chart: the slices of setDate run clockwise from the top, the selected one stands out of
 * the circle, and showPercentLabel writes each slice's percent on it. A tap selects the slice under
 * it and tells the listener its index, or -999 when no slice was hit.
 */
public class PieView extends View {
    public static final int NO_SELECTED = -999;

    private ArrayList<PieHelper> pieHelperList = new ArrayList<>();
    private int selectedIndex = NO_SELECTED;
    private boolean showPercentLabel;
    private OnPieClickListener onPieClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDate(ArrayList<PieHelper> list) {
        pieHelperList = list;
        invalidate();
    }

    public void selectedPie(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void showPercentLabel(boolean show) {
        showPercentLabel = show;
        invalidate();
    }

    public void setOnPieClickListener(OnPieClickListener listener) {
        onPieClickListener = listener;
    }

    /** Leaves a margin for the selected slice, which is drawn out of the circle. */
    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.42f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float start = -90;
        for (int i = 0; i < pieHelperList.size(); i++) {
            PieHelper pie = pieHelperList.get(i);
            float sweep = pie.percent * 3.6f;
            double mid = Math.toRadians(start + sweep / 2);
            float dx = (float) Math.cos(mid), dy = (float) Math.sin(mid);
            float shift = i == selectedIndex ? r * 0.1f : 0;
            oval.set(cx - r + dx * shift, cy - r + dy * shift, cx + r + dx * shift, cy + r + dy * shift);
            // A slice without a colour gets a hue of its own, spread around the colour wheel.
            paint.setColor(pie.color != null ? pie.color
                    : Color.HSVToColor(new float[]{i * 360f / pieHelperList.size(), 0.6f, 0.9f}));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (showPercentLabel) {
                paint.setColor(Color.WHITE);
                float d = r * 0.65f + shift;
                canvas.drawText(String.format("%.1f%%", pie.percent), cx + dx * d, cy + dy * d, paint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = findPie(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
            selectedPie(index);
            onPieClickListener.onPieClick(index);
        }
        return true;
    }

    /** The slice at (x, y) from the centre: by radius, then by the angle clockwise from the top. */
    private int findPie(float x, float y) {
        float r = radius();
        if (x * x + y * y > r * r) {
            return NO_SELECTED;
        }
        double angle = (Math.toDegrees(Math.atan2(y, x)) + 450) % 360;
        float end = 0;
        for (int i = 0; i < pieHelperList.size(); i++) {
            end += pieHelperList.get(i).percent * 3.6f;
            if (angle < end) {
                return i;
            }
        }
        return NO_SELECTED;
    }

    public interface OnPieClickListener {
        void onPieClick(int index);
    }
}
