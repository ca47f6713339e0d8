/*
 * A ScrollView that forwards scroll offsets, touch start and touch end to a single listener.
 * Between those events it tracks whether a finger drives the scroll, whether the first scroll of a
 * touch is still pending, and the last direction. A down event seen in onInterceptTouchEvent
 * resets that state. Each onScrollChanged reports and then updates it, and up or cancel reports
 * the final direction. No state is updated while no listener is set.
 */
package net.drabeno.chat.utils.views.observableScrollView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touches to {@link ObservableScrollViewCallbacks}.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks mCallbacks;
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;
    private ScrollState mScrollState = ScrollState.STOP;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    public void scrollVerticallyTo(int y) {
        scrollTo(0, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // The listener is called before the update, so it sees firstScroll true on the first
            // scroll after a down event. The flag is cleared only while dragging, so scrolls after
            // the finger lifts leave it as it was.
            mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
            if (mDragging) {
                mFirstScroll = false;
            }
            // A larger offset means the content moved up. An unchanged offset keeps the previous
            // direction.
            if (mPrevScrollY < t) {
                mScrollState = ScrollState.UP;
            } else if (t < mPrevScrollY) {
                mScrollState = ScrollState.DOWN;
            }
            mPrevScrollY = t;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down events are caught here rather than in onTouchEvent, because a touch that starts on
        // a child may never reach onTouchEvent.
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch that starts on a child reaches this view here first.
            mFirstScroll = mDragging = true;
            mScrollState = ScrollState.STOP;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            int action = ev.getActionMasked();
            // Only end events that reach this view's own onTouchEvent clear dragging and report
            // the direction gathered since the down event.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                mCallbacks.onUpOrCancelMotionEvent(mScrollState);
            }
        }
        return super.onTouchEvent(ev);
    }
}
