package com.zaldevel.commutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * Network state of the device.
 */
public class NetworkUtils {

	/** True when the device's active network is connected. */
	public static boolean getCacheNetState() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
