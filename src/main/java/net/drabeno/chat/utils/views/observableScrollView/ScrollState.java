package net.drabeno.chat.utils.views.observableScrollView;

/**
 * The direction of the last scroll: UP when the content moved up (the scroll position grew), DOWN
 * when it moved down, STOP when it has not moved since the touch began.
 */
public enum ScrollState {
    /**
     * Reported when a touch ends without the content having moved.
     */
    STOP,
    UP,
    DOWN
}
