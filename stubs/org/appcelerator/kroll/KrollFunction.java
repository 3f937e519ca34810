// Stand-in for the JS host's handle on a JS function, which is not served: Java calls it from any
// thread, and the function runs later on the main thread, where the host runs its scripts.
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import android.os.Handler;
import android.os.Looper;

public class KrollFunction
{
	private final Function function;

	public KrollFunction(Function function)
	{
		this.function = function;
	}

	/**
	 * Calls the function with one JS object that holds the entries of data.
	 */
	public void callAsync(final HashMap<String, Object> data)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Context cx = Context.enter();
				try {
					Scriptable scope = ScriptableObject.getTopLevelScope(function);
					Scriptable argument = cx.newObject(scope);
					for (Map.Entry<String, Object> entry : data.entrySet()) {
						ScriptableObject.putProperty(argument, entry.getKey(), Context.javaToJS(entry.getValue(), scope));
					}
					function.call(cx, scope, scope, new Object[] { argument });
				} finally {
					Context.exit();
				}
			}
		});
	}
}
