package net.drabeno.chat.media_helpers;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps as its defaults. Written by hand in place of the one Glide's
 * annotation processor makes; no option extensions are declared, so it adds nothing to
 * RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
