/*
 * Loads an image from an authenticated URL into one ImageView, showing a thumbnail first and
 * reporting the full-size download progress on an optional ProgressBar. Both load paths register a
 * progress listener with GGlideModule under the full-size URL and start a Glide request that
 * carries a thumbnail request. On either success or failure, they remove that listener and hide
 * the bar. The ImageView's tag holds the loading state, "0" while loading and "1" once done, and
 * the delayed variant reads it to decide whether to show the bar at all. The ProgressBar may be
 * null; the ImageView is always dereferenced.
 */
package net.drabeno.chat.media_helpers;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.utils.Utils;

public class ProfileImageLoader {
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private Handler handler = new Handler();

    public ProfileImageLoader(ImageView imageView, ProgressBar progressBar) {
        mImageView = imageView;
        mProgressBar = progressBar;
    }

    private GlideUrl getGlideUrl(String url) {
        // Attaches an Authorization bearer header built from the app token as read at the moment
        // of the call, plus Connection: close. Both the thumbnail and the full-size image are
        // fetched through this, so both carry these headers.
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + DrabenoApp.getToken())
                .addHeader("Connection", "close")
                .build());
    }

    public void load(String fullSizeUrl, String thumb) {
        // Returns without touching the bar or the tag when either URL is null or empty. This path
        // is for profile photos: center-cropped, with the default user icon as both placeholder
        // and error image, and the automatic disk-cache strategy.
        if (Utils.isNullOrEmpty(fullSizeUrl) || Utils.isNullOrEmpty(thumb)) {
            return;
        }

        onLoading();

        GGlideModule.UIonProgressListener listener = new GGlideModule.UIonProgressListener() {
            @Override
            public void onProgress(long bytesRead, long expectedLength) {
                // Skips updates while the bar isn't shown.
                if (mProgressBar != null && mProgressBar.isShown()) {
                    // Converts bytes to a percentage: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    // The product is computed in long, so large byte counts don't overflow before
                    // the division.
                    int progress = (int) ((bytesRead * 100) / expectedLength);
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public float getGranularityPercentage() {
                return 1f;
            }
        };

        // Registered before the request starts so that progress for the full-size URL reaches this
        // listener; the thumb URL gets no listener.
        GGlideModule.expect(fullSizeUrl, listener);

        // A separate request for the thumbnail, passed to thumbnail() below. It loads alongside
        // the full image and is shown until the full image is ready.
        GlideRequest<Drawable> requestBuilder = GlideApp.with(mImageView.getContext())
                .load(getGlideUrl(thumb));

        GlideApp.with(mImageView.getContext())
                .load(getGlideUrl(fullSizeUrl))
                .thumbnail(requestBuilder)
                .centerCrop()
                .error(R.drawable.ic_user_g)
                .placeholder(R.drawable.ic_user_g)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Unregisters the listener added by expect() on both outcomes. Returning
                        // false lets Glide still put the error drawable or the image into the
                        // view.
                        GGlideModule.forget(fullSizeUrl);
                        onLoaded();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        GGlideModule.forget(fullSizeUrl);
                        onLoaded();
                        return false;
                    }
                })
                .into(mImageView);
    }


    /**
     * Same flow as load(), but for viewing media. centerInside keeps the whole image visible, no
     * placeholder is set, all data is disk-cached, and the progress bar appears only after a
     * delay.
     */
    public void loadMedia(String fullSizeUrl, String thumb) {
        if (Utils.isNullOrEmpty(fullSizeUrl) || Utils.isNullOrEmpty(thumb)) {
            return;
        }

        onDelayedLoading();

        GGlideModule.UIonProgressListener listener = new GGlideModule.UIonProgressListener() {
            @Override
            public void onProgress(long bytesRead, long expectedLength) {
                if (mProgressBar != null && mProgressBar.isShown()) {
                    int progress = (int) ((bytesRead * 100) / expectedLength);
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public float getGranularityPercentage() {
                return 1f;
            }
        };

        GGlideModule.expect(fullSizeUrl, listener);

        GlideRequest<Drawable> requestBuilder = GlideApp.with(mImageView.getContext())
                .load(getGlideUrl(thumb));

        GlideApp.with(mImageView.getContext())
                .load(getGlideUrl(fullSizeUrl))
                .thumbnail(requestBuilder)
                .centerInside()
                .error(R.drawable.ic_user_g)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        GGlideModule.forget(fullSizeUrl);
                        onLoaded();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        GGlideModule.forget(fullSizeUrl);
                        onLoaded();
                        return false;
                    }
                })
                .into(mImageView);
    }

    private void onLoading() {
        if (mProgressBar != null) {
            // Marks the view as loading. When there is no bar, the tag is left unchanged.
            mImageView.setTag("0");
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onDelayedLoading() {
        if (mProgressBar != null) {
            mImageView.setTag("0");
            // Show the progress bar only if loading hasn't finished within the delay
            mImageView.postDelayed(() -> {
                // onLoaded sets the tag to "1", so a load that finishes within the 500 ms never
                // shows the bar.
                if ("0".equals(mImageView.getTag())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    private void onLoaded() {
        // Sets the tag even when there is no bar, so the delayed check sees that loading is
        // complete. The bar is hidden after success and after failure alike.
        mImageView.setTag("1");
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
