// Stand-in for the IA92 MQTT client, which no registry serves: it hands each call on to Eclipse
// Paho, with Paho's in-memory persistence.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient, MqttCallback
{
	private final String serverURI;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private volatile MqttSimpleCallback handler;

	private MqttClient(String serverURI)
	{
		this.serverURI = serverURI;
	}

	/**
	 * The IA92 spec writes the port after an '@' ("tcp://host@port"); Paho wants "tcp://host:port".
	 */
	public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException
	{
		int at = connSpec.lastIndexOf('@');
		if (at < 0) {
			throw new MqttException(new IllegalArgumentException("No port in " + connSpec));
		}
		// The persistence argument is ignored, and connect always builds the Paho client with
		// MemoryPersistence, unlike IA92, whose client keeps messages through the persistence it
		// is given.
		return new MqttClient(connSpec.substring(0, at) + ":" + connSpec.substring(at + 1));
	}

	@Override
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException
	{
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanStart);
		options.setKeepAliveInterval(keepAlive);
		try {
			// Paho binds the client id when the client is made, and IA92 names it only here.
			if (client == null || !client.getClientId().equals(clientId)) {
				client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
				client.setCallback(this);
			}
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException ex) {
			throw new MqttException(ex);
		}
	}

	@Override
	public void disconnect() throws MqttException
	{
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException ex) {
			throw new MqttException(ex);
		}
	}

	@Override
	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException
	{
		try {
			client.publish(topic, payload, qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException ex) {
			throw new MqttException(ex);
		}
	}

	@Override
	public void subscribe(String[] topics, int[] qoses) throws MqttException
	{
		try {
			client.subscribe(topics, qoses);
		} catch (org.eclipse.paho.client.mqttv3.MqttException ex) {
			throw new MqttException(ex);
		}
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback handler)
	{
		this.handler = handler;
	}

	@Override
	public void connectionLost(Throwable cause)
	{
		try {
			if (handler != null) {
				handler.connectionLost();
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception
	{
		if (handler != null) {
			handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token)
	{
	}
}
