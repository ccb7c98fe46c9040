package app.commclass;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

/**
 * Runtime permissions by code (10: RECORD_AUDIO). The handler gets code + 1 (odd) when the
 * permission is already granted, else the request is made with request code `code` and the
 * handler gets code (even); msg.obj is the activity.
 */
public class PermissionNewUtils {

	public static void settingPermissionNew(Activity activity, int code, Handler handler) {
		// Code 10 is the one permission the app asks for.
		String permission = Manifest.permission.RECORD_AUDIO;
		int what = code + 1;
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{permission}, code);
			what = code;
		}
		handler.sendMessage(handler.obtainMessage(what, activity));
	}

	/** Opens the system's settings page of this app (its permissions are set there). */
	public static void settingAllPermission(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName())));
	}
}
