package app.commclass;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

/**
 * Runtime permissions by code (10: RECORD_AUDIO). The handler gets code + 1 (odd) when the
 * permission is already granted, else the request is made with request code `code` and the
 * handler gets code (even); msg.obj is the activity.
 */
public class PermissionNewUtils {

	/** Permission code of RECORD_AUDIO. */
	private static final int CODE_RECORD_AUDIO = 10;

	public static void settingPermissionNew(Activity activity, int code, Handler handler) {
		String permission = permissionOf(code);
		int what;
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			what = code + 1;
		} else {
			activity.requestPermissions(new String[]{permission}, code);
			what = code;
		}
		Message msg = handler.obtainMessage(what, activity);
		handler.sendMessage(msg);
	}

	private static String permissionOf(int code) {
		switch (code) {
			case CODE_RECORD_AUDIO:
				return Manifest.permission.RECORD_AUDIO;
			default:
				throw new IllegalArgumentException("Unknown permission code: " + code);
		}
	}

	/** Opens the system's settings page of this app (its permissions are set there). */
	public static void settingAllPermission(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No details page on this device: the general settings instead.
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
