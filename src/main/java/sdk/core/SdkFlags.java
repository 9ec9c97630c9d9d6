package sdk.core;

/**
 * SDK全局标记
 */
public class SdkFlags {

    /**
     * 是否正在登录过程中，true：正在登录中
     */
    public static boolean loginInProgress = false;

}
