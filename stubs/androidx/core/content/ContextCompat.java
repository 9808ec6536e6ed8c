// Stand-in for androidx.core's ContextCompat, which no registry here serves: the members this project calls.
package androidx.core.content;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Executor;

public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Runs each task on the context's main looper.
     */
    public static Executor getMainExecutor(Context context) {
        return new Handler(context.getMainLooper())::post;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
