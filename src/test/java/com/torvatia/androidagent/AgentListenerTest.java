/*
 * Checks that a started AgentActivity has a receiver registered for installed packages. It sends a
 * PACKAGE_ADDED broadcast and reads the message the Unity stub logged.
 */
package com.torvatia.androidagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentListenerTest {

	@Test
	public void startedActivityPassesPackageAddedOnToUnity() {
		AgentActivity activity = Robolectric.setupActivity(AgentActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// Broadcasts are delivered on the main looper, so it is idled before the log is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("ClientAutoUpdater._androidMsgHandler(android.intent.action.PACKAGE_ADDED$com.example.game)",
				AgentActivityTest.lastUnityMessage());
	}
}
