/*
 * A connector wizard page that takes an optional qualified strategy class name and shows the hook
 * instances it will be given. The wizard's other pages feed updateInstances; createStrategy then
 * writes a Java class for the strategy into the project's first source folder and returns the
 * connector line that constructs it with those instances.
 */
package ui.zenmefen.wizards.connectorwizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ui.zenmefen.util.ZenmefenCodeGenerator;

public class NewConnectorCombinationStrategyPage extends WizardPage {

	private static String DESCR="Optionally name a combination strategy class";
	private StringDialogField strategyDialogField;
	private Label instancesLabel;
	/**
	 * Instance names in order; empty until updateInstances is called.
	 */
	private String[] variables=new String[0];

	public NewConnectorCombinationStrategyPage(String pageName) {
		this(pageName, "New ZenmeFen Connector");
	}

	protected NewConnectorCombinationStrategyPage(String pageName, String title) {
		super(pageName);
		setTitle(title);
		setDescription(DESCR);
		strategyDialogField=new StringDialogField();
		strategyDialogField.setLabelText("Combination strategy class (package.Name):");
		strategyDialogField.setDialogFieldListener(new IDialogFieldListener(){
			public void dialogFieldChanged(DialogField field){
				String name=getStrategy();
				// Empty means no strategy; otherwise at least one dot is needed, so "a.Foo" passes
				// and "Foo" fails.
				boolean ok=name.equals("") || name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");
				setErrorMessage(ok ? null : "The combination strategy class must be a qualified class name.");
				setPageComplete(ok);
				}
			});
		// Complete from the start, since an empty field is valid.
		setPageComplete(true);
	}

	public void createControl(Composite parent) {
		Composite composite=new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		strategyDialogField.doFillIntoGrid(composite, 2);
		instancesLabel=new Label(composite, SWT.LEFT | SWT.WRAP);
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		instancesLabel.setLayoutData(gd);
		updateInstances(new Object[0]);
		setControl(composite);
	}

	public String getStrategy() {
		return strategyDialogField.getText().trim();
	}

	public void updateInstances(Object[] objects) {
		variables=new String[objects.length];
		// Keeps the second space-separated word of each element, so one printing as "T x" gives
		// "x".
		for(int i=0; i<objects.length; i++)
			variables[i]=objects[i].toString().split(" ")[1];
		// The label exists only after createControl; before that the names are just stored.
		if(instancesLabel!=null)
			instancesLabel.setText("Hook instances given to the strategy: "+String.join(", ", variables));
	}

	// Writes the named strategy class into the project's first source folder; returns the connector's line, or null when none is named
	public String createStrategy(IProject project) throws CoreException {
		String name=getStrategy();
		if(name.equals("")) return null;
		int dot=name.lastIndexOf('.');
		// Splits at the last dot: "com.x.Strat" gives package "com.x" and class "Strat".
		String pkg=name.substring(0, dot), cls=name.substring(dot+1);
		IPackageFragmentRoot root=null;
		for(IPackageFragmentRoot r : JavaCore.create(project).getPackageFragmentRoots())
			if(root==null && r.getKind()==IPackageFragmentRoot.K_SOURCE) root=r;
		// Both calls pass force true, so an existing package or file is reused or replaced.
		root.createPackageFragment(pkg, true, null).createCompilationUnit(cls+".java",
				ZenmefenCodeGenerator.createCombinationStrategy(pkg, cls, variables.length), true, null);
		// For example "addCombinationStrategy(new com.x.Strat(h1, h2));" with two instances.
		return "addCombinationStrategy(new "+name+"("+String.join(", ", variables)+"));";
	}
}
