/*
 * Inserts a logging call at the start of methods of a class taken from the current ClassPool.
 * setClassPool must come first, and it clears what was done. done keys each method by name plus
 * signature, so overloads count separately and no method is advised twice per pool.
 * getAdaptedMethods returns only the names from the last transformBean call.
 */
package zenmefen.runtime.hotswap1;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import zenmefen.runtime.connector.MethodSignature;

/**
 * Adapts the methods of a class with Javassist. The inserted advice call is a stand-in: it calls no
 * hooks, it reports the advised method through the logger when the method runs.
 */
public class RuntimeBeanTransformerJavassist {

	private ClassPool pool;
	private CtClass adaptedClass;
	private Set done = new HashSet();
	private Vector lastAdapted = new Vector();

	public void setClassPool(ClassPool pool) {
		this.pool = pool;
		adaptedClass = null;
		done.clear();
		lastAdapted = new Vector();
	}

	public boolean transformBean(String classname, Vector adaptedMethods, boolean before, String methodPattern) throws Exception {
		lastAdapted = new Vector();
		CtClass cc = pool.get(classname);
		// Javassist freezes a class once its bytecode is written, so a class adapted earlier must
		// be defrosted before it can change again.
		if (cc.isFrozen())
			cc.defrost();
		CtMethod[] ms = cc.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			String key = ms[i].getName() + ms[i].getSignature();
			// Abstract and native methods have no body to insert into.
			if ((ms[i].getModifiers() & (Modifier.ABSTRACT | Modifier.NATIVE)) != 0
					|| !MethodSignature.wildcard(methodPattern, ms[i].getName()) || done.contains(key))
				continue;
			ms[i].insertBefore("zenmefen.util.logging.Logger.getInstance().showOutput(\"ZENMEFEN: advised "
					+ classname + "." + ms[i].getName() + "\");");
			done.add(key);
			lastAdapted.add(ms[i].getName());
			adaptedClass = cc;
		}
		return !lastAdapted.isEmpty();
	}

	public Vector getAdaptedMethods() {
		return lastAdapted;
	}

	public byte[] getDecompiledClassBytecode() throws Exception {
		return adaptedClass == null ? null : adaptedClass.toBytecode();
	}
}
