// Stand-in for CameraX (the phone's camera, a device; not served here): binds use cases to the one back camera.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<ImageCapture> boundCaptures = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public void unbindAll() {
        for (ImageCapture capture : boundCaptures) {
            capture.setBound(false);
        }
        boundCaptures.clear();
    }

    /**
     * Binds the use cases to the back camera; of them, only an ImageCapture captures anything.
     */
    public void bindToLifecycle(Object lifecycleOwner, CameraSelector cameraSelector, Object... useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).setBound(true);
                boundCaptures.add((ImageCapture) useCase);
            }
        }
    }
}
