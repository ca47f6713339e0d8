/*
 * Shows one of two photo galleries, public or private as chosen by the "section" argument, as a
 * three-column draggable grid under the user's main picture, and serves as the view half of a
 * presenter pair. Taps, drags, swipes and pull-to-refresh open bottom-sheet menus or dialogs, and
 * their choices become presenter calls, some carrying JSON patch bodies built here. Adding a photo
 * runs through a limit check, runtime permission checks, then a camera or picker activity whose
 * result onActivityResult hands to the presenter for upload. Fields such as mItemSelected,
 * mItemSelectedMedia and mMainPictureClicked carry the menu's target from the moment the menu
 * opens until onItemClick handles the choice. The presenter is subscribed in onResume, on refresh
 * and after a successful upload, and unsubscribed in onDestroy.
 */
package net.drabeno.chat.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.LimitController;
import net.drabeno.chat.chat.http.ChatContract;
import net.drabeno.chat.gallery.adapters.DialogPlusAddPhotoAdapter;
import net.drabeno.chat.gallery.adapters.GalleryItemAdapter;
import net.drabeno.chat.media_helpers.GlideApp;
import net.drabeno.chat.media_helpers.GlideRequest;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.WebActivity;
import net.drabeno.chat.utils.recyclerview.ItemTouchHelperCallback;
import net.drabeno.chat.utils.recyclerview.OnDragDropListener;
import net.drabeno.chat.utils.views.CircleProgressBar;
import net.drabeno.chat.utils.views.ImageViewFullScreen;
import net.drabeno.chat.utils.views.observableScrollView.ObservableScrollViewCallbacks;
import net.drabeno.chat.utils.views.observableScrollView.ScrollState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

/**
 * Implements the listeners it registers on its own views (refresh, clicks, the adapter's drag and
 * drop callbacks, the bottom-sheet menu), so every callback lands in this class; the
 * ObservableScrollViewCallbacks methods have empty bodies.
 */
