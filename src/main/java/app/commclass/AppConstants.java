package app.commclass;

import com.zaldevel.baseclass.BaseConstants;

/**
 * The app's page and request URLs, all on the server's base URL (BaseConstants.App_HomePage).
 * Pages are String.format templates; the request bases end in "/".
 */
public class AppConstants {
	/** Index page: SysID, version name, market version. */
	public static final String App_MainUrl = BaseConstants.App_HomePage
			+ "indexrun.php?s=/AppSaas/Yanjiang/GaojianIndex&userid=%s&vername=%s&marketver=%s";
	/** Course list: SysID, market version. */
	public static final String App_JiaochenUrl = BaseConstants.App_HomePage
			+ "indexrun.php?s=/AppSaas/Yanjiang/CourseList&userid=%s&marketver=%s";
	/** One article: pid, SysID. */
	public static final String App_GaojianUrl = BaseConstants.App_HomePage
			+ "indexrun.php?s=/AppSaas/Yanjiang/GaojianItem&pid=%s&userid=%s";
	/** A news page (service agreement "12", privacy policy "6"): page id. */
	public static final String App_ShownewsUrl = BaseConstants.App_HomePage
			+ "indexrun.php?s=/AppSaas/Index/ShowNews&id=%s";
	/** The shared invitation link: SysID of the sender. */
	public static final String App_ShareUserUrl = BaseConstants.App_HomePage
			+ "indexrun.php?s=/AppSaas/Yanjiang/ShareUser&userid=%s";
	public static final String App_ShareImageUrl = BaseConstants.App_HomePage + "Public/images/share.png";
	/** Base of the common requests (Main/...). */
	public static final String App_AppComUrl = BaseConstants.App_HomePage + "AppCom/";
	/** Base of the app's own requests (Putong/..., Yanjiang/...). */
	public static final String App_AppOprUrl = BaseConstants.App_HomePage + "AppOpr/";
}
