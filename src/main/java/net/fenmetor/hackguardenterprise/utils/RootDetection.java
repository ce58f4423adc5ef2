package net.fenmetor.hackguardenterprise.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary in one of the
 * places where root tools put it.
 */
public class RootDetection {

	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/su",
			"/system/bin/.ext/.su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/system/app/Superuser.apk" };

	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