public class GalleryFragment extends Fragment implements GalleryContract.View,
        SwipeRefreshLayout.OnRefreshListener,
        OnDragDropListener,
        OnItemClickListener,
        View.OnClickListener,
        ObservableScrollViewCallbacks {

    @BindView(R.id.srl_GalleryFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_GalleryFragment)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.btn_add_pictures)
    protected Button btn_add_pictures;
    @BindView(R.id.tv_photo_guidlines)
    protected TextView tv_photo_guidlines;
    @BindView(R.id.tv_gallery_pictures_limit)
    protected TextView tv_gallery_pictures_limit;
    @BindView(R.id.cp_circular_progressBar)
    protected CircleProgressBar cp_circular_progressBar;

    @BindView(R.id.sv_gallery)
    protected ScrollView sv_gallery;

    @BindView(R.id.iv_gallery_main)
    protected ImageView iv_gallery_main;

    /**
     * Set only from the arguments in onCreate and stays 0 without them. allowedPhotosCount,
     * allowedMorePhotos and requestOtherGalleryId treat any value other than GALLERY_PUBLIC as the
     * private gallery, while isPrivatePictures needs an exact match with GALLERY_PRIVATE.
     */
    private int mSection; // 1: public gallery, 2: private gallery

    /**
     * Built in initializeFastAdapter; onStartDrag uses it to begin a drag when the adapter reports
     * a drag handle touch.
     */
    private ItemTouchHelper mItemTouchHelper;

    private GalleryItemAdapter galleryItemAdapter;

    private GalleryContract.Presenter mPresenter;

    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * fragment, so the runnables posted in setPictureUploadPercent run on that thread.
     */
    private Handler mHandler;
    /**
     * Holds the content Uri returned by the picker in onActivityResult before it is passed on for
     * upload.
     */
    private Uri selectedPicture;
    /**
     * Must be a field: it is created before the camera starts and read back in onActivityResult,
     * since the camera writes to this Uri instead of returning the image in the result intent.
     */
    private Uri pictureUri;
    /**
     * The most recent bottom-sheet menu; each call to createPictureActionDialog replaces it.
     */
    private DialogPlus dialogPhoto;

    /**
     * The number of photos the gallery holds, as set by setPhotoCount; every LimitController check
     * in this class is based on it.
     */
    private int mPhotoCount;
    /**
     * Sent as a string with each upload so the picture lands in this gallery.
     */
    private int mGalleryId;
    /**
     * The id of the opposite gallery, used as the target when an item is moved between public and
     * private.
     */
    private int mOtherGalleryId;
    /**
     * Adapter position of the last tapped grid item; initImagePagerActivity uses it as the index
     * into the adapter's items.
     */
    private int mItemSelected;
    /**
     * Only stored and returned by this class.
     */
    private boolean mIsPictureUploadBuffered;
    /**
     * The tapped grid item; cleared at the end of every onItemClick, so menu actions must read it
     * before then.
     */
    private UserMedia mItemSelectedMedia;
    /**
     * True while a menu opened from the main picture is active; it makes blur and view actions
     * target the user pic instead of a grid item.
     */
    private boolean mMainPictureClicked;
    /**
     * Kept so each new toast first cancels the previous one rather than queuing behind it.
     */
    private Toast mToast;

    public GalleryFragment() {
        mHandler = new Handler();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber   the gallery section.
     * @return A new instance of fragment GalleryFragment.
     */
    public static GalleryFragment newInstance(int sectionNumber) {
        // The "section" key must match the key read in onCreate.
        Bundle args = new Bundle();
        args.putInt("section", sectionNumber);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPrivatePictures() {
        return mSection == GalleryContract.GALLERY_PRIVATE;
    }

    @Override
    public boolean isActivityAlive() {
        // Guard used before touching views, dialogs or activities: the host must exist, be neither
        // finishing nor destroyed, and the fragment must be attached and added.
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() &&
                !isDetached() && isAdded();
    }

    public boolean isMainPictureClicked() {
        return mMainPictureClicked;
    }

    public void setMainPictureClicked(boolean mainPictureClicked) {
        this.mMainPictureClicked = mainPictureClicked;
    }

    @Override
    public GalleryContract.Presenter getPresenter() {
        // Created lazily on first use; setPresenter can replace it. Because onDestroy also calls
        // this, a presenter may be created there if none existed yet.
        if (mPresenter == null) {
            mPresenter = new GalleryPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    /** Get store Mgallery ID.
     *
     * @return the store Mgallery ID
     */
    @Override
    public int getGalleryId() {
        return mGalleryId;
    }

    /** Set store Mgallery ID.
     *
     * @param galleryId the store Mgallery ID
     */
    @Override
    public void setGalleryId(int galleryId) {
        this.mGalleryId = galleryId;
    }

    @Override
    public int getOtherGalleryId() {
        return mOtherGalleryId;
    }

    @Override
    public void setOtherGalleryId(int otherGalleryId) {
        this.mOtherGalleryId = otherGalleryId;
    }

    @Override
    public int getPhotoCount() {
        return mPhotoCount;
    }

    @Override
    public void setPhotoCount(int photoCount) {
        this.mPhotoCount = photoCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read once at creation; a fragment created without newInstance keeps mSection at 0.
            mSection = getArguments().getInt("section");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Binding must come before initializeFastAdapter, which uses every @BindView field.
        ButterKnife.bind(this, rootView);

        initializeFastAdapter();

        return rootView;
    }

    @Override
    public void setPresenter(GalleryContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public void setupScrollView() {

        // The scroll listener is added lazily on the first touch. Returning false leaves the event
        // unconsumed, so the ScrollView still scrolls.
        sv_gallery.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (observer == null) {
                    observer = sv_gallery.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                else if (!observer.isAlive()) {
                    // A dead observer throws on every call; its listeners have moved on to the live
                    // one, so the listener is taken off that one before it is added again.
                    observer = sv_gallery.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }

                return false;
            }
        });
    }

    /**
     * Keeps pull-to-refresh enabled only while the scroll view is at the top. For example, scrollY
     * 0 enables it, while scrollY 120 disables it so a downward drag scrolls the content instead
     * of refreshing. The null checks cover calls arriving when the bound views are unset.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            if (sv_gallery != null && swipeRefreshLayout != null) {
                if (sv_gallery.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
    };

    @Override
    public void initializeFastAdapter() {
        // The refresh spinner cycles through these five colours while it turns.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.accent,
                R.color.orange_500,
                R.color.red_500,
                R.color.purple_500,
                R.color.green_500);
        swipeRefreshLayout.setOnRefreshListener(this);
        btn_add_pictures.setOnClickListener(this);
        tv_photo_guidlines.setOnClickListener(this);
        iv_gallery_main.setOnClickListener(this);

        setupScrollView();

        // The adapter receives this fragment as its listener, so item clicks, drag starts, moves
        // and removals come back to onItemClicked, onStartDrag, onItemMove and onItemRemoved.
        galleryItemAdapter = new GalleryItemAdapter(getViewContext(), this);

        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // The grid sits inside sv_gallery; with nested scrolling off, the outer ScrollView handles
        // scrolling and the grid does not scroll on its own.
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);

        mRecyclerView.setAdapter(galleryItemAdapter);

        // The callback wraps the adapter so drag and swipe gestures caught by the ItemTouchHelper
        // reach the adapter.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(galleryItemAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Runs once the views are ready: asks for the opposite gallery's id, needed by the move
        // action, then loads the main picture.
        requestOtherGalleryId();
        loadUserMainMedia();
    }

    @Override
    public void startWebView(String webSite) {
        // The WebActivity receives the WebSite enum name as ARG_ACTION, as passed in from onClick.
        final Intent webIntent = new Intent(getActivity(), WebActivity.class);
        webIntent.putExtra("ARG_ACTION", webSite);
        startActivity(webIntent);
    }

    @Override
    public void loadUserMainMedia() {
        if(isActivityAlive()){
            // Both URLs are derived from the same user pic file name: a small thumbnail and a
            // larger list-sized image.
            String fileName = DrabenoApp.getUserPic();
            String scaledDownImageFileName = MediaUtils.getStaggeredListPhotoUrl(fileName);
            String scaledPreviewImageFileName = MediaUtils.getThumbnailUrl(fileName);
            GlideRequest<Drawable> galleryPreview = GlideApp
                    .with(getActivity())
                    .load(scaledPreviewImageFileName);

            Timber.e("initUserMainMedia: %s", scaledDownImageFileName);

            // Glide's thumbnail request loads alongside the main one and stays on screen until the
            // larger image arrives; dontAnimate skips the crossfade between them.
            GlideApp.with(this)
                    .load(scaledDownImageFileName)
                    .thumbnail(galleryPreview)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(iv_gallery_main);
        }
    }

    @Override
    public void loadRemainingPhotoCount() {

        if(isActivityAlive()){
            // With zero or fewer slots left, shows the limit-reached hint in the accent colour.
            // Otherwise the count is formatted into the hint, for example 3 gives the limit hint
            // with 3, in the primary light text colour.
            int remaining = allowedPhotosCount();
            if (remaining <= 0) {
                tv_gallery_pictures_limit.setText(getString(R.string.label_gallery_limit_reached_hint));
                tv_gallery_pictures_limit.setTextColor(UIUtils.getColor(getActivity(), R.color.accent_darker));
            }
            else {
                tv_gallery_pictures_limit.setText(getString(R.string.label_gallery_limit_hint, remaining));
                tv_gallery_pictures_limit.setTextColor(UIUtils.getColor(getActivity(), R.color.text_color_primary_light));
            }
        }
    }

    @Override
    public int allowedPhotosCount() {
        // The number of photos that can still be added, from the section's limit and the current
        // photo count.
        return mSection == GalleryContract.GALLERY_PUBLIC ?
                LimitController.allowedPublicPhotosCount(getPhotoCount()) :
                LimitController.allowedPrivatePhotosCount(getPhotoCount());
    }

    @Override
    public void requestOtherGalleryId() {
        // The public gallery asks for the private one and any other section asks for the public
        // one, so the "set as private/public" action has a target.
        if (mSection == GalleryContract.GALLERY_PUBLIC)
            getPresenter().getUserPrivateGallery(true);
        else
            getPresenter().getUserPublicGallery(true);
    }

    @Override
    public void addGalleryItems(List<UserMedia> items, boolean isInitialized) {

        // Replaces the whole list and redraws every item. Any exception from the adapter is
        // printed and swallowed, and the remaining-count label is still refreshed afterwards.
        try {
            if (galleryItemAdapter != null) {
                galleryItemAdapter.setItems(items);
                galleryItemAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        loadRemainingPhotoCount();
    }

    @Override
    public void onItemClicked(int position, UserMedia item) {
        // Both fields stay in place while the menu is open, because onItemClick reads them after
        // the user chooses.
        mItemSelected = position;
        mItemSelectedMedia = item;
        // The main picture's menu may have been closed without a choice, which leaves its flag set.
        setMainPictureClicked(false);
        // An item rated ADULT_RATING opens the adult variant of the item menu; any other item, or
        // a null item, opens the regular one.
        createPictureActionDialog(item != null && item.getRating() == GalleryContract.ADULT_RATING ? GalleryContract.DIALOG_ITEM_ADULT_CONTEXT : GalleryContract.DIALOG_ITEM_CONTEXT);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Hands the touched row to the ItemTouchHelper so the drag follows the finger.
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void onItemMove(int initialPosition, int finalPosition, UserMedia media) {
        // The server identifies the moved item by its display id, not by its grid position.
        reorderUserMedia(media.getDisplayId(), initialPosition, finalPosition);
    }

    @Override
    public void reorderUserMedia(String mediaId, int initialPosition, int finalPosition) {

        // Builds a one-element array patch. For example, finalPosition 2 gives
        // [{"name":"displayorder","DisplayOrder":{"Order":2}}].
        JSONObject mediaMetaPatch = new JSONObject();
        JSONObject displayOrder = new JSONObject();

        try {
            mediaMetaPatch.put("name", "displayorder");

            displayOrder.put("Order", finalPosition);
            mediaMetaPatch.put("DisplayOrder", displayOrder);

            JSONArray jsonDiscreetMediaPatch = new JSONArray();
            jsonDiscreetMediaPatch.put(mediaMetaPatch);

            Timber.e("reorderUserMedia: %s", jsonDiscreetMediaPatch.toString());
            // Both positions and a true flag go to the presenter along with the patch; a JSON
            // error is printed and no request is sent.
            getPresenter().updateMediaMetaData(mediaId, jsonDiscreetMediaPatch.toString(), initialPosition, finalPosition, true, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemRemoved(int position, UserMedia media) {
        // A removal gesture does not delete anything by itself; it only opens the confirmation
        // dialog.
        showDeleteDialog(position, media);
    }

    @Override
    public void onItemDelete(int position) {
        if (galleryItemAdapter != null) {
            // Drops the row locally once a deletion needs to be reflected in the grid.
            galleryItemAdapter.removeItem(position);
        }
    }

    @Override
    public void moveBackTo(int initialPosition, int finalPosition) {
        if (galleryItemAdapter != null) {
            // Moves an item between the two positions in the adapter, undoing or applying a move
            // locally.
            galleryItemAdapter.moveItemsTo(initialPosition, finalPosition);
        }
    }

    @Override
    public void showLoadingCircle(final boolean refreshing, final boolean showLoading) {
        // Posting through the RecyclerView runs the change on its thread after any pending layout;
        // the null check covers a view gone by then.
        mRecyclerView.post(() -> {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(refreshing);
        });
    }

    @Override
    public void showDeleteDialog(int position, UserMedia media) {

        if(isActivityAlive()) {
            // "Yes" asks the presenter to delete the media by display id and position; "No" only
            // dismisses. Nothing changes locally here.
            AlertDialog.Builder deletePicture_alertBuilder = new AlertDialog.Builder(getActivity());
            deletePicture_alertBuilder.setTitle(getString(R.string.delete_picture));
            deletePicture_alertBuilder.setMessage(R.string.msg_delete_confirm);
            deletePicture_alertBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                getPresenter().deleteMedia(media.getDisplayId(), position);
            });
            deletePicture_alertBuilder.setNegativeButton(R.string.no, (dialog, which) -> {
                dialog.dismiss();
            });
            deletePicture_alertBuilder.create().show();
        }
    }

    @Override
    public void showToastMessage(int stringResource) {
        if (isActivityAlive()) {
            // Cancelling first means rapid messages replace each other instead of stacking up for
            // long durations.
            if (mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(getActivity(), stringResource, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    @Override
    public void showToastMessage(String message) {
        if (isActivityAlive()) {
            if (mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes only when the host is usable, so a resume during teardown starts no loading.
        if(isActivityAlive())
            getPresenter().subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through getPresenter, so the call always has a presenter to act on.
        getPresenter().unsubscribe();
    }


    @Override
    public void onRefresh() {
        // Pulling to refresh repeats the same subscribe as onResume, which reloads the gallery.
        getPresenter().subscribe();
    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views. The main picture sets its flag before opening the
        // menu, so the later menu actions target the user pic.
        switch (view.getId()) {
            case R.id.btn_add_pictures:
                pickPicture();
                break;
            case R.id.tv_photo_guidlines:
                startWebView(WebActivity.WebSite.PHOTO_GUIDLINES.name());
                break;
            case R.id.iv_gallery_main:
                setMainPictureClicked(true);
                createPictureActionDialog(GalleryContract.DIALOG_MAIN_CONTEXT);
                break;
        }
    }

    @Override
    public void setPictureUploadBuffered(boolean mIsPictureUploadBuffered) {
        this.mIsPictureUploadBuffered = mIsPictureUploadBuffered;
    }

    @Override
    public boolean isPictureUploadBuffered() {
        return mIsPictureUploadBuffered;
    }

    /**
     * 0 shows the progress circle, 1 to 99 update it, and 100 sets the value and hides the circle;
     * values below 0 or above 100 change nothing. For example, 0, 45 and 100 show it, move it to
     * 45, then hide it.
     */
    @Override
    public void setPictureUploadPercent(int percentage) {
        // Recreated if missing, so posting never fails on a null handler.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(() -> {
            if (isActivityAlive() && cp_circular_progressBar != null) {
                if (percentage == 0) {
                    cp_circular_progressBar.setVisibility(View.VISIBLE);
                } else if (percentage < 100) {
                    cp_circular_progressBar.setProgress(percentage);
                } else if (percentage == 100) {
                    cp_circular_progressBar.setProgress(percentage);
                    cp_circular_progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void enablePictureUploadProgress(boolean isEnabled) {
        // Shows or hides the upload progress circle when the host is alive and the view is bound.
        if(isActivityAlive()) {
            if (cp_circular_progressBar != null) {
                cp_circular_progressBar.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void photoLimitReached() {
        if (isActivityAlive()) {
            // Hides the progress circle before showing the limit dialog, so no half-finished
            // upload appears on screen.
            enablePictureUploadProgress(false);
            showErrorDialog(R.string.photo_limit_reached, R.string.photo_limit_message, R.string.action_ok);
        }
    }

    @Override
    public void photoUploadFailed() {
        if (isActivityAlive()) {
            enablePictureUploadProgress(false);
            showErrorDialog(R.string.photo_upload_failed, R.string.photo_upload_failed_message, R.string.action_ok);
        }
    }

    @Override
    public void photoUploadSuccess() {
        if (isActivityAlive()) {
            enablePictureUploadProgress(false);
            showToastMessage(R.string.photo_upload_success);
            // After a successful upload the gallery is reloaded by subscribing again.
            getPresenter().subscribe();
        }
    }

    @Override
    public void showErrorDialog(int titleString, int errorString, int neutralButtonText) {
        if(isActivityAlive()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(titleString));
            alertDialog.setMessage(errorString);
            // The single button, whatever text it carries, only closes the dialog.
            alertDialog.setNegativeButton(neutralButtonText, (dialog, which) -> dialog.dismiss());
            alertDialog.create().show();
        }
    }

    @Override
    public void showVipDialog() {
        if(isActivityAlive()) {
            Timber.e("showVipDialog");

            AlertDialog.Builder purchaseMembershipDialog_alertBuilder = new AlertDialog.Builder(getActivity());
            purchaseMembershipDialog_alertBuilder.setTitle(getString(R.string.private_gallery_full));
            purchaseMembershipDialog_alertBuilder.setMessage(R.string.want_more_space_become_vip);
            // The dialog's only button leads to the membership page; dismissing it does nothing
            // else.
            purchaseMembershipDialog_alertBuilder.setNegativeButton(R.string.explore_membership, (dialog, which) -> startMembershipPurchaseView());
            purchaseMembershipDialog_alertBuilder.create().show();
        }
    }

    @Override
    public void startMembershipPurchaseView() {
        if(isActivityAlive()) {
            // The flags ask the system to reuse an existing instance of the target activity rather
            // than stack a new one.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setData(Uri.parse("https://www.chatapp.example/membership"));
            startActivity(intent);
        }
    }

    @Override
    public boolean allowedMorePhotos() {
        // Asks whether exactly one more photo fits in this section. Unlike allowedPhotosCount, it
        // returns only yes or no.
        return mSection == GalleryContract.GALLERY_PUBLIC ?
                LimitController.allowedMorePublicPhotos(getPhotoCount(), 1) :
                LimitController.allowedMorePrivatePhotos(getPhotoCount(), 1);
    }

    @Override
    public void pickPicture() {
        // Adding a photo starts with the add menu, where the user picks camera or device gallery.
        createPictureActionDialog(GalleryContract.DIALOG_ADD);
    }

    @Override
    public void createPictureActionDialog(int contentType_screenId) {
        if (isActivityAlive()) {
            // The menu rows come from the adapter, chosen by section and menu type. Taps on them
            // go to onItemClick because this fragment is the item click listener.
            dialogPhoto = DialogPlus.newDialog(getActivity())
                    .setAdapter(new DialogPlusAddPhotoAdapter(getActivity(), mSection, contentType_screenId))
                    .setOnItemClickListener(this)
                    .setContentHolder(new ListHolder())
                    .setGravity(Gravity.BOTTOM)
                    .setCancelable(true)
                    .setExpanded(false)
                    .create();
            if (dialogPhoto != null) {
                dialogPhoto.show();
            }
        }
    }

    @Override
    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

        // The action is chosen by comparing the row's visible label with string resources, so the
        // menu adapter's labels must match these strings exactly.
        TextView tv_action = view.findViewById(R.id.text_view);
        if (tv_action != null && tv_action.getText() != null) {
            String action = tv_action.getText().toString();
            if (!Utils.isNullOrEmpty(action)) {

                // Both add actions check the limit again at the moment of the choice and show the
                // membership dialog when no slot is left.
                if (action.equals(getString(R.string.take_photo))) {
                    if (allowedMorePhotos()) {
                        takePhoto();
                    } else {
                        showVipDialog();
                    }
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.choose_from_device))) {
                    if (allowedMorePhotos()) {
                        getPhotoFromGallery();
                    } else {
                        showVipDialog();
                    }
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.set_as_main))) {
                    if (mItemSelectedMedia != null) {

                        // An adult-rated item cannot become the main picture; the user gets a hint
                        // instead.
                        if (mItemSelectedMedia.getRating() != GalleryContract.ADULT_RATING)
                            getPresenter().makeMainPicture(mItemSelectedMedia.getDisplayId());
                        else
                            showToastMessage(R.string.hint_set_mainpic_adult_error);
                    }
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.set_as_private)) || action.equals(getString(R.string.set_as_public))) {
                    if (mItemSelectedMedia != null) {
                        // The "set as private" and "set as public" labels lead to the same call:
                        // move the item to the opposite gallery's id, with zero positions and a
                        // false flag.
                        getPresenter().moveUserMedia(mItemSelectedMedia.getDisplayId(), getOtherGalleryId(), 0, 0, false);
                    }
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.view_photo))) {
                    // Must run before the fields are cleared at the end of this method, because it
                    // reads the main picture flag and mItemSelected.
                    initImagePagerActivity();
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.edit_photo))) {
                    showToastMessage(R.string.msg_coming_soon);
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.photo_discreet))) {
                    // Also reads isMainPictureClicked and mItemSelectedMedia, so it too depends on
                    // running before the reset below.
                    toggleMediaBlur();
                    dialog.dismiss();
                } else if (action.equals(getString(R.string.action_cancel))) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        }

        // Resets the menu target after every choice, including cancel and labels that match
        // nothing, so the next menu starts clean. mItemSelected is left as is.
        setMainPictureClicked(false);
        mItemSelectedMedia = null;
        dialog.dismiss();
    }

    @Override
    public void toggleMediaBlur() {
        // The main picture is addressed by the user pic name from DrabenoApp, and a gallery item by
        // its display id. If neither is present, only a failure toast is shown.
        if (isMainPictureClicked()) {
            if (!Utils.isNullOrEmpty(DrabenoApp.getUserPic()))
                getPresenter().toggleMediaBlur(DrabenoApp.getUserPic(), isMainPictureClicked());
            else
                showToastMessage(R.string.msg_picture_update_failed);
        } else {
            if (mItemSelectedMedia != null) {
                getPresenter().toggleMediaBlur(mItemSelectedMedia.getDisplayId(), isMainPictureClicked());
            } else
                showToastMessage(R.string.msg_picture_update_failed);
        }
    }

    @Override
    public void toggleMediaBlur(String mediaId, boolean isBlurredMedia, boolean isMainPicClicked) {

        // Builds a one-element filter patch; "Remove" is the opposite of isBlurredMedia. For
        // example, isBlurredMedia true gives
        // [{"Name":"filter","Filter":{"Type":"1","Value":"30","Remove":false}}], with Type and
        // Value sent as strings.
        JSONObject mediaMetaPatch = new JSONObject();
        JSONObject discreetModeParams = new JSONObject();

        try {
            mediaMetaPatch.put("Name", "filter");

            discreetModeParams.put("Type", "1");
            discreetModeParams.put("Value", "30");
            discreetModeParams.put("Remove", !isBlurredMedia);
            mediaMetaPatch.put("Filter", discreetModeParams);

            JSONArray jsonDiscreetMediaPatch = new JSONArray();
            jsonDiscreetMediaPatch.put(mediaMetaPatch);

            Timber.e("discreetMedia: %s", jsonDiscreetMediaPatch.toString());
            // Positions are zero and the reorder flag is false here; the main picture flag is
            // passed through so the presenter knows which picture changed.
            getPresenter().updateMediaMetaData(mediaId, jsonDiscreetMediaPatch.toString(), 0, 0,false, isMainPicClicked);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Open the photos preview activity.
     *
     */
    @Override
    public void initImagePagerActivity() {

        // With the main picture, a one-item list is built from the user pic name and index 0 is
        // shown. Otherwise the adapter's items are copied and mItemSelected picks the entry.
        if (galleryItemAdapter != null) {
            List<UserMedia> imagePath_list;
            int selected;

            if (isMainPictureClicked()) {
                selected = 0;
                imagePath_list = new ArrayList<>();
                UserMedia userMedia = new UserMedia();
                userMedia.setDisplayId(DrabenoApp.getUserPic());
                imagePath_list.add(userMedia);
            } else {
                selected = mItemSelected;
                imagePath_list = new ArrayList<>(galleryItemAdapter.getItems());

            }
            String imagePath = imagePath_list.get(selected).getDisplayId();
            // Two URLs come from the same display id: a large thumbnail to show first and the full
            // photo. isFile is false for these URL paths.
            String imageThumbPath = MediaUtils.getLargeThumbnailUrl(imagePath);
            String imageOriginalPath = MediaUtils.getProfilePhotoUrl(imagePath);

            startActivity(new Intent(getActivity(), ImageViewFullScreen.class)
                    .putExtra("imageThumbPath", imageThumbPath)
                    .putExtra("imagePath", imageOriginalPath)
                    .putExtra("isFile", false));
        }
    }

    @Override
    public void takePhoto() {

        // From API 23 on, permissions are granted at run time and are checked first. Older
        // versions grant them at install, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraStorageAccess(getActivity());
        } else {
            startCamera();
        }
    }

    @Override
    public void getPhotoFromGallery() {
        // Same split as takePhoto: permission checks from API 23, a direct start below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageAccess(getActivity());
        } else {
            startGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, as are results arriving once the host is
        // gone.
        super.onActivityResult(requestCode, resultCode, data);
        if (isActivityAlive()) {
            switch (requestCode) {
                // The camera wrote to pictureUri, saved when it was launched, so the upload uses
                // that Uri with the flag true. It is skipped when no Uri was created or its path
                // is empty.
                case ChatContract.TAKE_PHOTO_REQUEST_CODE: // camera
                    if (resultCode == Activity.RESULT_OK) {
                        if (pictureUri != null && pictureUri.getPath() != null && !pictureUri.getPath().isEmpty()) {
                            getPresenter().uploadPicture(getActivity(), pictureUri, true, String.valueOf(getGalleryId()));
                        }
                    }
                    break;
                case ChatContract.GET_PHOTO_REQUEST_CODE: // gallery
                    if (resultCode == Activity.RESULT_OK) {
                        // The picker returns the chosen image's content Uri in the intent; it is
                        // uploaded with the flag false.
                        selectedPicture = data.getData();
                        if (selectedPicture != null) {
                            getPresenter().uploadPicture(getActivity(), selectedPicture, false, String.valueOf(getGalleryId()));
                        }
                    }
                    break;
            }
        }
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
        try {
            if(isActivityAlive()) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), getOutputMediaFile(type))
                        : Uri.fromFile(getOutputMediaFile(type));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){

        // Returns null when storage is not mounted (after a toast), when the folder cannot be
        // created, or when the type is neither image nor video.
        if (isActivityAlive()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // The folder sits under the shared public Pictures directory, so photos taken here
                // stay visible to other apps.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "MyDrabenoPics");

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Timber.e("failed to create directory");
                        return null;
                    }
                }

                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaFile;

                if (type == MEDIA_TYPE_IMAGE){
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                } else if(type == MEDIA_TYPE_VIDEO) {
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator +"VID_"+ timeStamp + ".mp4");
                } else {
                    return null;
                }

                return mediaFile;

            } else {
                Toast.makeText(getActivity(), getString(R.string.media_storage_access_error), Toast.LENGTH_LONG).show();
            }
        }

        return null;
    }

    /** start Camera*/
    public void startCamera() {

        // Needs a live host, a context and a camera; otherwise the no-camera toast is shown,
        // though showToastMessage itself shows nothing once the host is gone.
        if (isActivityAlive() && getContext() != null &&
                checkCameraHardware(getContext())) {
            if (allowedMorePhotos()){
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // These flags let the camera app read and write the Uri passed as
                    // EXTRA_OUTPUT.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // If no Uri can be made, the camera still starts without EXTRA_OUTPUT, and
                    // onActivityResult then skips the upload because pictureUri is null.
                    pictureUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    if (pictureUri != null) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                    }
                    startActivityForResult(cameraIntent, ChatContract.TAKE_PHOTO_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
                showVipDialog();
        }
        else
            showToastMessage(R.string.device_no_camara);
    }

    /** Check if this device has a camera */
    public boolean checkCameraHardware(Context context) {
        // Either a back camera or a front camera counts as having a camera.
        if(context == null)
            return false;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // this device has a front camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /** start Gallery*/
    public void startGallery() {
            // Checks the limit once more, then opens the system picker for external images; any
            // exception while starting it is printed.
            if (allowedMorePhotos()) {
                try {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(galleryIntent, ChatContract.GET_PHOTO_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
                showVipDialog();
    }


    @Override
    public void checkCameraStorageAccess(Activity activity) {

        // The camera flow needs camera, read and write storage permissions together; if any is
        // missing, a request is made or an explanation is shown first.
        int hasCameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED
                || readPermission != PackageManager.PERMISSION_GRANTED
                || writePermission != PackageManager.PERMISSION_GRANTED) {

            Timber.e("checkSelfPermission: PERMISSION_DENIED REQUESTING...");

            // When no rationale is due for any of the three (first request, or "don't ask again"
            // set), the request goes out straight away.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Timber.e("CameraStorage: requestPermissions");
                requestPermissions(
                        ChatContract.CAMERA_STORAGE_PERMS,
                        ChatContract.CAMERA_PERM_STORAGE_REQUEST);

            }
            else {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                Timber.e("CameraStorage: shouldShowRequestPermissionRationale");
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.pictures_permission_explanation)
                            .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                                requestPermissions(
                                        ChatContract.CAMERA_STORAGE_PERMS,
                                        ChatContract.CAMERA_PERM_STORAGE_REQUEST);
                            });
                    builder.create().show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // All three permissions are already granted, so the camera starts at once.
            startCamera();
            Timber.e("CameraStorage: Started");
        }
    }

    @Override
    public void checkStorageAccess(Activity activity) {
        // The device gallery flow needs only read storage permission.
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            Timber.e("checkSelfPermission: GALLERY_PERMS PERMISSION_DENIED REQUESTING...");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Timber.e("CameraStorage: GALLERY_PERMS shouldShowRequestPermissionRationale");
                // Provide an additional rationale to the user. This would happen if the user denied
                // request previously, but didn't check the "Don't ask again" checkbox.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.gallery_permission_explanation)
                            .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                                Timber.e("CameraStorage: GALLERY_PERMS shouldShowRequestPermissionRationale REQUESTING...");
                                requestPermissions(
                                        ChatContract.GALLERY_PERMS,
                                        ChatContract.GALLERY_PERM_REQUEST);
                            });
                    builder.create().show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Request gallery permissions.
                Timber.e("Storage: GALLERY_PERMS requestPermissions");
                requestPermissions(ChatContract.GALLERY_PERMS, ChatContract.GALLERY_PERM_REQUEST);
            }
        } else {
            startGallery();
            Timber.e("Storage: Started");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results of the camera and storage request are checked at indexes 0 and 1 in the order of
        // CAMERA_STORAGE_PERMS. On success takePhoto runs again, and its permission check now
        // passes to startCamera.
        switch (requestCode) {
            case ChatContract.CAMERA_PERM_STORAGE_REQUEST: // camera and storage
                // An empty result array, as when the request is interrupted, is ignored.
                if (grantResults.length>0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1]
                            == PackageManager.PERMISSION_GRANTED) {
                        takePhoto();
                    } else {
                        Toast.makeText(getActivity(), R.string.needed_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case ChatContract.GALLERY_PERM_REQUEST: // gallery
                if (grantResults.length>0) {
                    // After storage read is granted the add menu opens again instead of the
                    // picker; a refusal does nothing.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPicture();
                    }
                }
                break;
        }
        // The base class receives the result after the cases here have been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
