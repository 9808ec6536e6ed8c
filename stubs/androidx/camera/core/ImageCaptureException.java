// Stand-in for CameraX (the phone's camera, a device; not served here): a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
