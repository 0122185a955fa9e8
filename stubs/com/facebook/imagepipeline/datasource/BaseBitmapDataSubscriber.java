// Stand-in for Fresco's BaseBitmapDataSubscriber (see Fresco.java): hands the decoded bitmap or the failure on.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BaseBitmapDataSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {
    /**
     * Hands on the bitmap without checking the result, whereas Fresco's version passes null for a
     * missing or non-bitmap result and closes the reference afterwards.
     */
    @Override
    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
        onNewResultImpl(dataSource.getResult().get().getUnderlyingBitmap());
    }

    @Override
    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(Bitmap bitmap);

    protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);
}
