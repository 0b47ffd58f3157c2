package ui.zenmefen.errorhandling;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Reports errors to the Error Log (standard error outside the workbench).
 */
public class ErrorHandler {

	public static void printException(String message) {
		ZenmefenPlugin plugin = ZenmefenPlugin.getPlugin();
		if (plugin == null)
			System.err.println(message);
		else
			plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message));
	}
}
