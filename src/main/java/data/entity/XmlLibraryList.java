package data.entity;

/**
 * One row of a ranking list (Putong/getLibraryList). Field names are the server's element names,
 * which XmlUtils fills by name.
 */
public class XmlLibraryList {
	public String LibraryID;
	public String UserName;
	public String Title;
	public String Score;
}
