/*
 * Shows one user's profile screen: a full-height photo with parallax scrolling, a name, age and
 * distance header, an "about me" card, and buttons to open a web profile, chat, favourite, wink,
 * and block or report. The fragment is the view side of a presenter. onCreateView asks the
 * presenter for the profile using the id from the arguments, and onUserProfileResult stores the
 * returned Profile and redraws the picture, header, buttons and card. Button clicks read that
 * stored Profile and send requests through the presenter. Wink, report and block answers come back
 * through updateWinkStatus, onUserReported and onUserBlocked, and most UI updates first check
 * isActivityAlive.
 */
package net.drabeno.chat.profile;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.media_helpers.ProfileImageLoader;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.utils.StringUtils;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.views.observableScrollView.ObservableScrollView;
import net.drabeno.chat.utils.views.observableScrollView.ObservableScrollViewCallbacks;
import net.drabeno.chat.utils.views.observableScrollView.ScrollState;

import timber.log.Timber;

/**
 * Acts as ProfileContract.View for the presenter, as the scroll listener that drives the parallax
 * header, and as the single click listener for all action buttons, dispatching by view id.
 */
public class ProfileFragment extends Fragment implements ProfileContract.View, ObservableScrollViewCallbacks, View.OnClickListener {

    @BindView(R.id.toolbarProfile)
    protected Toolbar mToolbarView;
    @BindView(R.id.osv_profile)
    protected ObservableScrollView osv_profile;
    @BindView(R.id.iv_profile_pic)
    protected ImageView iv_profile_pic;
    @BindView(R.id.lyt_user_name)
    protected RelativeLayout lyt_user_name;
    @BindView(R.id.lblUserName)
    protected TextView tv_Username;
    @BindView(R.id.lblDistance)
    protected TextView tv_Distance;
    @BindView(R.id.userProfile)
    protected RelativeLayout userProfile;
    /**
     * Holds the last toast shown by either showToast overload so the next call can cancel it;
     * messages replace each other instead of queueing.
     */
    private Toast mToast;
    private Toast errorToast;
    @BindView(R.id.iv_view_profile)
    protected ImageView iv_view_profile;
    @BindView(R.id.ib_wink)
    protected ImageButton ib_wink;
    @BindView(R.id.ib_message)
    protected ImageButton ib_message;
    @BindView(R.id.ib_favorite)
    protected ImageButton ib_favorite;
    @BindView(R.id.ib_block)
    protected ImageButton ib_block;
    @BindView(R.id.ll_aboutme)
    protected LinearLayout ll_aboutme;
    @BindView(R.id.tv_aboutme)
    protected TextView tv_aboutme;
    @BindView(R.id.tv_headline)
    protected TextView tv_headline;
    @BindView(R.id.cv_aboutme)
    protected CardView cv_aboutme;
    @BindView(R.id.pb_loading)
    protected ProgressBar pb_loading;
    @BindView(R.id.anchor)
    protected View anchor;
    @BindView(R.id.profile_bottom_anchor)
    protected View profile_bottom_anchor;
    private ProfileContract.Presenter mPresenter;
    /**
     * Built on the first block/report request and reused by later ones; set back to null after a
     * successful report or block so the next request inflates a new one.
     */
    private AlertDialog blockReportDialog;
    /**
     * Last profile delivered by onUserProfileResult; it stays null until the server answers, and
     * the click handlers skip their work for a null profile.
     */
    private Profile mProfile;
    private String mUserName;
    private String mUserId;
    private String mMainMediaId;
    /**
     * Pixel height given to the profile picture and the anchor view, computed in
     * onActivityCreated; it is 0 before that.
     */
    private int mParallaxImageHeight;
    /**
     * Maximum translation of the name layout while scrolling, in pixels; onCreateView replaces the
     * initial value with 70dp converted to pixels when the activity is alive.
     */
    private int USERNAME_LAYOUT_Y_AXIS_LIMIT = 280;
    /**
     * Request code passed to startActivityForResult when the chat screen is opened.
     */
    private int CHAT_VIEW_REQUEST_CODE = 158;

