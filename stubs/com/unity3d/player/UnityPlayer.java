// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (from Unity's classes.jar, not on Maven).
// Only what the host activity calls: the current activity and UnitySendMessage, which hands a message to a
// script object of the game. Here the engine side is stdout: each message is printed as "object method arg".
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Printed at once on the caller's thread; Unity delivers the message later, on its own
        // main thread.
        System.out.println(gameObject + " " + methodName + " " + message);
    }
}
