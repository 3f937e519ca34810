/*
 * Callbacks an agent invokes to report connection changes, publish and subscribe results, arriving
 * messages and failures; each fail method receives the caught exception.
 */
package com.solroro.cloud.push;

public interface IMQTTEvent 
{
	public void connected();	
	public void disconnected();
	
	public void messagePublished(String msgid);
	public void failPublish(String msgid, Throwable ex);
	public void messageArrived(String topicName, String msg);
	
	public void topicSubscribed(String topic, int qos);
	public void failSubscribe(String topicName, Throwable ex); 
	
	public void failConnect(Throwable ex);
	public void failDisconnect(Throwable ex);
	public void generalFail(Throwable ex);
}
