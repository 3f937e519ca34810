package com.pelvotra.ignitesasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host reads the app's assets through what the app registered at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest
{
	@Test
	public void assetsAreReadByPath()
	{
		// These lengths are of the text read back, not of the packed bytes, and a path that was
		// never packed reads as null.
		assertEquals(8992, KrollAssetHelper.readAsset("app.js").length());
		assertEquals(128, KrollAssetHelper.readAsset("lib/Mmf/Util.js").length());
		assertNull(KrollAssetHelper.readAsset("lib/Mmf/Missing.js"));
	}
}
