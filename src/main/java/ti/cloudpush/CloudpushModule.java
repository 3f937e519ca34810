/*
 * Exposes the push client to the app's scripts as an enabled flag, four display settings and a
 * device-token request. The flag starts or stops the push service through CCPushService. Each
 * setting reads or writes the same shared preferences that PushService checks when a push arrives,
 * so a change applies to the next push.
 */
package ti.cloudpush;

import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solroro.cloud.push.CCPushService;
import com.solroro.cloud.push.DeviceTokenCallback;
import com.solroro.cloud.push.PushService;
import com.solroro.cloud.push.PushServiceException;

/**
 * The push module's Java side; its JS binding is CloudpushModulePrototype.
 */
public class CloudpushModule extends KrollProxy
{
	/**
	 * The manifest's meta-data entry that holds the app's key for the push provider.
	 */
	private static final String APP_KEY = "com.solroro.cloud.push.APP_KEY";

	/**
	 * Every call uses the single application instance as its Context, so the preferences and
	 * services are the app's own.
	 */
	private static Context getContext()
	{
		return TiApplication.getInstance();
	}

	public boolean getEnabled()
	{
		return CCPushService.getInstance().ifEnabled(getContext());
	}

	public void setEnabled(boolean enabled)
	{
		if (enabled) {
			try {
				CCPushService.getInstance().startService(getContext());
			} catch (PushServiceException ex) {
				// A PushServiceException, for example when no device token has been stored yet, is
				// rethrown as a Rhino runtime exception so that the script sees a thrown error.
				throw org.mozilla.javascript.Context.throwAsScriptRuntimeEx(ex);
			}
		} else {
			// Stopping needs no token and throws nothing checked.
			CCPushService.getInstance().stopService(getContext());
		}
	}

	public boolean getShowTrayNotification()
	{
		return PushService.getSetting(getContext(), PushService.SHOW_TRAY_NOTIFICATION);
	}

	public void setShowTrayNotification(boolean value)
	{
		PushService.setSetting(getContext(), PushService.SHOW_TRAY_NOTIFICATION, value);
	}

	public boolean getShowTrayNotificationsWhenFocused()
	{
		return PushService.getSetting(getContext(), PushService.SHOW_TRAY_NOTIFICATIONS_WHEN_FOCUSED);
	}

	public void setShowTrayNotificationsWhenFocused(boolean value)
	{
		PushService.setSetting(getContext(), PushService.SHOW_TRAY_NOTIFICATIONS_WHEN_FOCUSED, value);
	}

	public boolean getShowAppOnTrayClick()
	{
		return PushService.getSetting(getContext(), PushService.SHOW_APP_ON_TRAY_CLICK);
	}

	public void setShowAppOnTrayClick(boolean value)
	{
		PushService.setSetting(getContext(), PushService.SHOW_APP_ON_TRAY_CLICK, value);
	}

	public boolean getFocusAppOnPush()
	{
		return PushService.getSetting(getContext(), PushService.FOCUS_APP_ON_PUSH);
	}

	public void setFocusAppOnPush(boolean value)
	{
		PushService.setSetting(getContext(), PushService.FOCUS_APP_ON_PUSH, value);
	}

	/**
	 * Calls options.success with {deviceToken}, or options.error with {error}.
	 */
	public void retrieveDeviceToken(HashMap options) throws PackageManager.NameNotFoundException
	{
		// Either callback may be absent from options; call then skips it.
		final KrollFunction success = (KrollFunction) options.get("success");
		final KrollFunction error = (KrollFunction) options.get("error");
		Context context = getContext();
		// The app key is read from the manifest's meta-data under APP_KEY. An unknown package
		// makes getApplicationInfo throw NameNotFoundException to the caller.
		String key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
			PackageManager.GET_META_DATA).metaData.getString(APP_KEY);
		CCPushService.getDeviceTokenAsnyc(context, key, new DeviceTokenCallback() {
			public void receivedDeviceToken(String deviceToken) {
				// A null token is reported through error rather than as a success with no value.
				if (deviceToken == null) {
					call(error, "error", "No device token could be had.");
				} else {
					call(success, "deviceToken", deviceToken);
				}
			}

			public void failedReceiveDeviceToken(Exception ex) {
				call(error, "error", ex.toString());
			}
		});
	}

	/**
	 * Wraps one value in a one-entry map, such as {deviceToken: "abc"} or {error: "..."}, and
	 * passes it to the function through callAsync.
	 */
	private static void call(KrollFunction callback, String name, String value)
	{
		if (callback != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(name, value);
			callback.callAsync(data);
		}
	}
}
