/*
 * Adds no code; it inherits all callback handling from AbsWXCallbackActivity.
 */
package uni.app.UNIF07BFB2.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
