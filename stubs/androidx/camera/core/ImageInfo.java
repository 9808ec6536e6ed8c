// Stand-in for CameraX (the phone's camera, a device; not served here): what is known of a captured image.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
