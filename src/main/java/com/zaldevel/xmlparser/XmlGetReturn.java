package com.zaldevel.xmlparser;

/**
 * A reply holding one Return value ("true", "false", "add", "del", "noIntegral", ...).
 */
public class XmlGetReturn {
	public String Return;
}
