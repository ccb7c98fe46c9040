package com.zaldevel.baseclass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in the SharedPreferences file "BaseAppConfig" so they last
 * across starts: the logged-in user's SysID, the privacy consent and the member flag.
 */
public class BaseAppConfig {
	private static final String PREFS_NAME = "BaseAppConfig";
	private static final String KEY_SYSID = "SysID";
	private static final String KEY_YINSI = "Yinsi";
	private static final String KEY_MEMBER = "Member";

	private final SharedPreferences prefs;

	public BaseAppConfig(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The logged-in user's id; "" when nobody is logged in. */
	public String getSysID() {
		return prefs.getString(KEY_SYSID, "");
	}

	/** Stores the user's id; null or "" logs the user out. */
	public void setSysID(String sysID) {
		prefs.edit().putString(KEY_SYSID, sysID == null ? "" : sysID).commit();
	}

	/** Whether the privacy policy has been accepted. */
	public boolean getYinsi() {
		return prefs.getBoolean(KEY_YINSI, false);
	}

	public void setYinsi(boolean accepted) {
		prefs.edit().putBoolean(KEY_YINSI, accepted).commit();
	}

	/** Whether the logged-in user is a member (stored at login). */
	public boolean getMember() {
		return prefs.getBoolean(KEY_MEMBER, false);
	}

	public void setMember(boolean member) {
		prefs.edit().putBoolean(KEY_MEMBER, member).commit();
	}
}
