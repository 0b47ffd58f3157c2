/*
 * Menu entry that finds the aspect file for a hook name anywhere in its project and opens it in
 * the active workbench page; the label doubles as the hook name.
 */
package ui.zenmefen.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.AspectLookupVisitor;

class AdviceMenuAspectAction extends Action {

	private String hookname = null;
	private IProject project = null;
	
	AdviceMenuAspectAction(String label, IProject project) {
		super(label);
		this.hookname = label;
		this.project = project;
	}

	public void run() {
		try {
			AspectLookupVisitor visitor = new AspectLookupVisitor();
			// The visitor must be initialised with the hook name before the project walk starts.
			visitor.init(this.hookname);
			project.accept(visitor);
			
			IFile file = visitor.getResult();      
			IWorkbenchPage page = ZenmefenPlugin.getPlugin().getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
			IDE.openEditor(page, file, true);
		}
		catch (Exception e) {
			// A failed lookup or open is only printed; nothing is shown to the user.
			ErrorHandler.printException(e.toString());
		}
	}

}