    /**
     * The arguments are kept in the fragment's arguments, so each instance, also one recreated by
     * the system, reads its own profile in onCreate.
     */
    public static ProfileFragment newInstance(String userId, String userName, String mainMediaId) {
        // The keys must match the ones read back in onCreate.
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("mainMediaId", mainMediaId);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ProfileContract.Presenter getPresenter() {
        // The presenter is created lazily from this instance's mUserId. A presenter passed to
        // setPresenter beforehand is kept as it is.
        if (mPresenter == null) {
            mPresenter = new ProfilePresenter(this, mUserId);
        }
        return mPresenter;
    }

    @Override
    public boolean isActivityAlive() {
        // Methods that touch the activity check this first, because presenter callbacks can arrive
        // after the screen is gone; a finishing or destroyed activity, or a fragment that is not
        // added, makes it false.
        return getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && !isDetached()
                && isAdded();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public void setProfile(Profile mProfile) {
        this.mProfile = mProfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null; onClick then returns at its first check,
        // and the presenter is built with a null id.
        if (getArguments() != null) {
            mUserId = getArguments().getString("userId");
            mUserName = getArguments().getString("userName");
            mMainMediaId = getArguments().getString("mainMediaId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);

        if (isActivityAlive()) {
            USERNAME_LAYOUT_Y_AXIS_LIMIT = UIUtils.convertDpToPixel(70f, getActivity());
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbarView);
            // The toolbar starts fully transparent (alpha 0) over the photo.
            mToolbarView.setBackgroundColor(UIUtils.getColorWithAlpha(0f, ContextCompat.getColor(getActivity(), R.color.primary)));

            // getSupportActionBar can be null, so the title and up button are set only after this
            // check.
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            initActionButtons();

            // Starts the profile load; the result comes back through onUserProfileResult, which
            // relies on the views ButterKnife bound above.
            getPresenter().getProfileInfo(mUserId);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Point point = new Point();
        if (isActivityAlive()) {
            // The image height is the full display height minus the status bar, so the photo fills
            // the first screen; setImageViewCorrectSize must run after this value is set, or it
            // would apply a height of 0.
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            mParallaxImageHeight = point.y - UIUtils.getStatusBarHeight(getActivity(), true);

            setImageViewCorrectSize();

            // The scroll view starts at the top; the callbacks attached next drive the parallax in
            // onScrollChanged.
            osv_profile.scrollVerticallyTo(0);
            osv_profile.fullScroll(View.FOCUS_BACKWARD);
            osv_profile.setScrollViewCallbacks(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The block/report dialog lives in this screen's window, so it is closed with the view.
        closeBlockReportDialog();
    }

    /**
     * Updates the picture, header, action buttons and "about me" section from the given profile.
     */
    @Override
    public void updateUserProfileData(Profile profile) {
        if (isActivityAlive()) {
            updateProfilePic(profile.getMainMediaId());
            updateUserHeader(profile);
            updateFavouritesActionButton(profile);
            updateWinksActionButton(profile);
            loadAboutMe(profile);
            // The order matters here: loadAboutMe sets the card visibility that toggleBottomAnchor
            // reads.
            toggleBottomAnchor();
        }
    }

    @Override
    public void updateProfilePic(String mainMediaId) {
        // Two sizes of the same media id are requested, the full profile photo and the smaller
        // list-sized photo, and the loader shows its progress in pb_loading.
        String mainProfilePhotoUrl = MediaUtils.getProfilePhotoUrl(mainMediaId);
        String smallProfilePhotoUrl = MediaUtils.getStaggeredListPhotoUrl(mainMediaId);

        new ProfileImageLoader(iv_profile_pic, pb_loading).loadMedia(mainProfilePhotoUrl, smallProfilePhotoUrl);
    }

    /**
     * Updates the user header so that the user can see the user name and distance from the user.
     */
    @Override
    public void updateUserHeader(Profile profile) {
        // Refreshes the id, name and media id from the server profile, and records this
        // profile as the one being viewed in app state.
        if (isActivityAlive() && profile != null) {

            mUserId = profile.getProfileId();
            mUserName = profile.getProfileName();
            mMainMediaId = profile.getMainMediaId();
            DrabenoApp.setViewingProfile(mUserId);
            DrabenoApp.setViewingProfileName(mUserName);
            Timber.e("updateUserHeader.isDetailsLoaded: %s", profile.isDetailsLoaded());

            // The "name, age" line appears only when both are known, and age 0 counts as missing.
            // A name with age 29 shows as the name followed by ", 29", while a name with age 0
            // hides the line.
            if (!Utils.isNullOrEmpty(profile.getProfileName()) && profile.getAge() != 0) {
                tv_Username.setVisibility(View.VISIBLE);
                tv_Username.setText(String.format("%s, %d", profile.getProfileName(), profile.getAge()));
            } else {
                tv_Username.setVisibility(View.GONE);
            }

            // The distance line needs a distance string and a profile id that differs from
            // DrabenoApp.getUserId_2(); it joins the iam string, the distance and the from_you
            // string with spaces.
            if (!Utils.isNullOrEmpty(profile.getDistance()) && !Utils.isNullOrEmpty(profile.getProfileId()) && !profile.getProfileId()
                    .equals(DrabenoApp.getUserId_2())) {
                tv_Distance.setText(String.format("%s %s %s",
                        getActivity().getString(R.string.iam),
                        profile.getDistance(),
                        getActivity().getString(R.string.from_you)));
                tv_Distance.setVisibility(View.VISIBLE);
            } else {
                tv_Distance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the user favorite button.
     */
    @Override
    public void updateFavouritesActionButton(Profile profile) {
        // The tag mirrors what is drawn ("on", "off", or null when there is no profile) so
        // toggleUserFavourite can compare the button with the profile before sending a request.
        if (profile != null) {
            if (profile.isFavourite()) {
                ib_favorite.setBackgroundResource(R.drawable.ic_favourite_on);
                ib_favorite.setTag("on");
            } else {
                ib_favorite.setBackgroundResource(R.drawable.ic_favourite);
                ib_favorite.setTag("off");
            }
        } else {
            ib_favorite.setBackgroundResource(R.drawable.ic_favourite);
            ib_favorite.setTag(null);
        }
    }

    /**
     * Update the winks action button if the user has been winked (between the logged-in user and
     * the person they wink) or otherwise.
     */
    @Override
    public void updateWinksActionButton(Profile profile) {
        if (profile != null) {
            // Winked-already and disabled share the same icon and differ only in their tag; every
            // other status, including success, draws the plain wink icon with tag "off".
            switch (profile.getWinkStatus()) {
                case ProfileContract.WINK_WINKED_ALREADY:
                    ib_wink.setBackgroundResource(R.drawable.ic_wink_done);
                    ib_wink.setTag("on");
                    break;
                case ProfileContract.WINK_DISABLED:
                    ib_wink.setBackgroundResource(R.drawable.ic_wink_done);
                    ib_wink.setTag("disabled");
                    break;
                default:
                    ib_wink.setBackgroundResource(R.drawable.ic_wink);
                    ib_wink.setTag("off");
                    break;
            }
        } else {
            ib_wink.setBackgroundResource(R.drawable.ic_wink);
            ib_wink.setTag(null);
        }
    }

    @Override
    public void showWinkStatusMessage(Profile profile) {
        if (profile != null) {
            // Statuses other than the three listed produce no message.
            switch (profile.getWinkStatus()) {
                case ProfileContract.WINK_SUCCESS:
                    showToast(getString(R.string.msg_wink_success));
                    break;
                case ProfileContract.WINK_WINKED_ALREADY:
                    showToast(getString(R.string.msg_winked_already, profile.getProfileName()));
                    break;
                case ProfileContract.WINK_DISABLED:
                    showToast(getString(R.string.winks_disabled));
                    break;
            }
        } else {
            // Without a profile, the wink button is reset to its plain icon with no tag, as
            // updateWinksActionButton does.
            ib_wink.setBackgroundResource(R.drawable.ic_wink);
            ib_wink.setTag(null);
        }
    }

    /**
     * Stores the wink result on the profile, shows its message and refreshes the wink button.
     * A result of 0 is shown as a successful wink and then stored as status 2.
     */
    @Override
    public void updateWinkStatus(int status) {
        if (isActivityAlive() && getProfile() != null) {
            if (status == ProfileContract.WINK_SUCCESS) {
                getProfile().setWinkStatus(status);
                showWinkStatusMessage(getProfile());
                // Stored after the message so the toast reads as a success, while the button
                // refreshed below shows the done icon with tag "on", and any later message reports
                // an earlier wink.
                getProfile().setWinkStatus(ProfileContract.WINK_WINKED_ALREADY);
            } else {
                getProfile().setWinkStatus(status);
                showWinkStatusMessage(getProfile());
            }

            updateWinksActionButton(getProfile());
        }
    }

    @Override
    public void loadAboutMe(Profile profile) {
        if (isActivityAlive() && profile != null) {
            // applyToOrHide returns whether the text was applied; the two results decide the
            // visibility of both the layout and the card.
            boolean isHeadlineSet = StringUtils.applyToOrHide(profile.getHeadline(), tv_headline, false);
            boolean isAboutMeSet = StringUtils.applyToOrHide(profile.getAboutMe(), tv_aboutme, false);

            if (isHeadlineSet || isAboutMeSet) {
                ll_aboutme.setVisibility(View.VISIBLE);
            } else {
                ll_aboutme.setVisibility(View.GONE);
            }

            // Hide the card when neither the headline nor the "about me" text is shown.
            if (isHeadlineSet || isAboutMeSet) {
                cv_aboutme.setVisibility(View.VISIBLE);
            } else {
                cv_aboutme.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void toggleBottomAnchor() {
        // Reads the visibility set by loadAboutMe, so it must run after it, as
        // updateUserProfileData does.
        if (cv_aboutme.getVisibility() == View.GONE) {
            profile_bottom_anchor.setVisibility(View.GONE);
        } else {
            profile_bottom_anchor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setImageViewCorrectSize() {
        ViewGroup.LayoutParams imageLp = iv_profile_pic.getLayoutParams();
        // The same LayoutParams object is also handed to the anchor, so both views share this
        // height.
        imageLp.height = mParallaxImageHeight;
        iv_profile_pic.setLayoutParams(imageLp);
        anchor.setLayoutParams(imageLp);
    }

    @Override
    public void resetScrollView() {
        // osv_profile is null until ButterKnife binds the view, so it is checked along with the
        // activity.
        if (osv_profile != null && isActivityAlive()) {
            osv_profile.scrollVerticallyTo(0);
            osv_profile.fullScroll(View.FOCUS_BACKWARD);
        }
    }

    /**
     * Notifies when the server response for viewing a single profile is done. On a successful
     * response with a profile, the view is updated; otherwise nothing happens.
     */
    @Override
    public void onUserProfileResult(ProfileHTTP response) {
        if (response != null && response.isSuccess() && response.getProfile() != null) {
            Timber.e("onUserProfileResult: %s", response.toString());
            Profile profile = response.getProfile();
            // The profile is stored before the views are updated, so button clicks from now on act
            // on this profile.
            setProfile(profile);
            updateUserProfileData(profile);
        }
    }

    @Override
    public void initActionButtons() {
        iv_view_profile.setOnClickListener(this);
        ib_message.setOnClickListener(this);
        ib_favorite.setOnClickListener(this);
        ib_wink.setOnClickListener(this);
        ib_block.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a user id is known, and also when that id equals
        // DrabenoApp.getUserId_2().
        if (Utils.isNullOrEmpty(mUserId) || mUserId.equals(DrabenoApp.getUserId_2())) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_view_profile:
                // The web page address is built from the profile name, so it needs a loaded
                // profile that has a name.
                if (getProfile() != null && !Utils.isNullOrEmpty(getProfile().getProfileName())) {
                    String visitWebProfilePageUrl = "https://www.chatsite.example/profile/" + getProfile().getProfileName();
                    Timber.e("ext_view_profile.onClick: %s", visitWebProfilePageUrl);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(visitWebProfilePageUrl));
                    startActivity(browserIntent);
                }
                break;
            case R.id.ib_favorite:
                toggleUserFavourite(getProfile());
            break;
            case R.id.ib_wink:
                winkUser(getProfile());
                break;
            case R.id.ib_message:
                // getUserInfo returns null when there is no profile id, and then no chat is
                // opened.
                UserInfo userInfo = getUserInfo(getProfile());
                if (userInfo != null) {
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    // These flags bring an existing chat activity forward instead of stacking a
                    // new copy when one is already running.
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    chatIntent.putExtra("fromProfile", false);
                    Bundle b = new Bundle();
                    // The user info is nested in its own bundle under "userBundle", so the chat
                    // screen must read it from there.
                    b.putParcelable("userInfo", userInfo);
                    chatIntent.putExtra("userBundle", b);
                    startActivityForResult(chatIntent, CHAT_VIEW_REQUEST_CODE);
                }
                break;
            case R.id.ib_block:
                blockReportUser(getProfile());
                break;
        }
    }

    @Override
    public void toggleUserFavourite(Profile profile) {
        if (profile != null) {
            // A request is sent only when the tag matches the profile state. A tag that disagrees,
            // such as null before the profile loaded, just redraws the button. For example, a
            // favourite profile with tag "on" sends setFavourite(false, id).
            if (profile.isFavourite()) {
                // If the favorite icon has been set as on, make it off and remove the user from favorites.
                if (!Utils.isNullOrEmpty(ib_favorite.getTag()) && "on".equals(ib_favorite.getTag())) {
                    getPresenter().setFavourite(false, profile.getProfileId());
                } else {
                    // Otherwise reset the button to match the profile.
                    updateFavouritesActionButton(profile);
                }
            } else {
                // If the favorite icon has been set as off, make it on and add the user to favorites.
                if (!Utils.isNullOrEmpty(ib_favorite.getTag()) && "off".equals(ib_favorite.getTag())) {
                    getPresenter().setFavourite(true, profile.getProfileId());
                } else {
                    // Otherwise reset the button to match the profile.
                    updateFavouritesActionButton(profile);
                }
            }
        }
    }

    /**
     * Winks the user through the presenter.
     *
     * @param profile The profile which contains all user information in details.
     */
    @Override
    public void winkUser(Profile profile) {
        if (profile != null) {
            getPresenter().winkUser(profile.getProfileId());
        }
    }

    /**
     * Displays to the user a dialog to either block a user, or report them.
     *
     * @param profile The profile which contains all user information in details.
     */
    @Override
    public void blockReportUser(Profile profile) {
        // The id is needed for the report and block requests, and the name for the dialog labels.
        if (isActivityAlive() && profile != null && !Utils.isNullOrEmpty(profile.getProfileId()) && !Utils.isNullOrEmpty(profile.getProfileName())) {
            // An existing dialog is shown again as built, with the labels and report listener set
            // for the profile it was first built with.
            if (blockReportDialog != null) {
                blockReportDialog.show();
            } else {
                // The dialog is full-screen and non-cancelable: outside touches are ignored, and
                // Back is handled by the key listener below, which calls closeBlockReportDialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                View view = (getActivity().getLayoutInflater()).inflate(R.layout.view_block_report, null);

                blockReportDialog = dialogBuilder.setView(view).create();
                blockReportDialog.setCancelable(false);
                blockReportDialog.setCanceledOnTouchOutside(false);
                blockReportDialog.show();
                blockReportDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        closeBlockReportDialog();
                    }
                    // Only Back is consumed; other keys reach the dialog's views, such as the
                    // comment field.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                });

                Button btn_report = view.findViewById(R.id.btn_report);
                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                Button btn_block_user = view.findViewById(R.id.btn_block_user);

                ImageView iv_back_arrow = view.findViewById(R.id.iv_back_arrow);

                TextView tv_title = view.findViewById(R.id.simpleToolbarTitle);
                TextView tv_name_to_block = view.findViewById(R.id.tv_block_username);
                TextView tv_name_to_report = view.findViewById(R.id.tv_report_username);

                Spinner sp_report_reason = view.findViewById(R.id.sp_report_reason);

                EditText et_report_comment = view.findViewById(R.id.et_report_comment);

                iv_back_arrow.setOnClickListener(view1 -> {
                    Utils.dismissDialog(blockReportDialog);
                });

                tv_title.setText(getString(R.string.label_block_report));
                tv_name_to_block.setText(getString(R.string.label_block_username, profile.getProfileName()));
                tv_name_to_report.setText(getString(R.string.label_report_username, profile.getProfileName()));

                sp_report_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int i, long l) {
                        ((TextView) selectedItemView).setTextColor(UIUtils.getColor(getContext(), R.color.text_color_primary_light));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Block reads getProfile() when clicked and asks for confirmation in blockUser
                // before anything is sent.
                btn_block_user.setOnClickListener(v -> blockUser(getProfile()));
                btn_cancel.setOnClickListener(v -> Utils.dismissDialog(blockReportDialog));

                btn_report.setOnClickListener(v -> {
                    // The spinner position indexes report_reason_values, so the spinner entries
                    // and that array must have the same order and length; a value of -1 shows the
                    // provide-reason hint instead of sending.
                    int reasonPosition = sp_report_reason.getSelectedItemPosition();
                    int[] reportReasonValues = getResources().getIntArray(R.array.report_reason_values);
                    int reportReason = reportReasonValues[reasonPosition];

                    if (reportReason == -1) {
                        showToast(R.string.hint_provide_reason);
                    } else {
                        // A missing comment field or text is sent as an empty string.
                        String ReportComments = (et_report_comment != null && et_report_comment.getText() != null)
                                ? et_report_comment.getText().toString() : "";

                        // Reason 7 requires a comment.
                        if (reportReason == 7 && Utils.isNullOrEmpty(ReportComments)) {
                            showToast(R.string.hint_provide_details);
                        } else {
                            // The dialog stays open until onUserReported reports success.
                            getPresenter().reportUser(profile.getProfileId(), reportReason, ReportComments);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isBlockDialogShowing() {
        return blockReportDialog != null && blockReportDialog.isShowing();
    }

    @Override
    public void closeBlockReportDialog() {
        // Called on Back, from onDestroyView, and after a successful report or block.
        Utils.dismissDialog(blockReportDialog);
    }

    /**
     * Asks for confirmation, then has the presenter block this user.
     *
     * @param profile The profile which contains all user information in details.
     */
    @Override
    public void blockUser(Profile profile) {
        if (isActivityAlive() && profile != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.title_are_you_sure));
            builder.setMessage(R.string.msg_block_user);

            // This dialog only confirms; the block result arrives later through onUserBlocked.
            builder.setPositiveButton(R.string.action_block, (dialog, whichButton) -> getPresenter().blockUser(profile.getProfileId()));

            builder.setNegativeButton(R.string.action_cancel, (dialog, whichButton) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Gets notified when a report request to the service, is done.
     *
     * @param success True to show a success message, otherwise false.
     */
    @Override
    public void onUserReported(boolean success) {
        if (success) {
            showToast(R.string.hint_report_sent);
            closeBlockReportDialog();
            // Cleared so the next block/report request builds a new dialog with a fresh spinner
            // and an empty comment field.
            blockReportDialog = null;
        } else {
            // On failure the dialog stays open with its input, so the user can send again.
            showToast(R.string.hint_report_sending_failed);
        }
    }

    /**
     * Gets notified when the user has been blocked.
     */
    @Override
    public void onUserBlocked() {
        showToast(R.string.block_success);
        closeBlockReportDialog();
        blockReportDialog = null;
        // Blocking also closes the whole profile screen.
        closeProfileView();
    }

    /**
     * Shows a long Toast message from a string resource, replacing any previous one.
     *
     * @param messageResId Message identifier to show.
     */
    @Override
    public void showToast(int messageResId) {
        if (isActivityAlive()) {
            if (mToast != null) {
                // Cancelling first makes the new message replace the old one at once.
                mToast.cancel();
            }
            mToast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * Shows a long Toast message with the given text, replacing any previous one.
     *
     * @param message Message text to show.
     */
    @Override
    public void showToast(String message) {
        if (isActivityAlive()) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    @Override
    public UserInfo getUserInfo(Profile profile) {
        UserInfo userInfo = null;

        if (profile != null && !Utils.isNullOrEmpty(profile.getProfileId())) {
            userInfo = new UserInfo();
            userInfo.setId(profile.getProfileId());
            userInfo.setUsername(profile.getProfileName());
            userInfo.setSeed(profile.getMainMediaId());
        }

        return userInfo;
    }

    @Override
    public void closeProfileView() {
        if (isActivityAlive()) {
            getActivity().finish();
            // The transition override follows finish, so the exit uses these slide animations.
            getActivity().overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The picture moves at half the scroll speed: scrollY 300 gives a translation of 150
        // pixels, so it lags behind the content.
        iv_profile_pic.setTranslationY(scrollY >> 1);

        // Translating the name layout by scrollY cancels the scroll, so it stays in place on
        // screen. Past the limit the translation is frozen and the layout scrolls away with the
        // content. Where 70dp is 140 px, scrollY 100 gives 100 and scrollY 300 gives 140.
        if (scrollY <= USERNAME_LAYOUT_Y_AXIS_LIMIT) {
            lyt_user_name.setTranslationY(scrollY);
        } else {
            lyt_user_name.setTranslationY(USERNAME_LAYOUT_Y_AXIS_LIMIT);
        }
    }

    /**
     * Touch down and release need no action; only the scroll position drives the header.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
