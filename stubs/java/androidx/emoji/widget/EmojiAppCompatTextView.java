/*
 * Stand-in for androidx.emoji.widget.EmojiAppCompatTextView from androidx.emoji:emoji-appcompat,
 * which is not served to this build. It is an AppCompatTextView that hands its emoji work to
 * EmojiTextViewHelper from the served androidx.emoji2:emoji2-views-helper. Until emoji2's
 * EmojiCompat is configured the helper does nothing, and the view behaves as a plain
 * AppCompatTextView.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiAppCompatTextView extends AppCompatTextView {

    private EmojiTextViewHelper mEmojiTextViewHelper;

    public EmojiAppCompatTextView(Context context) {
        super(context);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    // Created on first use: the super constructor already calls setFilters and setAllCaps.
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (mEmojiTextViewHelper == null) {
            mEmojiTextViewHelper = new EmojiTextViewHelper(this, false);
        }
        return mEmojiTextViewHelper;
    }
}
