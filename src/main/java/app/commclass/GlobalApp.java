package app.commclass;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.zaldevel.baseclass.BaseApplication;

/**
 * The manifest's application class: the market version, the membership state and sharing.
 */
public class GlobalApp extends BaseApplication {

	/** The running application, as GlobalApp. */
	public static GlobalApp getGlobalApp() {
		return (GlobalApp) BaseApplication.getInstance();
	}

	/** The market version: the manifest's application meta-data MARKET_VER. */
	public String getMarketver() {
		try {
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("MARKET_VER");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** "NoLogin" when nobody is logged in, else "YesMember" or "NoMember" from the stored flag. */
	public String ifMember() {
		if (!ifLogin()) {
			return "NoLogin";
		}
		return GetBaseAppConfig().getMember() ? "YesMember" : "NoMember";
	}

	/**
	 * Shares through the platform's chooser: an ACTION_SEND text with the title as subject and
	 * the text followed by the link. imageUrl is not sent: a plain-text share holds no image.
	 */
	public void setOneKeyShare(String title, String text, String linkUrl, String imageUrl) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + linkUrl);

		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}
}
