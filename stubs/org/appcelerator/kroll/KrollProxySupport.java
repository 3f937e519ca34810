// Stand-in for the JS host's type of the Java object behind a JS object, which is not served.
package org.appcelerator.kroll;

public interface KrollProxySupport
{
}
