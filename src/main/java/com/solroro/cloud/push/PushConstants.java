package com.solroro.cloud.push;

public class PushConstants
{
	//Constants
	public static final int MAX_REQUEST_TIME = 5;
	
	public static final int BROKER_PORT_NUM = 1883;
	public static final String BROKER_CLIENTID_SUFFIX = "CF";
	
	public static final String HOST_URL = "push_notification/host.json";
	public static final String DEVICE_TOKEN_URL = "push_notification/device_token.json";
	/**
	 * Ends with a slash, so the paths above must not begin with one. The system property
	 * push.coordinator.url points it elsewhere.
	 */
	public static final String COORDINATOR_URL = System.getProperty("push.coordinator.url",
		"https://push-coordinator.cloud.solroro.com/v1/");
	
	/**
	 * Passed to the MQTT connect call as a short.
	 */
	public static final short MQTT_KEEP_ALIVE = 300;//Keep-alive interval in second, it is 5 minute
	public static final int DEFAULT_MQTT_PUBLISH_QOS = 2;//Exactly once
	public static final int DEFAULT_MQTT_SUBSCRIBE_QOS = 2;//Exactly once
	public static final boolean DEFAULT_MQTT_RETAINED_PUBLISH = false;
	public static final boolean MQTT_CLEAN_START = false;
		
}
