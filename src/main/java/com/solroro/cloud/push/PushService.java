/*
 * Runs as an Android service that holds one MQTT connection for the device and turns each message
 * on its topic into a tray notification, a launch of the app, or both. Static helpers start the
 * service with one of three actions, and read or write the display settings in shared preferences.
 * onStartCommand queues each action on a single worker thread. There, start asks the coordinator
 * over HTTP for the broker's host and builds an IA92Agent with a PushEvent listener. The listener
 * records "isEnabled" on connect and posts each arrived payload to the main thread, where showPush
 * applies the settings.
 */
package com.solroro.cloud.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Keeps the device connected to the MQTT broker and shows the pushes that arrive on its topic.
 */
public class PushService extends Service
{
	/**
	 * Name of the SharedPreferences shared with CCPushService and the JS module, and the tag of
	 * this service's log entries.
	 */
	public static final String LOG_TAG = "PushService";

	private static final String ACTION_START = LOG_TAG + ".START";
	private static final String ACTION_STOP = LOG_TAG + ".STOP";
	private static final String ACTION_KEEPALIVE = LOG_TAG + ".KEEP_ALIVE";

	// The settings that govern how a push shows.
	public static final String SHOW_TRAY_NOTIFICATION = "showTrayNotification";
	public static final String SHOW_TRAY_NOTIFICATIONS_WHEN_FOCUSED = "showTrayNotificationsWhenFocused";
	public static final String SHOW_APP_ON_TRAY_CLICK = "showAppOnTrayClick";
	public static final String FOCUS_APP_ON_PUSH = "focusAppOnPush";

	private static final String CHANNEL_ID = "push";

	/**
	 * A single thread runs the queued actions in order, so a stop sent after a start runs after
	 * it, and mqttAgent is assigned from one thread only.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Handler mainHandler;
	private IA92Agent mqttAgent = null;
	/**
	 * Counts up on the main thread, so the first push gets id 1 and each later push a new id,
	 * which leaves earlier notifications in the tray.
	 */
	private int notificationId = 0;

	public static void actionStart(Context ctx)
	{
		startAction(ctx, ACTION_START);
	}

	public static void actionStop(Context ctx)
	{
		startAction(ctx, ACTION_STOP);
	}

	public static void actionPing(Context ctx)
	{
		startAction(ctx, ACTION_KEEPALIVE);
	}

	private static void startAction(Context ctx, String action)
	{
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(action);
		ctx.startService(intent);
	}

	private static SharedPreferences getPreferences(Context ctx)
	{
		return ctx.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
	}

	/**
	 * A tray notification that opens the app is shown unless the app says otherwise.
	 */
	public static boolean getSetting(Context ctx, String name)
	{
		// The default decides unset settings: showTrayNotification and showAppOnTrayClick read
		// true and the other two read false. A fresh install therefore shows a tappable tray
		// notification and does not bring the app forward.
		return getPreferences(ctx).getBoolean(name,
			SHOW_TRAY_NOTIFICATION.equals(name) || SHOW_APP_ON_TRAY_CLICK.equals(name));
	}

	public static void setSetting(Context ctx, String name, boolean value)
	{
		getPreferences(ctx).edit().putBoolean(name, value).commit();
	}

	/**
	 * Reads the stream in 4096-byte chunks until read returns -1, then closes it and decodes the
	 * bytes as UTF-8.
	 */
	public static String convertStreamToString(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// When the system restarts a sticky service it passes a null intent. That case is treated
		// as a start, so the connection is made again.
		final String action = (intent == null) ? ACTION_START : intent.getAction();
		// The broker and the coordinator are reached off the main thread.
		worker.execute(new Runnable() {
			public void run() {
				if (ACTION_START.equals(action)) {
					start();
				} else if (ACTION_STOP.equals(action)) {
					stop();
				} else if (ACTION_KEEPALIVE.equals(action) && mqttAgent != null) {
					mqttAgent.sendKeepAlive();
				}
			}
		});
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		worker.shutdown();
		super.onDestroy();
	}

