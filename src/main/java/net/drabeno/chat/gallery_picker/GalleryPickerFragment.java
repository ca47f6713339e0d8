/*
 * Shows the user's private or public gallery in a three-column selectable grid and returns the
 * chosen media id to the calling activity. A segmented control switches between the two galleries.
 * Each tab keeps its last list, so switching back redraws without a request; only an empty cache
 * asks the presenter to load. The lazily created presenter reloads the active tab on resume and on
 * pull-to-refresh, and pushes results back through addGalleryItems. Tapping a cell records its
 * media id, and the send button finishes the activity with an OK result only if something was
 * picked.
 */
package net.drabeno.chat.gallery_picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.R;
import net.drabeno.chat.gallery_picker.adapters.GalleryPickerItem;
import net.drabeno.chat.utils.Utils;

public class GalleryPickerFragment extends Fragment implements GalleryPickerContract.View, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnClickListener<GalleryPickerItem> {

    @BindView(R.id.rg_gallery_pics)
    protected SegmentedGroup rg_gallery_pics;

    @BindView(R.id.rv_icons)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.toolbarGalleryPicker)
    protected Toolbar mToolbar;

    @BindView(R.id.srl_galleryPickerFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbarBtnSend)
    protected Button toolbarBtnSend;

    /**
     * Per-tab caches written by addGalleryItems; a non-empty cache lets a tab switch skip the
     * network.
     */
    private List<GalleryPickerItem> privateGalleryItems = new ArrayList<>();
    private List<GalleryPickerItem> publicGalleryItems = new ArrayList<>();

    private FastItemAdapter<GalleryPickerItem> fastItemAdapter;
    private GalleryPickerContract.Presenter mPresenter;

    private Toast mToast;

    /**
     * An empty string means nothing is picked, and sendSelectedPicture then finishes without
     * setting a result.
     */
    private String mSelectedImage = "";
    /**
     * Starts true, so the first load on resume fetches the private gallery. It also decides which
     * cache addGalleryItems overwrites.
     */
    private boolean mPrivatePictures = true;

    public boolean isPrivatePictures() {
        return mPrivatePictures;
    }

    public void setPrivatePictures(boolean mPrivatePictures) {
        this.mPrivatePictures = mPrivatePictures;
    }

    public static GalleryPickerFragment newInstance() {
        return new GalleryPickerFragment();
    }

    @Override
    public GalleryPickerContract.Presenter getPresenter() {
        // Created on first use. The presenter's constructor calls setPresenter on this view, so
        // the field is also set by that path.
        if (mPresenter == null) mPresenter = new GalleryPickerPresenter(this);
        return mPresenter;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_picker, container, false);
        ButterKnife.bind(this, rootView);

        if (getActivity() != null) {
            // Any failure while installing the toolbar as the action bar is swallowed, leaving the
            // screen without title and up arrow but still usable.
            try {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).setTitle(getString(R.string.gd_gallery));
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                }
            } catch (Exception ignored) {}
        }

        initializeFastAdapter();

        if (savedInstanceState != null) {
            fastItemAdapter.withSavedInstanceState(savedInstanceState);
        }

        toolbarBtnSend.setOnClickListener(this);

        // The flag is set before any load or redraw because addGalleryItems picks the cache to
        // overwrite from it. For example, choosing public with an empty public cache sets false,
        // then getUserPublicGallery fetches, and the result lands in publicGalleryItems.
        rg_gallery_pics.setOnCheckedChangeListener((group, checkedId) -> {
            if (R.id.rb_public_g == checkedId) {
                setPrivatePictures(false);

                if (publicGalleryItems != null && !publicGalleryItems.isEmpty()) {
                    addGalleryItems(publicGalleryItems, true);
                } else {
                    getPresenter().getUserPublicGallery();
                }
            } else if (R.id.rb_private_g == checkedId) {
                setPrivatePictures(true);

                if (privateGalleryItems != null && !privateGalleryItems.isEmpty()) {
                    addGalleryItems(privateGalleryItems, true);
                } else {
                    getPresenter().getUserPrivateGallery();
                }
            }
        });

        return rootView;
    }

    @Override
    public void initializeFastAdapter() {
        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500,
                R.color.purple_500, R.color.green_500);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Each call builds a new adapter and reattaches it to the RecyclerView, dropping the items
        // and selection held by the previous one.
        fastItemAdapter = new FastItemAdapter<>();
        // Must be selectable so onClick's select(position) can mark the tapped cell.
        fastItemAdapter.withSelectable(true);
        fastItemAdapter.withOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(fastItemAdapter);
    }

    @Override
    public void addGalleryItems(List<GalleryPickerItem> galleryItems, boolean clearOld) {
        // With clearOld true, a new empty adapter replaces the old grid before the items are
        // added; with false, the items are appended to the current adapter.
        if (fastItemAdapter == null || clearOld) initializeFastAdapter();

        // Caches the list under whichever tab the flag names at call time.
        if (isPrivatePictures()) {
            privateGalleryItems = galleryItems;
        } else {
            publicGalleryItems = galleryItems;
        }

        if (clearOld) {
            if (fastItemAdapter != null) {
                fastItemAdapter.clear();
                if (fastItemAdapter.getAdapterItems() != null) {
                    fastItemAdapter.getAdapterItems().clear();
                }

                fastItemAdapter.notifyDataSetChanged();
            }
        }

        fastItemAdapter.add(galleryItems);
        fastItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingCircle(final boolean show, final boolean withoutAnimation) {
        // Posted to the RecyclerView's message queue so the refresh indicator is changed on the UI
        // thread; the null check covers a call arriving after the views are gone.
        mRecyclerView.post(() -> {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(show);
        });
    }

    @Override
    public void setPresenter(GalleryPickerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onClick(View v, IAdapter<GalleryPickerItem> adapter, GalleryPickerItem item, int position) {
        fastItemAdapter.select(position);
        // A null item clears the pick, so send then finishes without a result.
        if (item != null) {
            mSelectedImage = item.getMediaId();
        } else {
            mSelectedImage = "";
        }

        return false;
    }

    @Override
    public void showToastMessage(final int messageResId) {
        // Shows the toast only while attached, since there is no activity to show it in otherwise.
        // Cancelling the previous toast makes a new message replace it instead of waiting behind
        // it.
        if (isAdded()) {
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    @Override
    public void sendSelectedPicture() {
        if (getActivity() != null) {
            if (!Utils.isNullOrEmpty(mSelectedImage)) {
                Intent intent = new Intent();
                // The caller receives only the media id, under the key "mediaId".
                intent.putExtra("mediaId", mSelectedImage);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

            // Finishes even with nothing picked; no setResult call was made then, so the caller
            // gets the default canceled result.
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbarBtnSend) {
            sendSelectedPicture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the active tab on every resume, replacing the grid with fresh data.
        getPresenter().subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's pending requests so their callbacks stop reaching this fragment
        // after it is destroyed.
        getPresenter().unsubscribe();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses subscribe, which reloads whichever tab is active.
        getPresenter().subscribe();
    }
}
