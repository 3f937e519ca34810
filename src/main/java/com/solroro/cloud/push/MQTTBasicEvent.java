/*
 * Partial IMQTTEvent whose success notifications do nothing, so a subclass must implement only
 * messageArrived and the failure handlers, which are redeclared abstract here.
 */
package com.solroro.cloud.push;

public abstract class MQTTBasicEvent implements IMQTTEvent
{
	@Override
	public void connected() {
	}

	@Override
	public void disconnected() {
	}

	@Override
	public void topicSubscribed(String topicName, int qos) {
	}

	@Override
	public void messagePublished(String msgid) {
	}

	@Override
	public abstract void failConnect(Throwable ex);

	@Override
	public abstract void failDisconnect(Throwable ex);

	@Override
	public abstract void messageArrived(String topicName, String payload);

	@Override
	public abstract void failSubscribe(String topicName, Throwable ex);

	@Override
	public abstract void failPublish(String msgid, Throwable ex);

	@Override
	public abstract void generalFail(Throwable ex);
}
