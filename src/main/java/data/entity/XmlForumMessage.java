package data.entity;

/**
 * One system message (Putong/getForumMessage). Field names are the server's element names,
 * which XmlUtils fills by name.
 */
public class XmlForumMessage {
	public String SysID;
	public String Title;
	public String Content;
	public String CreateTime;
}
