/*
 * Wraps an IBM MQTT client as an IMQTTAgent: the constructor builds the client, registers itself
 * as the library callback, connects, and subscribes to one initial topic. Each operation calls the
 * client synchronously and reports success, or the caught exception, to the optional IMQTTEvent
 * listener. A status field plus two pending flags let a connect requested during a disconnect, or
 * the reverse, run after the current transition succeeds, when a listener is set. Connection loss
 * and incoming messages arrive through the MqttSimpleCallback methods.
 */
package com.solroro.cloud.push;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttSimpleCallback;

public class IA92Agent implements IMQTTAgent, MqttSimpleCallback
{
	private String mqttHostName;
	private int mqttPort;
	private String clientID;
	private String initTopic; 
	
    private IMQTTEvent mqttEvent = null;
    private MQTTConnectionStatus mqttStatus = MQTTConnectionStatus.Disconnect;
    private static MqttPersistence   MQTT_PERSISTENCE = null;
    private IMqttClient mqttClient = null;
    
    /**
     * Set when connect or disconnect is called during the opposite transition; cleared and acted
     * on only after that transition succeeds, and only if a listener exists.
     */
    private boolean futureConnect = false;
    private boolean futureDisconnect = false;
    	  
    public IA92Agent(String mqttHostName, int mqttPort, String mqttClientID, String initTopic,
    	IMQTTEvent mqttEvent)
    {
    	this.mqttHostName = mqttHostName;
    	this.mqttPort = mqttPort;
    	this.clientID = mqttClientID;    	
		this.initTopic = initTopic;
    	this.mqttEvent = mqttEvent;
    	
    	String mqttConnSpec = "tcp://" + this.mqttHostName + "@" + this.mqttPort;
    	try {
            // Create the client for the connection spec
            mqttClient = MqttClient.createMqttClient(mqttConnSpec, MQTT_PERSISTENCE);
    	} catch (MqttException ex) {
    		if( mqttEvent != null ) {
        		mqttEvent.generalFail(ex);
    		}
    		// On failure mqttClient stays null and no connect or subscribe is attempted.
    		return;
        }

    	// The handler is registered before the connection is opened, so nothing that arrives with
    	// it is lost, and then the initial topic is subscribed.
    	mqttClient.registerSimpleHandler(this);    	
    	connect();
    	subscribeToTopic(this.initTopic);
    }
    
    
	@Override
	public void connect() 
	{
    	// While a disconnect is in progress the request is only recorded; disconnect() calls
    	// connect() once it finishes.
    	if (getStatus().equals(MQTTConnectionStatus.Disconnecting)) 
    	{
    		futureConnect = true;	    		
    	} 
    	else 
    	{
            setStatus(MQTTConnectionStatus.Connecting);
            try {
                // Without a clean start the broker keeps the session, so subscriptions and QoS 2
                // deliveries survive reconnects.
                mqttClient.connect(clientID, PushConstants.MQTT_CLEAN_START, PushConstants.MQTT_KEEP_ALIVE);
                setStatus(MQTTConnectionStatus.Connected);
                if( mqttEvent != null ) {
                	mqttEvent.connected();
                	futureConnect = false;
                	if (futureDisconnect){
                		disconnect();	           
                	}
                }
            } catch (Exception ex) {
                // Problematic is neither Connecting nor Disconnecting, so the next connect or
                // disconnect call goes straight to the client.
                setStatus(MQTTConnectionStatus.Problematic);
        		if( mqttEvent != null ) {
                    mqttEvent.failConnect(ex);
        		}
            }
    	}
	}

	@Override
	public void disconnect()
	{
       	// A disconnect during connecting is deferred through futureDisconnect and carried out by
       	// connect() after it succeeds.
       	if (getStatus().equals(MQTTConnectionStatus.Connecting)) {
	   		futureDisconnect = true;
	   	} else {
        setStatus(MQTTConnectionStatus.Disconnecting);
            try
            {
                mqttClient.disconnect();
                setStatus(MQTTConnectionStatus.Disconnect);
                if( mqttEvent != null ) {
                    mqttEvent.disconnected();
                    futureDisconnect = false;
                    if (futureConnect){
                    	connect();
                    }
                }
            } catch (Exception ex) {
                setStatus(MQTTConnectionStatus.Problematic);
        		if( mqttEvent != null ) {
                    mqttEvent.failDisconnect(ex);   
        		}
            }
       	}
	}

	@Override
	public void publish(String msgid, String topicName, String payload) {
		publish(msgid,topicName,payload,PushConstants.DEFAULT_MQTT_RETAINED_PUBLISH);
	}

	@Override
	public void publish(String msgid, String topicName, String payload, boolean retain)
	{
		publish(msgid,topicName,payload,retain,PushConstants.DEFAULT_MQTT_PUBLISH_QOS);
	}


	@Override
	public void publish(String msgid, String topicName, String payload, boolean retain, int publishQoS)
	{
        try {
            // Bytes use the platform default charset; msgid is never sent to the broker and only
            // labels the callback.
            mqttClient.publish(topicName, payload.getBytes(), publishQoS, retain);
            if( mqttEvent != null ) {
            	mqttEvent.messagePublished(msgid);
            }
        } catch (Exception ex) {
    		if( mqttEvent != null ) {
                mqttEvent.failPublish(msgid,ex);
    		}
        }
	}

	@Override
	public void sendKeepAlive() {
		// With clientID abc this publishes keepalive to topic keepalive/abc, not retained, at QoS
		// 2, under msgid keepalive.
		String keep_alive = "keepalive";
		publish(keep_alive,keep_alive + "/" + clientID,keep_alive,false);		
	}
	
	
	@Override
	public void subscribeToTopic(final String topicName)
	{
        try {
	            String[] topics = { topicName };
	            int[] qoses = { PushConstants.DEFAULT_MQTT_SUBSCRIBE_QOS };
	            mqttClient.subscribe(topics, qoses);
	            if( mqttEvent != null ) {
	                mqttEvent.topicSubscribed(topicName, PushConstants.DEFAULT_MQTT_SUBSCRIBE_QOS);
	            }
	        } catch (Exception ex) {
				if( mqttEvent != null ) {
	                mqttEvent.failSubscribe(topicName,ex);
				}
	        }
	}

	@Override
	public void clearSession(String topicName){
		// An empty payload sent retained at QoS 0 replaces whatever retained message the topic
		// holds.
		publish("clearSession",topicName,"",true,0);		
	}
	
	@Override
	public MQTTConnectionStatus getStatus() {
		return mqttStatus;
	}

	@Override
	public void setStatus(MQTTConnectionStatus newStatus) {
		mqttStatus = newStatus;
	}

	
	
	@Override
	public void connectionLost() throws Exception 
	{
		if( mqttEvent != null ) {
			mqttEvent.disconnected();
		}
		// Reconnect only if the agent still thought it was connected, so a loss during a
		// disconnect or after a failure triggers none.
		if( getStatus().equals(MQTTConnectionStatus.Connected) ){
			connect();
		}
	}

	@Override
	public void publishArrived(String topicName, byte[] payload, int qos, boolean retained)
	{
		if( mqttEvent != null ) {
			// Payload is decoded with the platform default charset; qos and retained are dropped.
			mqttEvent.messageArrived(topicName, new String(payload));
		}		
	}
}
