// Stand-in for the JS host's converter between JS and Java values, which is not served.
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class TypeConverter
{
	public static Object jsObjectToJavaBoolean(Object value, Scriptable scope)
	{
		return Boolean.valueOf(Context.toBoolean(value));
	}

	/**
	 * A JS object becomes a HashMap of its converted properties and a function a KrollFunction;
	 * anything else becomes its plain Java value.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope)
	{
		if (value instanceof Function) {
			return new KrollFunction((Function) value);
		}
		if (value instanceof NativeObject) {
			NativeObject object = (NativeObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Object id : object.getIds()) {
				map.put(id.toString(), jsObjectToJavaObject(object.get(id.toString(), object), scope));
			}
			return map;
		}
		return Context.jsToJava(value, Object.class);
	}
}
