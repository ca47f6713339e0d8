/*
 * A Glide bitmap transformation that paints the source through a shader into a rounded rectangle
 * on a transparent, same-sized bitmap taken from Glide's pool. equals, hashCode and
 * updateDiskCacheKey all depend on radius and margin, so Glide's memory and disk caches keep
 * results for different settings apart.
 */
package net.drabeno.chat.utils.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap. radius and margin are in pixels; the margin leaves a transparent
 * border of that width around the rounded image.
 */
public class RoundedTransform extends BitmapTransformation {

    /**
     * This identifier feeds both the hash code and the disk cache key, which keeps this
     * transformation's cached output apart from other transformations.
     */
    private static final String ID = "net.drabeno.chat.utils.views.RoundedTransform";

    private final int radius;
    private final int margin;

    public RoundedTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // The output has the source's own size. ARGB_8888 with alpha enabled lets the cut-off
        // corners and the margin stay transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Because the rectangle lies inside the bitmap, the shader paints each source pixel at its
        // own position. CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        // The margin shrinks the rectangle on all four sides. For example, a 100x100 bitmap with
        // margin 4 is drawn over 4..96, leaving a 4 px transparent border.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Detaches the output bitmap from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransform
                && ((RoundedTransform) o).radius == radius
                && ((RoundedTransform) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Writes 8 bytes, radius then margin as big-endian ints, so a change to either value gives
        // a different disk cache key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }
}
