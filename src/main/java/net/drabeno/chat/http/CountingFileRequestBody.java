package net.drabeno.chat.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file request body that reports the number of bytes written so far after each segment. The
 * count starts again from 0 each time the body is written, which happens twice when an
 * interceptor buffers the body before it is sent.
 */
public class CountingFileRequestBody extends RequestBody {

    /**
     * Bytes per read. The listener fires once per segment, so a 5000-byte file whose reads each
     * fill their segment reports 2048, 4096, then 5000.
     */
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(file)) {
            long total = 0;
            long read;
            // Reads at most SEGMENT_SIZE bytes straight into the sink's buffer. A return of -1
            // marks the end of the file.
            while ((read = source.read(sink.getBuffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                // Flushing before reporting makes the total count bytes passed downstream, not
                // bytes still buffered.
                sink.flush();
                listener.transferred(total);
            }
        }
    }

    public interface ProgressListener {
        void transferred(long transferred);
    }
}
