package zenmefen.runtime.hotswap1;

import zenmefen.util.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

/**
 * One TCP connection carrying newline-terminated text messages. In server mode exactly one client
 * is accepted.
 */
public class VMTCPNetwork {
	/**
	 * This variable denotes the socket which is used for sending and receiving messages
	 */
	private Socket socket;
	
	private ServerSocket serverSocket;
	
	/**
	 * The port to listen on
	 */
	private int listenport;

	/**
	 * The address to send messages to
	 */
	private InetAddress sendaddress;
	
	
	/**
	 * This thread listens on the given port
	 */
	private ListenThread listenThread;

	/**
	 * This is a list of all listeners 
	 */
	private Vector listeners = new Vector();
	private boolean connected = true;
	private BufferedReader stin;
	private PrintStream out; 
	
	/**
	 * This method constructs a VMTCPNetwork object using the given parameters. It also starts listening for messages.
	 * @param listenport This variable denotes the port to listen on or to connect to
	 * @param sendaddress This variable denotes the address to connect to
	 * @param server true to accept a connection on the port, false to connect to the given address
	 * @see VMNetwork
	 */
	public VMTCPNetwork(int listenport, InetAddress sendaddress, boolean server){
		this.sendaddress = sendaddress;
		this.listenport = listenport;
		try {
			if (server){
				startServer(listenport);
			} else {
			    // Connects immediately. If nothing listens yet, the error is only logged and the
			    // object has no socket.
			    socket = new Socket(sendaddress, listenport);
			    stin = new BufferedReader(new InputStreamReader(socket.getInputStream() ));
			    out = new PrintStream( socket.getOutputStream() );
			    new ListenThread().start();
			}
		} catch (Exception ex){			
			Logger.getInstance().showError(ex);
		}
	}
	
	private void startServer(int port) throws Exception{
		// Backlog 0 means the platform default. The socket binds only to sendaddress.
		serverSocket = new ServerSocket(port, 0, sendaddress);
	    ServerThread server = new ServerThread();
		server.start();
	}
	
	
	private class ServerThread extends Thread {
		ServerThread (){
			setDaemon(true);
		}
		public void run(){
			try {
				// accept runs once, so only the first client is served. Until it connects, out is
				// null and sendPacket only logs the resulting exception.
				socket = serverSocket.accept();
			    stin = new BufferedReader(new InputStreamReader(socket.getInputStream() ));
			    out = new PrintStream( socket.getOutputStream() );				    
			    new ListenThread().start();
			} catch (Exception ex) {
				Logger.getInstance().showError(ex);
			}
		}
	}

	
	/**
	 * This method returns the length of a buffer.
	 * It should be overloaded in the instance of this class
	 */	
	public int getBufferLength() {
		return 1024;
	}

	/**
	 * This method returns the Socket. 
	 */
	public Socket getSocket(){
		return this.socket;
	}
	
	/**
	 * This method returns true of there exists an valid socket. False else
	 */
	public boolean hasSocket(){
		if (this.socket!=null)
			return true;
		return false;
	}

	/**
	 * This method will send the packet to the given host using the specified settings.
	 * @param message This is the message that should be sent
	 */
	public void sendPacket(String message){
		try {
			// One message per line: a message containing a line break arrives as several messages.
			// PrintStream does not throw IOException, so write errors are not logged here.
			out.println(message);
		} catch (Exception ex) {
			Logger.getInstance().showError(ex);
		}
	}
	
	/**
	 * This method implements the reaction to a packet received.
	 * It passes the received line to all listeners.
	 * @param packet This is the packet received.
	 */
	public void packetReceived(String packet){
		notifyReceive(packet);
	}

	/**
	 * This class reads lines from the socket until the connection is closed. 
	 * The reaction to a packet received can be implemented in packetReceived(String packet).
	 */
	class ListenThread extends Thread {
		public ListenThread() {
			setDaemon(true);
		}

		public void run() {
			// readLine returns null when the peer closes, and throws when the connection fails
			// (reset). Closing the socket then ends the loop. A listener's exception is ignored and
			// reading resumes.
			while (socket.isConnected() && !socket.isClosed()) {
				try {
					String data = stin.readLine();
					if (data!=null){
						packetReceived(data);
					} else {
						socket.close();
					}
				} catch (IOException ex){
					try { socket.close(); } catch (IOException e) { }
				} catch (Exception ex){
				}
			}
		}
	}


	// ----------------- Event handling methods ----------------

	/**
	 * This method adds a network listener to this VMTCPNetwork.
	 */
	public void addNetworkListener(NetworkListener l){
		this.listeners.add(l);
	}

	/**
	 * This method removes the given network listener from the list of listeners to VMTCPNetwork
	 */
	public void removeNetworkListener(NetworkListener l){
		this.listeners.remove(l);
	}

	/**
	 * This method sends the given string to all listeners
	 */
	protected void notifyReceive(String packet) {
		Iterator i = listeners.iterator();		
		while (i.hasNext()){
			NetworkListener listener = (NetworkListener) i.next();
			// Listeners run on the listen thread in the order they were added.
			listener.receive(packet);
		}
	}

}
