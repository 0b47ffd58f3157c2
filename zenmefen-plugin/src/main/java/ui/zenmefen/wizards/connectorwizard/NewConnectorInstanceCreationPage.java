/*
 * Wizard page where the user creates numbered hook instances from the hook types found in the
 * project and attaches context to them: listed methods, listed classes and/or a return type.
 * createControl fills the hook type combo by visiting the project, so setProject must be called
 * first. Add Hook turns the combo entry into a Hook in the hook list; Add Context attaches the
 * current context fields to the selected hook and then clears them. Changes to the hook list are
 * pushed through updateInstances to the precedence page and, on add and remove, the combination
 * page. Remove Hook and Add Context call these pages without a null check, so both setters must
 * run before the user can press those buttons.
 */
package ui.zenmefen.wizards.connectorwizard;

import java.lang.reflect.Method;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.resourcevisitors.HookLookupVisitor;
import ui.zenmefen.util.Hook;
import ui.zenmefen.util.ZenmefenCodeGenerator;
import ui.zenmefen.util.MethodSelectionDialog;

public class NewConnectorInstanceCreationPage extends WizardPage {

	private static String TITLE="New ZenmeFen Connector";
	private static String DESCR="Create hook instances";
	/**
	 * Source of instance numbers for new hooks. It only grows, so the first hook gets 0 and the
	 * numbers of removed hooks are never handed out again.
	 */
	private int hookNR=0;
	private IProject theproject;
	private IStructuredSelection selection;
	private StringButtonDialogField returnTypeDialogField;
	private ListDialogField classTypeDialogField;
	private ListDialogField methodDialogField;
	private ListDialogField hookDialogField;
	private Combo hookscombo;
	private StringDialogField hookInstanceDialogField;
	private TypeFieldsAdapter adapter = new TypeFieldsAdapter();
	/**
	 * Workspace-wide scope used by the class chooser, both for the return type and for the class
	 * list.
	 */
	private IJavaSearchScope objectScope= SearchEngine.createWorkspaceScope();
	/**
	 * Index 0 is the add button and index 2 is the remove button; the null at index 1 is no
	 * button. TypeFieldsAdapter relies on these indexes.
	 */
	private String[] addClassButtons={"Add Class", null, "Remove Class"};
	private String[] addMethodButtons={"Add Method", null, "Remove Method"};
	private String[] addHookButtons={"Add Hook", null, "Remove Hook"};
	private Button addHookContext;
	private IType superType;
	private Vector hooks;
	private NewConnectorPrecendencePage codeGenPage=null;
	private NewConnectorCombinationStrategyPage combinationPage=null;
		
	public NewConnectorInstanceCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection=selection;
		setTitle(TITLE);
		setDescription(DESCR);
		hooks=new Vector();

		hookInstanceDialogField = new StringDialogField();
		hookInstanceDialogField.setDialogFieldListener(adapter);
		hookInstanceDialogField.setLabelText("Specify Hook:");
		
		
		returnTypeDialogField = new StringButtonDialogField(adapter);
		returnTypeDialogField.setDialogFieldListener(adapter);
		returnTypeDialogField.setLabelText("Return Type:");
		returnTypeDialogField.setButtonLabel("Select");

