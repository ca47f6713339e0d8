/*
 * Helpers that put a string into a TextView and do nothing when the view is null. applyTo always
 * leaves the view showing something, writing an empty string for null or empty input.
 * applyToOrHide instead shows the view with the text, or hides it, and returns whether text was
 * shown.
 */
package net.drabeno.chat.utils;

import android.view.View;
import android.widget.TextView;

public class StringUtils {

    public static void applyTo(final String string, TextView textView) {
        if (textView == null) {
            return;
        }
        if (!Utils.isNullOrEmpty(string)) {
            textView.setText(string);
        } else {
            // Clears text left over from an earlier value, which matters when a view is reused for
            // another item.
            textView.setText("");
        }
    }

    /**
     * When htmlFormat is true, the text goes through UIUtils.fromHtml. Returns true only when the
     * view was made visible with text.
     */
    public static boolean applyToOrHide(final String string, TextView textView, boolean htmlFormat) {
        if (textView == null) {
            return false;
        }
        if (!Utils.isNullOrEmpty(string)) {
            if (htmlFormat){
                textView.setText(UIUtils.fromHtml(string));
            } else {
                textView.setText(string);
            }
            textView.setVisibility(View.VISIBLE);
            return true;
        } else {
            // Only visibility changes here; text from an earlier call stays in the hidden view.
            textView.setVisibility(View.GONE);
        }
        return false;
    }



}
