/*
 * Constant holder for the integer failure codes carried by OrderException and PayResult.
 */
package com.eltator.twsdk.order;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {

    int net_fail = 40;

    int io_fail = 401;

    int unknown_fail = 10000;

    int secret_fail = 10001;

    int null_fail = 10002;

    int wx_app_not_installed = 10003;
}
