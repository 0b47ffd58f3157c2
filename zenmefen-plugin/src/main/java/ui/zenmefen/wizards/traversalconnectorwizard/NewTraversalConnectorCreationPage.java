/*
 * The new-file page for a .con file with an extra package field; the wizard reads getPackage when
 * it finishes, and the page is complete only while the standard checks pass and the package is a
 * valid dotted name.
 */
package ui.zenmefen.wizards.traversalconnectorwizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

// Container and name of the .con, plus the package the traversal connector declares
public class NewTraversalConnectorCreationPage extends WizardNewFileCreationPage {

	private Text packageText;

	public NewTraversalConnectorCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		setTitle("New ZenmeFen Traversal Connector");
		setDescription("Specify container, name and package of the traversal connector");
		setFileExtension("con");
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// Nested in the page's own control, below the standard container and file name fields.
		Composite composite=new Composite((Composite)getControl(), SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(composite, SWT.LEFT).setText("Package:");
		packageText=new Text(composite, SWT.BORDER);
		packageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The page itself listens, so each edit revalidates the page.
		packageText.addListener(SWT.Modify, this);
	}

	protected boolean validatePage() {
		if(!super.validatePage()) return false;
		// packageText is null while super.createControl first validates. One segment is enough:
		// "p" and "a.b" pass, an empty field fails.
		if(packageText!=null && !getPackage().matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")){
			setErrorMessage("Specify the package of the traversal connector.");
			return false;
			}
		return true;
	}

	public String getPackage() {
		return packageText.getText().trim();
	}
}
