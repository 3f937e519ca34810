package com.solroro.cloud.push;

/**
 * Receives the outcome of CCPushService.getDeviceTokenAsnyc, on the thread that fetched it.
 */
public interface DeviceTokenCallback
{
	/**
	 * @param deviceToken the token, or null when the coordinator gave none.
	 */
	public void receivedDeviceToken(String deviceToken);
	/**
	 * The JS module hands ex.toString() on to options.error.
	 */
	public void failedReceiveDeviceToken(Exception ex);
}
