// Stand-in for CameraX (the phone's camera, a device; not served here): the stand-in has one camera, the back one.
package androidx.camera.core;

public final class CameraSelector {

    public static final int LENS_FACING_BACK = 1;

    public static final class Builder {

        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
