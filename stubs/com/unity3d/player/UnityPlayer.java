// A plain stand-in for Unity's player, not Unity's code: Unity is not rebuilt here.
// UnitySendMessage logs what the game would receive, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Unity's real UnitySendMessage calls the method on the named game object; this stub only
		// writes an Info log line.
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
