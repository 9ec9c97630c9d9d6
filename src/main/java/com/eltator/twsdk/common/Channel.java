package com.eltator.twsdk.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retained marker; only the string constants are used at runtime to name a payment channel.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Channel {
    /** wx app pay */
    String WX = "wx pay";
    /** wx h5 pay */
    String WXH5 = "wx h5 pay";
    /** wx h5 proxy pay */
    String WXH5PROXY = "wx h5 proxy pay";
    /** alipay */
    String Al = "ali_pay";
    /** url direct pay */
    String URL_DIRECT_PAY = "url direct pay";
}
