package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's bridge (not served by any registry). UnitySendMessage writes one
 * log line, tag "Unity", so that a run can read what reached Unity.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
