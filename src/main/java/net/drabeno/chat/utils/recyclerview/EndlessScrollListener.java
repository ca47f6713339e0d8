package net.drabeno.chat.utils.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

/**
 * Calls onLoadMore with the next page number (1, 2, ...) when the list is scrolled to within
 * visibleThreshold items of its end. After a call it waits until the list has grown before it
 * calls again. The rows of the footer adapter (the progress item) are not counted as list items.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    private final int mVisibleThreshold;
    private final ItemAdapter<?> mFooterAdapter;

    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private int mCurrentPage = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold, ItemAdapter<?> footerAdapter) {
        mLayoutManager = layoutManager;
        mVisibleThreshold = visibleThreshold;
        mFooterAdapter = footerAdapter;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount()
                - (mFooterAdapter != null ? mFooterAdapter.getAdapterItemCount() : 0);
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    /**
     * Starts counting again for a list that is being reloaded from its first page. Unlike
     * FastAdapter's EndlessRecyclerOnScrollListener, it does not call onLoadMore itself.
     */
    public void resetPageCount() {
        mPreviousTotal = 0;
        mLoading = true;
        mCurrentPage = 0;
    }

    public abstract void onLoadMore(int currentPage);
}
