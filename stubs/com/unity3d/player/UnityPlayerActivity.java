// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (from Unity's classes.jar, not on
// Maven): the Activity that hosts the Unity player. It only records itself as UnityPlayer.currentActivity,
// as the engine's player does when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No player view is created or set as content here, unlike Unity's activity.
        UnityPlayer.currentActivity = this;
    }
}
