/*
 * Forwards package-installed broadcasts to the Unity side. registerReceiver attaches a new
 * receiver filtered on PACKAGE_ADDED. onReceive joins the action and the package name with
 * AgentActivity._STR_LINKER and sends that text to the handler that AgentActivity names.
 */
package com.torvatia.androidagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

//系统广播接收器: 把广播转发给Unity端的主消息处理脚本
public class AgentListener extends BroadcastReceiver {

	//注册广播接收器(apk安装完成)
	public static void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Without the package data scheme the filter matches no PACKAGE_ADDED broadcast, because
		// those broadcasts carry a package: URI.
		filter.addDataScheme("package");
		context.registerReceiver(new AgentListener(), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// e.g. "android.intent.action.PACKAGE_ADDED$com.example.game"
		String _msg = intent.getAction() + AgentActivity._STR_LINKER + intent.getData().getSchemeSpecificPart();

		//将广播发送给Unity端
		UnityPlayer.UnitySendMessage(AgentActivity.CALLER_OBJ_NAME, AgentActivity.CALLER_MSG_HANDLER, _msg);
	}
}
