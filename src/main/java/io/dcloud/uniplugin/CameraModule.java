/*
 * Opens CameraActivity from a script call and reports its outcome. gotoCameraPage keeps the
 * callback and starts the activity for a result; onActivityResult then sends the result code,
 * together with the Base64 string that CameraActivity left in the static result field. Only one
 * pending callback is kept, so a second call made before the first one returns replaces it.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CameraModule extends UniModule {

    private UniJSCallback callback;

    /**
     * Used to pick this module's result out of the results the host activity passes on.
     */
    private static int REQUEST_CODE = 1000;

    /**
     * Set only by CameraActivity on a successful capture and never reset here, so a non-OK code is
     * sent with whatever value was stored last, or "" if none.
     */
    public static String result = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            JSONObject jResult = new JSONObject();
            jResult.put("code", resultCode);
            jResult.put("data", result);
            // The callback is invoked once for each finished launch.
            callback.invoke(jResult);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoCameraPage(JSONObject options, UniJSCallback callback) {
        // Without an Activity context nothing starts, and the callback is never invoked.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            this.callback = callback;
            Intent intent = new Intent(mUniSDKInstance.getContext(), CameraActivity.class);
            intent.putExtra("options", options);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
