// Stand-in for CameraX (the phone's camera, a device; not served here). Its back camera sees the picture
// file named by the system property camera.photo, turned by camera.rotation degrees (default 0).
package androidx.camera.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

public final class ImageCapture {

    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private volatile boolean bound;

    /**
     * Called by ProcessCameraProvider when it binds or unbinds this use case.
     */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Delivers the picture file's bytes as plane 0, as a real capture delivers a JPEG, to the
     * callback on the executor. Unbound, or with no readable file, the callback gets onError.
     */
    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        final boolean capturing = bound;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String photo = System.getProperty("camera.photo");
                if (!capturing || photo == null) {
                    callback.onError(new ImageCaptureException("No camera is bound or no camera.photo is set", null));
                    return;
                }
                final ByteBuffer buffer;
                try {
                    buffer = ByteBuffer.wrap(Files.readAllBytes(Paths.get(photo)));
                } catch (IOException e) {
                    callback.onError(new ImageCaptureException("Cannot read " + photo, e));
                    return;
                }
                final int rotation = Integer.getInteger("camera.rotation", 0);
                callback.onCaptureSuccess(new ImageProxy() {
                    @Override
                    public PlaneProxy[] getPlanes() {
                        return new PlaneProxy[] {() -> buffer};
                    }

                    @Override
                    public ImageInfo getImageInfo() {
                        return () -> rotation;
                    }

                    /**
                     * The picture's bytes hold no camera buffer, so there is nothing to give back.
                     */
                    @Override
                    public void close() {
                    }
                });
            }
        });
    }

    public abstract static class OnImageCapturedCallback {

        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
