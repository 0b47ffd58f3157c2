package ui.zenmefen.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Marks source files with advice markers.
 */

public class AdviceSourceMarkerer {

	/**
	 * Marks the given linenumber with a marker for an advice, attaching a message.
	 * 
	 * connectorfile & connectorname just represent the name of the file / connector the marker is from, so it's easy to remark after the user has deleted certain connectors (that marks this file). 
	 * 
	 * @param file
	 * @param linenumber   - The linenumber, being '1' based (e.g. 1 to x), as IMarker.LINE_NUMBER
	 * @param connectorfile
	 * @param connectorname
	 * @param message
	 */
	public static void markSourceWithAdvice(final IFile file, final int linenumber, final String connectorfile, final String connectorname, final String message){
		// The marker and its attributes are created in one workspace operation, so change
		// listeners see the marker only after every attribute is set.
		IWorkspaceRunnable r = new IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) {
				try {
					IMarker marker = file.createMarker("zenmefen.advicemarker");
					marker.setAttribute( IMarker.LINE_NUMBER , linenumber);  
					marker.setAttribute( IMarker.MESSAGE , message);  
					// These two attributes let markers be found again by the connector that
					// created them.
					marker.setAttribute( "sourcefileForConnector", connectorfile);
					marker.setAttribute( "connectorName", connectorname);
				} catch (Exception e) {
					System.out.println(e);
				}				
			}
		};
		
		try {
			// A null monitor means no progress is reported. Any failure is printed and not passed
			// to the caller.
			ZenmefenPlugin.getWorkspace().run(r, null);
		} catch (Exception e) {
			System.out.println(e);
		}
		
	}

}
