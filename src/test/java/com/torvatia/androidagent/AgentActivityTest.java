/*
 * Checks AgentActivity under Robolectric by reading the messages it passes to the Unity stub's log
 * and the intents it starts. Each test gets a freshly set up activity and its external files
 * directory from setUp. The installApk tests then inspect the shadow's queues of started intents,
 * and assertInstall holds what every install intent must satisfy.
 */
package com.torvatia.androidagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {

	private AgentActivity activity;
	private File dir;

	@Before
	public void setUp() {
		// FileProvider caches its roots, while each test gets new directories.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		activity = Robolectric.setupActivity(AgentActivity.class);
		// Passing null gives the app's external files root, which the provider maps to
		// external_files in the expected content URIs.
		dir = activity.getExternalFilesDir(null);
	}

	/**
	 * Returns the newest message logged under the tag the UnityPlayer stub uses; it fails if
	 * nothing was logged, so call it only after a message has been sent.
	 */
	static String lastUnityMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void getClientVersionInfosSendsCodeNameAndPackage() {
		activity.getClientVersionInfos("");

		// Expects version code 1, name 1.0 and the package name, joined by $, addressed to
		// ClientAutoUpdater._localVerInfoReceiver.
		assertEquals("ClientAutoUpdater._localVerInfoReceiver(1$1.0$com.torvatia.bxqt3d)", lastUnityMessage());
	}

	@Test
	public void installApkWithoutPermissionOpensSettingsThenInstalls() {
		ShadowActivity shadow = shadowOf(activity);
		activity.installApk(dir.getPath(), "game.apk");

		// Robolectric's package manager reports by default that the app cannot request package
		// installs, so the activity asks for the settings screen first.
		IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
		assertEquals("package:com.torvatia.bxqt3d", settings.intent.getDataString());
		// Request code 1 is what routes the screen's result back through onActivityResult.
		assertEquals(1, settings.requestCode);
		// Nothing is installed until the user comes back from the settings screen.
		assertEquals(settings.intent, shadow.getNextStartedActivity());
		assertNull(shadow.getNextStartedActivity());

		// Even a cancelled result is followed by the install intent.
		shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertInstall(shadow.getNextStartedActivity(), "content://com.torvatia.bxqt3d.myprovider/external_files/game.apk");
	}

	@Test
	public void installApkWithPermissionInstallsAtOnce() {
		// With install permission granted, no settings screen is started and the install intent
		// comes first.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		activity.installApk(dir.getPath(), "game.apk");

		assertInstall(shadowOf(activity).getNextStartedActivity(),
				"content://com.torvatia.bxqt3d.myprovider/external_files/game.apk");
	}

	@Test
	public void installApkBelowNougatUsesFileUri() {
		int sdk = Build.VERSION.SDK_INT;
		// Pretends to run on API 23, so the pre-Nougat branch is taken.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
		try {
			activity.installApk(dir.getPath(), "game.apk");
		} finally {
			// Restores the real SDK level even if installApk throws, so later tests see the right
			// value.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("file://" + new File(dir, "game.apk").getPath(), install.getDataString());
		// A file: URI is expected without the read grant flag.
		assertEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@Test
	public void versionHelpersFallBackForUnknownPackage() {
		// An unknown package gives an empty name and code -1 rather than an exception.
		assertEquals("", activity._getVerName(activity, "com.example.missing"));
		assertEquals(-1, activity._getVerCode(activity, "com.example.missing"));
	}

	/**
	 * The installer reads a content: URI through a read grant, so the flag must be set along with
	 * the APK MIME type.
	 */
	private static void assertInstall(Intent install, String uri) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(uri, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
