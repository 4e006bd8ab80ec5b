/*
 * Adds no code; it inherits all callback handling from AbsWXPayCallbackActivity.
 */
package uni.app.UNIF07BFB2.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
