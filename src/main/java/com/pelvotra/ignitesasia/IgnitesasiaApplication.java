package com.pelvotra.ignitesasia;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

/**
 * The app's start: it hands the host its packed assets.
 */
public class IgnitesasiaApplication extends TiApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Asset reads through KrollAssetHelper, as AssetsTest makes them, pass through this.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
	}
}
