package com.solroro.cloud.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The PushService external interface.
 * 
 */
public class CCPushService 
{
	/**
	 * Tag for LogToSDCard entries; LOG_TAG below is used for android.util.Log.
	 */
	private static final String LOG_NAME = "PushClient";

	private static final String LOG_TAG = CCPushService.class.getName();
	
	/**
	 * Protected together with the constructor so subclasses can supply their own instance.
	 */
	protected static CCPushService instance = null;
	
	protected CCPushService(){}

	/**
	 * Get a singleton instance of <code>CCPushService</code>.
	 * @return a <code>CCPushService</code> instance.
	 */
	public static CCPushService getInstance() 
	{
		if(instance == null) {
			instance = new CCPushService();
		}			
    	return instance;
    }

	/**
	 * Get device token in a synchronous manner.<br>
	 * 
	 * @param androidContext Android Context
	 * @param key The public key of the Appcelerator Cloud app that will send push notification to this 
	 * device. The public key can be found on Appcelerator Cloud dashboard.
	 * @return The device token if successful, otherwise return null.
	 */
	private static String getDeviceToken(Context androidContext, String key) 
	{
		if( androidContext == null ) {
			throw new NullPointerException("Android Context could not be null!");
		}
		SharedPreferences preferences = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		String deviceToken = preferences.getString("deviceID", null);
		if( deviceToken == null ) 
		{   
			TelephonyManager manager = (TelephonyManager)androidContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceID = manager.getDeviceId();
			// A device that reports no id still sends a client_id, using a fixed all-zero id.
			if(deviceID == null || deviceID.equals("")) {
				deviceID = "000000000000000";
			}
	        String urlStr = PushConstants.COORDINATOR_URL + PushConstants.DEVICE_TOKEN_URL + 
	            "?key=" + key +		            
	            "&package=" + androidContext.getPackageName() +  //Android
	            "&client_id=" + deviceID;  //Device ID

	        //Try to get the device ID from the coordinator, maximum 5 times
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlStr);
			int fetchingTime = 0;
			// Pre-increment allows attempts 1 through MAX_REQUEST_TIME (5) and breaks on the
			// sixth; attempts run back to back with no delay and reuse one request.
			while( deviceToken == null )
			{
				if( ++fetchingTime > PushConstants.MAX_REQUEST_TIME ) {
					break;
				}
				deviceToken = requestForDeviceToken(httpclient,httpget);
			}
			httpclient.getConnectionManager().shutdown();
			
		    // Only a successful token is stored, so after five failures null is returned and the
		    // next call tries again.
		    if (deviceToken != null) {
				SharedPreferences.Editor editor = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE).edit();
				editor.putString("deviceID", deviceToken);
				editor.commit();
			}
		}			
		return deviceToken;
	}
	
	/**
	 * Get device token in an asynchronous manner.<br>
	 * 
	 * @param androidContext Android Context
	 * @param key The public key of the Appcelerator Cloud app that will send push notification to this
	 * device. The public key can be found on Appcelerator Cloud dashboard.
	 * @param callback A call-back to retrieve the device token, or error if failed.
	 * @note The callback is performed on a separate thread rather than the thread on which the method is called.
	 */
	public static void getDeviceTokenAsnyc(final Context androidContext, final String key, 
		final DeviceTokenCallback callback)
	{
		// Null arguments are rejected on the caller's thread, before any thread is started.
		if( androidContext == null ) {
			throw new NullPointerException("Android Context could not be null!");
		}
		if( callback == null ) {
			throw new NullPointerException("DeviceTokenCallback could not be null!");
		}
		final Runnable getDeviceTokenTask = new Runnable() 
		{
			public void run() {
				try {
					// When every attempt failed this delivers null through receivedDeviceToken;
					// failedReceiveDeviceToken only sees thrown exceptions.
					String deviceToken = getDeviceToken(androidContext,key);
					callback.receivedDeviceToken(deviceToken);
				}catch(Exception ex) {
					callback.failedReceiveDeviceToken(ex);
				}
		    }
		};	
		
		// Callbacks run on this new thread, not on the caller's or UI thread.
		Thread thread = new Thread(getDeviceTokenTask);
		thread.start();
	}
	
	/**
	 * To verify if <code>Push Service</code> is enabled or not.
	 * @param androidContext Android Context
	 * @return The <code>Push Service</code>'s enable and disable state.
	 */
	public boolean ifEnabled(Context androidContext)
	{
    	if( androidContext == null ) {
			throw new NullPointerException("Android Context could not be null!");
		}
		SharedPreferences preferences = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		// Defaults to false when "isEnabled" was never written; this class never writes it.
		return preferences.getBoolean("isEnabled", false);
	}
	
	/**
	 * Start the <code>Push Service</code>. 
	 * @param androidContext Android Context
	 * @exception PushServiceException If there is no device token associate with the app.
	 */
	public void startService(Context androidContext)  throws PushServiceException 
	{
		if( androidContext == null ) {
			throw new NullPointerException("Android Context could not be null!");
		}
		SharedPreferences preferences = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		String deviceToken = preferences.getString("deviceID", null);
		
		// A blank token counts as missing, so a token must have been fetched before the service
		// can start.
		if( deviceToken == null || "".equals(deviceToken.trim()) ) {
			throw new PushServiceException("Unable to start push service: no device token.");			
		}
		LogToSDCard.getInstance().debug(LOG_NAME, "Starting service!");
		String packageName = androidContext.getPackageName();
		
		SharedPreferences.Editor editor = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE).edit();
		editor.putString("appID",packageName);
		// commit() writes synchronously, so "appID" is stored before PushService starts.
		editor.commit();
		
		PushService.actionStart(androidContext);
	}

	/**
	 * Stop the <code>Push Service</code>.
	 * @param androidContext Android Context
	 */
	public void stopService(Context androidContext)
	{
		LogToSDCard.getInstance().debug(LOG_NAME, "Stopping service!");
		PushService.actionStop(androidContext);
	}

	/**
	 * Keep the <code>Push Service</code> up.
	 * @param androidContext Android Context
	 */
	public void keepaliveService(Context androidContext)
	{		
		PushService.actionPing(androidContext);		
	}
	
	/**
	 * Returns null for any failure (network, non-JSON body, missing "device_token"), which makes
	 * the caller's loop try again.
	 */
	private static String requestForDeviceToken(HttpClient httpClient, HttpGet httpGet) 
	{
		String deviceToken = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			InputStream stream = response.getEntity().getContent();
			String resString = PushService.convertStreamToString(stream);
			JSONObject jsonObj = new JSONObject(resString);
			deviceToken = jsonObj.getString("device_token");
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Failed to request device token.", ex);
			LogToSDCard.getInstance().debug(LOG_NAME, 
				"Failed to request device token. Exception:" + ex.getMessage());
		}
		return deviceToken;
	}
}
