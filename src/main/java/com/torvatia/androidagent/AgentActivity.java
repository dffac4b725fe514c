/*
 * Lets a Unity game read this app's version information and install a downloaded APK. onCreate
 * stores the activity in the static mContext and passes it to AgentListener.registerReceiver.
 * getClientVersionInfos reads the version code and name from the package manager and sends them to
 * a Unity GameObject joined by "$". installApk records the target file in apkFile, which
 * installApkSource later reads. On API 26+ without install permission, it first opens the
 * unknown-sources settings screen, and onActivityResult resumes the install.
 */
package com.torvatia.androidagent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

@SuppressLint("InlinedApi")
public class AgentActivity extends UnityPlayerActivity {

	public static	Context 							mContext; 						//上下文句柄

	public static String CALLER_OBJ_NAME 				= "ClientAutoUpdater";			//与Unity主线程通信的GameObject的名字，
	public static String CALLER_MSG_HANDLER				= "_androidMsgHandler";			//与Unity主线程通信的GameObject的主消息处理脚本(C#导出的通信函数)

	// private功能变量
	private static String _CALLER_VERINFO_RECORDER		= "_localVerInfoReceiver";		//记录版本信息的方法
	static String _STR_LINKER 							= "$";							//字符串联结符合


	// 待安装的apk文件
	private File apkFile;

	// 待安装apk文件的Uri
	private Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static and null until the first onCreate, so the version lookup depends on this activity
		// having been created.
		mContext = this; //利用父亲对象的句柄

		//注册广播接收器(注册在AgentActivity中)
		AgentListener.registerReceiver(mContext);

	}

	//获取版本信息
	public void getClientVersionInfos(String versionValue) {
		String packageName = getPackageName();		

		//获取版本信息
		String _version_code = Integer.toString(_getVerCode(mContext, packageName));
		String _version_name = _getVerName(mContext, packageName);
		// For example, code 12, name "1.2" and package "com.x" give "12$1.2$com.x". If the package
		// is not found, this becomes "-1$$com.x".
		String _version 	 = _version_code + _STR_LINKER + _version_name + _STR_LINKER + packageName;

		//将版本信息发送给Unity端
		UnityPlayer.UnitySendMessage(CALLER_OBJ_NAME, _CALLER_VERINFO_RECORDER, _version);
	}
	//通知安装Apk
	public void installApk(String apkPath, String apkName) {
		
		apkFile = new File(apkPath, apkName);
		//For API 26+, you need to get the user’s approval through REQUEST_INSTALL_PACKAGES permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Without permission, the install is deferred. The settings screen's result comes back
			// to onActivityResult, which calls installApkSource with the apkFile stored above.
			if (!getPackageManager().canRequestPackageInstalls()) {
				startInstallPermissionSettingActivity();
			}
			else {
				installApkSource();
			}
		}
		else {
			installApkSource();
		}


	}

	//安装Apk函数封装
	private void installApkSource() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From API 24, the file must be shared as a content Uri. The authority string must match
		// the provider declared in the manifest. The grant flags let the installer open that Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {		//版本7.0(API 24)(N)判断
			// 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致, 参数3  共享的文件  
			// 注意： 7.0及以上要使用FileProvider保证应用的安全性            
			fileUri = FileProvider.getUriForFile(AgentActivity.this, "com.torvatia.bxqt3d.myprovider", apkFile);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} 
		else {
			fileUri = Uri.fromFile(apkFile);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}


	private void startInstallPermissionSettingActivity() {
		Log.d("androidagent", "----------------------------------startInstallPermissionSettingActivity进入安装apk");
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
		// Request code 1 is the value onActivityResult checks to resume installation.
		startActivityForResult(intent, 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On API 26+, installApkSource runs whatever result code the settings screen returns.
		// Below 26, it runs only on RESULT_OK.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				installApkSource();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				installApkSource();
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////////
	///获取安卓本地APK的版本号和版本名字


	//版本名字
	protected String _getVerName(Context context, String packageName) {

		// Stays empty when NameNotFoundException is caught, so callers receive "" rather than
		// null.
		String verName = "";
		try {			
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Error in getting version name.", e.getMessage());
		}

		return verName;
	}
	//版本号
	protected int _getVerCode(Context context, String packageName) {
		// -1 marks a failed lookup.
		int verCode = -1;
		try {			
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Error in getting version code.", e.getMessage());
		}

		return verCode;
	}
	////////////////////////////////////////////////////////////////////////////////////

}
