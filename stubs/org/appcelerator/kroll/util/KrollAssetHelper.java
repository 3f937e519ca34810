// Stand-in for the JS host's asset reader, which is not served: the host reads an app's scripts
// through the AssetCrypt that the app registers.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt
	{
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt)
	{
		assetCrypt = crypt;
	}

	public static String readAsset(String path)
	{
		return (assetCrypt == null) ? null : assetCrypt.readAsset(path);
	}
}
