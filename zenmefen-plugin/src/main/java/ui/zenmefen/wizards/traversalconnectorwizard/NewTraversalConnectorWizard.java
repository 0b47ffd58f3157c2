/*
 * Builds a traversal connector over four pages like the plain connector wizard, but the creation
 * page also asks for a package. addPages hands that page to the instance page too; performFinish
 * adds the traversal's from and to types and the package before reusing the shared write step.
 */
package ui.zenmefen.wizards.traversalconnectorwizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ui.zenmefen.util.Connector;
import ui.zenmefen.wizards.connectorwizard.NewConnectorWizard;

public class NewTraversalConnectorWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private NewTraversalConnectorCreationPage creationPage;
	private NewTraversalConnectorInstanceCreationPage instancePage;
	private NewTraversalConnectorPrecedencePage precedencePage;
	private NewTraversalConnectorCombinationStrategyPage combinationPage;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection=selection;
		setWindowTitle("New ZenmeFen Traversal Connector");
	}

	public void addPages() {
		creationPage=new NewTraversalConnectorCreationPage("creation", selection);
		instancePage=new NewTraversalConnectorInstanceCreationPage("instances", selection);
		precedencePage=new NewTraversalConnectorPrecedencePage("precedence");
		combinationPage=new NewTraversalConnectorCombinationStrategyPage("combination");
		instancePage.setProject(NewConnectorWizard.projectOf(selection));
		instancePage.setCodeGenerationPage(precedencePage);
		instancePage.setCombinationPage(combinationPage);
		instancePage.setTraversalConnectorCreationPage(creationPage);
		addPage(creationPage);
		addPage(instancePage);
		addPage(precedencePage);
		addPage(combinationPage);
	}

	public boolean performFinish() {
		IFile file=creationPage.createNewFile();
		if(file==null) return false;
		// Drops the ".con" the creation page enforces, so "Walk.con" gives "Walk".
		Connector connector=new Connector(file.getName().substring(0, file.getName().length()-4));
		connector.addHookInstances(precedencePage.getHookInstances());
		connector.addBehavior(precedencePage.getBehaviorExecutions());
		// Stored as one string, e.g. "A, B" for from type A and to type B.
		connector.addTraversal(precedencePage.getFromType()+", "+precedencePage.getToType());
		// The package from the creation page is passed as the parent.
		connector.setParent(creationPage.getPackage());
		return NewConnectorWizard.write(file, connector, combinationPage);
	}
}
