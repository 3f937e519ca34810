// Stand-in for the IA92 MQTT client's persistence type, which no registry serves; the work is
// handed on to Eclipse Paho, which keeps its state in memory.
package com.ibm.mqtt;

public interface MqttPersistence
{
}
