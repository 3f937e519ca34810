/*
 * Drives the CloudPush module the way a script would, evaluating JavaScript text in a Rhino scope
 * that TestHost builds, under Robolectric. Each test starts TestHost's servers and enters a Rhino
 * Context in setUp, and leaves that Context in tearDown. Asynchronous answers come back through
 * the script's global result variable, which host.waitUntil polls until a callback has set it. The
 * tests check settings against PushService's stored values, device-token success and failure, and
 * starting and stopping the push service.
 */
package ti.cloudpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solroro.cloud.push.PushService;
import com.solroro.cloud.push.TestHost;

/**
 * The module as a script uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudpushModuleTest
{
	private final TestHost host = new TestHost();
	private Application app;
	private Context cx;
	private ScriptableObject scope;

	@Before
	public void setUp() throws Exception
	{
		TestHost.startServers();
		app = RuntimeEnvironment.getApplication();
		cx = Context.enter();
		scope = TestHost.createScope(cx);
	}

	@After
	public void tearDown()
	{
		// Rhino binds a Context to the current thread, so this exit pairs with the enter in setUp.
		Context.exit();
	}

	private Object eval(String script)
	{
		return cx.evaluateString(scope, script, "test", 1, null);
	}

	/** Retrieves the device token, and answers what the script's callback got. */
	private String retrieveDeviceToken() throws InterruptedException
	{
		// The result is reset to undefined first, so the wait below cannot pass on a string left
		// by an earlier call in the same test.
		eval("result = undefined; CloudPush.retrieveDeviceToken({" +
			"success: function(e) { result = 'token ' + e.deviceToken; }," +
			"error: function(e) { result = 'error ' + e.error; } });");
		host.waitUntil(() -> scope.get("result", scope) instanceof CharSequence);
		return scope.get("result", scope).toString();
	}

	@Test
	public void settingsReadBackAsPropertiesAndThroughTheirMethods()
	{
		// Each setting is flipped through its set method, then put back through its property.
		assertEquals("true,true,true,true", eval(
			"['ShowTrayNotification', 'ShowTrayNotificationsWhenFocused', 'ShowAppOnTrayClick', 'FocusAppOnPush']" +
			".map(function(name) {" +
			"  var property = name.charAt(0).toLowerCase() + name.slice(1), was = CloudPush[property];" +
			"  CloudPush['set' + name](!was);" +
			"  var flipped = CloudPush['get' + name]() === !was;" +
			"  CloudPush[property] = was;" +
			"  return flipped && CloudPush[property] === was; }).join()"));

		eval("CloudPush.showTrayNotification = false;");
		assertFalse(PushService.getSetting(app, PushService.SHOW_TRAY_NOTIFICATION));
		// A non-Boolean argument must throw, and the message is read from the Java exception that
		// Rhino wraps.
		assertEquals("Invalid value, expected type Boolean, got: yes", eval(
			"try { CloudPush.setShowTrayNotification('yes'); 'no error'; } catch (e) { String(e.javaException.getMessage()); }"));
	}

	@Test
	public void retrieveDeviceTokenAnswersSuccessOrError() throws Exception
	{
		String result = retrieveDeviceToken();
		assertEquals("token " + app.getSharedPreferences(PushService.LOG_TAG, 0).getString("deviceID", null), result);

		// Clearing the preferences drops the stored deviceID, and with the coordinator stopped the
		// second call is expected to reach the error callback.
		app.getSharedPreferences(PushService.LOG_TAG, 0).edit().clear().commit();
		TestHost.stopCoordinator();
		try {
			assertEquals("error No device token could be had.", retrieveDeviceToken());
		} finally {
			TestHost.startServers();
		}
	}

	@Test
	public void enabledStartsAndStopsThePushService() throws Exception
	{
		// Robolectric gives each test a fresh application, so no token is stored yet and turning
		// the service on must fail.
		assertEquals("Unable to start push service: no device token.",
			eval("try { CloudPush.enabled = true; 'started'; } catch (e) { String(e.javaException.getMessage()); }"));

		retrieveDeviceToken();
		eval("CloudPush.enabled = true;");
		// The enabled property is polled rather than read once, both here and after
		// setEnabled(false).
		host.waitUntil(() -> Boolean.TRUE.equals(eval("CloudPush.enabled")));
		eval("CloudPush.setEnabled(false);");
		host.waitUntil(() -> Boolean.FALSE.equals(eval("CloudPush.getEnabled()")));
	}
}
