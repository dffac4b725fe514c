/*
 * Runs AgentActivity through the whole update flow a game would drive, printing each step instead
 * of asserting. The steps are the version query, the APK install request, the return from the
 * settings screen and the installed-package broadcast. It reads the apk and package system
 * properties, so it fails when either is missing.
 */
package com.torvatia.androidagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part against AgentActivity, as its C# scripts would:
 * mvn test -Dtest=GameExample -Dapk=/some/dir/game.apk -Dpackage=com.example.game
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;		//打印UnityPlayer收到的消息
		AgentActivity activity = Robolectric.setupActivity(AgentActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		//获取版本信息
		activity.getClientVersionInfos("");

		//下载完成: 把apk放进外部文件目录, 通知安装
		File apk = new File(System.getProperty("apk"));
		File dir = activity.getExternalFilesDir(null);
		// Files.copy throws if a file of that name already exists in the directory.
		Files.copy(apk.toPath(), new File(dir, apk.getName()).toPath());
		activity.installApk(dir.getPath(), apk.getName());
		IntentForResult settings = shadow.getNextStartedActivityForResult();
		System.out.println("screen: " + settings.intent.getAction() + " " + settings.intent.getData()
				+ " for result " + settings.requestCode);

		//用户从设置界面返回
		shadow.getNextStartedActivity();
		// Any result code leads on to the install intent.
		shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
		// The settings intent was taken off the plain queue above, so this returns the install
		// intent.
		Intent install = shadow.getNextStartedActivity();
		System.out.println("install: " + install.getAction() + " " + install.getData() + " " + install.getType());

		//安装完成的广播
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.fromParts("package", System.getProperty("package"), null)));
		// Delivers the broadcast, so AgentListener forwards it to the stub, which prints it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
