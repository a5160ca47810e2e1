package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity (not served by any registry): a plain Activity, so
 * that the plug-in's activity starts under Robolectric without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
