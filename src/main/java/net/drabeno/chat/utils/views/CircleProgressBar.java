/*
 * Draws a circular progress indicator: a faint full ring as the track, with an accent-coloured arc
 * over it whose sweep follows the stored percentage. setProgress clamps and stores the value, then
 * requests a redraw. onDraw recomputes the square drawing area from the current size and padding
 * on every pass.
 */
package net.drabeno.chat.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.UIUtils;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {

    /**
     * Ring thickness in dp. It is converted to pixels once in the constructor, and both paints
     * share that width.
     */
    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, R.color.accent);
        float strokeWidth = UIUtils.convertDpToPixel(STROKE_WIDTH_DP, context);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        // The track is the accent colour at 25% alpha, so the fully opaque progress arc stands out
        // over it.
        mTrackPaint.setColor(UIUtils.getColorWithAlpha(0.25f, color));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(color);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset on each side so the outer edge of the ring stays inside the
        // square and is not clipped.
        float inset = mProgressPaint.getStrokeWidth() / 2;
        // The ring fits the largest square inside the padded area, and the next two lines centre
        // it on the longer axis. For example, a padded area of 200x100 gives size 100 and shifts
        // left by 50.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps 3.6 degrees per percent, so 25
        // gives 90 degrees. The float multiply keeps the fraction.
        canvas.drawArc(mBounds, -90, 360f * mProgress / 100, false, mProgressPaint);
    }
}
