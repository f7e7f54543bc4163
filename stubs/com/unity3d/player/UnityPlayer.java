// Stand-in for Unity's com.unity3d.player.UnityPlayer: the Unity engine is not rebuilt here.
// It holds the game's current activity and logs each message that the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity = null;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
