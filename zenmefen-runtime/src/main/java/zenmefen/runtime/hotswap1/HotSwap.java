package zenmefen.runtime.hotswap1;

import zenmefen.options.Options;
import zenmefen.util.logging.Logger;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the peer VM: it records and reports what the target VM tells it (the class to
 * transform and its adapted methods); it redefines no classes through a debugger.
 */
public class HotSwap {

	private static final String[] SKIPPED = {"java.", "javax.", "sun.", "jdk.", "javassist.", "zenmefen."};
	private static final String PRIMITIVES = " boolean byte char short int long float double void ";

	private static Vector originals = new Vector();
	private static Hashtable adapted = new Hashtable();

	public static boolean checkValidType(String classname) {
		if (classname == null || classname.indexOf('[') >= 0 || PRIMITIVES.indexOf(" " + classname + " ") >= 0)
			return false;
		for (int i = 0; i < SKIPPED.length; i++)
			if (classname.startsWith(SKIPPED[i]))
				return false;
		return true;
	}

	public static synchronized void saveOriginal(String classname) {
		originals.add(classname);
		Logger.getInstance().showOutput("ZENMEFEN PEER: original " + classname);
	}

	public static synchronized void saveAdaptedMethods(String classname, Vector methods) {
		adapted.put(classname, methods);
		Logger.getInstance().showOutput("ZENMEFEN PEER: adapted " + classname + " " + methods);
	}

	public static void main(String[] args) throws InterruptedException {
		Options.setDoHotSwapJDI(true);
		Logger.getInstance().showOutput("ZENMEFEN PEER: listening on port " + HotSwapInVM.SERVER_PORT);
		Thread.currentThread().join();
	}
}
