/*
 * Menu entry that walks its project with a ConnectorLookupVisitor to find the named connector's
 * file and opens it in the active workbench page. Unlike the aspect action, its label is separate
 * from the name being looked up.
 */
package ui.zenmefen.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.ConnectorLookupVisitor;

class AdviceMenuConnectorAction extends Action {
	
	private String connectorname = null;
	private IProject project = null;

	AdviceMenuConnectorAction(String label, String connectorname, IProject project) {

		super(label);
		this.connectorname = connectorname;
		this.project = project;
	}

	public void run() {
		try {	
			ConnectorLookupVisitor visitor = new ConnectorLookupVisitor();
			// Initialisation with the connector name has to come before accept, which drives the
			// visitor over the project's resources.
			visitor.init(this.connectorname);
			project.accept(visitor);
			
			/* Open the file... */
			IFile file = visitor.getResult();
			IWorkbenchPage page = ZenmefenPlugin.getPlugin().getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
			IDE.openEditor(page, file, true);
		}
		catch (Exception e) {
			// Errors from the lookup or from opening the editor are only printed.
			ErrorHandler.printException(e.toString());
		}
	}
}
