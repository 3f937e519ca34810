package com.solroro.cloud.push;

/**
 * Connection to an MQTT broker; results are reported through IMQTTEvent.
 */
public interface IMQTTAgent
{		
	public void connect();	
	public void disconnect();
	
	/**
	 * Publishing with default QoS (2: Exactly once) and non-retained publish mode.
	 * @param msgid
	 * @param topicName
	 * @param payload
	 */
	public void publish(String msgid, String topicName, String payload);
	public void publish(String msgid, String topicName, String payload, boolean retain);
	public void publish(String msgid, String topicName, String payload, boolean retain, int publishQoS);
	
	/**
	 * Overwrites the retained message on the topic.
	 */
	public void clearSession(String topicName);
	public void sendKeepAlive();	
	
	public void subscribeToTopic(String topicName);
	
	public MQTTConnectionStatus getStatus();
	/**
	 * The status drives how connect and disconnect are sequenced, so setting it from outside
	 * changes their behaviour.
	 */
	public void setStatus(MQTTConnectionStatus newStatus);
}
