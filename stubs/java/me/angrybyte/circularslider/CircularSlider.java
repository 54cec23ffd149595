// Stand-in for the circular slider library (not served by any registry): a circle with a thumb
// that follows a touch around it.
package me.angrybyte.circularslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSlider extends View {
    public interface OnSliderMovedListener {
        void onSliderMoved(double pos);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The thumb's position, 0 to 1: the part of a full turn clockwise from the top. */
    private double position;
    private OnSliderMovedListener listener;

    public CircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.listener = listener;
    }

    public double getPosition() {
        return position;
    }

    /** Moves the thumb without calling the listener. */
    public void setPosition(double pos) {
        position = Math.max(0, Math.min(1, pos));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, thumb = 20;
        float radius = Math.min(cx, cy) - thumb;
        double angle = position * 2 * Math.PI;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2E7D32);
        canvas.drawCircle(cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle), thumb, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
        setPosition((angle < 0 ? angle + 2 * Math.PI : angle) / (2 * Math.PI));
        if (listener != null)
            listener.onSliderMoved(position);
        return true;
    }
}
