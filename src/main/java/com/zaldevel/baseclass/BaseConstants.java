package com.zaldevel.baseclass;

/**
 * Fixed settings of the app: its id on the server and the server's base URL (ending in "/").
 * The base URL points at the stub server on this machine.
 */
public class BaseConstants {
	/** This app's id on the server (Main/GetAppVer's AppID). */
	public static final String ServerAppID = "10";

	/** The server's base URL; every page and request URL is built on it. */
	public static final String App_HomePage = "http://localhost:18765/";
}
