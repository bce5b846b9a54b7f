/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException yields false.
 */
package com.tellador.videos.utils;

import android.content.pm.PackageManager;

public class PackageChecker {

	public static boolean isInstalled(String packageName, PackageManager pm) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
