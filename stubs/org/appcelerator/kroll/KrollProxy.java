// Stand-in for the JS host's base of Java proxies, which is not served.
package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport
{
	public static KrollProxySupport createProxy(Class<? extends KrollProxySupport> proxyClass,
		Scriptable object, Object[] args, String creationUrl)
	{
		try {
			// object, args and creationUrl are ignored in this stub, unlike Titanium, which hands
			// the arguments to the new proxy.
			return proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
