package com.zaldevel.commhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevel.baseclass.BaseApplication;

/**
 * Stored warning flags, one per AppWarnEnum value, in the SharedPreferences file "AppWarn"
 * (key: the enum value's name). newver: a newer app version is on the server.
 */
public class AppWarnHelper {

	public enum AppWarnEnum {
		newver
	}

	private static final String PREFS_NAME = "AppWarn";

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Whether the warning is stored. */
	public static Boolean getAppWarn(AppWarnEnum warn) {
		return prefs().getBoolean(warn.name(), false);
	}

	/** Stores the warning. */
	public static void InsetAppWarn(AppWarnEnum warn) {
		prefs().edit().putBoolean(warn.name(), true).commit();
	}

	/** Clears the warning. */
	public static void DeleteAppWarn(AppWarnEnum warn) {
		prefs().edit().remove(warn.name()).commit();
	}
}
