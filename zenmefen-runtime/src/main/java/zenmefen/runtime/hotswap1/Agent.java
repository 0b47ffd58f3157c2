/*
 * At startup, loads folder/Connector/X.class as class Connector.X through a loader rooted at the
 * folder. It then calls the static getConnector of that class and registers the result. The
 * transformer is added only after that, so classes that load afterwards pass through HotSwapInVM.
 */
package zenmefen.runtime.hotswap1;

import zenmefen.runtime.ConnectorRegistry;
import zenmefen.runtime.connector.Connector;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

/**
 * Java agent: registers the compiled connectors of the folder given as argument
 * (folder/Connector/*.class) and adapts classes through HotSwapInVM as they load.
 */
public class Agent implements ClassFileTransformer {

	public static void premain(String folder, Instrumentation inst) throws Exception {
		ClassLoader cl = new URLClassLoader(new URL[] {new File(folder).toURI().toURL()}, Agent.class.getClassLoader());
		File[] files = new File(folder, "Connector").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Names with '$' are skipped, and any reflection failure propagates out of premain.
			if (name.endsWith(".class") && name.indexOf('$') < 0) {
				Class c = cl.loadClass("Connector." + name.substring(0, name.length() - 6));
				ConnectorRegistry.registerConnector((Connector) c.getMethod("getConnector").invoke(null));
			}
		}
		inst.addTransformer(new Agent());
	}

	public byte[] transform(ClassLoader loader, String className, Class redefined,
			ProtectionDomain domain, byte[] bytes) {
		String name = className == null ? null : className.replace('/', '.');
		// Returning null leaves a class as loaded. Null names, names with '[', primitives and
		// names with the listed package prefixes are skipped.
		if (!HotSwap.checkValidType(name))
			return null;
		// Transforms run one at a time; an empty result or an exception also keeps the original
		// bytes.
		synchronized (this) {
			try {
				byte[] b = HotSwapInVM.transformLoadedClassInsideVM(name, bytes);
				return b == null || b.length == 0 ? null : b;
			} catch (Exception ex) {
				return null;
			}
		}
	}
}
