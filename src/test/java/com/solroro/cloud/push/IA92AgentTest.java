/*
 * Exercises IA92Agent against the loopback broker. Each IMQTTEvent call is recorded as a text line
 * in a queue, and each scenario compares those lines with what it expects. The scenarios cover
 * publish and subscribe, keep-alive topics, retained messages and their clearing, messages kept
 * for a disconnected session, a connect or disconnect requested during the opposite transition,
 * reconnection after the broker drops a client, and an unreachable broker. Building an agent
 * produces connect and subscribe events, and the agent helper waits for them, so each test starts
 * from a connected, subscribed agent.
 */
package com.solroro.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IA92Agent against the real broker, through the IA92 replacement and Paho. It runs in
 * Robolectric's sandbox only to share the broker with the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class IA92AgentTest
{
	/** Records each event as one line. */
	static class Events implements IMQTTEvent
	{
		/**
		 * Unbounded and thread-safe, because events may arrive from threads other than the test's.
		 */
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		public void connected() { lines.add("connected"); }
		public void disconnected() { lines.add("disconnected"); }
		public void messagePublished(String msgid) { lines.add("published " + msgid); }
		public void failPublish(String msgid, Throwable ex) { lines.add("failPublish " + msgid); }
		public void messageArrived(String topicName, String msg) { lines.add("arrived " + topicName + " " + msg); }
		public void topicSubscribed(String topic, int qoses) { lines.add("subscribed " + topic); }
		public void failSubscribe(String topic, Throwable ex) { lines.add("failSubscribe " + topic); }
		public void failConnect(Throwable ex) { lines.add("failConnect"); }
		public void failDisconnect(Throwable ex) { lines.add("failDisconnect"); }
		public void generalFail(Throwable ex) { lines.add("generalFail"); }

		String next() throws InterruptedException
		{
			// Returns null after 10 seconds without an event, and that null then fails whichever
			// comparison reads it.
			return lines.poll(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * Reassigned in the reconnect test; agent() and assertEvents use whichever listener the field
	 * holds at the time.
	 */
	private Events events = new Events();

	@Before
	public void setUp() throws Exception
	{
		TestHost.startServers();
	}

	/** A new agent, and the retained messages that arrive with its subscription. */
	private IA92Agent agent(String clientID, String topic, String... retained) throws InterruptedException
	{
		IA92Agent agent = new IA92Agent("127.0.0.1", PushConstants.BROKER_PORT_NUM, clientID, topic, events);
		assertEquals("connected", events.next());
		// The expected lines are the retained arrivals followed by the subscription. For topic
		// retained/b holding "kept", that gives "arrived retained/b kept" and "subscribed
		// retained/b".
		String[] expected = Arrays.copyOf(retained, retained.length + 1);
		expected[retained.length] = "subscribed " + topic;
		assertEvents(expected);
		return agent;
	}

	/** A publish and its own arrival are reported from two threads, in either order. */
	private void assertEvents(String... expected) throws InterruptedException
	{
		Set<String> got = new HashSet<String>();
		for (int i = 0; i < expected.length; i++) {
			got.add(events.next());
		}
		assertEquals(new HashSet<String>(Arrays.asList(expected)), got);
	}

	@Test
	public void publishesReachSubscribersAndKeepAliveHasItsTopic() throws Exception
	{
		IA92Agent agent = agent("agentA", "devices/a");
		assertEquals(MQTTConnectionStatus.Connected, agent.getStatus());
		assertTrue(TestHost.brokerHasClient("agentA"));

		agent.publish("m1", "devices/a", "hello");
		assertEvents("published m1", "arrived devices/a hello");

		// Keep-alives go to keepalive/ plus the client ID, so the agent subscribes there to see
		// its own.
		agent.subscribeToTopic("keepalive/agentA");
		assertEquals("subscribed keepalive/agentA", events.next());
		agent.sendKeepAlive();
		// sendKeepAlive publishes the payload "keepalive" under the msgid "keepalive".
		assertEvents("published keepalive", "arrived keepalive/agentA keepalive");

		agent.disconnect();
		assertEquals("disconnected", events.next());
		assertEquals(MQTTConnectionStatus.Disconnect, agent.getStatus());
		TestHost.eventually(() -> !TestHost.brokerHasClient("agentA"));
	}

	@Test
	public void retainedMessagesReachNewSubscribersUntilTheSessionIsCleared() throws Exception
	{
		IA92Agent publisher = agent("agentB", "devices/b");
		// The extra arguments make the broker keep "kept" on retained/b, as agentC's arrival on
		// subscribing shows.
		publisher.publish("r1", "retained/b", "kept", true, 1);
		assertEquals("published r1", events.next());

		agent("agentC", "retained/b", "arrived retained/b kept");

		// clearSession publishes an empty payload under the msgid clearSession, which is why the
		// arrival line ends in a space.
		publisher.clearSession("retained/b");
		// The clearing publish itself reaches the subscriber that is already there.
		assertEvents("published clearSession", "arrived retained/b ");
		agent("agentD", "retained/b");
		// A second of silence shows that nothing retained was left for agentD.
		assertNull(events.lines.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void messagesQueuedForAKeptSessionArriveOnReconnect() throws Exception
	{
		IA92Agent agent = agent("agentH", "devices/h");
		// agentH's session outlives the disconnect, so q1, published to its topic, waits at the
		// broker.
		agent.disconnect();
		assertEquals("disconnected", events.next());
		agent("agentI", "devices/i").publish("q1", "devices/h", "queued");
		assertEquals("published q1", events.next());

		// A listener that takes a moment over connected(), as PushService's does when it saves
		// its state.
		events = new Events() {
			@Override
			public void connected() {
				try { Thread.sleep(500); } catch (InterruptedException ex) { }
				super.connected();
			}
		};
		// Reconnecting as agentH delivers q1. The slow connected() lets the arrival be queued
		// before "connected", so the lines are compared as a set.
		new IA92Agent("127.0.0.1", PushConstants.BROKER_PORT_NUM, "agentH", "devices/h", events);
		assertEvents("connected", "arrived devices/h queued", "subscribed devices/h");
	}

	@Test
	public void requestsDuringTheOtherTransitionAreReplayed() throws Exception
	{
		IA92Agent agent = agent("agentE", "devices/e");
		// A connect asked for while a disconnect is under way follows it.
		agent.setStatus(MQTTConnectionStatus.Disconnecting);
		agent.connect();
		assertTrue(events.lines.isEmpty());
		// The real disconnect runs first, and the recorded connect follows it, which gives the two
		// events in that order.
		agent.disconnect();
		assertEquals("disconnected", events.next());
		assertEquals("connected", events.next());
		assertTrue(TestHost.brokerHasClient("agentE"));

		agent.disconnect();
		assertEquals("disconnected", events.next());
		// A disconnect asked for while a connect is under way follows it.
		agent.setStatus(MQTTConnectionStatus.Connecting);
		// A disconnect during a connect that only looks under way is likewise recorded, and runs
		// right after the next connect succeeds.
		agent.disconnect();
		assertTrue(events.lines.isEmpty());
		agent.connect();
		assertEquals("connected", events.next());
		assertEquals("disconnected", events.next());
		assertEquals(MQTTConnectionStatus.Disconnect, agent.getStatus());
		TestHost.eventually(() -> !TestHost.brokerHasClient("agentE"));
	}

	@Test
	public void aLostConnectionIsReconnected() throws Exception
	{
		IA92Agent agent = agent("agentF", "devices/f");
		// The broker drops agentF. With no call from the test, the agent reports disconnected and
		// then connects again.
		TestHost.broker.disconnectClient("agentF");
		assertEquals("disconnected", events.next());
		assertEquals("connected", events.next());
		assertEquals(MQTTConnectionStatus.Connected, agent.getStatus());
		// The session was kept, so the subscription still holds.
		agent.publish("m2", "devices/f", "again");
		assertEvents("published m2", "arrived devices/f again");
	}

	@Test
	public void withNoBrokerEveryCallFails() throws Exception
	{
		// The test expects no broker on port 1, so construction reports failConnect, then
		// failSubscribe for its topic, and leaves the status Problematic.
		IA92Agent agent = new IA92Agent("127.0.0.1", 1, "agentG", "devices/g", events);
		assertEquals("failConnect", events.next());
		assertEquals("failSubscribe devices/g", events.next());
		assertEquals(MQTTConnectionStatus.Problematic, agent.getStatus());
		// Later calls fail the same way, each through its own event.
		agent.publish("m3", "devices/g", "lost");
		assertEquals("failPublish m3", events.next());
		agent.disconnect();
		assertEquals("failDisconnect", events.next());
	}
}
