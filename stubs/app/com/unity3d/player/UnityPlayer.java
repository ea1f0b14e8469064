// Stand-in for Unity's UnityPlayer (the host engine, not available here): only the field that the
// plug-ins read.
package com.unity3d.player;

import android.app.Activity;

/**
 * Not a FrameLayout, unlike Unity's.
 */
public class UnityPlayer {

	/** The activity that hosts the Unity player; the player's activity sets it when created. */
	public static Activity currentActivity;
}
