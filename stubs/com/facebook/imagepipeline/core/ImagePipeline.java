// Stand-in for Fresco's ImagePipeline (see Fresco.java): reads the URI on a worker thread and decodes it with BitmapFactory.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePipeline {
    private final Context context;
    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "image-pipeline");
        t.setDaemon(true);
        return t;
    });

    public ImagePipeline(Context context) {
        this.context = context;
    }

    /**
     * Reads and decodes the source again on every call with no memory or disk cache, and ignores
     * callerContext, whereas Fresco's pipeline caches encoded and decoded images.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        DataSource<CloseableReference<CloseableImage>> dataSource = new DataSource<>();
        Uri uri = request.getSourceUri();
        worker.execute(() -> {
            String scheme = uri.getScheme() == null ? "" : uri.getScheme();
            try (InputStream in = scheme.startsWith("http") ? new URL(uri.toString()).openStream()
                    : context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("Cannot decode " + uri);
                dataSource.setResult(CloseableReference.of(new CloseableImage(bitmap)));
            } catch (Exception e) {
                dataSource.setFailure(e);
            }
        });
        return dataSource;
    }
}
