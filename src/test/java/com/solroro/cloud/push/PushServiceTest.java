/*
 * Runs PushService end to end. Setup fetches a token, starts the service through CCPushService,
 * and has TestHost pump service starts and main-thread work until the device's client is on the
 * broker. A plain Paho client then publishes pushes, and the tests read the shadowed
 * NotificationManager, ActivityManager and started activities to see how each setting shapes what
 * a push does.
 */
package com.solroro.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PushService driven through CCPushService, against the broker and the coordinator stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest
{
	private final TestHost host = new TestHost();
	private final CCPushService pushService = CCPushService.getInstance();
	private Application app;
	private String token;
	private MqttClient server;

	@Before
	public void setUp() throws Exception
	{
		TestHost.startServers();
		app = RuntimeEnvironment.getApplication();
		// Storing a token first is what lets startService go ahead.
		token = (String) DeviceTokenTest.fetchToken(app, "key");
		// This client acts as the app's server and publishes straight to the device's topic.
		server = new MqttClient("tcp://127.0.0.1:" + PushConstants.BROKER_PORT_NUM, "server", new MemoryPersistence());
		server.connect();

		pushService.startService(app);
		host.waitUntil(() -> pushService.ifEnabled(app));
		assertTrue(TestHost.brokerHasClient(token + PushConstants.BROKER_CLIENTID_SUFFIX));
	}

	@After
	public void tearDown() throws Exception
	{
		server.disconnect();
		pushService.stopService(app);
		// Waits until the broker loses the device's client, so the next test connects from
		// scratch.
		host.waitUntil(() -> !TestHost.brokerHasClient(token + PushConstants.BROKER_CLIENTID_SUFFIX));
		assertFalse(pushService.ifEnabled(app));
	}

	/** Publishes a push and gives the service time to show it; the tray after that. */
	private List<Notification> push(String text, int shown) throws Exception
	{
		// QoS 2 without the retain flag, so the push does not wait at the broker for later
		// subscribers.
		server.publish(token, text.getBytes(), 2, false);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without this pause a call with shown 0 would return at once, before the service could
		// have handled the push.
		Thread.sleep(500);
		host.waitUntil(() -> shadowOf(manager).getAllNotifications().size() >= shown);
		return shadowOf(manager).getAllNotifications();
	}

	private void setInForeground(boolean foreground)
	{
		// isAppInForeground matches the package name, which is the default appID, so this single
		// process decides the foreground check.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
			.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void keepAliveReachesItsTopic() throws Exception
	{
		final LinkedBlockingQueue<String> arrived = new LinkedBlockingQueue<String>();
		server.subscribe("keepalive/" + token + PushConstants.BROKER_CLIENTID_SUFFIX,
			(topic, message) -> arrived.add(new String(message.getPayload())));
		// The keep-alive start intent waits in the shadow's queue until pump hands it to the
		// service.
		pushService.keepaliveService(app);
		host.pump();
		assertEquals("keepalive", arrived.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aPushInTheBackgroundShowsInTheTrayAndOpensTheApp() throws Exception
	{
		setInForeground(false);
		Notification notification = push("Hello", 1).get(0);
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		// A tap opens the package's launch intent, which resolves to TiRootActivity.
		assertEquals("org.appcelerator.titanium.TiRootActivity",
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theSettingsGovernHowAPushShows() throws Exception
	{
		// In the foreground a push shows in the tray only when asked to.
		assertTrue(push("focused", 0).isEmpty());
		// Tray notifications now appear while the app is focused, but without a tap action.
		PushService.setSetting(app, PushService.SHOW_TRAY_NOTIFICATIONS_WHEN_FOCUSED, true);
		PushService.setSetting(app, PushService.SHOW_APP_ON_TRAY_CLICK, false);
		Notification notification = push("shown", 1).get(0);
		assertNull(notification.contentIntent);

		// With the tray off and focusing on, the tray still holds only the earlier notification,
		// and the push starts the app instead.
		PushService.setSetting(app, PushService.SHOW_TRAY_NOTIFICATION, false);
		PushService.setSetting(app, PushService.FOCUS_APP_ON_PUSH, true);
		assertEquals(1, push("focus", 1).size());
		host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("org.appcelerator.titanium.TiRootActivity",
			shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
