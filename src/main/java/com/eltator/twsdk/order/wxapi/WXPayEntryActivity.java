/*
 * Receives the WeChat Open SDK's callback intent through the shared API from WXApiHolder, which
 * dispatches it to onReq or onResp. A pay response is posted on the message bus as
 * "pay_result_notice" with its error code, and the activity finishes after any response.
 */
package com.eltator.twsdk.order.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.hardy.bus.BusMessage;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXApiHolder.getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent matches the one being handled.
		setIntent(intent);
		
        WXApiHolder.getApi().handleIntent(intent, this);
	}

	@Override
	public final void onReq(BaseReq req) { }

	@Override
	public final void onResp(BaseResp resp) {
		// Only pay responses are forwarded; other response types just close the screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			cn.hardy.bus.MessageBus.getInstance().post(new BusMessage("pay_result_notice",
					resp.errCode));
		}
		Log.v(getClass().getSimpleName(), "onResp");
		finish();
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
