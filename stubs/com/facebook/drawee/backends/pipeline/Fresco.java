// Stand-in for Fresco 2.6.0: under Robolectric the real one needs its native memory chunks (libimagepipeline), and with Java memory its decode never completes; this one fetches and decodes with the platform.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static ImagePipeline imagePipeline;

    public static void initialize(Context context) {
        imagePipeline = new ImagePipeline(context.getApplicationContext());
    }

    /**
     * Gives null before initialize here, whereas Fresco throws when the pipeline was never
     * initialized.
     */
    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
