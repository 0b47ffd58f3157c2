/*
 * Exercises UDP (VMNetwork) and TCP (VMTCPNetwork) message passing between endpoints on the local
 * host.
 */
package zenmefen.runtime.hotswap1;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class NetworkTest {

	static int freePort() throws Exception {
		// Binds an ephemeral port and closes the socket, returning a number that the test then
		// binds itself.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, then returns the list whatever its size.
	 */
	static List<String> await(List<String> got, int n) throws Exception {
		for (int i = 0; i < 100 && got.size() < n; i++)
			Thread.sleep(50);
		return got;
	}

	@Test
	void udpMessagesReachListenersInOrder() throws Exception {
		InetAddress h = InetAddress.getLocalHost();
		int p1 = freePort(), p2 = freePort();
		VMNetwork a = new VMNetwork(p1, h, p2), b = new VMNetwork(p2, h, p1);
		List<String> got = Collections.synchronizedList(new ArrayList<>()), back = new ArrayList<>();
		b.addNetworkListener(got::add);
		// Listeners run in registration order, so this one sees got already holding the current
		// message, as in '1one'.
		b.addNetworkListener(m -> back.add(got.size() + m));
		for (String m : new String[] { "one", "two", "three" })
			a.sendPacket(m);
		assertEquals(List.of("one", "two", "three"), await(got, 3));
		assertEquals(List.of("1one", "2two", "3three"), back);
		// Sending still works after stopListening, and stopping again does not throw.
		a.stopListening();
		a.sendPacket("four");
		assertEquals("four", await(got, 4).get(3));
		a.stopListening();
		b.stopListening();
	}

	@Test
	void tcpLinesReachListenersInOrder() throws Exception {
		InetAddress h = InetAddress.getLocalHost();
		int p = freePort();
		VMTCPNetwork server = new VMTCPNetwork(p, h, true);
		List<String> got = Collections.synchronizedList(new ArrayList<>()), back = Collections.synchronizedList(new ArrayList<>());
		server.addNetworkListener(got::add);
		VMTCPNetwork client = new VMTCPNetwork(p, h, false);
		client.addNetworkListener(back::add);
		client.sendPacket("one");
		// A ';' inside a line arrives unchanged.
		client.sendPacket("two;2");
		assertEquals(List.of("one", "two;2"), await(got, 2));
		server.sendPacket("back");
		assertEquals(List.of("back"), await(back, 1));
		client.getSocket().close();

		// a reset connection (the peer VM killed) ends reading as a closed one does
		VMTCPNetwork alone = new VMTCPNetwork(p = freePort(), h, true);
		try (Socket s = new Socket(h, p)) {
			// A linger time of 0 makes close reset the connection instead of ending it normally.
			s.setSoLinger(true, 0);
			// Waits for the server to accept the connection before the reset.
			for (int i = 0; i < 100 && !alone.hasSocket(); i++)
				Thread.sleep(50);
		}
		// Polls for up to 5 seconds for the server's socket to close.
		for (int i = 0; i < 100 && !alone.getSocket().isClosed(); i++)
			Thread.sleep(50);
		assertTrue(alone.getSocket().isClosed());
	}
}
