// Stand-in for the ZLoading library's Z_TYPE enum (com.zyao89.view.zloading; JCenter-era library,
// not on Maven Central). Only the loading style the game picks.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    STAR_LOADING
}
