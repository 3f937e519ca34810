package com.solroro.cloud.push;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.os.Looper;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Global;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import coordinator.Coordinator;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import ti.cloudpush.CloudpushModulePrototype;

/**
 * What the tests and the example need around the app: the MQTT broker and the coordinator
 * stand-in on loopback, and the Android host's part of starting the app's services.
 */
public class TestHost
{
	/**
	 * These are static so that the broker and coordinator serve every test in the JVM.
	 */
	public static Server broker;
	private static Coordinator coordinator;
	/**
	 * Port 0 lets the first coordinator take a free port, and later restarts reuse that port so
	 * its URL stays the same.
	 */
	private static int coordinatorPort = 0;

	private ServiceController<PushService> service;
	private int startId = 0;

	/** Starts the broker and the coordinator once, and points the app at the coordinator. */
	public static synchronized void startServers() throws IOException
	{
		if (broker == null) {
			Properties properties = new Properties();
			properties.setProperty("host", "127.0.0.1");
			properties.setProperty("port", String.valueOf(PushConstants.BROKER_PORT_NUM));
			// The broker runs on loopback with no websocket, memory-only state and anonymous
			// clients.
			properties.setProperty("websocket_port", "disabled");
			properties.setProperty("persistence_enabled", "false");
			properties.setProperty("allow_anonymous", "true");
			broker = new Server();
			broker.startServer(new MemoryConfig(properties));
		}
		if (coordinator == null) {
			coordinator = new Coordinator(coordinatorPort, "127.0.0.1");
			coordinatorPort = URI.create(coordinator.getUrl()).getPort();
			System.setProperty("push.coordinator.url", coordinator.getUrl());
		}
	}

	/** Stops the coordinator until the next startServers, so that it can't be reached. */
	public static synchronized void stopCoordinator()
	{
		// The next startServers builds a new coordinator on the same port.
		coordinator.stop();
		coordinator = null;
	}

	public static boolean brokerHasClient(String clientID)
	{
		return broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals(clientID));
	}

	/**
	 * A JS scope as the host makes it for the app's scripts: print, and the module under the name
	 * CloudPush.
	 */
	public static ScriptableObject createScope(org.mozilla.javascript.Context cx)
	{
		// -1 makes Rhino run scripts interpreted, without generating classes.
		cx.setOptimizationLevel(-1);
		Global scope = new Global(cx);
		CloudpushModulePrototype.dispose();
		CloudpushModulePrototype prototype = new CloudpushModulePrototype();
		prototype.setParentScope(scope);
		ScriptableObject.putProperty(scope, "CloudPush", prototype.jsConstructor(scope, new Object[0]));
		return scope;
	}

	/** Runs what was posted to the main thread and hands each service start to Robolectric. */
	public void pump()
	{
		// idle runs main-thread work that was posted, such as showPush.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The first start builds the service, and every later start goes to that same
			// instance.
			if (service == null) {
				service = Robolectric.buildService(PushService.class, intent).create();
			}
			// startId counts 1, 2, 3 and so on for each start delivered.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	public void waitUntil(final BooleanSupplier condition) throws InterruptedException
	{
		eventually(() -> {
			pump();
			return condition.getAsBoolean();
		});
	}

	public static void eventually(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is checked every 50 ms, and it fails once 10 s have passed without it
		// holding.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
		}
	}
}
