// Stand-in for the JS host's prototype of modules, which is not served.
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;

public abstract class KrollModulePrototype extends Proxy
{
	/**
	 * The host's shared module prototype carries nothing that a module here uses, so module
	 * prototypes end their chain.
	 */
	public static KrollModulePrototype getProxyPrototype()
	{
		return null;
	}
}
