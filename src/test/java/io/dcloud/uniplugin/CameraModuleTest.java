/*
 * Checks how CameraModule opens CameraActivity and hands its result back. gotoCameraPage needs an
 * Activity as the instance's context to start the page for a result. onActivityResult passes only
 * its own request code on to the callback, with the data read from the static CameraModule.result.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class CameraModuleTest {

    /**
     * This holds everything the module's callbacks receive, in order, and the tests read it by
     * index.
     */
    private final List<Object> calls = new ArrayList<>();

    private CameraModule moduleOn(Context context) {
        CameraModule module = new CameraModule();
        module.mUniSDKInstance = new UniSDKInstance(context);
        return module;
    }

    @Test
    public void gotoCameraPageStartsThePageForAResult() {
        Application app = RuntimeEnvironment.getApplication();
        moduleOn(app).gotoCameraPage(new JSONObject(), calls::add);
        // An Application context starts nothing, so no page opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject options = new JSONObject();
        options.put("sureTitle", "Shoot");
        moduleOn(host).gotoCameraPage(options, calls::add);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        // The options object travels unchanged as the options extra.
        assertSame(options, started.intent.getSerializableExtra("options"));
    }

    @Test
    public void onlyItsOwnRequestReachesTheCallback() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraModule module = moduleOn(host);
        module.gotoCameraPage(new JSONObject(), calls::add);
        // Set directly, as if the page had stored a photo.
        CameraModule.result = "cGhvdG8=";

        // 999 is not the module's request code, so the callback stays silent.
        module.onActivityResult(999, Activity.RESULT_OK, null);
        assertEquals(0, calls.size());
        module.onActivityResult(1000, CameraActivity.RESULT_CODE_NO_PERMISSION, null);
        JSONObject result = (JSONObject) calls.get(0);
        // A denied-permission result still reaches the callback, as code 10086, with the data
        // field still filled from CameraModule.result.
        assertEquals(10086, result.get("code"));
        assertEquals("cGhvdG8=", result.get("data"));
    }
}
