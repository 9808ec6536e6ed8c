/*
 * Checks that the login and payment callback activities can be opened from outside the app: each
 * must be exported in the merged manifest and must finish itself once started with a plain intent.
 */
package cc.sollanor.open.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {

    private static void assertWeChatCanStart(Class<? extends Activity> page) throws PackageManager.NameNotFoundException {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), page);
        // getActivityInfo throws NameNotFoundException if the activity is not declared in the
        // manifest at all.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        // setup() runs create through resume, so finishing by then means the page closes on its
        // own.
        assertTrue(Robolectric.buildActivity(page).setup().get().isFinishing());
    }

    @Test
    public void loginCallbackPageStarts() throws Exception {
        assertWeChatCanStart(WXEntryActivity.class);
    }

    @Test
    public void paymentCallbackPageStarts() throws Exception {
        assertWeChatCanStart(WXPayEntryActivity.class);
    }
}
