package zenmefen.runtime.hotswap1;

import zenmefen.util.logging.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

/**
 * VMNetwork is a class for UDP communication between virtual machines.
 * The methods sendPacket() and packetReceived() need to be overloaded if text-manipulation is required.
 * This class starts as soon as it is created and has to be manually stopped.
 */
public class VMNetwork {
	/**
	 * Unused; messages are sent over the listening socket
	 */
	private DatagramSocket sendSocket;
	
	/**
	 * This variable denotes the socket which is used for listening for and sending messages
	 */
	private DatagramSocket socket;
	
	/**
	 * The port to listen on
	 */
	private int listenport;

	/**
	 * The address to send messages to
	 */
	private InetAddress sendaddress;
	
	/**
	 * The port to send messages to
	 */
	private int sendport;
	
	/**
	 * This thread listens on the given port
	 */
	private ListenThread listenThread;

	/**
	 * This is a list of all listeners 
	 */
	private Vector listeners = new Vector();
	
	/**
	 * This method constructs a VMNetwork object using the given parameters. It also starts listening for messages.
	 * @param listenport This variable denotes the port to listen for messages
	 * @param sendaddress This variable denotes the address to send messages to
	 * @param sendport This variable denotes the port to send messages to
	 * @see VMTCPNetwork
	 */
	public VMNetwork(int listenport, InetAddress sendaddress, int sendport){
		System.out.println("kkk"+listenport);
		this.sendaddress = sendaddress;
		this.listenport = listenport;
		this.sendport = sendport;
		startListening();
	}
	
	/**
	 * This method returns the length of a buffer.
	 * It should be overloaded in the instance of this class
	 */	
	public int getBufferLength() {
		// The receive buffer is sized from this value. Datagrams longer than 1024 bytes are
		// truncated on receive.
		return 1024;
	}

	/**
	 * This method returns the DatagramSocket. 
	 */
	public DatagramSocket getSocket(){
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
	 * This method starts the listening thread and binds the socket.
	 */
	public void startListening(){
		try {			
			// The old thread is stopped and its socket closed before rebinding, because binding
			// the same port while the old socket is open fails.
			if (this.listenThread!=null){
				listenThread.stop();
				this.getSocket().close();
				this.socket = null;
			}
			// This one socket also sends, so outgoing datagrams carry listenport as their source
			// port.
			this.socket = new DatagramSocket(listenport);
			listenThread = new ListenThread();
			listenThread.start();
		} catch (Exception ex) {
			Logger.getInstance().showError(ex);
		}		
	}

	/**
	 * This method stops the listening thread and drops the socket.
	 */
	public void stopListening(){
		ListenThread old = listenThread;
		listenThread = null;
		old.stop();
		this.socket.close();
		this.socket=null;
		try { old.join(); } catch (InterruptedException ex) { }
	}

	/**
	 * This method will send the packet to the given host using the specified settings.
	 * @param message This is the message that should be sent
	 */
	public void sendPacket(String message){
		if (!hasSocket())
			startListening();
		try {
			// Encoded with the platform default charset. A message over the receiver's buffer
			// length arrives cut short.
			byte buf[] = message.getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, this.sendaddress, this.sendport);
			System.out.println("sending packet"+sendport);
			socket.send(packet);

		} catch (Exception ex) {
			Logger.getInstance().showError(ex);
		}
	}
	
	/**
	 * This method implements the reaction to a packet received.
	 * It passes the packet's text to all listeners.
	 * @param packet This is the packet received.
	 */
	public void packetReceived(DatagramPacket packet){
		System.out.println("received");
		// Offset and length restrict the text to the bytes actually received, not the whole
		// buffer.
		String message = new String(packet.getData(), packet.getOffset(), packet.getLength());
		notifyReceive(message);
	}

	/**
	 * This class listens on the given port infinitly. 
	 * The reaction to a packet received can be implemented in packetReceived(DatagramPacket packet).
	 */
	class ListenThread extends Thread {
		public ListenThread() {
			setDaemon(true);
		}

		public void run() {
			// The outer loop resumes listening after any exception. The thread ends with the VM
			// (daemon) or once it is no longer this network's listen thread.
			while (listenThread == this) {
				try {
					while (true) {
						System.out.println("waiting for packet on"+listenport);
						// The buffer length is read per packet, so an overriding getBufferLength
						// applies.
						byte buf[] = new byte[getBufferLength()];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						getSocket().receive(packet);
						packetReceived(packet);
						System.out.println(" packet received on"+listenport);
					}
				} catch (Exception ex){
					System.err.println(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}


	// ----------------- Event handling methods ----------------

	/**
	 * This method adds a network listener to this VMNetwork.
	 */
	public void addNetworkListener(NetworkListener l){
		this.listeners.add(l);
	}

	/**
	 * This method removes the given network listener from the list of listeners to VMNetwork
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
			// Listeners run synchronously on the listen thread in the order they were added. A
			// slow listener delays the next receive.
			listener.receive(packet);
		}
	}

}
