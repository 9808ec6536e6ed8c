package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import uni.dcloud.io.uniplugin_module.R;

/**
 * The example start, not a test (Surefire's default includes skip it): what the uni-app runtime
 * does with this plugin in an app, on a 1080x2400 phone. Run it as
 * mvn -B test -Dtest=CameraExample -Dcamera.photo=photo.jpg -Doptions='{"sureTitle":"OK"}'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class CameraExample {

    /**
     * The host page: hands its activity results on to the module, as the runtime does.
     */
    public static class HostActivity extends Activity {
        CameraModule module;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void takeAPhoto() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.module = new CameraModule();
        host.module.mUniSDKInstance = new UniSDKInstance(host);
        JSONObject options = JSON.parseObject(System.getProperty("options", "{}"));
        host.module.gotoCameraPage(options, data -> printResult((JSONObject) data));

        // The page opens with the camera allowed, as on a phone, and the user taps the take-photo button.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CameraActivity page = CameraActivityTest.open(request.intent, true);
        page.findViewById(R.id.takePhotoButton).performClick();
        CameraActivityTest.awaitFinish(page);
        shadowOf(host).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static void printResult(JSONObject result) {
        String data = result.getString("data");
        System.out.println("code " + result.get("code") + ", data length " + data.length());
        if (data.isEmpty()) {
            return;
        }
        byte[] jpeg = Base64.decode(data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream("target/camera-result.jpg")) {
            out.write(jpeg);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        System.out.println("target/camera-result.jpg: " + photo.getWidth() + "x" + photo.getHeight());
    }
}
