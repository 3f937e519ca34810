// Stand-in for the JS host's build configuration, which is not served.
package org.appcelerator.kroll.common;

public class TiConfig
{
	public static boolean LOGD = false;
}
