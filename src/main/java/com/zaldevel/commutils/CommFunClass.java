package com.zaldevel.commutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Common helpers: toasts, the app's version name, the request XML, reading a reply, URL query
 * values, dp to px, and the device info the application fills at start.
 */
public class CommFunClass {

	private static final String TAG = "CommFunClass";

	/** Device info (see BaseApplication.phoneinfo); values the app could not read are "". */
	public static class PhoneInfo {
		public String IMEI;
		public String IMSI;
		public String MAC;
		public String SDK;
		public String Model;
		public String Release;
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Short toast through the running application. */
	public static void showShortToast(String text) {
		showShortToast(BaseApplication.getInstance(), text);
	}

	/** Long toast through the running application. */
	public static void showLongToast(String text) {
		Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	/** versionName of the package pkg; "" when it is not installed. */
	public static String getAppVerName(Context context, String pkg) {
		try {
			String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			ShowErrorInfo("getAppVerName: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The parameters as one request XML, "<root><Key>value</Key>...</root>" with the values
	 * XML-escaped (null as ""), URL-encoded in UTF-8 so that it stands as one URL path segment.
	 */
	public static String getHttpRequestXML(Map<String, ?> params) {
		StringBuilder xml = new StringBuilder("<root>");
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			Object value = entry.getValue();
			xml.append('<').append(entry.getKey()).append('>');
			xml.append(xmlEscape(value == null ? "" : value.toString()));
			xml.append("</").append(entry.getKey()).append('>');
		}
		xml.append("</root>");
		try {
			return URLEncoder.encode(xml.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform has UTF-8.
			throw new IllegalStateException(e);
		}
	}

	private static String xmlEscape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String getUTF8String(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** The value of query parameter name in url, e.g. "3" for "pid" in "zhappurl://yanjiang_openad.com?pid=3". */
	public static String readValueFromUrlStrByParamName(String url, String name) {
		return Uri.parse(url).getQueryParameter(name);
	}

	/** Writes a debug log line. */
	public static void ShowErrorInfo(String info) {
		Log.d(TAG, info == null ? "null" : info);
	}

	/** True for null or "". */
	public static boolean IsEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** dp to pixels on the context's display, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
