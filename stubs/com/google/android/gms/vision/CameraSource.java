// Stand-in for Mobile Vision's CameraSource (see Detector.java): opens the platform camera and hands each preview frame to the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;
    private final int previewWidth;
    private final int previewHeight;
    private Camera camera;

    private CameraSource(Detector<?> detector, int previewWidth, int previewHeight) {
        this.detector = detector;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera != null) return this;
        Camera opened = Camera.open();
        if (opened == null) throw new RuntimeException("No back-facing camera");
        Camera.Parameters parameters = opened.getParameters();
        // Uses the exact requested size, while Mobile Vision picks a close supported one.
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        opened.setParameters(parameters);
        opened.setPreviewDisplay(surfaceHolder);
        // Frames go straight to the detector, while Mobile Vision runs detection on its own
        // thread.
        opened.setPreviewCallback((data, c) -> detector.receiveFrame(new Frame(data, previewWidth, previewHeight)));
        opened.startPreview();
        camera = opened;
        return this;
    }

    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public static class Builder {
        private final Detector<?> detector;
        private int previewWidth = 1024;
        private int previewHeight = 768;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
            return this;
        }

        /**
         * Ignored here, while Mobile Vision turns on continuous focus.
         */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, previewWidth, previewHeight);
        }
    }
}
