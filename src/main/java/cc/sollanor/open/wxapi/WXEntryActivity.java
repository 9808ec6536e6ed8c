/*
 * Adds nothing of its own; all behavior comes from AbsWXCallbackActivity.
 */
package cc.sollanor.open.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
    public WXEntryActivity() {
    }
}
