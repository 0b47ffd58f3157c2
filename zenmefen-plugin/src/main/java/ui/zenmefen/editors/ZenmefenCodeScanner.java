package ui.zenmefen.editors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

public class ZenmefenCodeScanner {

	// void, a primitive or a (qualified) type name, the last two with any number of []
	public static boolean isReturnType(String type) {
		String t = type.trim(), base = t.replaceAll("(\\s*\\[\\s*\\])+$", "");
		if (base.matches("boolean|byte|char|short|int|long|float|double") || t.equals("void"))
			return true;
		return !base.contains(" ") && JavaConventions.validateJavaTypeName(base, JavaCore.VERSION_17, JavaCore.VERSION_17).getSeverity() != IStatus.ERROR;
	}
}
