/*
 * Collects a traversal strategy, as a from type and a to type, and a list of hook instances, each
 * built from a hook type found in the project plus one visiting type. A single inner adapter
 * receives every browse-button, text-change and list-button event and dispatches by comparing
 * field references. Chosen or typed from and to types are pushed straight into the precedence
 * page. Every hook-list button press pushes the current instances into the precedence and
 * combination pages when they are set. setProject should run before createControl, since
 * createControl fills the hook-type combo from that project.
 */
package ui.zenmefen.wizards.traversalconnectorwizard;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ui.zenmefen.resourcevisitors.HookLookupVisitor;
import ui.zenmefen.util.Hook;

public class NewTraversalConnectorInstanceCreationPage extends WizardPage {

	private static String DESCR = "Specify a traversal strategy and create hook instances";
	private static String TITLE = "New ZenmeFen Traversal Connector";
	/**
	 * Counter behind createHook, so each Hook gets a distinct number in creation order starting at
	 * 0; it is never reset, so after adding three hooks (0, 1, 2) and removing one, the next hook
	 * still gets 3.
	 */
	private int hookNR = 0;
	private IStructuredSelection selection;
	private StringButtonDialogField visitingTypeDialogField;
	private StringButtonDialogField fromTypeDialogField;
	private StringButtonDialogField toTypeDialogField;
	private ListDialogField hookDialogField;
	private StringDialogField hookInstanceDialogField;
	private TypeFieldsAdapter adapter = new TypeFieldsAdapter();
	/**
	 * Workspace-wide scope, so the browse dialogs list classes from every project, not only the
	 * selected one.
	 */
	private IJavaSearchScope objectScope = SearchEngine.createWorkspaceScope();
	/**
	 * Positions match ADD_HOOK and REMOVE_HOOK: the null entry takes index 1 so "Remove Hook"
	 * lands on index 2.
	 */
	private String[] addHookButtons = { "Add Hook",null,"Remove Hook" };
	private static int ADD_HOOK = 0;
	private static int REMOVE_HOOK = 2;
	/**
	 * Last type picked in any of the three browse dialogs; each browse overwrites it, with null
	 * when the dialog is cancelled.
	 */
	private IType superType;
	private Vector hooks;
	private NewTraversalConnectorPrecedencePage codeGenPage = null;
	private NewTraversalConnectorCombinationStrategyPage combinationPage = null;
	private Combo hookscombo;
	private NewTraversalConnectorCreationPage creationpage = null;
	private IProject theproject;

		
	public void setTraversalConnectorCreationPage(NewTraversalConnectorCreationPage thePage) {
		creationpage = thePage;
	}
		
	/**
	 * Only the dialog fields are built here; their SWT controls are created later in
	 * createControl. All fields share one adapter, and the hook list gets no change listener, so
	 * only its buttons trigger updates.
	 */
	public NewTraversalConnectorInstanceCreationPage(String pageName,IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
		setDescription(DESCR);
		setTitle(TITLE);
		hooks = new Vector();
		
		fromTypeDialogField = new StringButtonDialogField(adapter);
		fromTypeDialogField.setDialogFieldListener(adapter);
		fromTypeDialogField.setLabelText("Traverse from type:");
		fromTypeDialogField.setButtonLabel("Browse...");
		
		toTypeDialogField = new StringButtonDialogField(adapter);
		toTypeDialogField.setDialogFieldListener(adapter);
		toTypeDialogField.setLabelText("Traverse to type:");
		toTypeDialogField.setButtonLabel("Browse...");	
		
		hookDialogField = new ListDialogField(adapter,addHookButtons,new ObjectListLabelProvider());
		hookDialogField.setLabelText("Hook instances:");
		
		visitingTypeDialogField = new StringButtonDialogField(adapter);
		visitingTypeDialogField.setDialogFieldListener(adapter);
		visitingTypeDialogField.setLabelText("Visit type:");
		visitingTypeDialogField.setButtonLabel("Browse...");	
	}
	
	/**
	 * Returns the Hook objects in list order.
	 */
	public Object[] getConnectorInstances() {
		return hookDialogField.getElements().toArray();
	}

