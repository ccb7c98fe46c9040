package com.zaldevel.xmlparser;

/**
 * Reply of Main/GetAppVer: the newest version on the server, its download URL, and UpdateType
 * ("1": the user must update).
 */
public class XmlGetAppver {
	public String VerName;
	public String DownUrl;
	public String UpdateType;
}
