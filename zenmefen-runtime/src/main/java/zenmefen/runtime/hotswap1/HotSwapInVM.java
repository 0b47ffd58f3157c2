/*
 * Rewrites a class's bytecode inside the running VM and tells a peer VM, over a line-based TCP
 * link, which methods were adapted. transformLoadedClassInsideVM announces the class with a
 * TOTRANSFORM message, lets every connector signature matching the class drive the javassist
 * transformer, then sends an ADAPTEDMETHODS message and returns the new bytes. The static
 * initializer picks the role from Options.doHotSwapJDI(): that side accepts the connection and
 * hands both message kinds to HotSwap, while the other connects to the same local port. The loaded
 * set and class pool persist across calls.
 */
package zenmefen.runtime.hotswap1;

import zenmefen.options.Options;
import zenmefen.runtime.ConnectorRegistry;
import zenmefen.runtime.connector.Connector;
import zenmefen.runtime.connector.ISignatureMatcher;
import zenmefen.runtime.connector.MethodSignature;
import zenmefen.util.logging.ErrorOutputLogger;
import zenmefen.util.logging.Logger;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javassist.ByteArrayClassPath;
import javassist.ClassPool;

public class HotSwapInVM {
	/**
	 *  The RuntimeBeanTransformer that will adapt the classes
	 */
	private static final  RuntimeBeanTransformerJavassist beantransformer = new RuntimeBeanTransformerJavassist();
	
	public static final int SERVER_PORT = Options.juttaserverport();
	public static final String TOTRANSFORM = "TOTRANSFORM";
	public static final String ADAPTEDMETHODS = "ADAPTEDMETHODS";
	public static final String DONE = "DONEMOAJDNSNSOSJSJSJS;";
	public static final String sepChar = ";";
	/**
	 *  An empty vector
	 */
	private final static Vector EMPTY_VECTOR = new Vector();
	/**
	 *  An empty set of bytes
	 */
	private final static byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Stays null if the local host lookup fails, and the network is then built with a null
	 * address.
	 */
	private static InetAddress netaddress = null;
	
	// ----------------- Concerning javassist
	/**
	 *  A classpool used for transforming the classes
	 */
	static private ClassPool classPool = ClassPool.getDefault();   

	/**
	 * Names of classes already transformed; later calls for them return the input bytes unchanged.
	 */
	static private Set loaded = new TreeSet();

	private static final Logger logger = new ErrorOutputLogger();

	static {
		try {
			netaddress = InetAddress.getLocalHost();
		} catch (Exception ex) {
			Logger.getInstance().showError(ex);
		}
		
		// Only the accepting side registers a listener, so incoming messages are handled there
		// alone.
		if (Options.doHotSwapJDI()){
			network = new VMTCPNetwork(SERVER_PORT, netaddress, true);
			HotSwapInVM.network.addNetworkListener(new TransformMessageListener());
		}
		else {
			network = new VMTCPNetwork(SERVER_PORT, netaddress, false);
		}
	}

