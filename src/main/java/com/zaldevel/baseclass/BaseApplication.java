package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.zaldevel.commutils.CommFunClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: gives the running instance, the stored config and the device info read at
 * start, and tracks the open activities so that exitApp can finish them all.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** Device info read at application start (see onCreate). */
	public static CommFunClass.PhoneInfo phoneinfo;

	private BaseAppConfig appConfig;

	/** Open activities, oldest first; kept by the lifecycle callbacks below. */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		phoneinfo = readPhoneInfo();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
		});
	}

	/**
	 * SDK level, model and release come from android.os.Build. IMEI, IMSI and MAC stay empty: the
	 * app holds no phone-state permission, and the platform gives such an app none of them.
	 */
	private static CommFunClass.PhoneInfo readPhoneInfo() {
		CommFunClass.PhoneInfo info = new CommFunClass.PhoneInfo();
		info.IMEI = "";
		info.IMSI = "";
		info.MAC = "";
		info.SDK = String.valueOf(Build.VERSION.SDK_INT);
		info.Model = Build.MODEL;
		info.Release = Build.VERSION.RELEASE;
		return info;
	}

	/** The stored settings (SharedPreferences "BaseAppConfig"). */
	public BaseAppConfig GetBaseAppConfig() {
		if (appConfig == null) {
			appConfig = new BaseAppConfig(this);
		}
		return appConfig;
	}

	/** True when a user id is stored. */
	public boolean ifLogin() {
		return !CommFunClass.IsEmpty(GetBaseAppConfig().getSysID());
	}

	/** Leaves the app: finishes every open activity. The process itself is left to the system. */
	public void exitApp(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
