// Stand-in for the IA92 MQTT client's exception, which no registry serves; it carries Paho's.
package com.ibm.mqtt;

public class MqttException extends Exception
{
	public MqttException(Throwable cause)
	{
		super(cause);
	}
}
