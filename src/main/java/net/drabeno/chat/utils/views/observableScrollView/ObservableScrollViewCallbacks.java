package net.drabeno.chat.utils.views.observableScrollView;

public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     the current scroll position
     * @param firstScroll true for the first scroll after a touch went down
     * @param dragging    true while the scroll is driven by a finger
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Per the firstScroll parameter above, a touch going down starts a new gesture, and the next
     * onScrollChanged of that gesture reports firstScroll true.
     */
    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
