// Stand-in for the IA92 MQTT client's interface, which no registry serves.
package com.ibm.mqtt;

public interface IMqttClient
{
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;
	public void disconnect() throws MqttException;
	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;
	public void subscribe(String[] topics, int[] qoses) throws MqttException;
	public void registerSimpleHandler(MqttSimpleCallback handler);
}
