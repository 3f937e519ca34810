// The example host: it does the JS host's part for a script under Robolectric, the Android host,
// and prints what a user of the app would see. The README's start command runs it.
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solroro.cloud.push.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
	@Test
	public void run() throws Exception
	{
		String path = System.getProperty("example.script", "example/app.js");
		// The run lasts example.seconds seconds, 60 by default; for 60 the deadline is the current
		// time plus 60000 ms.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("example.seconds", 60);
		TestHost.startServers();
		TestHost host = new TestHost();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// getAllNotifications lists every posted notification on each pass, so this set keeps each
		// one from being printed twice.
		Set<Notification> shown = new HashSet<Notification>();

		// Rhino's context is bound to this thread, and the finally block leaves it even when the
		// script throws.
		Context cx = Context.enter();
		try {
			ScriptableObject scope = TestHost.createScope(cx);
			cx.evaluateString(scope, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), path, 1, null);
			for (; System.currentTimeMillis() < end; Thread.sleep(100)) {
				// Runs what PushService posted to the main thread, which is where pushes are
				// shown, and starts the services the script asked for.
				host.pump();
				for (Notification notification : shadowOf(manager).getAllNotifications()) {
					if (shown.add(notification)) {
						System.out.println("Tray notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) +
							(notification.contentIntent == null ? "" : " (a tap opens the app)"));
					}
				}
				Intent started;
				// getNextStartedActivity removes what it returns, so each launch, such as one
				// caused by focusAppOnPush, is printed once.
				while ((started = shadowOf(app).getNextStartedActivity()) != null) {
					System.out.println("Activity started: " + started.getComponent().getClassName());
				}
			}
		} finally {
			Context.exit();
		}
	}
}
