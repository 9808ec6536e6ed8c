/*
 * Adds nothing of its own; all behavior comes from AbsWXPayCallbackActivity.
 */
package cc.sollanor.open.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
    public WXPayEntryActivity() {
    }
}
