/*
 * Looks up join points for the cutpoint whose name is selected in the connector editor, or
 * refreshes the project's join point markers when nothing is selected. With a selection, the
 * connector file is parsed and the first cutpoint declaration whose name equals the selected text
 * is found. A JoinpointVisitor built from that declaration's first parameter walks the project,
 * and its results are added to the join point view. setActiveEditor must have supplied a connector
 * editor before run.
 */
package ui.zenmefen.actions;

import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.editors.connectoreditor.ZenmefenConnectorEditor;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.JoinpointVisitor;
import ui.zenmefen.resourcevisitors.MarkerAddVisitor;
import ui.zenmefen.resourcevisitors.MarkerRemoveVisitor;
import ui.zenmefen.util.PluginInternalParser;
import ui.zenmefen.views.JoinPointView;

class JoinpointLookupAction extends Action {

	private IEditorPart activeEditor;

	/**
	 * Constructor for JoinpointLookupAction.
	 */
	public JoinpointLookupAction(String name) {
		super(name);
	}

	public void setActiveEditor(IEditorPart part) {
		this.activeEditor = part;
	}

	public void run() {		
		ZenmefenConnectorEditor editor = (ZenmefenConnectorEditor) activeEditor;
		IFile editedFile = editor.getSelectedFile();
		// Path on disk of the edited connector file, passed to the parser.
		String connector = editedFile.getLocation().toOSString();
		IProject project = editedFile.getProject();
		JavaProject jp = new JavaProject(project,null);
		
		TextSelection selection = (TextSelection) editor.getSelectionProvider().getSelection();
        String selectedInstance = selection.getText();
		
		try {
			
			if((ZenmefenPlugin.FILE_SEPARATOR+project.getLocation().lastSegment()).equals(jp.getOutputLocation().toOSString()))
            	project.getLocation().toOSString();
            else
            	project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();

			// An empty selection means a full refresh: markers are first removed from the project,
			// then added again by a second walk.
			if(selectedInstance.equals("")) {
				//Show all the joinpoints found so far...
	            project.accept(new MarkerRemoveVisitor());
	            project.accept(new MarkerAddVisitor());
			} else {			
				//else... parse the connector cut
				PConnector pconnector = 
					PluginInternalParser.parseConnector(connector,project);
				// A connector that fails to parse gives null, and the action then does nothing.
				if(pconnector != null) {
					for(int i = 0; i < pconnector.getCutpointDeclarations().getCutpointDeclarationsSize(); i++) 
					{
						PCutpointDeclaration declaration = pconnector.getCutpointDeclarations().getCutpointDeclarations(i);
						// The match is exact and case-sensitive on the whole selection, so
						// selecting a name with a trailing space finds nothing.
						if(declaration.getCutpointDeclarationName().equals(selectedInstance)) {
							// Only the declaration's first parameter drives the search, and the
							// visitor needs the Java project before the walk.
							JoinpointVisitor visitor = new JoinpointVisitor(declaration.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0));
							visitor.init(jp);
							project.accept(visitor);
							
							ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow()
										.getActivePage().showView("zenmefen.joinpointview");
                
				            ((JoinPointView) ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow()
                             .getActivePage().findView("zenmefen.joinpointview")).addInput(visitor.getResults());
        	                 
							// Only the first matching declaration is searched.
							break;
						}
					}
				}
			}
		} catch(Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}

}