	public void createSeparator(Composite composite, int nColumns) {
		new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite,
				nColumns, 20);
	}
	
	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Empty label that only fills one grid cell.
	 */
	private Label createVerticalSpacer(Composite comp) {
		return new Label(comp, 1);
	}
	
	/**
	 * In the four-column grid a label spans two cells and two spacers fill the other two. The
	 * hook-type label takes one cell and the combo takes three, so each row closes at four.
	 */
	public void createControl(Composite parent) {
		int nColumns = 4;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createLabel(composite, "Specify the traversal strategy employed within the connector:");
		
		createVerticalSpacer(composite);
		createVerticalSpacer(composite);

		fromTypeDialogField.doFillIntoGrid(composite, nColumns);
		// getTextControl(null) returns the control that doFillIntoGrid has just created, so its
		// layout data can be widened here.
		GridData gd = (GridData) fromTypeDialogField.getTextControl(null).getLayoutData();
		gd.widthHint = 300;
		fromTypeDialogField.setText("");
		
		toTypeDialogField.doFillIntoGrid(composite, nColumns);
		gd = (GridData) toTypeDialogField.getTextControl(null).getLayoutData();
		gd.widthHint = 300;
		toTypeDialogField.setText("");
				
		createSeparator(composite, nColumns);
		createLabel(composite, "Add one or more hooks:"); 
		createVerticalSpacer(composite);
		createVerticalSpacer(composite);
		Label hookTypesLabel = new Label(composite,SWT.LEFT | SWT.WRAP);
		hookTypesLabel.setText("Available hook types:");
		GridData labelgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		labelgd.horizontalSpan = 1;
		hookTypesLabel.setLayoutData(labelgd);
		
		hookscombo = new Combo(composite,SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData combogd = new GridData();
		combogd.horizontalAlignment = GridData.FILL;
		combogd.grabExcessHorizontalSpace = false;
		combogd.horizontalSpan = 3;
		hookscombo.setLayoutData(combogd);
		
		// Must come after the combo is created, because the lookup adds its results to it.
		searchHooks();
		
		visitingTypeDialogField.doFillIntoGrid(composite, nColumns);
		gd = (GridData) visitingTypeDialogField.getTextControl(null).getLayoutData();
		gd.widthHint = 300;
		visitingTypeDialogField.setText("");
		
		hookDialogField.doFillIntoGrid(composite, nColumns);
		GridData hgd = (GridData)hookDialogField.getListControl(null).getLayoutData();
		hgd.grabExcessVerticalSpace =false;
		hgd.widthHint = 300;
		// A small height hint with no extra vertical grab keeps the hook list from stretching the
		// page.
		hgd.heightHint = 10;
		
		setControl(composite);		
	}	
	
	public void setProject(IProject aProject) {
		theproject = aProject;
	}

	/**
	 * Visits the project's resources with HookLookupVisitor and adds each result string to the
	 * combo. select(0) is ignored by SWT when the combo is empty, so the selection stays -1 and
	 * addHook then does nothing. Any exception, including a project that was never set, is printed
	 * and shown as the page error message; items added before the failure remain.
	 */
	public void searchHooks() {
		HookLookupVisitor visitor = new HookLookupVisitor();
		try {
			theproject.accept(visitor);
			Vector results = visitor.getResults();
			for (int i = 0; i < results.size(); i++) {
				hookscombo.add((String)results.elementAt(i));
			}
			hookscombo.select(0);
		} catch (Exception e) {
			System.out.println(e);
			setErrorMessage("The hook types could not be looked up in the selected project.");
		}
	}

	/**
	 * Builds a hook from the selected combo type and gives it one visiting context. An empty
	 * visiting field becomes "*", so with type Foo selected and no visit type the hook gets
	 * context "*". The field is cleared afterwards so the next hook starts blank.
	 */
	private void addHook() {
		if(hookscombo.getSelectionIndex() == -1) return;
		Hook hook = createHook(hookscombo.getItem(hookscombo.getSelectionIndex()));
		String visitingType = visitingTypeDialogField.getText();
		if(visitingType.equals("")) {
			hook.addVisitingContext("*");
		} else {
			hook.addVisitingContext(visitingType);
		}
		this.hookDialogField.addElement(hook);
		this.visitingTypeDialogField.setText("");
		hookDialogField.refresh();
	}
	

	public void setCodeGenerationPage(NewTraversalConnectorPrecedencePage codeGenPage) {
		this.codeGenPage = codeGenPage;
	}

	public void setCombinationPage(NewTraversalConnectorCombinationStrategyPage combinationPage) {
		this.combinationPage= combinationPage;
	}
	
	/**
	 * Single-selection dialog restricted to classes in the workspace scope; returns the first
	 * chosen type, or null on cancel.
	 */
	private IType chooseSuperType() {
		FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(getShell(),false,getWizard().getContainer(),objectScope,IJavaSearchConstants.CLASS);
		dialog.setTitle("Search Type");
		dialog.setMessage("");
		if (dialog.open() == dialog.OK) {
			return (IType)dialog.getFirstResult();
		} 
		return null;
	}
	
	private void browseVisitingTypeButtonPressed() {
		superType =chooseSuperType();
		if(superType != null) {
			visitingTypeDialogField.setText(superType.getFullyQualifiedName('.'));
		}
	}
	
	/**
	 * Pushes the new text into the precedence page right away; codeGenPage is dereferenced without
	 * a check, so it must be set before this button is used.
	 */
	private void browseFromTypeButtonPressed() {
		superType =chooseSuperType();
		if(superType != null) {
			fromTypeDialogField.setText(superType.getFullyQualifiedName('.'));
			codeGenPage.updateFromType(fromTypeDialogField.getText());
		}
	}
	
	private void browseToTypeButtonPressed() {
		superType =chooseSuperType();
		if(superType != null) {
			toTypeDialogField.setText(superType.getFullyQualifiedName('.'));
			codeGenPage.updateToType(toTypeDialogField.getText());
		}
	}
		
	/**
	 * Dispatches by reference identity on the field that fired, so each branch matches only its
	 * own field.
	 */
	private class TypeFieldsAdapter implements IDialogFieldListener ,IStringButtonAdapter,IListAdapter {
		public void changeControlPressed(DialogField field) {
			if(field == fromTypeDialogField) {
				browseFromTypeButtonPressed();				
			}
			if(field == toTypeDialogField) {
				browseToTypeButtonPressed();				
			}
			if(field == visitingTypeDialogField) {
				browseVisitingTypeButtonPressed();
			}
		}
		/**
		 * After any press on the hook list, including an Add with no type selected or a Remove
		 * with nothing selected, both pages receive the current instances. Remove deletes only the
		 * first selected hook.
		 */
		public void customButtonPressed(ListDialogField field,int index) {
			if(field == hookDialogField) {
				if(index == ADD_HOOK) {
					addHook();
				} else if(index == REMOVE_HOOK && !hookDialogField.getSelectedElements().isEmpty()) {
					Hook hook = (Hook)hookDialogField.getSelectedElements().get(0);
					hookDialogField.removeElement(hook);
				}
				if(codeGenPage != null) {
					codeGenPage.updateInstances(hookDialogField.getElements().toArray());
				} 
				if(combinationPage != null) {
					combinationPage.updateInstances(hookDialogField.getElements().toArray());
				}
			}
		}

		public void selectionChanged(ListDialogField field) {}
		/**
		 * Typing in the from or to field updates the precedence page the same way the browse
		 * buttons do; changes to the visiting field are not forwarded.
		 */
		public void dialogFieldChanged(DialogField field) {
			if(field == fromTypeDialogField) {
				codeGenPage.updateFromType(fromTypeDialogField.getText());
			}
			if(field == toTypeDialogField) {
				codeGenPage.updateToType(toTypeDialogField.getText());
			}
		}
		public void doubleClicked(ListDialogField field) {}
	}
	
	/**
	 * Post-increment, so the first hook created gets number 0.
	 */
	private Hook createHook(String name) {
		return new Hook(name,hookNR++);
	}		

	/**
	 * The hook list holds Hook objects, so their labels come from toString; the IType branch
	 * applies only to IType elements.
	 */
	private class ObjectListLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if(element instanceof IType) {
				IType type = (IType)element;
				return type.getFullyQualifiedName();
			} else {
				return element.toString();
			}
		}
	}
}
