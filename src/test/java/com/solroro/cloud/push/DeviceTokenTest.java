/*
 * Checks that getDeviceTokenAsnyc fetches a token from the local coordinator, stores it under
 * "deviceID", and answers a later request from that store while the coordinator is stopped. It
 * also checks that an empty key yields a null token and a line in PushClient.log, stores nothing,
 * and leaves startService throwing PushServiceException.
 */
package com.solroro.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest
{
	private Context context;

	@Before
	public void setUp() throws Exception
	{
		TestHost.startServers();
		context = RuntimeEnvironment.getApplication();
	}

	/** Fetches a token as the JS module does; the result is what the callback got. */
	static Object fetchToken(Context context, String key) throws InterruptedException
	{
		// The capacity is one, since exactly one callback is expected; a second add would throw.
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
		CCPushService.getDeviceTokenAsnyc(context, key, new DeviceTokenCallback() {
			public void receivedDeviceToken(String deviceToken) {
				// A BlockingQueue cannot hold null, so a null token is recorded as the string "no
				// token".
				results.add(deviceToken == null ? "no token" : deviceToken);
			}

			public void failedReceiveDeviceToken(Exception ex) {
				results.add(ex);
			}
		});
		// Waits up to 20 seconds; a callback that never comes fails the assertNotNull.
		Object result = results.poll(20, TimeUnit.SECONDS);
		assertNotNull(result);
		return result;
	}

	@Test
	public void tokenIsFetchedStoredAndThenAnsweredFromTheStore() throws Exception
	{
		Object token = fetchToken(context, "key");
		// The coordinator's tokens are 20 characters long.
		assertEquals(20, token.toString().length());
		assertEquals(token, context.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE)
			.getString("deviceID", null));

		// With the coordinator down, the same token can only come from the stored "deviceID".
		TestHost.stopCoordinator();
		try {
			assertEquals(token, fetchToken(context, "key"));
		} finally {
			// Brings the coordinator back for the later tests, which share it.
			TestHost.startServers();
		}
	}

	@Test
	public void refusedRequestsGiveNoTokenAndNoStart() throws Exception
	{
		// An empty key reaches the callback as a null token, not as a failure.
		assertEquals("no token", fetchToken(context, ""));
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PushClient.log").toPath()));
		assertTrue(log.contains("[PushClient] Failed to request device token."));
		assertNull(context.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE)
			.getString("deviceID", null));
		try {
			CCPushService.getInstance().startService(context);
			fail();
		} catch (PushServiceException expected) {
		}
	}
}
