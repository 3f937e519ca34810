/*
 * A checked exception holding only a message; CCPushService.startService throws it.
 */
package com.solroro.cloud.push;

public class PushServiceException extends Exception
{
	public PushServiceException(String message)
	{
		super(message);
	}
}
