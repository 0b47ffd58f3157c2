/*
 * Builds a new .con connector over four pages: file location, hook instances, precedence and
 * combination strategy. addPages links the instance page to the project and to the two later
 * pages; performFinish creates the file, gathers the precedence page's results into a Connector,
 * and hands it to write, which the traversal connector wizard also uses.
 */
package ui.zenmefen.wizards.connectorwizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.util.Connector;
import ui.zenmefen.util.ZenmefenCodeGenerator;

public class NewConnectorWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private WizardNewFileCreationPage filePage;
	private NewConnectorInstanceCreationPage instancePage;
	private NewConnectorPrecendencePage precedencePage;
	private NewConnectorCombinationStrategyPage combinationPage;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection=selection;
		setWindowTitle("New ZenmeFen Connector");
	}

	public static IProject projectOf(IStructuredSelection selection) {
		// Takes the first selected element adapted to a resource; no selection or no resource
		// gives a null project.
		Object element=selection==null ? null : selection.getFirstElement();
		IResource resource=element instanceof IAdaptable ? ((IAdaptable)element).getAdapter(IResource.class) : null;
		return resource==null ? null : resource.getProject();
	}

	public void addPages() {
		filePage=new WizardNewFileCreationPage("file", selection);
		filePage.setTitle("New ZenmeFen Connector");
		filePage.setDescription("Specify container and name of the connector");
		filePage.setFileExtension("con");
		instancePage=new NewConnectorInstanceCreationPage("instances", selection);
		precedencePage=new NewConnectorPrecendencePage("precedence");
		combinationPage=new NewConnectorCombinationStrategyPage("combination");
		// May be null when the selection has no resource.
		instancePage.setProject(projectOf(selection));
		instancePage.setCodeGenerationPage(precedencePage);
		instancePage.setCombinationPage(combinationPage);
		// Pages are shown in the order added.
		addPage(filePage);
		addPage(instancePage);
		addPage(precedencePage);
		addPage(combinationPage);
	}

	public boolean performFinish() {
		IFile file=filePage.createNewFile();
		// Null when the page could not create the file.
		if(file==null) return false;
		// Strips the four characters of ".con", so "Logging.con" gives the connector name
		// "Logging".
		Connector connector=new Connector(file.getName().substring(0, file.getName().length()-4));
		connector.addHookInstances(precedencePage.getHookInstances());
		connector.addBehavior(precedencePage.getBehaviorExecutions());
		connector.setIsStatic(precedencePage.isStaticConnector());
		return write(file, connector, combinationPage);
	}

	// Writes the strategy class (when named) and the connector's code into its file, then opens the file
	public static boolean write(IFile file, Connector connector, NewConnectorCombinationStrategyPage combinationPage) {
		try{
			// Runs first so the strategy line is set on the connector before its code is
			// generated.
			connector.setCombinationStrategy(combinationPage.createStrategy(file.getProject()));
			// The two true flags force the write and keep local history.
			file.setContents(new ByteArrayInputStream(ZenmefenCodeGenerator.createConnector(connector).getBytes()), true, true, null);
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			return true;
			}
		catch(CoreException e){
			// Any platform failure is shown in a dialog, and returning false keeps the wizard
			// open.
			MessageDialog.openError(combinationPage.getShell(), "ZenmeFen", e.getMessage());
			return false;
			}
	}
}
