package net.fenmetor.hackguardenterprise.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Util {

	/**
	 * The id under which the probe reports this app: its package name.
	 */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/**
	 * True when this app's process is among the running ones.
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each top-level key with its value as text.
	 */
	public static HashMap<String, String> jsonToMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
