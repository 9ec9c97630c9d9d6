/*
 * Turns the CHANNELCONFIGURED value from the application's metadata into one of the five channel
 * codes below, and answers whether that code is the main channel. Nothing is cached: each call
 * re-reads the metadata through the SDK's application.
 */
package com.eltator.gamesdk.manager;

import android.text.TextUtils;
import android.util.Log;

import sdk.core.SdkManager;
import com.eltator.gamesdk.utils.FromMateDataUtils;

/**
 * decrip:渠道配置数据管理类
 */
public class ChannelControlManager {

    /**
     * Codes returned by getChannleConfigured; only these five values are ever produced.
     */
    public final static int noConfigured = 0;   //没有配置
    public final  static int isEltator = 1;      //配置为主渠道
    public final  static int isEltatorNoLogo = 2;//配置为无logo主渠道
    public final  static int isEltatorForThirdLogin = 3;//配置为第三方登录渠道
    public final  static int isOtherChannel = 4;//配置的其他渠道

    /**
     * True only for code 1; the no-logo and third-party-login variants return false.
     */
    public static boolean isEltator(){
        if(getChannleConfigured() == isEltator){
            return true;
        }else{
            return false;
        }
    }

    /***
     * 获取渠道配置数据
     */

    public static int getChannleConfigured() {
        if(FromMateDataUtils.getObjectFromMateData(SdkManager.getInstance().getApplication(), "CHANNELCONFIGURED") != null) {
            // Prefixing "" turns any metadata type into text. Matching below is exact and
            // case-sensitive, so "Eltator" or any unknown text falls through to noConfigured.
            String channelConfigured = "" + FromMateDataUtils.getObjectFromMateData(SdkManager.getInstance().getApplication(), "CHANNELCONFIGURED");
            Log.i("eltator","CHANNELCONFIGURED="+channelConfigured);
            if (TextUtils.isEmpty(channelConfigured)) {
                return noConfigured;
            }else if(channelConfigured.equals("otherChannel")){
                return isOtherChannel;
            }else if(channelConfigured.equals("eltatorForthirdlogin")){
                return isEltatorForThirdLogin;
            }else if(channelConfigured.equals("eltatorNoLogo")){
                return isEltatorNoLogo;
            }else if(channelConfigured.equals("eltator")){
                return isEltator;
            }else {
                return noConfigured;
            }
        }else{
            return noConfigured;
        }

    }
}
