/*
 * States IA92Agent tracks; Problematic follows any failed connect or disconnect.
 */
package com.solroro.cloud.push;

public enum MQTTConnectionStatus {
	Disconnect,
	Disconnecting,
	Connecting,
	Connected,
	Problematic
}
