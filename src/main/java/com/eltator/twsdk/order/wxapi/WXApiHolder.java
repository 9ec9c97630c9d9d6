/*
 * Lazily creates one shared IWXAPI on the first getApi call and registers the configured app id
 * with it. The method is synchronized, so concurrent first calls create and register only once.
 */
package com.eltator.twsdk.order.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import sdk.core.SdkManager;
import sdk.game.entry.net.config.AppConfig;

/**
 * 持有微信 IWXAPI（用游戏配置的微信 AppId 创建并注册）
 */
public class WXApiHolder {

    private static IWXAPI api;

    public static synchronized IWXAPI getApi() {
        if (api == null) {
            Context context = AppConfig.context != null ? AppConfig.context : SdkManager.getInstance().getApplication();
            api = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
            // The app id is read only here, so a later change to AppConfig.wxAppId does not reach
            // the cached instance.
            api.registerApp(AppConfig.wxAppId);
        }
        return api;
    }
}
