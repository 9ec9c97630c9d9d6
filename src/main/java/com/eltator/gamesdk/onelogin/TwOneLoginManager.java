/*
 * Lazily created, process-wide singleton that holds one helper. init loads a concrete helper class
 * by name through reflection. getHelper falls back to an anonymous do-nothing helper, so it never
 * returns null whether init was skipped or failed.
 */
package com.eltator.gamesdk.onelogin;

public class TwOneLoginManager {
    private static volatile TwOneLoginManager sOneLoginManager = null;
    private AbstractOneLoginHelper mAbstractOneLoginHelper;

    public static TwOneLoginManager getInstance() {
        if (sOneLoginManager == null) {
            synchronized (TwOneLoginManager.class) {
                if (sOneLoginManager == null) {
                    sOneLoginManager = new TwOneLoginManager();
                }
            }
        }
        return sOneLoginManager;
    }

    public void init() {
        try {
            // Any failure here, such as a missing class, no usable constructor or a wrong type, is
            // only printed and leaves the helper unchanged.
            Class<?> helper = Class.forName("com.eltator.onelogin.TwOneLoginHelper");
            mAbstractOneLoginHelper = (AbstractOneLoginHelper) helper.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AbstractOneLoginHelper getHelper() {
        if (mAbstractOneLoginHelper == null) {
            // The fallback is cached, but a later successful init still overwrites it.
            mAbstractOneLoginHelper=new AbstractOneLoginHelper(){};
        }
        return mAbstractOneLoginHelper;
    }
}
