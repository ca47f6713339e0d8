package net.drabeno.chat.media_helpers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry point that hands out {@link GlideRequests}. Written by hand in the form Glide's annotation
 * processor gives it. The casts hold because com.bumptech.glide.GeneratedAppGlideModuleImpl gives
 * Glide a factory that builds GlideRequests.
 */
public final class GlideApp {

    /**
     * No instances; only the static entry points are used.
     */
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The RequestManager Glide returns is built by the registered factory, which is why the
        // cast holds.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // The requests follow the fragment's lifecycle.
        return (GlideRequests) Glide.with(fragment);
    }
}
