// A plain stand-in for Unity's player activity, not Unity's code: Unity is not rebuilt here.
// AgentActivity calls only Activity's own members through it.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, whereas Unity's activity creates and runs the player view.
 */
public class UnityPlayerActivity extends Activity {
}