	private static VMTCPNetwork network;


	
	public static byte[] transformLoadedClassInsideVM(String classname, 
			byte[] bytes)
			throws ClassNotFoundException {
		if (loaded.contains(classname))
			return bytes;
		
		Logger tmpLogger = Logger.getInstance();
		String outputBackup = Options.getOutputDir();
		
		try {
			// Rejected types are returned untouched and never added to loaded, so they are checked
			// again on each call.
			if (!HotSwap.checkValidType(classname))
				return bytes;
			
			// Sent before any transformation so the peer can save the original class first.
			network.sendPacket(TOTRANSFORM+sepChar+classname);
			// Makes the given bytes, not a class file on disk, the source javassist reads for this
			// name.
			classPool.insertClassPath(new ByteArrayClassPath(classname, bytes));
			
			beantransformer.setClassPool(classPool);
			
			// Transformer output goes to the temp directory; the previous directory is restored on
			// both the success and failure paths.
			Options.setOutputDir(Options.getTempDir().getCanonicalPath());
			Vector adaptedMethods = new Vector();
			Iterator connectors = ConnectorRegistry.getConnectors();
			while (connectors.hasNext()) {
				Connector theconnector = (Connector) connectors.next();
				// check from here if the adaptation of this class is required
				
				Enumeration enumer = theconnector.getMethods();
				while (enumer.hasMoreElements()) {
					ISignatureMatcher sig = (ISignatureMatcher) enumer.nextElement();
					
					// Without debug output, messages during matching go to the error-output
					// logger; the previous logger is restored after each matcher.
					if (!Options.showDebugOutput()) Logger.setInstance(logger);					
					Iterator contents = sig.getSignatures();
					while (contents.hasNext()) {
						MethodSignature signature = (MethodSignature) contents.next();						
						if (signature.matchesClass(classname, classPool)) {
							Logger.getInstance().showDebug("hotswapping "+classname);
							// The transformer's adapted methods are appended only when it reports
							// success.
							if (beantransformer.transformBean(classname, adaptedMethods, true, signature.getMethodname()))
								adaptedMethods.addAll(beantransformer.getAdaptedMethods());
						}
					}
					
					Logger.setInstance(tmpLogger);
				}
			}
			// For class a.B with adapted methods m1 and m2 this builds ADAPTEDMETHODS;a.B;m1;m2,
			// which adaptedMethodsMessage splits back on the separator.
			String tosend = ADAPTEDMETHODS+sepChar+classname;
			Iterator i = adaptedMethods.iterator();
			while (i.hasNext()) {
				String next = (String)i.next();
				tosend = tosend+sepChar+next;
			}
			doContinue=false;
			// Marked before the system-path check, so a failure there still leaves the class
			// marked as loaded.
			loaded.add(classname);
			network.sendPacket(tosend);

	
			// fails if the class cannot be found on the system path
			ClassPool cl = new ClassPool(null);
			// This pool has no parent and sees only the system path; get throws if the class is
			// absent, sending control to the catch block.
			cl.appendSystemPath();
			cl.get(classname);
			byte[] code = beantransformer.getDecompiledClassBytecode();
			
			Options.setOutputDir(outputBackup);
			return code;			
			
		} catch (Throwable x) {
			Logger.getInstance().showError("Transforming failed :"+classname);
			Logger.getInstance().showError(x.getMessage());
			x.printStackTrace();
			Logger.setInstance(tmpLogger);
			Options.setOutputDir(outputBackup);
			// An empty array, not the input bytes, signals failure to the caller.
			return EMPTY_BYTES;
		}
	}
	
	/**
	 * This network listener listens to DONE messages. It is currently unused; a busy wait is used instead.
	 *
	 */
	protected static class DoneMessageListener implements NetworkListener {
		public DoneMessageListener() {
		}
		public void receive (String message){
			if (message.equals(DONE)){
				doContinue = true;
			}
		}
	}
	
	protected static class TransformMessageListener implements NetworkListener {
		public TransformMessageListener() {
		}
		public void receive (String message){
			if (message.startsWith(TOTRANSFORM))
				totransformMessage(message);
			else if (message.startsWith(ADAPTEDMETHODS))
				adaptedMethodsMessage(message);
		}
	}
	
	/**
	 * Polls every 100 ms until doContinue becomes true.
	 */
	protected static void waitForAnswer(){
		while (!doContinue){
			try {				
				Thread.sleep(100);
			} catch (Exception e){				
			}
		}
	}

	/**
	 * Set to true when the DONE message arrives; reset before each adapted-methods message is sent.
	 */
	private static boolean doContinue = false;
	/**
	 * Expects TOTRANSFORM;classname: the header token is skipped and the class name is passed to
	 * HotSwap.saveOriginal.
	 */
	protected static void totransformMessage(String message){
		StringTokenizer tokenizer = new StringTokenizer(message, sepChar);
		tokenizer.nextElement();
		String clname = (String) tokenizer.nextElement();
		HotSwap.saveOriginal(clname);
	}
	/**
	 * Each token after the class name is one method name; a message holding only header and class
	 * name saves an empty list.
	 */
	protected static void adaptedMethodsMessage(String message){
		StringTokenizer tokenizer = new StringTokenizer(message, sepChar);
		tokenizer.nextElement();
		String clname = (String) tokenizer.nextElement();
		Vector adaptedMethods = new Vector();
		while (tokenizer.hasMoreElements()){
			adaptedMethods.add(tokenizer.nextElement());
		}
		HotSwap.saveAdaptedMethods(clname, adaptedMethods);
	}
}