	private void start()
	{
		// Only an agent that is already Connected is kept. Any other status, including
		// Problematic, leads to a new host lookup and a new agent.
		if (mqttAgent != null && mqttAgent.getStatus() == MQTTConnectionStatus.Connected) {
			return;
		}
		// This is the token stored under "deviceID" by the device-token fetch. It is both the
		// topic and, with the suffix added, the MQTT client ID.
		String deviceToken = getPreferences(this).getString("deviceID", null);
		String host = requestForHost(deviceToken);
		if (host == null) {
			return;
		}
		// The device's topic is its token; "isEnabled" is written once connected.
		mqttAgent = new IA92Agent(host, PushConstants.BROKER_PORT_NUM,
			deviceToken + PushConstants.BROKER_CLIENTID_SUFFIX, deviceToken, new PushEvent());
	}

	private void stop()
	{
		if (mqttAgent != null) {
			mqttAgent.disconnect();
		}
		// isEnabled is cleared whether or not an agent existed, and stopSelf ends the service
		// after the disconnect request.
		getPreferences(this).edit().putBoolean("isEnabled", false).commit();
		stopSelf();
	}

	/**
	 * Asks the coordinator for the broker's host; null when it gives none.
	 */
	private String requestForHost(String deviceToken)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// For a token abc the request is COORDINATOR_URL + HOST_URL + "?device_token=abc", and
			// the JSON answer must hold a "host" string.
			HttpGet httpGet = new HttpGet(PushConstants.COORDINATOR_URL + PushConstants.HOST_URL +
				"?device_token=" + deviceToken);
			HttpResponse response = httpClient.execute(httpGet);
			String resString = convertStreamToString(response.getEntity().getContent());
			return new JSONObject(resString).getString("host");
		} catch (Exception ex) {
			// Every failure ends here: the network, a missing entity, or a reply without "host".
			// start then gives up until the next start action.
			logFailure("Failed to request the broker's host.", ex);
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void logFailure(String message, Throwable ex)
	{
		Log.e(LOG_TAG, message, ex);
		LogToSDCard.getInstance().debug(LOG_TAG, message + " Exception:" + ex);
	}

	private boolean isAppInForeground(String appID)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first process whose name equals appID counts, and only IMPORTANCE_FOREGROUND
		// means foreground; when no process matches, the app counts as in the background.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.processName.equals(appID)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	private void showPush(String message)
	{
		String appID = getPreferences(this).getString("appID", getPackageName());
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appID);
		// The tray shows the push when showTrayNotification is on and either the app is not in the
		// foreground or showTrayNotificationsWhenFocused is on. For example, a focused app with
		// default settings gets no notification.
		if (getSetting(this, SHOW_TRAY_NOTIFICATION) &&
			(!isAppInForeground(appID) || getSetting(this, SHOW_TRAY_NOTIFICATIONS_WHEN_FOCUSED))) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From Android 8.0 every notification needs a channel. Creating an existing channel
			// again with the same values changes nothing, so this runs on each push.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					LOG_TAG, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(message)
				.setAutoCancel(true);
			// With no launch intent, or with showAppOnTrayClick off, the notification has no tap
			// action; from Android 12, PendingIntents must declare their mutability.
			if (getSetting(this, SHOW_APP_ON_TRAY_CLICK) && launchIntent != null) {
				builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			manager.notify(++notificationId, builder.build());
		}
		// focusAppOnPush works independently of the tray settings, so with the tray off a push can
		// still bring the app forward.
		if (getSetting(this, FOCUS_APP_ON_PUSH) && launchIntent != null) {
			// A service has no task of its own, so starting an activity from it needs NEW_TASK.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
		}
	}

	private class PushEvent extends MQTTBasicEvent
	{
		@Override
		public void connected() {
			// isEnabled becomes true only once the agent reports a connection, and stop sets it
			// back to false.
			getPreferences(PushService.this).edit().putBoolean("isEnabled", true).commit();
		}

		@Override
		public void messageArrived(String topicName, final String payload) {
			mainHandler.post(new Runnable() {
				public void run() {
					showPush(payload);
				}
			});
		}

		@Override
		public void failConnect(Throwable ex) {
			logFailure("Failed to connect.", ex);
		}

		@Override
		public void failDisconnect(Throwable ex) {
			logFailure("Failed to disconnect.", ex);
		}

		@Override
		public void failSubscribe(String topicName, Throwable ex) {
			logFailure("Failed to subscribe to " + topicName + ".", ex);
		}

		@Override
		public void failPublish(String msgid, Throwable ex) {
			logFailure("Failed to publish " + msgid + ".", ex);
		}

		@Override
		public void generalFail(Throwable ex) {
			logFailure("Failed to create the MQTT client.", ex);
		}
	}
}
