// Stand-in for the activity that Unity generates into the app's package: a plain Activity that
// sets UnityPlayer.currentActivity to itself when created, as Unity's player does.
package com.lorbebex.cttw;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Makes no UnityPlayer view, unlike Unity's activity.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
