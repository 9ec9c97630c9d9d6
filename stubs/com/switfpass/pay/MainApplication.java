// Stand-in for the SwiftPass (威富通) pay SDK's com.switfpass.pay.MainApplication: only the
// trade-type constant the SDK's callers use.
package com.switfpass.pay;

public class MainApplication {

    /** Trade type of WeChat H5 (wap) pay. */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
