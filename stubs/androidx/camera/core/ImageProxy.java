// Stand-in for CameraX (the phone's camera, a device; not served here): a captured image.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    void close();

    interface PlaneProxy {

        ByteBuffer getBuffer();
    }
}
