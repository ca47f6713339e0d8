package net.drabeno.chat.media_helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Glide module that sizes the caches and sends image loads through OkHttp so download progress can
 * be reported per URL.
 */
public class GGlideModule extends AppGlideModule {

    public GGlideModule() {
        super();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Both caches are sized to hold three screens' worth of images.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(3)
                .setBitmapPoolScreens(3)
                .build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        int customMemoryCacheSize = defaultMemoryCacheSize;
        int customBitmapPoolSize = defaultBitmapPoolSize;
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        // The disk cache is given the same byte size as the memory cache.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(chain -> {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                // Each response gets its own dispatcher, but the listener maps are static, so
                // listeners registered through expect() are shared by all of them.
                DispatchingProgressListener progressListener = new DispatchingProgressListener();
                // use the same body but with progressListener.
                return originalResponse
                        .newBuilder()
                        .body(new OkHttpProgressResponseBody(request.url(), originalResponse.body(), progressListener))
                        .build();
            }).build();
        // Replaces Glide's default URL loader so that every GlideUrl load goes through this client
        // and its progress interceptor.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

    /**
     * To remove an UI listener from the Progress {@link Map} - {@link DispatchingProgressListener#forget}
     *
     * @param url
     */
    @SuppressWarnings("unused")
    public static void forget(String url) {
        DispatchingProgressListener.forget(url);
    }

    /**
     * To add an UI listener to the Progress {@link Map} - {@link DispatchingProgressListener#expect}
     *
     * @param url
     * @param uionProgressListener
     */
    @SuppressWarnings("unused")
    public static void expect(String url, UIonProgressListener uionProgressListener) {
        DispatchingProgressListener.expect(url, uionProgressListener);
    }

    /**
     * Interface {@link UIonProgressListener} to help dispatch the information back to the UI.
     */
    public interface UIonProgressListener {
        float getGranularityPercentage();

        void onProgress(long bytesRead, long expectedLength);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide finds this module through the hand-written com.bumptech.glide.GeneratedAppGlideModuleImpl,
        // not through the manifest.
        return false;
    }

    /**
     * To get the information from the progress listener by overriding {@link ResponseBody}
     */
    private static class OkHttpProgressResponseBody extends ResponseBody {
        private final ResponseProgressListener progressListener;
        private final HttpUrl url;
        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        OkHttpProgressResponseBody(HttpUrl url, ResponseBody responseBody, ResponseProgressListener progressListener) {
            this.url = url;
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped only once, so every read goes through the same counting source and the
            // running total is never reset.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total of bytes read for this one body.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    long fullLength = responseBody.contentLength();
                    if (bytesRead == -1) { // this source is exhausted
                        // At end of stream the total is forced to the full length, so the listener
                        // sees a final update with bytesRead equal to contentLength.
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    //update progress
                    progressListener.update(url, totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * A progress listener for {@link ResponseProgressListener} interface
     */
    private interface ResponseProgressListener {
        void update(HttpUrl url, long bytesRead, long contentLength);
    }

    /**
     * A listener dispatcher for {@link DispatchingProgressListener} to dispatch the event to UI. The events could come from any thread,
     * so it use the {@link Handler} to post the events to UI {@link Looper}
     */
    @SuppressWarnings("NullableProblems")
    private static class DispatchingProgressListener implements ResponseProgressListener {
        /**
         * Keyed by URL string, and synchronized, as OkHttp threads read them while the main thread
         * adds and removes listeners. Weak keys mean a listener may vanish once no one else holds
         * that string; progress is kept until its URL is forgotten.
         */
        private static final Map<String, UIonProgressListener> LISTENERS = Collections.synchronizedMap(new WeakHashMap<>());
        private static final Map<String, Long> PROGRESSES = Collections.synchronizedMap(new HashMap<>());

        private final Handler handler;

        DispatchingProgressListener() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        static void forget(String url) {
            LISTENERS.remove(url);
            PROGRESSES.remove(url);
        }

        static void expect(String url, UIonProgressListener listener) {
            LISTENERS.put(url, listener);
        }

        @Override
        public void update(HttpUrl url, final long bytesRead, final long contentLength) {
            String key = url.toString();
            final UIonProgressListener listener = LISTENERS.get(key);
            if (listener == null) return;
            // The listener is removed once the download is complete, but it was fetched above, so
            // this final update still reaches it.
            if (contentLength <= bytesRead) {
                forget(key);
            }
            if (needsDispatch(key, bytesRead, contentLength, listener.getGranularityPercentage())) {
                // Posted to the main looper, because reads happen on OkHttp threads while the
                // listener updates the UI.
                handler.post(() -> listener.onProgress(bytesRead, contentLength));
            }
        }

        private boolean needsDispatch(String key, long current, long total, float granularity) {
            // The first byte, the last byte and a zero granularity always dispatch. Zero
            // granularity would also divide by zero below.
            if (granularity == 0 || current == 0 || total == current) {
                return true;
            }
            // For example, 300 of 1000 bytes at granularity 5 gives 30% and step 6, so the
            // listener hears again only when the step changes.
            float percent = 100f * current / total;
            long currentProgress = (long) (percent / granularity);
            Long lastProgress = PROGRESSES.get(key);
            // A step is sent only once per change, which limits callbacks to about 100 /
            // granularity per download.
            if (lastProgress == null || currentProgress != lastProgress) {
                PROGRESSES.put(key, currentProgress);
                return true;
            }
            return false;
        }
    }
}