		hookDialogField=new ListDialogField(adapter, addHookButtons, new ObjectListLabelProvider());
		hookDialogField.setLabelText("Hook Instances:");
		classTypeDialogField=new ListDialogField(adapter, addClassButtons, new ObjectListLabelProvider());
		classTypeDialogField.setLabelText("Classes:");
		// Registers index 2 as this list's remove button. The hook list registers no such index,
		// so its Remove is handled by hand in TypeFieldsAdapter and the other pages can be told.
		classTypeDialogField.setRemoveButtonIndex(2);
		methodDialogField=new ListDialogField(adapter, addMethodButtons, new ObjectListLabelProvider());
		methodDialogField.setLabelText("Methods:");
		methodDialogField.setRemoveButtonIndex(2);
		setPageComplete(true);
	}

	public Object[] getConnectorInstances(){
		return hookDialogField.getElements().toArray();
	}
	
	public void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns, 20);
	}

	/**
	 * Lays out a four-column grid: the hook type combo, the hook list, the context fields (return
	 * type, classes, methods) and the Add Context button. searchHooks runs only after the combo
	 * exists, because it fills it.
	 */
	public void createControl(Composite parent) {
		int nColumns=4;
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout=new GridLayout();
		layout.numColumns=nColumns;
		composite.setLayout(layout);
		Label label=new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText("Available hook types:");
		GridData labelgd=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		labelgd.horizontalSpan=1;
		label.setLayoutData(labelgd);
		hookscombo=new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData combogd=new GridData();
		combogd.horizontalAlignment=GridData.FILL;
		combogd.grabExcessHorizontalSpace=false;
		combogd.horizontalSpan=3;
		hookscombo.setLayoutData(combogd);
		
		searchHooks();
		hookDialogField.doFillIntoGrid(composite, nColumns);
		// A height hint of 10 with no vertical grabbing keeps each list short, so all three lists
		// fit on the page.
		GridData hgd=(GridData)hookDialogField.getListControl(null).getLayoutData();
		hgd.grabExcessVerticalSpace=false;
		hgd.widthHint=300;
		hgd.heightHint=10;

		
		createSeparator(composite, nColumns);
		
		returnTypeDialogField.doFillIntoGrid(composite, nColumns);
		((GridData)returnTypeDialogField.getTextControl(null).getLayoutData()).widthHint=300;

		classTypeDialogField.doFillIntoGrid(composite, nColumns);
		GridData cgd=(GridData)classTypeDialogField.getListControl(null).getLayoutData();
		cgd.grabExcessVerticalSpace=false;
		cgd.widthHint=300;
		cgd.heightHint=10;
		
		methodDialogField.doFillIntoGrid(composite, nColumns);
		GridData mgd=(GridData)methodDialogField.getListControl(null).getLayoutData();
		mgd.grabExcessVerticalSpace=false;
		mgd.widthHint=300;
		mgd.heightHint=10;
		
		createSeparator(composite, nColumns);
		
		addHookContext=new Button(composite, SWT.PUSH);
		addHookContext.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
		addHookContext.setText("Add Context");
		addHookContext.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Context can only go to a selected hook, so an empty selection does nothing.
				if(hookDialogField.getSelectedElements().isEmpty()) return;
				addContext();
				// Clearing the fields means the next context starts empty, so the same context is
				// not attached twice by accident.
				returnTypeDialogField.setText("");
				classTypeDialogField.removeAllElements();
				methodDialogField.removeAllElements();
				hookDialogField.refresh();
				codeGenPage.updateInstances(hookDialogField.getElements().toArray());
				}
			});
		setControl(composite);
	}

	public void setProject(IProject aProject){
		theproject=aProject;
		}
	
	/**
	 * Fills the combo with the hook type names collected from the project and preselects the
	 * first; with no results the combo stays empty. Any exception, including one from a project
	 * that was never set, is printed and shown as the page error message instead of being thrown.
	 */
	public void searchHooks(){
		HookLookupVisitor visitor=new HookLookupVisitor();
		try{
			theproject.accept(visitor);
			Vector results=visitor.getResults();
			for(int i=0; i<results.size(); i++){
				hookscombo.add((String)results.elementAt(i));
				}
			hookscombo.select(0);
			}
		catch(Exception e){
			System.out.println(e);
			setErrorMessage("The hook types could not be looked up in the selected project.");
			}
	}
	
	// Adds the specified context (methods, classes and/or return type) to the selected hook instance
	private void addContext(){
		// Only one kind of context is attached per call, in this order of priority: methods,
		// several classes, one class, return type alone. Example: with methods listed, classes and
		// return type are ignored; with two classes and a valid return type R only the two class
		// names are attached; with one class and R both are attached together.
		if(!methodDialogField.getElements().isEmpty()){
			((Hook)hookDialogField.getSelectedElements().get(0)).addMethodContext(methodDialogField.getElements().toArray());
			return;
			}
		String[] objects=getSpecifiedObjects();
		if(objects.length>1){
			((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects);
			return;
			}
		String returnType=returnTypeDialogField.getText();
		if(objects.length==1){
			if(!returnType.equals("") && ZenmefenCodeScanner.isReturnType(returnType)){
				((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects[0], returnType);
				}
			else{
				((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects[0]);
				}
			return;
			}
		// Reached only with no methods and no classes. An empty or invalid return type attaches
		// nothing.
		if(!returnType.equals("") && ZenmefenCodeScanner.isReturnType(returnType))
			((Hook)hookDialogField.getSelectedElements().get(0)).addReturnTypeContext(returnType);
		}
		
	/**
	 * Class list elements are ITypes added by addClassButtonPressed; they are mapped to fully
	 * qualified names in list order.
	 */
	private String[] getSpecifiedObjects(){
		Object[] classes=classTypeDialogField.getElements().toArray();
		String[] objects=new String[classes.length];
		for(int i=0; i<objects.length; i++){
			objects[i]=((IType)classes[i]).getFullyQualifiedName();
			}
		return objects;
		}
	
	public void setCodeGenerationPage(NewConnectorPrecendencePage codeGenPage){
		this.codeGenPage=codeGenPage;
		}
	
	public void setCombinationPage(NewConnectorCombinationStrategyPage combinationPage){
		this.combinationPage=combinationPage;
		}
	
	/**
	 * Opens a single-selection class search over the workspace and returns the chosen type, or
	 * null on cancel.
	 */
	private IType chooseSuperType(){
		String title="Search Type";
		String message="";
		FilteredTypesSelectionDialog dialog= new FilteredTypesSelectionDialog(getShell(), false, getWizard().getContainer(), objectScope, IJavaSearchConstants.CLASS);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(dialog.open()==ElementTreeSelectionDialog.OK){
			return (IType)dialog.getFirstResult();
			}
		return null;
	}

	/**
	 * Offers only the methods of the types currently in the class list and returns the chosen
	 * reflective Method, or null on cancel.
	 */
	private Method chooseMethod(){
		Object[] elements=classTypeDialogField.getElements().toArray();
		IType[] objects= new IType[elements.length];
		for(int i=0; i<elements.length; i++){
			objects[i]=(IType)elements[i];
			}
		String title="Search Method";
		String message="";
		MethodSelectionDialog dialog=new MethodSelectionDialog(getShell(), getWizard().getContainer(), 6, objects);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(dialog.open()==ElementTreeSelectionDialog.OK){
			return (Method)dialog.getFirstResult();
			}
		return null;
		}
	

	private void browseButtonPressed(){
		superType=chooseSuperType();
		if(superType!=null)
			returnTypeDialogField.setText(superType.getFullyQualifiedName('.'));
		}
	
	private void addClassButtonPressed(){
		IType type=chooseSuperType();
		if(type!=null){
			classTypeDialogField.addElement(type);
			classTypeDialogField.refresh();
			}
		}

	/**
	 * The list stores what createMethod builds from the Method, not the Method itself; addContext
	 * later passes these elements to the hook.
	 */
	private void addMethodButtonPressed(){
		Method method=chooseMethod();
		if(method!=null){
			methodDialogField.addElement(ZenmefenCodeGenerator.createMethod(method));
			methodDialogField.refresh();
			}
		}
	
	/**
	 * One listener for every field on the page; it tells fields apart by comparing them by
	 * identity with the page's own field references.
	 */
	private class TypeFieldsAdapter implements IDialogFieldListener, IStringButtonAdapter, IListAdapter{
		TypeFieldsAdapter(){
			}

		public void changeControlPressed(DialogField field){
			if(field==returnTypeDialogField) browseButtonPressed();
			}
		
		public void customButtonPressed(ListDialogField field, int index){
			if(field==classTypeDialogField) addClassButtonPressed();
			if(field==methodDialogField) addMethodButtonPressed();
			// Add Hook: a new Hook is created from the selected combo entry, or from the typed
			// text when nothing is selected. It gets the next number, and both other pages receive
			// the new list if they are set.
			if(field==hookDialogField && index==0){
				if(hookscombo.getSelectionIndex()!=-1 || !hookscombo.getText().equals("")){
					Hook hook=null;
					if(hookscombo.getSelectionIndex()!=-1){
						hook=createHook(hookscombo.getItem(hookscombo.getSelectionIndex()));
						}
					else{
						hook=createHook(hookscombo.getText());
						}
					hookDialogField.addElement(hook);
					if(codeGenPage!=null)
						codeGenPage.updateInstances(hookDialogField.getElements().toArray());
					if(combinationPage!=null)
						combinationPage.updateInstances(hookDialogField.getElements().toArray());
					}
				}
			// Remove Hook removes only the first selected hook, then both other pages receive the
			// shorter list.
			if(field==hookDialogField && index==2 && !hookDialogField.getSelectedElements().isEmpty()){
				Hook aHook=(Hook)hookDialogField.getSelectedElements().get(0);
				hookDialogField.removeElement(aHook);
				codeGenPage.updateInstances(hookDialogField.getElements().toArray());
				combinationPage.updateInstances(hookDialogField.getElements().toArray());
				}
			}
		
		public void selectionChanged(ListDialogField field){
			
			}
		
		/**
		 * An empty return type is allowed; any other text must pass isReturnType. Otherwise Add
		 * Context is disabled, the page is marked incomplete and an error is shown. A valid or
		 * empty value clears the error and restores both.
		 */
		public void dialogFieldChanged(DialogField field) {
			boolean error=false;
			String returnType=returnTypeDialogField.getText();
			if(!ZenmefenCodeScanner.isReturnType(returnType) && !returnType.equals("") && !error){
				setErrorMessage("The return type is not a valid return type.");
				error=true;
				addHookContext.setEnabled(false);
				}
			else{
				addHookContext.setEnabled(true);
				}
			if(error){
				setPageComplete(false);
				}
			else{
				setPageComplete(true);
				setErrorMessage(null);
				}
			}

		public void doubleClicked(ListDialogField field){
			
			}

		}

	
	/**
	 * Post-increment, so hooks are numbered 0, 1, 2 in the order they are created.
	 */
	private Hook createHook(String name){
		return new Hook(name, (hookNR++));
		}
	
	/**
	 * ITypes appear by fully qualified name; everything else, such as Hooks and generated methods,
	 * appears by toString.
	 */
	private class ObjectListLabelProvider extends LabelProvider{
		ObjectListLabelProvider(){
			}
		public String getText(Object element){
			if(element instanceof IType){
				IType type=(IType)element;
				return type.getFullyQualifiedName();
				}
			else
				return element.toString();
			}
		}

	}
