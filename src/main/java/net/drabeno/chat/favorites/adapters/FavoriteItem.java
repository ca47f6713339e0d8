/*
 * Represents one favorite profile as a FastAdapter list row and fills its views. bindView copies
 * the name, the favorite and online flags, the picture and a distance label from the profile into
 * a ViewHolder, whose fields Butter Knife binds when the holder is built. unbindView clears them
 * again so a recycled row shows no old data. adjustDistance turns the profile's distance in meters
 * into feet and miles or meters and km, following the app's imperial setting. A profile must be
 * set with setProfile before binding, or the row keeps what it showed.
 */
package net.drabeno.chat.favorites.adapters;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.media_helpers.GlideApp;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.media_helpers.ProfileImageLoader;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.utils.StringUtils;

public class FavoriteItem extends AbstractItem<FavoriteItem, FavoriteItem.ViewHolder> {

    private Profile mProfile;
    private boolean wink = false;
    private int mSection = 0;

    public int getSection() { return mSection; }

    public Profile getProfile() {
        return mProfile;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FavoriteItem setProfile(Profile mProfile) {
        this.mProfile = mProfile;
        return this;
    }

    /**
     * Turns a timestamp in the yyyy-MM-dd'T'HH:mm:ss form into a phrase relative to the current
     * time, rounded to minutes; on any parse failure it prints the trace and returns an empty
     * string.
     */
    private String getDateTime(String time) {

        String strtime = "";
        SimpleDateFormat sdf = null;

        try {

            //the given date is read as UTC
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date value = sdf.parse(time);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dt = sdf.format(value);

            // Parsing the reformatted text with a UTC zone reads its wall-clock fields as UTC
            // time.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dt);

            sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            dt = sdf.format(date);  // Date from UTC -> Local time

            sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            date = sdf.parse(dt);

            Date curDate = new Date();
            strtime = DateUtils.getRelativeTimeSpanString(date.getTime(), curDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strtime;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // Without a profile the holder keeps whatever it showed before.
        if (getProfile() != null) {

            StringUtils.applyTo(getProfile().getProfileName(), viewHolder.userName);
            viewHolder.toggleFavoriteView(getProfile().isFavourite());
            viewHolder.setOnlineStatus(getProfile().isOnline());
            viewHolder.loadProfilePicture(getProfile().getMainMediaId());

            // Visibility is set again on each bind because holders are reused across rows.
            viewHolder.distance.setVisibility(View.VISIBLE);
            StringUtils.applyToOrHide(adjustDistance(), viewHolder.distance, false);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        holder.userName.setText(null);
        holder.distance.setText(null);
        // Cancels any Glide request still loading into this image view, so a late result cannot
        // land on the row's next profile.
        GlideApp.with(holder.imgUser.getContext()).clear(holder.imgUser);
        holder.imgUser.setImageDrawable(null);
    }

    //compute distance based on units from user settings
    public String adjustDistance() {

        String distance = "";
        // dist is treated as meters; feet multiplies by 3.2808 and truncates, while miles and km
        // use integer division. For example, imperial gives "< 300" feet for 50 m (164 ft), 3280
        // feet for 1000 m and 3 miles for 5000 m; metric gives "< 100" meters for 50, 500 meters
        // for 500 and 2 Km for 2500.
        int dist = getProfile().getNumericDistance();

        if (DrabenoApp.isImperialMeasureSelected()) {
            int feet = (int) (dist * 3.2808);
            // An empty distance string leaves the label empty in either unit system.
            if (!getProfile().getDistance().equals(""))
                if (feet < 300)
                    distance = "< 300 " + ContextData.getContext().getString(R.string.distance_feet);
                else if (dist < 1609)
                    distance = feet + " " + ContextData.getContext().getString(R.string.distance_feet);
                else
                    distance = (dist / 1609) + " " + ContextData.getContext().getString(R.string.distance_miles);
        } else {
            if (!getProfile().getDistance().contentEquals(""))
                if (dist < 100)
                    distance = "< 100 " + ContextData.getContext().getString(R.string.distance_meters);
                else if (dist < 1000)
                    distance = dist + " " + ContextData.getContext().getString(R.string.distance_meters);
                else distance = (dist / 1000) + " Km";
        }
        return distance;
    }

    // Return the layout resource id
    @Override
    public int getLayoutRes() {
        return R.layout.item_favorite;
    }

    // Return the item type id
    @Override
    public int getType() {
        // FastAdapter uses this id to tell this row type apart from others.
        return R.id.fastadapter_favorite_item_id;
    }

    // Define the ViewHolder that will be used to view the item in the list
    protected class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userInfo)
        protected LinearLayout userInfo;
        @BindView(R.id.imgProfile)
        protected ImageView imgUser;
        @BindView(R.id.pb_loading)
        protected ProgressBar pb_loading;
        @BindView(R.id.iconOnLine)
        protected ImageView online;
        @BindView(R.id.iconFavorite)
        protected ImageView favorite;
        @BindView(R.id.lblUserName)
        protected TextView userName;
        @BindView(R.id.lblDistance)
        protected TextView distance;

        public ViewHolder(View view) {
            super(view);
            // Fills the annotated fields from the row view; the helper methods below use these
            // fields.
            ButterKnife.bind(this, view);
        }

        private void setOnlineStatus(boolean isOnline) {
            // Shows the online icon only for online profiles and removes it from the layout
            // otherwise.
            if (online != null) {
                if (isOnline) {
                    online.setVisibility(View.VISIBLE);
                } else {
                    online.setVisibility(View.GONE);
                }
            }
        }

        private void toggleFavoriteView(boolean isFavorite) {
            if (favorite != null) {
                if (isFavorite) {
                    favorite.setVisibility(View.VISIBLE);
                } else {
                    favorite.setVisibility(View.GONE);
                }
            }
        }

        private void loadProfilePicture(String mediaId) {

            // Both URLs are built from the same media id and handed, together with the progress
            // bar, to ProfileImageLoader.
            String picUrl = MediaUtils.getStaggeredListPhotoUrl(mediaId);
            String thumbUrl = MediaUtils.getThumbnailUrl(mediaId);

            new ProfileImageLoader(imgUser, pb_loading).load(picUrl, thumbUrl);
        }
    }
}
